package com.braretia.qmgame;

import android.app.Activity;

import com.braretia.android.game_common.OperatingChannel;
import com.braretia.android.game_common.VerUPActivity;

/**
 * The update screen: checks the app and libgame versions, then starts the game activity.
 */
public class Main extends VerUPActivity {

	// 随安装包发布的默认 libgame 版本号
	public static final int DEFAULT_LIB_GAME_VERSION_CODE = 1;

	@Override
	protected int GetDefaultLibGameVersionCode() {
		return DEFAULT_LIB_GAME_VERSION_CODE;
	}

	@Override
	protected OperatingChannel.OperChanlID GetOperatingChannelID() {
		return OperatingChannel.OperChanlID.OCID_SELF;
	}

	@Override
	protected Class<? extends Activity> GetGameActivityClass() {
		return HelloLua.class;
	}
}
