/*
 * Splash screen with a white background that, when the splash stops, starts the Main activity and
 * finishes itself so it leaves the back stack.
 */
package com.braretia.qmgame;

import android.content.Intent;
import android.graphics.Color;

import com.snowfish.cn.ganga.helper.SFOnlineSplashActivity;

public class SplashActivity extends SFOnlineSplashActivity {

	// 闪屏背景色
	@Override
    public int getBackgroundColor() {
    	return Color.WHITE;
    }

	// 闪屏结束马上进入游戏界面
    @Override
    public void onSplashStop() {
    	Intent intent = new Intent(this, Main.class);
        startActivity(intent);
        finish();
    }
}
