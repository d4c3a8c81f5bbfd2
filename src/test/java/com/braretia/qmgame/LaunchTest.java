/*
 * Checks the launch path from the package's launch intent through SplashActivity to Main. The
 * splash shows a white background and starts nothing until the main looper is advanced by
 * SPLASH_TIME_MS. At that point it starts Main and finishes itself. With the active network info
 * cleared beforehand, Main then shows the no-network hint and a bottom background image.
 */
package com.braretia.qmgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.snowfish.cn.ganga.helper.SFOnlineSplashActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void launcherShowsSplashThenMainSaysWhenThereIsNoNetwork() {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The launcher entry must resolve to SplashActivity, so this checks the package's launch
		// intent rather than building SplashActivity directly.
		assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

		Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		ViewGroup content = splash.findViewById(android.R.id.content);
		// The first child of the content frame is the View that SFOnlineSplashActivity.onCreate
		// sets up, painted with getBackgroundColor(), so this is where SplashActivity's colour
		// appears.
		assertEquals(Color.WHITE, ((ColorDrawable) content.getChildAt(0).getBackground()).getColor());
		// onSplashStop is posted with a delay of SPLASH_TIME_MS, and the looper has not advanced
		// that far yet, so no activity may have started.
		assertNull(shadowOf(splash).getNextStartedActivity());

		// Advancing the main looper by exactly the splash time runs the delayed onSplashStop,
		// which must start Main and finish the splash.
		ShadowLooper.idleMainLooper(SFOnlineSplashActivity.SPLASH_TIME_MS, TimeUnit.MILLISECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(Main.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		// The network must be cleared before setup() runs Main's lifecycle, because the hint is
		// already checked right after setup returns.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Main main = Robolectric.buildActivity(Main.class, next).setup().get();
		assertEquals(main.getString(R.string.jyzy_network_not_available),
				((TextView) main.findViewById(R.id.txt_hint)).getText().toString());
		ViewGroup bottom = main.findViewById(R.id.view_root_bottom);
		ImageView background = bottom.findViewById(R.id.img_bg);
		// The cast requires img_bg to hold a BitmapDrawable, and the width is that of the decoded
		// bitmap in pixels.
		assertEquals(80, ((BitmapDrawable) background.getDrawable()).getBitmap().getWidth());
	}
}
