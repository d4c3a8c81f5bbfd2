/*
 * Runs version checks over HTTP on background threads and reports each result to native code. Each
 * start_ method sets the kind of check, the URL and a version in static fields, then starts a
 * thread with a new VersionManager. run() picks the check from the instance's copy of the kind.
 * Each check reads the response text and passes the result code, the kind of check and that text
 * to version_check_response, since the start_ methods always return 0.
 */
package com.braretia.android.manager;

import com.braretia.android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class VersionManager implements Runnable {
	/**
	 * Tag used for every log line in this class.
	 */
	public static final String LOG_TAG = "+++VersionManager+++";

	/**
	 * Only SUCCESS or FAIL reach version_check_response, because each check overwrites the UNKNOWN
	 * start value before the callback.
	 */
	public static final int RESULT_CODE_UNKNOWN = -1;
	public static final int RESULT_CODE_SUCCESS = 0;
	public static final int RESULT_CODE_FAIL = 1;

	// ///////////////////////////////////////////////////////////////////
	// ///////////////////// Version manager state /////////////////////

	private static final int STATE_UNKNOWN = 0x00;
	/**
	 * These values also go out as n_code in version_check_response, so the native side can tell
	 * which check is answering.
	 */
	private static final int STATE_APP_VERSION_CHECK = 0x01;
	private static final int STATE_DATA_VERSION_CHECK = 0x02;
	private static final int STATE_SERVER_CONFIG_VERSION_CHECK = 0x03;

	/**
	 * Stays STATE_UNKNOWN until the first start_ call, and run() does nothing for that value.
	 */
	private static int s_n_state = STATE_UNKNOWN;

	private static String s_str_url = null;
	private static long s_n_current_version = 0;

	// Each check keeps the state and URL that its start_ call set, so a later start_ call doesn't
	// change it.
	private final int m_n_state = s_n_state;
	private final String m_str_url = s_str_url;

	/**
	 * Called on the worker thread, not on the thread that called start_.
	 */
	public static native int version_check_response(int n_response, int n_code, String str_server_version_infor);

	// ///////////////////////////////////////////////////////////////////////
	// /////////////////////// Server Version check methods /////////////////////
	public static int start_app_version_check(String str_url, long l_ver) {
		// All three start_ methods write the same static state, URL and version fields, and the
		// new VersionManager keeps the state and URL as they are when it is created.
		s_n_state = STATE_APP_VERSION_CHECK;

		s_str_url = str_url;
		s_n_current_version = l_ver;

		Log.e(LOG_TAG, "start_app_version_check >> url = " + str_url + ", ver = "
				+ l_ver);

		// The fields must be set before this constructor runs, because its field initializers copy
		// them. The 0 returned says nothing about the check, which finishes later.
		new Thread(new VersionManager()).start();
		return 0;
	}

	private int appVersionCheck() {
		HttpURLConnection http_url_connection = null;
		DataInputStream dis = null;
		// Stays empty if the connection fails, so FAIL usually comes with an empty string.
		StringBuffer buffer_server_version_infor = new StringBuffer();
		String str_server_version_infor = "";

		String str_temp_line = null;
		int n_ret = RESULT_CODE_UNKNOWN;

		try {
			// A malformed URL throws an IOException subtype here, so it ends as FAIL with no text.
			http_url_connection = (HttpURLConnection) new URL(m_str_url)
					.openConnection();
			// One limit for connecting, one for each wait while reading.
			http_url_connection.setConnectTimeout(5000);
			http_url_connection.setReadTimeout(5000);
			http_url_connection.connect();

			dis = new DataInputStream(http_url_connection.getInputStream());

			// Every line is followed by '@'
			while ((str_temp_line = dis.readLine()) != null)
				buffer_server_version_infor.append(str_temp_line).append("@");
			// Reached even for an empty body, so SUCCESS can come with an empty string.
			n_ret = RESULT_CODE_SUCCESS;
		} catch (IOException e) {
			// Lines read before a read timeout stay in the buffer and are sent along with FAIL.
			n_ret = RESULT_CODE_FAIL;
		} finally {
			Log.d(LOG_TAG, "App Version Check > close input stream, dis connect url");
			if (http_url_connection != null)
				http_url_connection.disconnect();
			if (dis != null) {
				try {
					dis.close();
				} catch (IOException e) {
				}
			}
		}

		// Built after the finally block, so the text is sent whether or not closing succeeded.
		str_server_version_infor = buffer_server_version_infor.toString();
		Log.d(LOG_TAG, "App Version Check Result : Version Infor = " + str_server_version_infor);

		Log.d(LOG_TAG, "APP VERSION CHECK THREAD FINISH");
		
		version_check_response(n_ret, VersionManager.STATE_APP_VERSION_CHECK, str_server_version_infor);

		return n_ret;
	}

	// ///////////////////////////////////////////////////////////////////
	// //////////////////// Data version manager methods /////////////////
	//////////////////////////////////////////////////////////////////////////
	public static int start_data_version_check(String str_url, long l_ver) {
		s_n_state = STATE_DATA_VERSION_CHECK;

		s_str_url = str_url;
		s_n_current_version = l_ver;

		Log.e(LOG_TAG, "start_data_version_check >> url = " + str_url + ", ver = "
				+ l_ver);

		new Thread(new VersionManager()).start();
		return 0;
	}

	/**
	 * Works like appVersionCheck and differs only in its log text and in reporting
	 * STATE_DATA_VERSION_CHECK.
	 */
	private int dataVersionCheck() {
		HttpURLConnection http_url_connection = null;
		DataInputStream dis = null;
		StringBuffer buffer_server_version_infor = new StringBuffer();
		String str_server_version_infor = "";

		String str_temp_line = null;
		int n_ret = RESULT_CODE_UNKNOWN;

		try {
			http_url_connection = (HttpURLConnection) new URL(m_str_url)
					.openConnection();
			http_url_connection.setConnectTimeout(5000);
			http_url_connection.setReadTimeout(5000);
			http_url_connection.connect();

			dis = new DataInputStream(http_url_connection.getInputStream());

			// Every line is followed by '@'
			while ((str_temp_line = dis.readLine()) != null)
				buffer_server_version_infor.append(str_temp_line).append("@");
			n_ret = RESULT_CODE_SUCCESS;
		} catch (IOException e) {
			n_ret = RESULT_CODE_FAIL;
		} finally {
			Log.d(LOG_TAG, "Data Version Check > close input stream, dis connect url");
			if (http_url_connection != null)
				http_url_connection.disconnect();
			if (dis != null) {
				try {
					dis.close();
				} catch (IOException e) {
				}
			}
		}

		str_server_version_infor = buffer_server_version_infor.toString();
		Log.d(LOG_TAG, "Data Version Check Result : Version Infor = " + str_server_version_infor);

		Log.d(LOG_TAG, "DATA VERSION CHECK THREAD FINISH");
		
		version_check_response(n_ret, VersionManager.STATE_DATA_VERSION_CHECK, str_server_version_infor);

		return n_ret;
	}

	// ////////////////////////////////////////////////////////////////////
	// //////////////////// Server config Manager version check methods /////////////////////
	//////////////////////////////////////////////////////////////////////
	public static int start_server_config_version_check(String str_url, long l_ver) {
		s_n_state = STATE_SERVER_CONFIG_VERSION_CHECK;

		s_str_url = str_url;
		s_n_current_version = l_ver;

		Log.e(LOG_TAG, "start_server_config_version_check >> url = " + str_url
				+ ", ver = " + l_ver);

		new Thread(new VersionManager()).start();
		return 0;
	}

	/**
	 * Works like the other two checks except that it keeps only the first line and adds no '@'.
	 */
	private int serverConfigVersionCheck() {
		HttpURLConnection http_url_connection = null;
		DataInputStream dis = null;
		StringBuffer buffer_server_version_infor = new StringBuffer();
		String str_server_version_infor = "";

		String str_temp_line = null;
		int n_ret = RESULT_CODE_UNKNOWN;

		try {
			http_url_connection = (HttpURLConnection) new URL(m_str_url)
					.openConnection();
			http_url_connection.setConnectTimeout(5000);
			http_url_connection.setReadTimeout(5000);
			http_url_connection.connect();

			dis = new DataInputStream(http_url_connection.getInputStream());

			// A body "3\nextra" yields "3". An empty body yields "" with SUCCESS.
			if ((str_temp_line = dis.readLine()) != null)
				buffer_server_version_infor.append(str_temp_line);
			n_ret = RESULT_CODE_SUCCESS;
		} catch (IOException e) {
			n_ret = RESULT_CODE_FAIL;
		} finally {
			Log.d(LOG_TAG, "Server Config Version Check > close input stream, dis connect url");
			if (http_url_connection != null)
				http_url_connection.disconnect();
			if (dis != null) {
				try {
					dis.close();
				} catch (IOException e) {
				}
			}
		}

		str_server_version_infor = buffer_server_version_infor.toString();
		Log.d(LOG_TAG, "Server Config Version Check Result : Version Infor = "
				+ str_server_version_infor);

		Log.d(LOG_TAG, "Server Config Version CHECK THREAD FINISH");
		
		version_check_response(n_ret, VersionManager.STATE_SERVER_CONFIG_VERSION_CHECK, str_server_version_infor);

		return n_ret;
	}

	@Override
	public void run() {
		// Switches on the instance's captured state, not s_n_state, so a start_ call made after
		// this instance was created does not change which check it runs.
		switch (m_n_state) {
		// No check and no callback run for this value or for any unlisted value.
		case STATE_UNKNOWN:
			break;
		case STATE_APP_VERSION_CHECK:
			appVersionCheck();
			break;
		case STATE_DATA_VERSION_CHECK:
			dataVersionCheck();
			break;
		case STATE_SERVER_CONFIG_VERSION_CHECK:
			serverConfigVersionCheck();
			break;
		default:
			break;
		}
	}
}
