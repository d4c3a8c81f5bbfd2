/*
 * Static file-system utilities: recursive folder deletion with error codes, usable bytes on a
 * path's partition, and byte counts as short readable text.
 */
package com.braretia.android.helper;

import java.io.File;
import java.util.Locale;

public class FileSystemHelper {
	
	/* ------------------------------ INTERFACE ------------------------------ */
	// delete_directory : 删除目录及其全部内容
	// @return : 负数错误
	//		0 成功
	//		-1 路径 null 或不存在
	//		-2 有文件删除失败
	public static int delete_directory(String strDir) {
		if (strDir == null) return -1;
		
		File dir = new File(strDir);
		if (!dir.exists()) return -1;
		
		return delete_file(dir) ? 0 : -2;
	}
	
	private static boolean delete_file(File file) {
		boolean isOK = true;
		// null for a plain file or an unreadable folder, so only the file itself is deleted.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children)
				isOK &= delete_file(child);
		}
		// delete() still runs when a child failed; the non-empty folder then fails too, and any
		// failure yields false.
		return file.delete() && isOK;
	}
	
	// get_available_size : 路径所在分区的可用字节数
	// @return : 负数错误
	//		-1 路径 null 或不存在
	public static long get_available_size(String strPath) {
		if (strPath == null) return -1;
		
		File file = new File(strPath);
		if (!file.exists()) return -1;
		
		return file.getUsableSpace();
	}
	
	// get_file_size_txt : 字节数转为可读文本, 如 "1.50MB"
	// @return : 
	//		null 负数大小
	public static String get_file_size_txt(long nSize) {
		if (nSize < 0) return null;
		
		if (nSize < 1024L)
			return nSize + "B";
		if (nSize < 1024L * 1024L)
			return String.format(Locale.US, "%.2fKB", nSize / 1024.0);
		if (nSize < 1024L * 1024L * 1024L)
			return String.format(Locale.US, "%.2fMB", nSize / (1024.0 * 1024.0));
		return String.format(Locale.US, "%.2fGB", nSize / (1024.0 * 1024.0 * 1024.0));
	}
	
}
