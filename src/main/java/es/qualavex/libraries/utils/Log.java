/*
 * Wraps android.util.Log so that each level writes only while its AtlConstants flag is true;
 * otherwise the call does nothing.
 */
package es.qualavex.libraries.utils;

import es.qualavex.libraries.constants.AtlConstants;

/**
 * Trazas de la libreria: cada nivel se activa o desactiva con AtlConstants.TRAZAS_*.
 */
public class Log {

	public static void d(String tag, String msg) {
		if (AtlConstants.TRAZAS_DEBUG) android.util.Log.d(tag, msg);
	}

	public static void v(String tag, String msg) {
		if (AtlConstants.TRAZAS_VERBOSE) android.util.Log.v(tag, msg);
	}

	public static void i(String tag, String msg) {
		if (AtlConstants.TRAZAS_INFO) android.util.Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		if (AtlConstants.TRAZAS_ERROR) android.util.Log.e(tag, msg);
	}

	/**
	 * Works like the two-argument error trace but passes the throwable on, so its stack trace is
	 * logged too.
	 */
	public static void e(String tag, String msg, Throwable tr) {
		if (AtlConstants.TRAZAS_ERROR) android.util.Log.e(tag, msg, tr);
	}
}
