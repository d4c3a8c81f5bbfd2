/*
 * Wraps Context lookups of the app's data folder, version code and version name, and starts the
 * system package installer for an APK path. Both version methods go through get_package_info,
 * which turns a null context or any package-manager exception into null, so callers get -1 or null
 * and never an exception.
 */
package com.braretia.android.helper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.braretia.android.util.Log;

public class AppHelper {
	
	/* ------------------------------ CONSTANT ------------------------------ */
	public static final String LOG_TAG 				= "+++ AppHelper +++";
	
	/* ------------------------------ INTERFACE ------------------------------ */
	// get_app_data_root_path : 应用数据根目录
	public static String get_app_data_root_path(Context context) {
		if (context == null) return null;
		return context.getApplicationInfo().dataDir;
	}
	
	// get_version_code
	// @return : 负数错误
	//		-1 无法获取
	public static int get_version_code(Context context) {
		PackageInfo info = get_package_info(context);
		// A null context also ends here as -1, because get_package_info returns null for it.
		return (info == null) ? -1 : info.versionCode;
	}
	
	// get_verion_infor : "[ 版本号, 版本名 ]"
	// @return : 
	//		null 无法获取
	public static String get_verion_infor(Context context) {
		PackageInfo info = get_package_info(context);
		if (info == null) return null;
		// For versionCode 3 and versionName "1.2" this gives "[ 3, 1.2 ]".
		return "[ " + info.versionCode + ", " + info.versionName + " ]";
	}
	
	// install_app : 打开系统安装界面安装apk
	// @return : 负数错误
	//		0 成功
	//		-1 参数 null
	public static int install_app(Context context, String strFile) {
		if (context == null || strFile == null) return -1;
		
		Log.e(LOG_TAG, "install_app >> " + strFile);
		
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Lets startActivity work when context is not an Activity, such as the application
		// context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.parse("file://" + strFile), "application/vnd.android.package-archive");
		context.startActivity(intent);
		
		return 0;
	}
	
	private static PackageInfo get_package_info(Context context) {
		if (context == null) return null;
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			Log.e(LOG_TAG, "get_package_info > Exception > " + e.toString());
			return null;
		}
	}
	
}
