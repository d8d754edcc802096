package es.qualavex.libraries.utils;

import android.content.Context;

public class AtlMathUtil {

	/**
	 * Convierte pixeles en pixeles independientes de la densidad (dip) segun la densidad de la
	 * pantalla; por ejemplo 30 px con densidad 1.5 dan 20 dip.
	 */
	public static float transformPixInDip(Context context, int pixels) {
		return pixels / context.getResources().getDisplayMetrics().density;
	}
}
