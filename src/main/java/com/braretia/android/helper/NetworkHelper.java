/*
 * Tells whether an active network exists and is connected, answering false when the context, the
 * connectivity service or the active network is missing.
 */
package com.braretia.android.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkHelper {
	
	/* ------------------------------ INTERFACE ------------------------------ */
	// is_connected_of_active_network
	// @return : 当前活动网络已连接为 true
	public static boolean is_connected_of_active_network(Context context) {
		if (context == null) return false;
		
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) return false;
		
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
	
}
