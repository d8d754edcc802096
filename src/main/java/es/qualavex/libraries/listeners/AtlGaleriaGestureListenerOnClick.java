package es.qualavex.libraries.listeners;

/**
 * Interfaz para poder utilizar el click de manera sencilla.
 */
public interface AtlGaleriaGestureListenerOnClick {
	/**
	 * Metodo para implementar en clase de aplicacion <br>
	 * Se invoca al hacer clic sobre la imagen/elemento correspondiente
	 */
	public void atlGaleriaGestureListenerOnClick(AtlGaleriaGestureListenerNew atlGaleriaGestureListener);
}
