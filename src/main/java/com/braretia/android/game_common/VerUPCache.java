/*
 * Builds the cache directory path for downloaded update packages. It prefers the external storage
 * root when ExternalStorageHelper reports it available and otherwise falls back to the app data
 * root.
 */
package com.braretia.android.game_common;

import android.content.Context;

import com.braretia.android.helper.AppHelper;
import com.braretia.android.helper.ExternalStorageHelper;
import com.braretia.android.util.Log;

public class VerUPCache {
	/* ------------------------------ CONSTANT ------------------------------ */
	public static final String LOG_TAG 				= "+++ VerUPCache +++";
	public static final String CACHE_PATH 				= "jyzy_cache";
	
	/* ------------------------------ INTERFACE ------------------------------ */
	public static String get_apk_cache_root_path(Context context) {
		String strRoot = null;
		
		// external storage
		if (ExternalStorageHelper.is_available())
			strRoot = ExternalStorageHelper.get_root_path();
		else {
			// internal storage
			if (context == null) return null;
			// The context is needed only on this branch, so with external storage available a null
			// context still yields a path.
			strRoot = AppHelper.get_app_data_root_path(context);
		}
		
		if (strRoot != null) {
			// A separator is added only when missing, so roots of /sdcard and /sdcard/ both give
			// /sdcard/jyzy_cache/.
			if (!strRoot.endsWith("/"))
				strRoot += "/";	
			strRoot += CACHE_PATH;
			strRoot += "/";
			
			Log.e(LOG_TAG, "get_apk_cache_root_path >> " + strRoot);
		}
		
		return strRoot;
	}
}
