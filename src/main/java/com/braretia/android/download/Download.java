/*
 * Fetches a URL over HTTP into a local file, and separately asks a server for a URL's content
 * length. download checks the DownloadDefine and resets its downloaded counter. It then streams
 * the response body in buffer-sized chunks, so def.m_nDownloadedSize can be read as progress while
 * the call runs. Both methods turn failures into negative return codes instead of throwing.
 */
package com.braretia.android.download;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class Download {
	
	/* ------------------------------ METHOD ------------------------------ */
	// download
	// @parameters : 
	//		DownloadDefine def 	下载相关信息定义
	// @return : 负数错误，非负成功
	// 		成功 0;
	//		-1 def null
	//		-2 def 无效
	//		-10 下载异常
	public int download(DownloadDefine def) {
		if (null == def) 
			return -1;
		if (!def.isAvailable())
			return -2;
		
		int nRet 		= 0;
		
		// 修正缓冲区大小
		def.fixBufferSize();
		
		// 初始化为零
		def.m_nDownloadedSize = 0;
		
		// 建立文件夹
		(new File(def.m_strFile)).getParentFile().mkdir();
		
		HttpURLConnection 	connection 		= null;
		URL 				url = null;
		
		BufferedInputStream bis = null;
		FileOutputStream fos = null;
		
		// fixBufferSize has already run, so a zero or negative size became the 8KB default before
		// this array is allocated.
		byte[] data = new byte[def.m_nBufferSize];
		
		// fetch data
		try {
			url = new URL(def.m_strUrl);
			connection = (HttpURLConnection)url.openConnection();
		    connection.connect();
			
		    // download the file 
		    bis = new BufferedInputStream(connection.getInputStream());
		    fos = new FileOutputStream(def.m_strFile);
		    
		    // reading
		    int rcdSize = 0;
		    while ((rcdSize = bis.read(data)) != -1) {
		    	fos.write(data, 0, rcdSize);
		    	// The counter grows by each chunk; e.g. reads of 8192, 8192 and 100 bytes leave it
		    	// at 16484.
		    	def.m_nDownloadedSize += rcdSize;
		    }
		    fos.close();	// 写入失败时按下载异常返回
		    
		} catch (Exception e) {
			// Any exception, from URL parsing through the final close, maps to -10.
			nRet = -10;
		} finally {
			// close
			if (connection != null)
				connection.disconnect();
			try {
				if (fos != null)
					fos.close();
				if (bis != null)
					bis.close();
			} catch (IOException e) { }
		}
		
		return nRet;
	}
	
	// getUrlContentLength
	// @parameters : 
	//		strURL 				url路径
	// @return : 负数错误，非负成功
	//		length 内容大小
	//		-1 url null
	//		-2 url empty
	//		-3 服务器应答不是 200 (如文件不存在)
	//		-10 异常
	public long getUrlContentLength(String strURL) {
		if (null == strURL)
			return -1;
		if (strURL.length() <= 0)
			return -2;
		
		URL u 		= null;
		HttpURLConnection conn = null;
		long nRet 	= 0;
		
		try {
			u = new URL(strURL);
			
			conn = (HttpURLConnection)u.openConnection();
			
			// Only a 200 response yields the length; getContentLength gives -1 when the server
			// sends no length header.
			nRet = (conn.getResponseCode() == HttpURLConnection.HTTP_OK) ? conn.getContentLength() : -3;
			
		} catch (Exception e) {
			nRet = -10;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
		
		return nRet;
	}
	
}
