/*
 * Runs an app-package size check or download on a new background thread and hands each result to
 * native code through the native check_response and download_response callbacks. start_check and
 * start_download write the URL, target file and task into static fields shared by every instance,
 * then start a thread whose run method dispatches on that task. The shared DownloadDefine also
 * carries the buffer size and the downloaded-byte counter that callers poll. Install and view
 * requests go through a static Handler that launches intents with the Context given to
 * set_context, and are dropped while that Context is null.
 */
package com.braretia.android.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.braretia.android.download.Download;
import com.braretia.android.download.DownloadDefine;
import com.braretia.android.util.Log;

import java.io.File;

public class AppManager implements Runnable{
	
	public static final String LOG_TAG = "+++AppManager+++";
	
	/**
	 * notify_to_install_app sends MSG_INSTALL_APP; a MSG_DOWNLOAD_APP message makes the handler
	 * open msg.obj as a URI.
	 */
	public static final int MSG_DOWNLOAD_APP = -10000;
	
	public static final int MSG_INSTALL_APP = -9999;
	
	private static final int RESPONSE_CODE_SUCCESS = 0;
	private static final int RESPONSE_CODE_FAIL = 1;
	private static final int RESPONSE_CODE_UNKNOWN = -1;
	
	private static final int STATE_UNKNOWN = 0; 
	private static final int STATE_CHECK = 1; 
	private static final int STATE_DOWNLOAD = 2; 
	
	private static Download s_downLoad = new Download();
	private static DownloadDefine s_dldDefine = new DownloadDefine();
	
	private static Context s_context = null;
	
	/**
	 * Task for the next thread; run reads it when the thread starts, not when the instance is
	 * created.
	 */
	private static int s_n_state = STATE_UNKNOWN;
	
	public static long get_app_file_downloaded_size(){
		return s_dldDefine.m_nDownloadedSize;
	}	
	
	public static void set_buffer_size(int n_size){
		s_dldDefine.setBufferSize(n_size);
	}
	
	public static void set_context(Context ctx){
		s_context = ctx;
	}
	
	/**
	 * Returns 0 at once; the outcome arrives later through check_response on the worker thread.
	 */
	public static int start_check(String str_url_app){
		Log.e(LOG_TAG, "start_check >> " + str_url_app);
		
		s_n_state = STATE_CHECK;
		s_dldDefine.m_strUrl = str_url_app;
		
		new Thread(new AppManager()).start();
		return 0;
	}
	
	private int check(){
		long l_size = s_downLoad.getUrlContentLength(s_dldDefine.m_strUrl);
		
		int n_ret = RESPONSE_CODE_FAIL;
		// A length of 0 or below, e.g. -1, becomes RESPONSE_CODE_FAIL (1), yet the raw size is
		// still passed to check_response.
		if(l_size > 0){
			n_ret = RESPONSE_CODE_SUCCESS;
		}
		else{
			n_ret = RESPONSE_CODE_FAIL;
		}
		
		check_response(n_ret, l_size);
		
		return n_ret;
	}
	public static native int check_response(int n_ret, long l_app_file_size);
	
	public static int start_download(String str_url_app, String str_path, String str_file){
		Log.e(LOG_TAG, "start_download >> " + str_url_app + ", " + str_path + ", " + str_file);
		
		s_n_state = STATE_DOWNLOAD;
		s_dldDefine.m_strUrl = str_url_app;
		// E.g. path "/sdcard/app" and file "a.apk" give "/sdcard/app/a.apk" with Android's '/'
		// separator.
		s_dldDefine.m_strFile = str_path + File.separator + str_file;
		
		new Thread(new AppManager()).start();
		return 0;
	}
	
	private int download(){
		int n_ret = RESPONSE_CODE_FAIL;
		if(s_downLoad.download(s_dldDefine) == 0){
			n_ret = RESPONSE_CODE_SUCCESS;
		}
		else{
			n_ret = RESPONSE_CODE_FAIL;
		}
		
		download_response(n_ret);
		
		return n_ret;
	}
	public static native int download_response(int n_ret);
	
	public static int notify_to_install_app(String str_file){
		if(s_handler == null)
			return -1;
		
		Log.e(LOG_TAG, "notify_to_install_app >> " + str_file);
		
		Message msg = new Message();
		msg.what = MSG_INSTALL_APP;
		msg.obj = str_file;
		s_handler.sendMessage(msg);
		
		return 0;
	}
	
	/**
	 * The no-argument Handler constructor binds to the Looper of the thread that initializes this
	 * class, so handleMessage and its startActivity calls run on that thread.
	 */
	private static Handler s_handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MSG_INSTALL_APP:
			{
				String str_app_path = (String)msg.obj;
				Log.e(LOG_TAG, "handleMessage install >> " + str_app_path);
				
				Intent intent_view = new Intent(Intent.ACTION_VIEW);
				intent_view.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent_view.setDataAndType(Uri.parse("file://" + str_app_path), "application/vnd.android.package-archive");
				
				if(s_context != null){
					s_context.startActivity(intent_view);
				}
			}
			break;
			case MSG_DOWNLOAD_APP:
			{
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse((String)msg.obj));  
				if(s_context != null){
					s_context.startActivity(intent);
				}
			}
			break;
			}
			super.handleMessage(msg);
		}
		
	};
	
	@Override
	public void run() {
		switch(s_n_state){
		case STATE_UNKNOWN:
		{
			
		}
		break;
		case STATE_CHECK:
		{
			check();
		}
		break;
		case STATE_DOWNLOAD:
		{
			download();
		}
		break;
		}
	}
}
