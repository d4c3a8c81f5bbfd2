/*
 * Reports whether primary external storage is mounted for writing and returns its root as an
 * absolute path.
 */
package com.braretia.android.helper;

import android.os.Environment;

public class ExternalStorageHelper {
	
	/* ------------------------------ INTERFACE ------------------------------ */
	// is_available : 外部存储已挂载可写
	public static boolean is_available() {
		// A read-only mount counts as unavailable.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
	
	// get_root_path : 外部存储根目录
	public static String get_root_path() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
	
}
