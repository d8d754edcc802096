package es.qualavex.libraries.constants;

/**
 * Same names as AtlGaleriaConstants with other values: FLIPPER_MARGIN_FLIP is a float (0.25f
 * instead of 400), a double tap zooms 3.5x instead of 2x, still under ZOOM_MAX_ZOOM 4, and
 * FLIPPER_SENSIBILIDAD_ZOOM is 0.02f instead of 10.
 */
public class AtlGaleriaConstantsNew {

	/* CONSTANTES */

	public static final float ZOOM_MAX_ZOOM = 4f; // multiplicador maximo de
													// escalado de las imagenes
													// con doble tap. El minimo
													// es 1.0

	public static final int FLIPPER_MILISEGS_FLIP_TAP = 500; // Espera para
																// cambiar de
																// imagen por un
																// doble clic.

	public static final int FLIPPER_MARGIN_TAP = 10; // Margen en box para parar
														// las imagenes.

	public static final float FLIPPER_MARGIN_FLIP = 0.25f; // Margen para hacer
															// FLIP entre fotos.

	public static final float FLIPPER_FACTOR_ZOOM_IN = 3.5f; // Factor de zoom
																// tras un doble
																// tap. 2.0
																// significa que
																// la imagen se
																// hace el doble
																// de grande.

	public static final float FLIPPER_FACTOR_ZOOM_OUT = 1.0f; // Factor de zoom
																// inicial.

	public static final float FLIPPER_SENSIBILIDAD_ZOOM = 0.02f; // Sensibilidad
																	// al hacer
																	// OnScale.
																	// analógico
																	// al
																	// FLIPPER_FACTOR_ZOOM_IN

}
