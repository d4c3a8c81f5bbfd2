/*
 * Runs a data package's size check, download, unzip and directory deletion on background threads
 * and reports each outcome to native code through the native response callbacks. Each start_
 * method writes its parameters into static fields and starts a thread for a new instance, which
 * keeps the task and URL from those fields at construction. Unzipping is reported in three steps:
 * total uncompressed size, extraction with a live byte counter, then removal of the zip.
 * stop_unzip sets a volatile flag that the extraction loop checks between entries, and the getters
 * let callers poll progress meanwhile.
 */
package com.braretia.android.manager;

import com.braretia.android.download.Download;
import com.braretia.android.download.DownloadDefine;
import com.braretia.android.helper.FileSystemHelper;
import com.braretia.android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DataManager implements Runnable{
	
	public static final String LOG_TAG = "+++DataManager+++";
	
	/**
	 * Result codes passed to the native callbacks; RESPONSE_CODE_DO_NOTHING (2) is sent only for
	 * the delete step after a stop.
	 */
	private static final int RESPONSE_CODE_SUCCESS = 0;
	
	private static final int RESPONSE_CODE_FAIL = 1;
	
	private static final int RESPONSE_CODE_UNKNOWN = -1;
	
	private static final int STATE_UNKNOWN = 0;
	
	private static final int STATE_CHECK = 1;
	
	private static final int STATE_DOWNLOAD = 2;
	
	private static final int STATE_UNZIP = 3;
	
	/**
	 * Step numbers sent with unzip_response, in the order unzip reports them.
	 */
	private static final int UNZIP_STEP_COMPUTE = 0;
	
	private static final int UNZIP_STEP_UNZIPED = 1;
	
	private static final int UNZIP_STEP_DELETE = 2;
	
	private static final int RESPONSE_CODE_DO_NOTHING = 2;
	
	private static Download s_downLoad = new Download();
	
	private static DownloadDefine s_dldDefine = new DownloadDefine();
	
	private static int s_n_state = STATE_UNKNOWN;
	
	private static long s_n_current_version = 0;
	
	private static String s_str_root_path = "";
	
	private static String s_str_resource_path = "";
	
	//store the data package
	private static String s_str_cache_path = "";
	
	private static String s_str_cache_file = "";
	
	/**
	 * Bytes written so far during extraction, measured against s_n_file_size_in_zip, the sum of
	 * the entries' uncompressed sizes; start_download and start_unzip reset both to 0.
	 */
	private static long s_n_unziped_file_size_in_zip = 0;
	
	private static long s_n_file_size_in_zip = 0;
	
	private static final int UNZIP_BUFFER_SIZE = 8192;
	
	/**
	 * Return value of unzip_file after stop_unzip; it differs from 0 and -1 so unzip can tell a
	 * stop apart and keep the zip file.
	 */
	private static final int UNZIP_FILE_RESULT_STOP_BY_NATIVE = 10000;
	
	/**
	 * volatile so that a stop_unzip call from another thread is seen by the extracting thread.
	 */
	private static volatile boolean s_is_stop_unzip = false;
	
	// the task and URL that the start_ call set, kept when the task is created
	private final int m_n_state = s_n_state;
	
	private final String m_str_url = s_dldDefine.m_strUrl;

	public static void set_buffer_size(int n_size){
		s_dldDefine.setBufferSize(n_size);
	}
	
	public static long get_data_package_downloaded_size(){
		return s_dldDefine.m_nDownloadedSize;
	}
	
	public static long get_unziped_file_size_in_zip(){
		return s_n_unziped_file_size_in_zip;
	}
	
	/**
	 * Returns 0 at once; the size result comes later through check_response.
	 */
	public static int start_check(String str_url, long l_current_version){
		s_n_state = STATE_CHECK;
		s_dldDefine.m_strUrl = str_url;
		s_n_current_version = l_current_version;
		Log.e(LOG_TAG, "start_check >> url = " + str_url + ", ver = " + l_current_version);
		
		new Thread(new DataManager()).start();
		
		return 0;
	}
	
	private int check(){
		long l_size = s_downLoad.getUrlContentLength(m_str_url);
		
		int n_ret = RESPONSE_CODE_FAIL;
		// Any length of 0 or below counts as failure (1); the raw size is still passed on.
		if(l_size > 0){
			n_ret = RESPONSE_CODE_SUCCESS;
		}
		else{
			n_ret = RESPONSE_CODE_FAIL;
		}
		
		check_response(n_ret, l_size);
		
		return n_ret;
	}
	public static native int check_response(int n_ret, long l_data_file_size);
	
	public static int start_download(String str_url, long l_current_version,
			String str_root_path, String str_cache_path, String str_cache_file){
		s_n_state = STATE_DOWNLOAD;
		s_dldDefine.m_strUrl = str_url;
		s_n_current_version = l_current_version;
		s_str_root_path = str_root_path;
		s_str_cache_path = str_cache_path;
		s_str_cache_file = str_cache_file;
		
		s_n_file_size_in_zip = 0;
		s_n_unziped_file_size_in_zip = 0;
		Log.e(LOG_TAG, "start_download >> url = " + str_url + ", ver = " + l_current_version);
		
		new Thread(new DataManager()).start();
		
		return 0;
	}
	
	private int download(){
		// Example: root "/sdcard", cache "cache", file "d.zip" give "/sdcard/cache/d.zip", the
		// same path unzip later reads.
		s_dldDefine.m_strFile = s_str_root_path + File.separator + s_str_cache_path + File.separator + s_str_cache_file;
		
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
	
	public static int start_unzip(String str_root_path, String str_cache_path,
			String str_cache_file, String str_resource_path){
		s_n_state = STATE_UNZIP;
		s_str_root_path = str_root_path;
		s_str_cache_path = str_cache_path;
		s_str_cache_file = str_cache_file;
		s_str_resource_path = str_resource_path;
		
		s_n_file_size_in_zip = 0;
		s_n_unziped_file_size_in_zip = 0;
		
		// Cleared here so a stop from an earlier run does not end this one at its first entry.
		s_is_stop_unzip = false;
		
		new Thread(new DataManager()).start();
		
		return 0;
	}
	
	public static int stop_unzip(){
		s_is_stop_unzip = true;
		return 0;
	}
	
	public static int delete_directory(String str_path){
		// Deletion runs on its own thread; this returns 0 and the helper's result goes to
		// delete_directory_response.
		new Thread(new Runnable(){
			@Override
			public void run() {
				delete_directory_response(FileSystemHelper.delete_directory(str_path));
			}
		}).start();
		return 0;
	}
	public static native int delete_directory_response(int n_ret);
	
	
	private int unzip(){
		String str_zip_file = s_str_root_path + File.separator + s_str_cache_path + File.separator + s_str_cache_file;
		
		int n_ret = RESPONSE_CODE_FAIL;
		// A failed size count is reported but does not stop extraction.
		n_ret = compute_zip_file_size(str_zip_file) == 0 ? RESPONSE_CODE_SUCCESS : RESPONSE_CODE_FAIL;
		
		unzip_response(n_ret, UNZIP_STEP_COMPUTE, s_n_file_size_in_zip, s_n_unziped_file_size_in_zip);
		
		int n_unzip_result = unzip_file(str_zip_file, s_str_root_path + File.separator + s_str_resource_path);
		
		n_ret = n_unzip_result == 0 ? RESPONSE_CODE_SUCCESS : RESPONSE_CODE_FAIL;
		
		unzip_response(n_ret, UNZIP_STEP_UNZIPED, s_n_file_size_in_zip, s_n_unziped_file_size_in_zip);
		
		// After a stop the zip is kept and step 2 reports DO_NOTHING; after success or a -1
		// failure the zip is deleted.
		if(n_unzip_result == UNZIP_FILE_RESULT_STOP_BY_NATIVE){
			Log.d(LOG_TAG, "UNZIP >> STOP BY NATIVE");
			n_ret = RESPONSE_CODE_DO_NOTHING;
		}
		else{
			n_ret = delete_zip_file(str_zip_file) == 0 ? RESPONSE_CODE_SUCCESS : RESPONSE_CODE_FAIL;
		}
		
		unzip_response(n_ret, UNZIP_STEP_DELETE, s_n_file_size_in_zip, s_n_unziped_file_size_in_zip);
		
		return 0;
	}
	public static native int unzip_response(int n_ret, int n_step, long l_file_size_in_zip, long l_unziped_file_size_in_zip);
	
	/**
	 * Sums uncompressed entry sizes into s_n_file_size_in_zip and returns 0, or -1 on any
	 * exception, leaving the partial sum in place.
	 */
	private static int compute_zip_file_size(String str_zip_file){
		Log.d(LOG_TAG, "compute zip >> " + str_zip_file);
		s_n_file_size_in_zip = 0;
		int n_ret = 0;
		ZipInputStream zis = null;
		InputStream is = null;
		ZipEntry entry = null;
		try{
			is = new FileInputStream(str_zip_file);
			zis = new ZipInputStream(is);
			while((entry = zis.getNextEntry()) != null){
				// a size kept in a data descriptor is known once the entry has been read
				if(entry.getSize() < 0)
					zis.skip(Long.MAX_VALUE);
				s_n_file_size_in_zip = s_n_file_size_in_zip + entry.getSize();
			}
		}
		catch(Exception e){
			n_ret = -1;
		}
		finally{
			try{
				if(zis != null)
					zis.close();
				if(is != null)
					is.close();
			}
			catch(IOException e){
				
			}
		}
		return n_ret;
	}
	
	/**
	 * Extracts entries under str_dest_path, creating directories from the entry names, and returns
	 * 0, -1 on any exception, or UNZIP_FILE_RESULT_STOP_BY_NATIVE.
	 */
	private static int unzip_file(String str_zip_file, String str_dest_path){
		Log.d(LOG_TAG, "unzip " + str_zip_file + " >> " + str_dest_path);
		
		s_n_unziped_file_size_in_zip = 0;
		int n_ret = 0;
		ZipInputStream zis = null;
		InputStream is = null;
		BufferedOutputStream bos = null;
		ZipEntry entry = null;
		
		File dest_dir = new File(str_dest_path);
		// mkdir creates only the last directory level, so the parent of str_dest_path must already
		// exist.
		dest_dir.mkdir();
		
		try{
			// The trailing separator keeps a sibling such as /x/res2 from passing the prefix test
			// for /x/res.
			String str_dest_canonical = dest_dir.getCanonicalPath() + File.separator;
			is = new FileInputStream(str_zip_file);
			zis = new ZipInputStream(is);
			while((entry = zis.getNextEntry()) != null){
				// The flag is checked only between entries, so a file already being written is
				// finished before stopping.
				if(s_is_stop_unzip){
					n_ret = UNZIP_FILE_RESULT_STOP_BY_NATIVE;
					break;
				}
				//create parent path
				String str_entry_full_name = entry.getName();
				// Names ending in '/' are directories, so every segment becomes a directory; an
				// empty name makes charAt throw and the unzip ends with -1.
				boolean b_create_parent_dir = (str_entry_full_name.charAt(str_entry_full_name.length() - 1) == '/') ? false : true;
				// skip entries that would land outside the destination directory
				if(!new File(str_dest_path + File.separator + str_entry_full_name).getCanonicalPath().startsWith(str_dest_canonical)){
					continue;
				}
				String[] str_parent_dir = str_entry_full_name.split("/");
				if(str_parent_dir != null){
					StringBuffer str_sb = new StringBuffer(str_dest_path);
					// Example: "a/b/c.txt" splits into three parts and the loop stops before
					// "c.txt", creating dest/a/b; "a/b/" splits into two and creates both.
					for(int i = 0; i < str_parent_dir.length - (b_create_parent_dir == true ? 1 : 0); i++){
						str_sb.append(File.separator + str_parent_dir[i]);
					}
					File file_parent_dir = new File(str_sb.toString());
					if(!file_parent_dir.exists())
						file_parent_dir.mkdirs();
				}
				
				if(!entry.isDirectory()){
					//create dest file
					File file = new File(str_dest_path + File.separator  + entry.getName());
					file.createNewFile();
					//read entry and write
					bos = new BufferedOutputStream(new FileOutputStream(file), UNZIP_BUFFER_SIZE);
					
					byte [] buffer = new byte[UNZIP_BUFFER_SIZE];
					int n_size_in_entry = 0;
					while((n_size_in_entry = zis.read(buffer, 0, buffer.length)) != -1){
						bos.write(buffer, 0, n_size_in_entry);
						// Running total read by get_unziped_file_size_in_zip while extraction is
						// in progress.
						s_n_unziped_file_size_in_zip = s_n_unziped_file_size_in_zip + n_size_in_entry;
					}
					bos.flush();
					bos.close();
				}
			}
		}
		catch(Exception e){
			n_ret = -1;
		}
		finally{
			try{
				if(bos != null)
					bos.close();
				if(zis != null)
					zis.close();
				if(is != null)
					is.close();
			}
			catch(IOException e){
				
			}
		}
		
		return n_ret;
	}
	
	private static int delete_zip_file(String str_zip_file){
		Log.d(LOG_TAG, "delete " + str_zip_file);
		int n_ret = 0;
		
		// A file that is already gone counts as deleted; a null or empty path gives -1.
		if(str_zip_file != null && str_zip_file.length() > 0){
			File file = new File(str_zip_file);
			if(file.exists() && !file.delete())
				n_ret = -1;
		}
		else{
			n_ret = -1;
		}
		
		return n_ret;
	}
	
	@Override
	public void run() {
		// Dispatches on the task captured at construction, so a later start_ call cannot change
		// what this thread does.
		switch(m_n_state){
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
		case STATE_UNZIP:
		{
			unzip();
		}
		}
	}
}
