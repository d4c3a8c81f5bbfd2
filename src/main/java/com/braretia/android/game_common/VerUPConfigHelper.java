/*
 * Composes HTTP update URLs from a bare host string. App files sit under /app/android/ and native
 * library files under /app/libgame/android/, and each path continues with the current channel
 * folder from OperatingChannel and then the file name. Every builder returns null when the host is
 * null or empty, or when the channel has no folder, so callers must check for null before using
 * the result.
 */
package com.braretia.android.game_common;

import com.braretia.android.util.Log;

public class VerUPConfigHelper {
	/* ------------------------------ CONSTANT ------------------------------ */
	public static final String LOG_TAG 				= "+++ VerUPConfigHelper +++";
	
	/* ------------------------------ INTERFACE ------------------------------ */
	
	public static String get_app_root_url(String strCurURL) {
		String strURL = null;
		
		if (strCurURL != null && strCurURL.length() > 0) {
			strURL = "http://";
			strURL += strCurURL;
			strURL += "/app/android/";
		}
		
		return strURL;
	}
	
	// 获取直接下载apk的地址
	public static String get_app_apk_url(String strCurURL, String strAPKName) {
		String strURL 		= null;
		String strChild 	= null;
		
		strURL = get_app_root_url(strCurURL);
		if (null == strURL) return null;
		
		strChild = OperatingChannel.get_url_path_of_cur_ocid();
		if (null == strChild) return null;
		
		strURL += strChild;
		strURL += "/";
		strURL += strAPKName;
		strURL += ".apk";
		
		Log.e(LOG_TAG, "get_app_apk_url >> " + strURL);
		
		return strURL;
	}
	
	public static String get_app_version_url(String strCurURL) {
		String strURL 		= null;
		String strChild 	= null;
		
		strURL = get_app_root_url(strCurURL);
		if (null == strURL) return null;
		
		strChild = OperatingChannel.get_url_path_of_cur_ocid();
		if (null == strChild) return null;
		
		strURL += strChild;
		strURL += "/";
		// The version file has the same name in both trees and is told apart only by the root,
		// /app/android/ versus /app/libgame/android/.
		strURL += "version.txt";
		
		Log.e(LOG_TAG, "get_app_version_url >> " + strURL);
		
		return strURL;
	}
	
	public static String get_lib_game_root_url(String strCurURL) {
		String strURL = null;
		
		if (strCurURL != null && strCurURL.length() > 0) {
			strURL = "http://";
			strURL += strCurURL;
			strURL += "/app/libgame/android/";
		}
		
		return strURL;
	}
	
	public static String get_lib_game_sofile_url(String strCurURL) {
		String strURL 		= null;
		String strChild 	= null;
		
		strURL = get_lib_game_root_url(strCurURL);
		if (null == strURL) return null;
		
		strChild = OperatingChannel.get_url_path_of_cur_ocid();
		if (null == strChild) return null;
		
		strURL += strChild;
		strURL += "/";
		// The remote name comes from LibGameHelper.LIB_GAME_FILE, so the downloaded file matches
		// the local libgame.so name.
		strURL += LibGameHelper.LIB_GAME_FILE;
		
		Log.e(LOG_TAG, "get_lib_game_sofile_url >> " + strURL);
		
		return strURL;
	}
	public static String get_lib_game_version_url(String strCurURL) {
		String strURL 		= null;
		String strChild 	= null;
		
		strURL = get_lib_game_root_url(strCurURL);
		if (null == strURL) return null;
		
		strChild = OperatingChannel.get_url_path_of_cur_ocid();
		if (null == strChild) return null;
		
		strURL += strChild;
		strURL += "/";
		strURL += "version.txt";
		
		Log.e(LOG_TAG, "get_lib_game_version_url >> " + strURL);
		
		return strURL;
	}
}
