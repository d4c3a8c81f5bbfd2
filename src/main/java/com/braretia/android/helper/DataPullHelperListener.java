package com.braretia.android.helper;

public interface DataPullHelperListener {
	
	// DOWNLOAD 模式下每读到一块数据回调一次, 返回 BREAK 则中断
	public DataPullHelper.ExeCBCRead DataPullHelper_Download_Read(DataPullHelper obj, byte[] pData);
	
	// VERSION 模式下每读到一行回调一次, 返回 BREAK 则中断
	public DataPullHelper.ExeCBCRead DataPullHelper_Version_ReadLine(DataPullHelper obj, String line);
	
}
