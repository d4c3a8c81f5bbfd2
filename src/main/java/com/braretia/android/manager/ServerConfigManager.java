package com.braretia.android.manager;

import com.braretia.android.download.Download;
import com.braretia.android.download.DownloadDefine;

/**
 * Each start_ call stores its request in the shared static fields and then runs a new instance on
 * its own thread. Each instance keeps the task and URL as they are when it is created, run() picks
 * the task from it, and the outcome reaches the native side only through the response callbacks,
 * since the start methods always return 0.
 */
public class ServerConfigManager implements Runnable {
	private static final int STATE_UNKNOWN = 0x00;
	private static final int STATE_GET_SERVER_CONFIG_INFOR = 0x01;
	private static final int STATE_DOWNLOAD_SERVER_CONFIG = 0x02;
	
	private static final int RESPONSE_CODE_UNKNOWN = -1;
	private static final int RESPONSE_CODE_SUCCESS = 0;
	private static final int RESPONSE_CODE_FAIL = 1;
	private static final int RESPONSE_CODE_DO_NOTHING = 2;
	
	private static DownloadDefine s_dldDefine = new DownloadDefine();
	private static Download s_downLoad = new Download();
	
	private static int s_n_state = STATE_UNKNOWN;
	
	private final int m_n_state = s_n_state;
	private final String m_str_url = s_dldDefine.m_strUrl;
	
	public ServerConfigManager() {
	}
	
	/**
	 * n_response receives one of the RESPONSE_CODE_ values.
	 */
	public static native int get_server_config_infor_response(int n_response, long n_server_config_size);
	public static native int download_server_config_response(int n_response);
	
	public static int start_get_server_config_infor(String str_url) {
		s_n_state = STATE_GET_SERVER_CONFIG_INFOR;
		
		s_dldDefine.m_strUrl = str_url;
		
		new Thread(new ServerConfigManager()).start();
		return 0;
	}
	
	public static int start_download_server_config(String str_url, String str_path) {
		s_n_state = STATE_DOWNLOAD_SERVER_CONFIG;
		
		s_dldDefine.m_strUrl = str_url;
		s_dldDefine.m_strFile = str_path;
		
		new Thread(new ServerConfigManager()).start();
		return 0;
	}
	
	public static void set_buffer_size(int n_size) {
		s_dldDefine.setBufferSize(n_size);
	}

	public static long get_downloaded_size() {
		return s_dldDefine.m_nDownloadedSize;
	}
	
	private int run_get_server_config_infor() {
		int n_result = RESPONSE_CODE_UNKNOWN;
		long l_size;
		
		l_size = s_downLoad.getUrlContentLength(m_str_url);
		// A reported length of zero or less counts as failure, but that length is still passed to
		// the callback as it came back.
		if (l_size > 0) {
			n_result = RESPONSE_CODE_SUCCESS;
		} else {
			n_result = RESPONSE_CODE_FAIL;
		}
		
		get_server_config_infor_response(n_result, l_size);
		
		return n_result;
	}
	
	private int run_download_server_config() {
		int n_result = RESPONSE_CODE_UNKNOWN;
		
		// Only a return value of 0 from download() maps to SUCCESS; every other value maps to
		// FAIL.
		if (s_downLoad.download(s_dldDefine) == 0) {
			n_result = RESPONSE_CODE_SUCCESS;
		} else {
			n_result = RESPONSE_CODE_FAIL;
		}
		
		download_server_config_response(n_result);
		
		return n_result;
	}

	@Override
	public void run() {
		switch (m_n_state) {
		case STATE_GET_SERVER_CONFIG_INFOR:
			run_get_server_config_infor();
			break;
		case STATE_DOWNLOAD_SERVER_CONFIG:
			run_download_server_config();
			break;
		default:
			break;
		}
	}
}
