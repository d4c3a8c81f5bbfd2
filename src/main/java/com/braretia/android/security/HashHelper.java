/*
 * Computes a file's SHA-1 by streaming it in 8192-byte chunks and returns it as lowercase hex, or
 * null when the path is not a regular file or reading fails.
 */
package com.braretia.android.security;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class HashHelper {
	
	/* ------------------------------ INTERFACE ------------------------------ */
	// get_file_hash_sha1 : 文件的 SHA-1, 小写十六进制
	// @return : 
	//		null 文件不存在或读取失败
	public static String get_file_hash_sha1(File file) {
		if (file == null || !file.isFile()) return null;
		
		InputStream is = null;
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			is = new FileInputStream(file);
			
			byte[] buffer = new byte[0x2000];
			int nSize = 0;
			while ((nSize = is.read(buffer)) != -1)
				md.update(buffer, 0, nSize);
			
			StringBuilder sb = new StringBuilder();
			for (byte b : md.digest())
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			return null;
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (Exception e) { }
		}
	}
	
}
