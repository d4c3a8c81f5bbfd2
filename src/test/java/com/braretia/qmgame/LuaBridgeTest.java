/*
 * Drives the static entry points that Lua calls (NetCheck, WebHelper, QMWebView and SDKUtils)
 * against a freshly built HelloLua for each test. Every call into Lua lands in the static
 * Cocos2dxLuaJavaBridge.CALLS list. startGame clears that list, and assertLuaCalls drains the main
 * looper, compares the list with the expected calls and clears it again. This way each check sees
 * only the calls made since the one before it. Work posted to the main looper, including
 * runOnGLThread, runs only when the looper is idled, so each step idles before it asserts.
 */
package com.braretia.qmgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.braretia.android.LibHelper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The static methods that Lua calls, on the game activity as Main starts it, on an 1600x960 screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1600dp-h960dp-mdpi")
public class LuaBridgeTest {
	/**
	 * This is the activity the test inspects; the static helpers reach it through
	 * LibHelper.get_context, which the first test checks returns this same object.
	 */
	private HelloLua game;

	@Before
	public void startGame() {
		// CALLS is static and survives between tests in one JVM. It is cleared before the activity
		// is built, so any call made during setup would still show up in the first assertLuaCalls.
		Cocos2dxLuaJavaBridge.CALLS.clear();
		game = Robolectric.buildActivity(HelloLua.class).setup().get();
	}

	private static void assertLuaCalls(String... calls) {
		// Calls posted through runOnGLThread or other main-looper handlers are recorded only once
		// the looper runs, so the looper must be idled before comparing.
		idleMainLooper();
		assertEquals(Arrays.asList(calls), Cocos2dxLuaJavaBridge.CALLS);
		// Clearing after a match means the next assertion compares only the calls made after this
		// one.
		Cocos2dxLuaJavaBridge.CALLS.clear();
	}

	@Test
	public void netCheckAnswersLuaAndRestartStartsTheAppAgain() {
		assertSame(game, LibHelper.get_context());
		// With Robolectric's default active network, the check answers id 5 with "true" and then
		// releases it, so each callback id is answered once and released.
		NetCheck.checkNetIsConnect(5);
		assertLuaCalls("call 5 true", "release 5");
		// A null active network makes the next check answer "false".
		shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		NetCheck.checkNetIsConnect(6);
		assertLuaCalls("call 6 false", "release 6");

		// restartGame sends no value to Lua, but it still releases id 7, starts SplashActivity
		// again and finishes the game activity.
		NetCheck.restartGame(7);
		assertLuaCalls("release 7");
		Intent restart = shadowOf(game).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
		assertTrue(game.isFinishing());
	}

	@Test
	public void webViewOpensPlacedFromTheDesignSizeClosesAndOpensAgain() {
		// Coordinates are scaled by 2 on this 1600x960 screen: 400x240 at (100, 60) becomes width
		// 800, height 480, and margins 200 and 120, as asserted below.
		WebHelper.openWebviewEx(100, 60, 400, 240, "http://localhost/first.html");
		idleMainLooper();
		WebHelper helper = game.m_webHelper;
		WebView web = helper.getWebView();
		assertEquals("http://localhost/first.html", shadowOf(web).getLastLoadedUrl());
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) helper.m_webLayout.getLayoutParams();
		assertEquals(Arrays.asList(800, 480, 200, 120),
				Arrays.asList(params.width, params.height, params.leftMargin, params.topMargin));
		// The view is hidden first so that the following isShown check proves setWebShow made it
		// visible.
		web.setVisibility(View.INVISIBLE);
		WebHelper.setWebShow();
		idleMainLooper();
		assertTrue(web.isShown());
		assertTrue(helper.IsWebShow());

		// canGoBack and GoBack pass through to the WebView, as the shadow's back flag and its
		// invocation count show.
		assertFalse(helper.canGoBack());
		shadowOf(web).setCanGoBack(true);
		assertTrue(helper.canGoBack());
		helper.GoBack();
		assertEquals(1, shadowOf(web).getGoBackInvocations());

		// Removal must detach the view from its parent, drop the helper's reference, and give
		// focus back to the GL surface view.
		WebHelper.removeWebViewEx();
		idleMainLooper();
		assertFalse(helper.IsWebShow());
		assertNull(helper.getWebView());
		assertNull(web.getParent());
		assertTrue(game.getGLSurfaceView().isFocused());

		// Reopening on the same helper after removal must create a new WebView, so second is read
		// fresh from getWebView.
		WebHelper.openWebviewEx(0, 0, 200, 100, "http://localhost/second.html");
		idleMainLooper();
		WebView second = helper.getWebView();
		assertEquals("http://localhost/second.html", shadowOf(second).getLastLoadedUrl());
		assertTrue(second.isShown());
	}

	@Test
	public void qmWebViewFramesAWebViewOverTheActivity() {
		// These are the expected sizes at scale 2, read as three framing ImageViews and then the
		// WebView. The check halves each one and multiplies by scale, so 1160 stays 1160 at scale
		// 2 and becomes 580 at scale 1.
		int[][] sizes = { { 1160, 740 }, { 1200, 800 }, { 1120, 484 }, { 1112, 480 } };
		// twice the design size here, and the design size on a screen smaller than it
		for (int scale = 2; scale > 0; scale--) {
			new QMWebView().Build(game);
			ViewGroup content = game.findViewById(android.R.id.content);
			// Each Build appends four views. Reading from n-4 still works on the second pass,
			// where the first pass's views remain earlier in the list.
			int n = content.getChildCount();
			for (int i = 0; i < 4; i++) {
				View view = content.getChildAt(n - 4 + i);
				assertEquals(i == 3, view instanceof WebView);
				assertTrue(i == 3 || (view instanceof ImageView && view.getBackground() != null));
				assertEquals(sizes[i][0] / 2 * scale, view.getLayoutParams().width);
				assertEquals(sizes[i][1] / 2 * scale, view.getLayoutParams().height);
			}
			// On the 480x320 screen for the second pass, the expected sizes halve, for example
			// 1200x800 becomes 600x400.
			RuntimeEnvironment.setQualifiers("w480dp-h320dp-mdpi");
		}
	}

	@Test
	public void exitDialogAnswersLuaOnceWithOkOrCancel() {
		// Each pair holds a callback id and the button to press: "ok" uses the positive button and
		// "cancel" the negative one.
		String[][] answers = { { "8", "ok" }, { "9", "cancel" } };
		for (String[] answer : answers) {
			SDKUtils.u9TimeExitGame(Integer.parseInt(answer[0]));
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("确认退出游戏？", shadowOf(dialog).getMessage().toString());
			// The dialog is not cancelable, so back or an outside touch cannot close it without
			// sending Lua an answer.
			assertFalse(shadowOf(dialog).isCancelable());
			int button = answer[1].equals("ok") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE;
			assertEquals(answer[1].equals("ok") ? "确认" : "取消", dialog.getButton(button).getText().toString());
			dialog.getButton(button).performClick();
			// The answer is a JSON string with callBackType "6" and the chosen result, followed by
			// a release, so each dialog answers its id exactly once.
			assertLuaCalls("call " + answer[0] + " {\"callBackType\":\"6\",\"callBackResult\":\"" + answer[1] + "\"}",
					"release " + answer[0]);
		}
	}

	@Test
	public void createRoleLogsItsValues() {
		// System.out is captured to read the log line. It is restored in finally so that a failure
		// does not leave later tests printing into the buffer.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			// The "-" arguments are not part of the expected text; only s1, r9 and nick are
			// checked.
			SDKUtils.u9TimeCreateRole("s1", "-", "r9", "nick", "-");
		} finally {
			System.setOut(out);
		}
		// The printed text is also the failure message, so a mismatch shows what was actually
		// logged.
		assertTrue(printed.toString(), printed.toString().contains("serverID：s1，角色ID：r9，角色名：nick"));
	}
}
