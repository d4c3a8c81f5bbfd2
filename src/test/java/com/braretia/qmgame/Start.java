/*
 * Runs the full start-up against a local UpdateServer. It serves an app version.txt and the
 * library with its hash, launches SplashActivity from the package's launch intent and waits out
 * the splash time. It then builds Main step by step so a TextWatcher can print each hint change
 * while Main works. idleUntil keeps the main looper turning until Main finishes, and the intent
 * Main started is built as HelloLua. The try-with-resources stops the server and deletes its
 * folder even when a step fails.
 */
package com.braretia.qmgame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.TextView;

import com.snowfish.cn.ganga.helper.SFOnlineSplashActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as a launcher would, under Robolectric, against the update server on the port
 * of the shipped server list, and prints what each screen shows in turn. Run it with the
 * README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		try (UpdateServer server = new UpdateServer()) {
			// Files go under APP_DIR, relative to the server root, so the URL path is that same
			// relative path.
			server.put(UpdateServer.APP_DIR + "version.txt", "1\n1.0.0\nqmgame\n");
			// The library is served with version code 2, and the version.txt beside it carries the
			// library's SHA-1.
			server.serveStandInLib(2);
			System.out.println("update server: http://127.0.0.1:" + server.port + "/ over " + server.root);

			Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage("com.braretia.qmgame");
			Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
			ViewGroup content = splash.findViewById(android.R.id.content);
			int color = ((ColorDrawable) content.getChildAt(0).getBackground()).getColor();
			System.out.println("[SplashActivity] background #" + Integer.toHexString(color));
			ShadowLooper.idleMainLooper(SFOnlineSplashActivity.SPLASH_TIME_MS, TimeUnit.MILLISECONDS);

			Intent next = shadowOf(splash).getNextStartedActivity();
			// Only create() runs here, so the watcher can be attached before start and resume.
			// setup() would run every step before the watcher existed, and its changes would not
			// be printed.
			ActivityController<Main> controller = Robolectric.buildActivity(Main.class, next).create();
			Main main = controller.get();
			TextView hint = main.findViewById(R.id.txt_hint);
			System.out.println("[Main] " + hint.getText());
			hint.addTextChangedListener(new TextWatcher() {
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				public void onTextChanged(CharSequence s, int start, int before, int count) {}
				public void afterTextChanged(Editable s) {
					System.out.println("[Main] " + s);
				}
			});
			// Main then works on background threads while idleUntil keeps the main looper turning,
			// up to idleUntil's twenty-second limit.
			controller.start().resume().visible();
			UpdateServer.idleUntil(main::isFinishing);

			// The next activity Main started is taken as the game's intent and built as HelloLua.
			Intent game = shadowOf(main).getNextStartedActivity();
			HelloLua hello = Robolectric.buildActivity(HelloLua.class, game).setup().get();
			System.out.println("[HelloLua] started; game view shown: " + hello.getGLSurfaceView().isShown());
		}
	}
}
