/*
 * Stand-in for the channel SDK's splash activity. The SDK itself (its art, sign-in and channel
 * logic) is not part of this project: this shows the subclass's background colour for a moment,
 * then calls onSplashStop().
 */
package com.snowfish.cn.ganga.helper;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public abstract class SFOnlineSplashActivity extends Activity {

	public static final long SPLASH_TIME_MS = 1000;

	public abstract int getBackgroundColor();

	public abstract void onSplashStop();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		View view = new View(this);
		view.setBackgroundColor(getBackgroundColor());
		setContentView(view);

		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				onSplashStop();
			}
		}, SPLASH_TIME_MS);
	}
}
