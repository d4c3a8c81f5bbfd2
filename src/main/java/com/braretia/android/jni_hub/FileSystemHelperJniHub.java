/*
 * Static pass-throughs to FileSystemHelper for deleting a directory and querying the available
 * size at a path, each returning the helper's result unchanged.
 */
package com.braretia.android.jni_hub;

import com.braretia.android.helper.FileSystemHelper;

public class FileSystemHelperJniHub {

	public static final String LOG_TAG = "+++ FileSystemHelperJniHub +++";
	
	public static int delete_directory(String strDir){
		return FileSystemHelper.delete_directory(strDir);
	}
	
	public static long get_available_size(String str_path){
		return FileSystemHelper.get_available_size(str_path);
	}
}
