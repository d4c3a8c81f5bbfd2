package com.braretia.android;

public class LibInfor {
	
	/* ------------------------------ MUST MODIFY ------------------------------ */
	public static final String VERSION_NAME 	= "1.0.0";		// todo 重要_modify
	// !IMPORTANT
	// WARNING : !! MUST_MODIFY !! 
	public static final int VERSION_CODE 		= 1; 			// todo 重要_modify
	
	/* ------------------------------ INTERFACE ------------------------------ */
	public static String get_version_infor()
	{
		return "[ " + VERSION_CODE + ", " + VERSION_NAME + " ]"; 
	}
	
}
