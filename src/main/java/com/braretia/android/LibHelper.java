/*
 * Holds one process-wide Android Context in a public static field; until set_context runs,
 * get_context returns null.
 */
package com.braretia.android;

import android.content.Context;

public class LibHelper {
	
	/* ------------------------------ STATIC MEMBER ------------------------------ */
	public static Context s_context = null;
	
	/* ------------------------------ INTERFACE ------------------------------ */

	public static Context get_context() {
		return s_context;
	}
	
	public static void set_context(Context ctx) {
		s_context = ctx;
	}
	
}
