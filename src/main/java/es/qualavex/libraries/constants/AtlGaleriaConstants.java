package es.qualavex.libraries.constants;

public class AtlGaleriaConstants {

	/* CONSTANTES */

	public static final float ZOOM_MAX_ZOOM = 4f; // multiplicador maximo de escalado de las imagenes con doble tap. El minimo es 1.0
	
	public static final int FLIPPER_MILISEGS_FLIP_TAP = 500; // Espera para cambiar de imagen por un doble clic.
	
	public static final int FLIPPER_MARGIN_TAP = 10; // Margen en box para parar las imagenes.
	
	/**
	 * This is an int here, while AtlGaleriaConstantsNew declares the same name as the float 0.25f,
	 * so the two classes cannot be swapped freely.
	 */
	public static final int FLIPPER_MARGIN_FLIP = 400; // Margen para hacer FLIP entre fotos.
	
	public static final float FLIPPER_FACTOR_ZOOM_IN = 2.0f;  // Factor de zoom tras un doble tap. 2.0 significa que la imagen se hace el doble de grande.
	
	public static final float FLIPPER_FACTOR_ZOOM_OUT = 1.0f;  // Factor de zoom inicial.
	
	public static final float FLIPPER_SENSIBILIDAD_ZOOM = 10;  // Sensibilidad al hacer OnScale. analógico al FLIPPER_FACTOR_ZOOM_IN
}
