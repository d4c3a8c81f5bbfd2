/*
 * Holds the current distribution channel in a public static field and maps each channel to the
 * lowercase folder name used in update URLs. The debug and self channels share the folder self.
 */
package com.braretia.android.game_common;

public class OperatingChannel {
	public enum OperChanlID {
		OCID_DEBUG, 	// 调试
		OCID_SELF, 		// 自官
		OCID_360, 		// 360
		OCID_91, 		// 91
		OCID_CMCC,		// 移动myM
		OCID_IGG,		// igg	
		OCID_MMY,		// 摩尔邦
		OCID_LJ,		// 拉近版
	}
	
	/* ------------------------------ STATIC MEMBER ------------------------------ */
	public static OperChanlID eOperChanlID 		= OperChanlID.OCID_SELF;
	
	/* ------------------------------ INTERFACE ------------------------------ */
	
	public static String get_url_path_of_cur_ocid() {
		return get_url_path(eOperChanlID);
	}
	public static String get_url_path(OperChanlID eChannelID) {
		String strPath = null;
		// A null argument throws NullPointerException at this switch rather than reaching default.
		switch (eChannelID) {
		case OCID_SELF:
		case OCID_DEBUG:
			strPath = "self";
			break;
		case OCID_360:
			strPath = "360";
			break;
		case OCID_91:
			strPath = "91";
			break;
		case OCID_CMCC:
			strPath = "cmcc";
			break;
		case OCID_IGG:
			strPath = "igg";
			break;
		case OCID_MMY:
			strPath = "mmy";
			break;
		case OCID_LJ:
			strPath = "lj";
			break;
		default :
			break;
		}
		return strPath;
	}
	
}
