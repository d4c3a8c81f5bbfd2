/*
 * Exposes external storage availability, its root path and the available size at that root, which
 * is measured by FileSystemHelper on the path ExternalStorageHelper returns.
 */
package com.braretia.android.jni_hub;

import com.braretia.android.helper.ExternalStorageHelper;
import com.braretia.android.helper.FileSystemHelper;

public class ExternalStorageHelperJniHub {
	
	public static boolean is_available(){
		return ExternalStorageHelper.is_available();
	}
	
	public static String get_root_path(){
		return ExternalStorageHelper.get_root_path();
	}
	
	public static long get_available_size(){
		
		String root_path = ExternalStorageHelper.get_root_path();
		
		return FileSystemHelper.get_available_size(root_path);
	}
}
