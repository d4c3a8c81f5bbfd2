/*
 * Forwards error and debug messages with their tag to android.util.Log and returns the platform's
 * result.
 */
package com.braretia.android.util;

public class Log {
	
	/* ------------------------------ INTERFACE ------------------------------ */
	public static int e(String strTag, String strMsg) {
		return android.util.Log.e(strTag, strMsg);
	}
	
	public static int d(String strTag, String strMsg) {
		return android.util.Log.d(strTag, strMsg);
	}
	
}
