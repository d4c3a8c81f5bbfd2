/*
 * Game activity that, when created, hands itself as context to SDKUtils, AppManager and LibHelper,
 * and keeps its own initialised WebHelper. It can also restart through the splash screen or give
 * focus back to the GL view.
 */
package com.braretia.qmgame;

import android.content.Intent;
import android.os.Bundle;

import com.braretia.android.LibHelper;
import com.braretia.android.manager.AppManager;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game activity. libgame is already loaded by Main before this starts.
 */
public class HelloLua extends Cocos2dxActivity {

	public WebHelper m_webHelper = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 需要 context 的各模块
		SDKUtils.setContext(this);
		m_webHelper = new WebHelper();
		m_webHelper.Init(this);
		AppManager.set_context(this);
		LibHelper.set_context(this);
	}

	/**
	 * 重新启动游戏: 从启动画面重新进入
	 */
	public void restart() {
		Intent intent = new Intent(this, SplashActivity.class);
		// CLEAR_TASK together with NEW_TASK drops the task's current activities, so the splash
		// screen starts a fresh task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}

	/**
	 * 焦点交还给游戏画面
	 */
	public void requestFocus() {
		getGLSurfaceView().requestFocus();
	}
}
