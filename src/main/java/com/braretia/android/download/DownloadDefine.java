package com.braretia.android.download;

public class DownloadDefine {
	
	/* ------------------------------ CONSTANT ------------------------------ */
	// default buffer size 0x2000 -> 8KB
	private static final int BUFFER_SIZE_DEFAULT 	= 0x2000; 
	
	/* ------------------------------ MEMBER VALUES ------------------------------ */
	public String 	m_strUrl;
	public String 	m_strFile;
	
	public long 	m_nDownloadedSize;
	
	public int 		m_nBufferSize;
	
	/* ------------------------------ INTERFACE ------------------------------ */
	// isAvailable
	// @return : 
	//		true 可以使用
	//		false 无效
	public boolean isAvailable() {
		return m_strUrl != null 
				&& m_strFile != null
				&& m_strUrl.length() > 0 
				&& m_strFile.length() > 0;
	}

	// setBufferSize
	// @parameters:
	// 		nBufferSize 缓冲区大小
	// @return : 
	//		负数为错误
	//		参见 fixBufferSize 返回(int)
	public int setBufferSize(int nBufferSize) {
		m_nBufferSize = nBufferSize;
		return fixBufferSize();
	}
	
	// fixBufferSize : 修正缓冲区大小
	// @return
	//		0 成功
	//		负数错误
	//		-1 buffer size error
	public int fixBufferSize() {
		int nRet = 0;
		if (m_nBufferSize <= 0) {
			m_nBufferSize = BUFFER_SIZE_DEFAULT;
			nRet = -1;
		}
		return nRet;
	}
	
}
