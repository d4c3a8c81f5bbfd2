package com.braretia.qmgame;

public final class R {
    public static final class anim {
        public static final int in=0x7f040000;
        public static final int out=0x7f040001;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
        public static final int ui_webview_back=0x7f020001;
        public static final int ui_webview_inback1=0x7f020002;
        public static final int ui_webview_inback2=0x7f020003;
    }
    public static final class id {
        public static final int img_bg=0x7f060000;
        public static final int img_logo_character=0x7f060001;
        public static final int img_logo_name=0x7f060002;
        public static final int txt_hint=0x7f060005;
        public static final int view_root_bottom=0x7f060003;
        public static final int view_root_ver_up=0x7f060004;
        public static final int view_root_top=0x7f060006;
    }
    public static final class layout {
        public static final int jyzy_main_default=0x7f030000;
        public static final int jyzy_version_upgrade=0x7f030001;
        public static final int braretia_blink_layer=0x7f030002;
        public static final int braretia_webview_layer=0x7f030003;
    }
    public static final class string {
        public static final int app_name=0x7f050019;
        public static final int jyzy_app_checking_msg=0x7f050008;
        public static final int jyzy_app_checking_title=0x7f050007;
        public static final int jyzy_app_data_path=0x7f050004;
        public static final int jyzy_app_download_confirm_msg=0x7f05000b;
        public static final int jyzy_app_download_confirm_title=0x7f05000a;
        public static final int jyzy_app_downloading_msg=0x7f05000d;
        public static final int jyzy_app_downloading_title=0x7f05000c;
        public static final int jyzy_app_upgrade_require=0x7f050009;
        public static final int jyzy_available_size=0x7f050002;
        public static final int jyzy_cancel=0x7f050001;
        public static final int jyzy_error_app_download=0x7f050017;
        public static final int jyzy_error_app_version_not_found=0x7f050013;
        public static final int jyzy_error_lib_game_download=0x7f050018;
        public static final int jyzy_error_lib_game_hash_verify_fail_after_dld=0x7f050016;
        public static final int jyzy_error_lib_game_version_format_error=0x7f050015;
        public static final int jyzy_error_lib_game_version_not_found=0x7f050014;
        public static final int jyzy_lib_game_checking_msg=0x7f05000f;
        public static final int jyzy_lib_game_checking_title=0x7f05000e;
        public static final int jyzy_lib_game_downloading_msg=0x7f050012;
        public static final int jyzy_lib_game_downloading_title=0x7f050011;
        public static final int jyzy_lib_game_upgrade_require=0x7f050010;
        public static final int jyzy_network_checking_msg=0x7f050005;
        public static final int jyzy_network_not_available=0x7f050006;
        public static final int jyzy_ok=0x7f050000;
        public static final int jyzy_sd_card=0x7f050003;
    }
}
