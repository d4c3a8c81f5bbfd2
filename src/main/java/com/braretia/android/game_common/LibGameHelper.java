/*
 * Tracks a stored version number for a native game library and builds the two file paths where
 * that library can be found. The version is kept in the activity's private preferences under
 * LIB_GAME_CONFIG_KEY. Activity.getPreferences is scoped to the activity class, so
 * save_version_code and load_version_code see the same value only when given activities of the
 * same class. A separate default version lives only in a static field and is clamped to be
 * non-negative.
 */
package com.braretia.android.game_common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.braretia.android.helper.AppHelper;

import java.io.File;

public class LibGameHelper {
	
	/* ------------------------------ CONSTANT ------------------------------ */
	public static final String LOG_TAG 				= "+++ LibGameHelper +++";
	public static final String LIB_GAME_FILE 			= "libgame.so";
	public static final String LIB_GAME_PATH 			= "jyzy_lib";
	
	public static final String LIB_GAME_CONFIG_KEY 		= "lib_game_ver_code";
	
	/* ------------------------------ STATIC MEMBER ------------------------------ */
	private static int DEFAULT_VERSION_CODE						= 0;
	
	/* ------------------------------ INTERFACE ------------------------------ */
	// get_default_version_code
	// @return 
	//		默认版本号
	public static int get_default_version_code() {
		return DEFAULT_VERSION_CODE;
	}
	
	// set_default_version_code
	// @paramters:
	// 		nCode 默认版本号
	// @return 
	//		若小于0，则为默认 0，返回完成设定的默认值
	public static int set_default_version_code(int nCode) {
		// Negative input is clamped: set_default_version_code(-5) stores and returns 0, while 7
		// stays 7.
		DEFAULT_VERSION_CODE = nCode;
		if (DEFAULT_VERSION_CODE < 0)
			DEFAULT_VERSION_CODE = 0;
		return DEFAULT_VERSION_CODE;
	}
	
	// save_version_code
	// @paramters:
	//		activity
	//		nCode 版本号
	// @return
	//		负数错误
	//		0 成功
	//		-1 activity null;
	//		-10 commit false;
	public static int save_version_code(Activity activity, int nCode) {
		int nRet = 0;
		if (activity == null) {
			nRet = -1;
		} else {
			SharedPreferences 				configPref 				= null;
			SharedPreferences.Editor 		configEditor 			= null;

			configPref 		= activity.getPreferences(Context.MODE_PRIVATE);
			configEditor 	= configPref.edit();
			
			configEditor.putInt(LIB_GAME_CONFIG_KEY, nCode);
			// commit writes synchronously and reports failure by returning false, which becomes
			// -10.
			if (!configEditor.commit()) 
				nRet = -10;
		}
		return nRet;
	}
	
	// load_version_code
	// @paramters:
	//		activity
	// @return
	//		负数错误
	//		非负版本号
	//		-1 activity null;
	public static int load_version_code(Activity activity) {
		int nRet = -1;
		if (activity != null) {
			SharedPreferences 				configPref 				= null;
			
			configPref = activity.getPreferences(Context.MODE_PRIVATE);
			
			// A key that was never saved reads as 0, so 0 also means that nothing is stored yet;
			// DEFAULT_VERSION_CODE is not consulted here.
			nRet = configPref.getInt(LIB_GAME_CONFIG_KEY, 0);
		}
		return nRet;
	}
	
	// get_full_path_of_local
	// @parameters:
	//		context
	// @return
	//		libgame下载到本地后的路径
	public static String get_full_path_of_local(Context context) {
		if (context == null) return null;
		
		String strPath 		= null;
		File 	dir 		= null;
		
		// getDir creates the private directory if it is missing, so the folder exists even when
		// the library file inside it does not.
		dir = context.getDir(LIB_GAME_PATH, Context.MODE_PRIVATE);
		
		strPath = String.valueOf(dir.getAbsolutePath());
		strPath += File.separator;
		strPath += LIB_GAME_FILE;
		
		return strPath;
	}
	
	// get_full_path_of_default
	// @parameters:
	//		context
	// @return
	//		libgame默认路径
	public static String get_full_path_of_default(Context context) {
		if (context == null) return null;
		
		String strPath = null;
		
		// The result is the app data root followed by /lib/libgame.so; e.g. a root of /data/data/x
		// gives /data/data/x/lib/libgame.so.
		strPath = String.valueOf(AppHelper.get_app_data_root_path(context));
		strPath += File.separator;
		strPath += "lib";
		strPath += File.separator;
		strPath += LIB_GAME_FILE;
		
		return strPath;
	}
}
