/*
 * Performs one blocking HTTP GET per Execute call and, by mode, either passes the body to the
 * listener line by line or streams it into a file while reporting each chunk. Callers set the URL,
 * the optional listener and, for DOWNLOAD, the target file, then call Execute. The size fields are
 * reset there and can be read from inside listener callbacks to show progress. Failures come back
 * as ExeResult values, not exceptions.
 */
package com.braretia.android.helper;

import com.braretia.android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class DataPullHelper {
	
	/* ------------------------------ TYPE ------------------------------ */
	public enum PullMode {
		VERSION,				// 按行读取文本, 交给监听器
		DOWNLOAD,				// 下载到目标文件
	}
	
	public enum ExeResult {
		OK,
		FAIL_PARAM,				// url 或目标文件未设定
		FAIL_HTTP_STATUS,		// 服务器应答不是 200
		FAIL_EXCEPTION,			// 连接或读写异常
		INTERRUPT_BY_CALLBACK,	// 监听器要求中断
	}
	
	public enum ExeCBCRead {
		CONTINUE,
		BREAK,
	}
	
	/* ------------------------------ CONSTANT ------------------------------ */
	public static final String LOG_TAG 				= "+++ DataPullHelper +++";
	/**
	 * 8192 bytes per read; in DOWNLOAD mode each read gives one listener call.
	 */
	private static final int BUFFER_SIZE 				= 0x2000;
	/**
	 * Milliseconds; a timeout throws inside Execute and is returned as FAIL_EXCEPTION.
	 */
	private static final int CONNECT_TIMEOUT 			= 5000;
	private static final int READ_TIMEOUT 				= 5000;
	
	/* ------------------------------ MEMBER VALUES ------------------------------ */
	protected PullMode 					m_eMode;
	protected DataPullHelperListener 	m_Listener 			= null;
	protected String 					m_strUrl 			= null;
	protected String 					m_strDesFile 		= null;
	/**
	 * Taken from Content-Length, so it is -1 when the server sends none.
	 */
	protected long 						m_nDataSize 		= 0;
	/**
	 * Only read_to_file adds to this, so it stays 0 in VERSION mode.
	 */
	protected long 						m_nDownloadedSize 	= 0;
	
	/* ------------------------------ INTERFACE ------------------------------ */
	public DataPullHelper(PullMode eMode) {
		m_eMode = eMode;
	}
	
	public void SetListener(DataPullHelperListener listener) {
		m_Listener = listener;
	}
	
	public void SetUrl(String strUrl) {
		m_strUrl = strUrl;
	}
	
	public void SetDesFile(String strFile) {
		m_strDesFile = strFile;
	}
	
	// GetDataSize : 服务器给出的数据大小, 未知为 -1
	public long GetDataSize() {
		return m_nDataSize;
	}
	
	public long GetDownloadedSize() {
		return m_nDownloadedSize;
	}
	
	// GetProgress : 0 ~ 1, 数据大小未知时为 0
	public float GetProgress() {
		// Also avoids dividing by zero; 25000 of 50000 bytes gives 0.5.
		if (m_nDataSize <= 0) return 0.0f;
		return (float)m_nDownloadedSize / (float)m_nDataSize;
	}
	
	// Execute : 同步执行一次拉取
	public ExeResult Execute() {
		// Reset first so a failed or repeated run never reports the previous run's sizes.
		m_nDataSize = 0;
		m_nDownloadedSize = 0;
		
		if (m_strUrl == null || (m_eMode == PullMode.DOWNLOAD && m_strDesFile == null))
			return ExeResult.FAIL_PARAM;
		
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection)new URL(m_strUrl).openConnection();
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			
			// Sends the request; connection errors surface here as exceptions.
			int nStatus = connection.getResponseCode();
			if (nStatus != HttpURLConnection.HTTP_OK) {
				Log.e(LOG_TAG, "Execute > " + m_strUrl + " > status " + nStatus);
				return ExeResult.FAIL_HTTP_STATUS;
			}
			// Set only after a 200 answer, so every failure path leaves it at 0.
			m_nDataSize = connection.getContentLength();
			
			InputStream is = connection.getInputStream();
			try {
				return (m_eMode == PullMode.VERSION) ? read_lines(is) : read_to_file(is);
			} finally {
				// Runs on BREAK and on exceptions too; the disconnect below then releases the
				// connection.
				is.close();
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "Execute > " + m_strUrl + " > Exception > " + e.toString());
			return ExeResult.FAIL_EXCEPTION;
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}
	
	/* ------------------------------ METHOD ------------------------------ */
	private ExeResult read_lines(InputStream is) throws Exception {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
		String line = null;
		while ((line = reader.readLine()) != null) {
			// With no listener every line is read and dropped, and the result is still OK.
			if (m_Listener != null && m_Listener.DataPullHelper_Version_ReadLine(this, line) == ExeCBCRead.BREAK)
				return ExeResult.INTERRUPT_BY_CALLBACK;
		}
		return ExeResult.OK;
	}
	
	private ExeResult read_to_file(InputStream is) throws Exception {
		File file = new File(m_strDesFile);
		// Creates missing folders such as "sub" in "sub/data.bin"; a bare file name has no parent.
		if (file.getParentFile() != null)
			file.getParentFile().mkdirs();
		
		// An existing file is truncated, and an interrupted or failed download leaves the partial
		// file behind.
		OutputStream os = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[BUFFER_SIZE];
			int nSize = 0;
			while ((nSize = is.read(buffer)) != -1) {
				os.write(buffer, 0, nSize);
				// Counted before the callback, so GetProgress called inside it already includes
				// this chunk.
				m_nDownloadedSize += nSize;
				// The copy is trimmed to the bytes actually read: a last read of 848 bytes yields
				// an 848-byte array, not the whole buffer.
				if (m_Listener != null && m_Listener.DataPullHelper_Download_Read(this, Arrays.copyOf(buffer, nSize)) == ExeCBCRead.BREAK)
					return ExeResult.INTERRUPT_BY_CALLBACK;
			}
		} finally {
			os.close();
		}
		return ExeResult.OK;
	}
	
}
