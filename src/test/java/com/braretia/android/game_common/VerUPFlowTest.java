/*
 * Drives Main's update flow under Robolectric against a local UpdateServer. Each test publishes
 * app and lib version files and payloads, launches Main, waits for a hint text or for the game
 * activity to start, then checks files, intents and Main's fields. The last two tests call the
 * version and lib decision methods directly.
 */
package com.braretia.android.game_common;

import static com.braretia.qmgame.UpdateServer.APP_DIR;
import static com.braretia.qmgame.UpdateServer.LIB_DIR;
import static com.braretia.qmgame.UpdateServer.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.braretia.android.R;
import com.braretia.qmgame.HelloLua;
import com.braretia.qmgame.Main;
import com.braretia.qmgame.UpdateServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class VerUPFlowTest {
	private UpdateServer server;
	private ActivityController<Main> controller;

	@Before
	public void startServer() throws Exception {
		server = new UpdateServer();
	}

	@After
	public void stop() {
		// A test that destroyed its own controller sets it to null, so it is not destroyed twice.
		if (controller != null) controller.destroy();
		server.close();
	}

	private Main launch() {
		// setup() takes the activity through create, start and resume.
		controller = Robolectric.buildActivity(Main.class).setup();
		return controller.get();
	}

	private static String hint(Main main) {
		return ((TextView) main.findViewById(R.id.txt_hint)).getText().toString();
	}

	private static void awaitHint(Main main, int resId) throws Exception {
		idleUntil(() -> hint(main).equals(main.getString(resId)));
	}

	private static void awaitGame(Main main) throws Exception {
		// Main finishes itself after starting the game, so isFinishing marks the hand-off.
		idleUntil(main::isFinishing);
		Intent game = shadowOf(main).getNextStartedActivity();
		assertEquals(HelloLua.class.getName(), game.getComponent().getClassName());
	}

	private void serveApp(int versionCode) throws Exception {
		// Three lines: version code, name and apk base name; version 2 gives
		// "2\n2.0.0\nqmgame_2\n", and the upgrade then fetches qmgame_2.apk.
		server.put(APP_DIR + "version.txt", versionCode + "\n" + versionCode + ".0.0\nqmgame_" + versionCode + "\n");
	}

	private static void setNetwork(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Passing null removes the active network, so NetworkHelper reports no connection.
		shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED) : null);
	}

	@Test
	public void sameAppVersionDownloadsVerifiesAndStartsTheLib() throws Exception {
		serveApp(1);
		// Lib version 2 is newer than the default lib version 1, so the lib must be downloaded
		// before the game starts.
		server.serveStandInLib(2);
		Main main = launch();
		awaitGame(main);
		String local = LibGameHelper.get_full_path_of_local(main);
		// The local lib must be byte-identical to the served file, compared through SHA-1.
		assertEquals(UpdateServer.sha1(Files.readAllBytes(UpdateServer.STAND_IN_LIB)),
				UpdateServer.sha1(Files.readAllBytes(Paths.get(local))));
		assertEquals(2, LibGameHelper.load_version_code(main));
		assertFalse(main.m_isLoadDefaultLibGame);
	}

	@Test
	public void noServerAnswerSaysTheAppVersionIsNotFound() throws Exception {
		Main main = launch();
		// With nothing published, the app version lookup is the first step to fail.
		awaitHint(main, R.string.jyzy_error_app_version_not_found);
	}

	@Test
	public void aFailingServerIsFollowedByTheNext() throws Exception {
		serveApp(1);
		setNetwork(false);
		Main main = launch();
		// Checked without waiting: the network check has already set the hint when setup()
		// returns.
		assertEquals(main.getString(R.string.jyzy_network_not_available), hint(main));
		assertEquals("127.0.0.1:" + server.port, main.m_VerCfgParser.CurrentIPConfig());

		// An entry for port 1 goes first so the first attempt fails and the flow has to move on to
		// the test server.
		main.m_VerCfgParser.m_ConfigList.add(0, "127.0.0.1:1");
		setNetwork(true);
		main.LogicStart();
		awaitHint(main, R.string.jyzy_error_lib_game_version_not_found);
		// Index 1 is the test server behind the inserted entry; reaching the lib hint shows its
		// app check went through.
		assertEquals(1, main.m_VerCfgParser.GetCurrentIndex());
	}

	@Test
	public void newerAppIsDownloadedAndInstalledOnConfirm() throws Exception {
		serveApp(2);
		// 40000 bytes takes several 8192-byte reads, so the hint goes through progress updates
		// before reaching 100%.
		server.put(APP_DIR + "qmgame_2.apk", new byte[40000]);
		Main main = launch();
		awaitHint(main, R.string.jyzy_app_upgrade_require);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		idleUntil(main::isFinishing);
		assertTrue(hint(main), hint(main).startsWith(main.getString(R.string.jyzy_app_downloading_msg) + " ["));
		assertTrue(hint(main), hint(main).contains("] - 100% "));
		File apk = new File(VerUPCache.get_apk_cache_root_path(main) + "qmgame_2.apk");
		assertEquals(40000, apk.length());
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent points at the cached apk, as AppHelper.install_app builds it.
		assertEquals(apk.getPath(), install.getData().getPath());
	}

	@Test
	public void cancellingTheUpgradeClosesTheDialogAndDownloadsNothing() throws Exception {
		serveApp(2);
		server.put(APP_DIR + "qmgame_2.apk", new byte[100]);
		Main main = launch();
		awaitHint(main, R.string.jyzy_app_upgrade_require);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idleUntil(() -> true);
		assertFalse(dialog.isShowing());
		assertFalse(new File(VerUPCache.get_apk_cache_root_path(main) + "qmgame_2.apk").exists());
		// Cancelling leaves Main running and writes no apk.
		assertFalse(main.isFinishing());
	}

	@Test
	public void aFailedAppDownloadShowsTheErrorAndResult() throws Exception {
		// No apk is published, so the download gets a non-200 answer and DataPullHelper returns
		// FAIL_HTTP_STATUS, whose name ends the hint.
		serveApp(2);
		Main main = launch();
		awaitHint(main, R.string.jyzy_app_upgrade_require);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleUntil(() -> hint(main).startsWith(main.getString(R.string.jyzy_error_app_download)));
		assertTrue(hint(main), hint(main).endsWith(" ExeResult: FAIL_HTTP_STATUS"));
		assertFalse(main.isFinishing());
	}

	@Test
	public void aMalformedLibVersionIsAFormatError() throws Exception {
		serveApp(1);
		// "3\n" lacks a hash line and "three\nabc\n" has a non-numeric code; both must give the
		// format error.
		for (String version : new String[] { "3\n", "three\nabc\n" }) {
			server.put(LIB_DIR + "version.txt", version);
			Main main = launch();
			awaitHint(main, R.string.jyzy_error_lib_game_version_format_error);
			// Each run's activity is destroyed before the next launch, and null keeps @After from
			// destroying it again.
			controller.destroy();
			controller = null;
		}
	}

	@Test
	public void aCurrentDefaultLibStartsByName() throws Exception {
		serveApp(1);
		// The server's lib version equals the default's and the default file holds the same bytes,
		// so the default is loaded and no local copy is written.
		server.serveStandInLib(Main.DEFAULT_LIB_GAME_VERSION_CODE);
		String defaultLib = LibGameHelper.get_full_path_of_default(RuntimeEnvironment.getApplication());
		new File(defaultLib).getParentFile().mkdirs();
		Files.copy(UpdateServer.STAND_IN_LIB, Paths.get(defaultLib));
		Main main = launch();
		awaitGame(main);
		assertTrue(main.m_isLoadDefaultLibGame);
		assertFalse(new File(LibGameHelper.get_full_path_of_local(main)).exists());
	}

	@Test
	public void aCurrentLocalLibStartsWithoutADownload() throws Exception {
		serveApp(1);
		byte[] lib = Files.readAllBytes(UpdateServer.STAND_IN_LIB);
		server.put(LIB_DIR + "version.txt", "2\n" + UpdateServer.sha1(lib) + "\n");
		Context app = RuntimeEnvironment.getApplication();
		Files.write(Paths.get(LibGameHelper.get_full_path_of_local(app)), lib);
		// Stores version 2 under the lib key in the "Main" preferences, matching the server's
		// version and hash, so the local lib counts as current.
		app.getSharedPreferences("Main", Context.MODE_PRIVATE).edit()
				.putInt(LibGameHelper.LIB_GAME_CONFIG_KEY, 2).commit();
		Main main = launch();
		awaitGame(main);
		assertFalse(main.m_isLoadDefaultLibGame);
	}

	@Test
	public void aWrongHashAfterDownloadStopsTheStart() throws Exception {
		serveApp(1);
		server.serveStandInLib(2);
		// Replaces the version file just written, keeping version 2 but changing the hash line, so
		// the check after download fails.
		server.put(LIB_DIR + "version.txt", "2\n0000000000000000000000000000000000000000\n");
		Main main = launch();
		awaitHint(main, R.string.jyzy_error_lib_game_hash_verify_fail_after_dld);
		assertNull(shadowOf(main).getNextStartedActivity());
		assertFalse(main.isFinishing());
	}

	@Test
	public void noLibVersionSaysItIsNotFound() throws Exception {
		serveApp(1);
		Main main = launch();
		awaitHint(main, R.string.jyzy_error_lib_game_version_not_found);
	}

	@Test
	public void appVersionComparison() {
		// An upgrade is due only when the first line parses as a larger number: 2 against 1 is
		// true; 2 against 2, 2 against 3, "v2" and an empty list are false.
		assertTrue(VerUPActivity.is_app_upgrade_require(1, new ArrayList<>(Arrays.asList("2", "2.0", "a"))));
		assertFalse(VerUPActivity.is_app_upgrade_require(2, new ArrayList<>(Arrays.asList("2", "2.0", "a"))));
		assertFalse(VerUPActivity.is_app_upgrade_require(3, new ArrayList<>(Arrays.asList("2"))));
		assertFalse(VerUPActivity.is_app_upgrade_require(1, new ArrayList<>(Arrays.asList("v2"))));
		assertFalse(VerUPActivity.is_app_upgrade_require(1, new ArrayList<String>()));
	}

	@Test
	public void defaultAndLocalLibDecisions() throws Exception {
		// Offline, the flow stops at the network hint, so the fields below can be set by hand.
		setNetwork(false);
		Main main = launch();
		byte[] lib = Files.readAllBytes(UpdateServer.STAND_IN_LIB);
		main.m_ServerLibGameHashSHA1 = UpdateServer.sha1(lib);
		main.m_nServerLibGameVersionCode = Main.DEFAULT_LIB_GAME_VERSION_CODE + 1;
		assertFalse("no default lib", main.is_default_lib_game_available());
		assertTrue("no local lib", main.is_lib_game_upgrade_require());

		File defaultLib = new File(LibGameHelper.get_full_path_of_default(main));
		defaultLib.getParentFile().mkdirs();
		Files.write(defaultLib.toPath(), lib);
		// An older default still counts when its hash matches the server's.
		assertTrue("older default lib, same hash", main.is_default_lib_game_available());
		Files.write(defaultLib.toPath(), new byte[] { 1 });
		assertFalse("older default lib, other hash", main.is_default_lib_game_available());
		main.m_nServerLibGameVersionCode = Main.DEFAULT_LIB_GAME_VERSION_CODE;
		// A default as new as the server's is accepted even though the file now holds the single
		// byte {1}.
		assertTrue("default lib as new as the server's", main.is_default_lib_game_available());

		Files.write(Paths.get(LibGameHelper.get_full_path_of_local(main)), lib);
		main.m_nLibGameVersionCode = 3;
		main.m_nServerLibGameVersionCode = 4;
		// Local 3 below server 4 needs an upgrade; at equal versions only a hash mismatch does.
		assertTrue("older local lib", main.is_lib_game_upgrade_require());
		main.m_nServerLibGameVersionCode = 3;
		assertFalse("current local lib, same hash", main.is_lib_game_upgrade_require());
		main.m_ServerLibGameHashSHA1 = "0";
		assertTrue("current local lib, other hash", main.is_lib_game_upgrade_require());
	}
}
