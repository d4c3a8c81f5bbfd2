/*
 * Checks that the manager and jni-hub entry points send their results to the native side. The
 * library loaded as "game" appends one line per call it receives to the file named by
 * LIBGAME_CALLS. Each test starts an operation, then waits for those lines and compares them. The
 * calls file, the server and a temp root folder are set up again for every test.
 */
package com.braretia.android.manager;

import static com.braretia.qmgame.UpdateServer.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.braretia.android.jni_hub.ExternalStorageHelperJniHub;
import com.braretia.android.jni_hub.FileSystemHelperJniHub;
import com.braretia.qmgame.HelloLua;
import com.braretia.qmgame.UpdateServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** The managers' answers reach the native game: the stand-in libgame.so records each call. */
@RunWith(RobolectricTestRunner.class)
public class JniServicesTest {
	/**
	 * Taken from the environment, so these tests need LIBGAME_CALLS set.
	 */
	private static final Path CALLS = Paths.get(System.getenv("LIBGAME_CALLS"));
	private UpdateServer server;
	private String base;
	private File root;

	@Before
	public void setUp() throws Exception {
		System.loadLibrary("game");
		// Emptied so lines from earlier tests are not counted.
		Files.write(CALLS, new byte[0]);
		server = new UpdateServer(0);
		base = "http://127.0.0.1:" + server.port + "/";
		root = Files.createTempDirectory("game-root").toFile();
	}

	@After
	public void tearDown() {
		server.close();
		// Removes the temp root with the code under test.
		FileSystemHelperJniHub.delete_directory(root.getPath());
	}

	/** Waits for the next n recorded calls and returns them. */
	private static List<String> awaitCalls(int n) throws Exception {
		// Waits for at least n lines; if more have arrived, all of them are returned.
		idleUntil(() -> Files.readAllLines(CALLS).size() >= n);
		List<String> calls = Files.readAllLines(CALLS);
		// Emptying after reading lets the next wait count from zero.
		Files.write(CALLS, new byte[0]);
		return calls;
	}

	private static String awaitCall() throws Exception {
		return awaitCalls(1).get(0);
	}

	@Test
	public void versionChecksAnswerWithTheirCodeAndText() throws Exception {
		server.put("version.txt", "7\n8\n");
		VersionManager.start_app_version_check(base + "version.txt", 1);
		// For "7\n8\n" the app and data checks (kinds 1 and 2) send every line followed by "@",
		// while the server config check (kind 3) sends only the first line.
		assertEquals("VersionManager.version_check_response(0, 1, 7@8@)", awaitCall());
		VersionManager.start_data_version_check(base + "version.txt", 1);
		assertEquals("VersionManager.version_check_response(0, 2, 7@8@)", awaitCall());
		VersionManager.start_server_config_version_check(base + "version.txt", 1);
		assertEquals("VersionManager.version_check_response(0, 3, 7)", awaitCall());
		VersionManager.start_app_version_check(base + "missing.txt", 1);
		// A missing file gives result 1 and empty text.
		assertEquals("VersionManager.version_check_response(1, 1, )", awaitCall());

		// two checks started back to back each run once, with their own address
		server.put("config.txt", "9\n");
		VersionManager.start_app_version_check(base + "version.txt", 1);
		VersionManager.start_server_config_version_check(base + "config.txt", 1);
		List<String> calls = awaitCalls(2);
		// The two checks run at the same time, so their order is not fixed; sorting makes the
		// comparison order-free.
		Collections.sort(calls);
		assertEquals(Arrays.asList("VersionManager.version_check_response(0, 1, 7@8@)",
				"VersionManager.version_check_response(0, 3, 9)"), calls);
	}

	@Test
	public void appManagerChecksDownloadsAndInstalls() throws Exception {
		server.put("app.apk", new byte[3000]);
		AppManager.start_check(base + "app.apk");
		assertEquals("AppManager.check_response(0, 3000)", awaitCall());
		AppManager.start_check(base + "missing.apk");
		// Only the prefix is checked; the size reported for a missing file is left open.
		assertTrue(awaitCall().startsWith("AppManager.check_response(1, "));

		AppManager.start_download(base + "app.apk", root.getPath(), "app.apk");
		assertEquals("AppManager.download_response(0)", awaitCall());
		File apk = new File(root, "app.apk");
		assertEquals(3000, apk.length());
		assertEquals(3000, AppManager.get_app_file_downloaded_size());
		AppManager.start_download(base + "missing.apk", root.getPath(), "missing.apk");
		assertEquals("AppManager.download_response(1)", awaitCall());

		// Starting HelloLua gives AppManager the context that notify_to_install_app needs.
		HelloLua game = Robolectric.buildActivity(HelloLua.class).setup().get();
		assertEquals(0, AppManager.notify_to_install_app(apk.getPath()));
		idleUntil(() -> true);
		Intent install = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("file://" + apk.getPath(), install.getDataString());
	}

	private static byte[] zip(String... namesAndTexts) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Entries are stored uncompressed, which requires size and CRC to be set before each entry
		// is written.
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (int i = 0; i < namesAndTexts.length; i += 2) {
				byte[] data = namesAndTexts[i + 1].getBytes();
				ZipEntry entry = new ZipEntry(namesAndTexts[i]);
				CRC32 crc = new CRC32();
				crc.update(data);
				entry.setMethod(ZipEntry.STORED);
				entry.setSize(data.length);
				entry.setCrc(crc.getValue());
				zip.putNextEntry(entry);
				zip.write(data);
			}
		}
		return bytes.toByteArray();
	}

	@Test
	public void dataManagerDownloadsUnzipsAndDeletes() throws Exception {
		// "../evil.txt" names a path above the unzip target.
		byte[] data = zip("a.txt", "hello", "dir/b.txt", "bonjour", "../evil.txt", "evil");
		server.put("data.zip", data);
		DataManager.start_check(base + "data.zip", 1);
		assertEquals("DataManager.check_response(0, " + data.length + ")", awaitCall());

		DataManager.start_download(base + "data.zip", 1, root.getPath(), "cache", "data.zip");
		assertEquals("DataManager.download_response(0)", awaitCall());
		assertEquals(data.length, DataManager.get_data_package_downloaded_size());
		File zip = new File(root, "cache/data.zip");
		assertTrue(zip.exists());

		DataManager.start_unzip(root.getPath(), "cache", "data.zip", "resource");
		// The last two numbers are the total entry size and the bytes unzipped so far: 16 is
		// 5+7+4, and 12 is the 5+7 bytes of a.txt and dir/b.txt.
		assertEquals(Arrays.asList("DataManager.unzip_response(0, 0, 16, 0)",
				"DataManager.unzip_response(0, 1, 16, 12)", "DataManager.unzip_response(0, 2, 16, 12)"),
				awaitCalls(3));
		assertEquals(12, DataManager.get_unziped_file_size_in_zip());
		assertEquals("hello", Files.readString(root.toPath().resolve("resource/a.txt")));
		assertEquals("bonjour", Files.readString(root.toPath().resolve("resource/dir/b.txt")));
		// The climbing entry must not be written outside the target folder.
		assertFalse(new File(root, "evil.txt").exists());
		// A finished unzip removes the zip, while a stopped one keeps it.
		assertFalse(zip.exists());

		DataManager.delete_directory(new File(root, "resource").getPath());
		assertEquals("DataManager.delete_directory_response(0)", awaitCall());
		assertFalse(new File(root, "resource").exists());
		DataManager.delete_directory(new File(root, "resource").getPath());
		// Deleting a folder that is already gone reports -1.
		assertEquals("DataManager.delete_directory_response(-1)", awaitCall());
	}

	@Test
	public void stoppingAnUnzipKeepsTheZip() throws Exception {
		// 40000 slots hold 20000 name/text pairs of 10 bytes each, 200000 bytes in all, so the
		// unzip runs long enough to be stopped partway.
		String[] entries = new String[40000];
		for (int i = 0; i < entries.length; i += 2) {
			entries[i] = "f" + i + ".txt";
			entries[i + 1] = "0123456789";
		}
		File zip = new File(root, "cache/data.zip");
		zip.getParentFile().mkdirs();
		Files.write(zip.toPath(), zip(entries));
		DataManager.start_unzip(root.getPath(), "cache", "data.zip", "resource");
		assertEquals("DataManager.unzip_response(0, 0, 200000, 0)", awaitCall());
		DataManager.stop_unzip();
		List<String> calls = awaitCalls(2);
		// After the stop, responses with result 1 and then 2 arrive; their byte count varies, so
		// only the prefix is checked.
		assertTrue(calls.get(0), calls.get(0).startsWith("DataManager.unzip_response(1, 1, 200000, "));
		assertTrue(calls.get(1), calls.get(1).startsWith("DataManager.unzip_response(2, 2, 200000, "));
		assertTrue(DataManager.get_unziped_file_size_in_zip() < 200000);
		assertTrue(zip.exists());
	}

	@Test
	public void serverConfigManagerSizesAndDownloads() throws Exception {
		server.put("server.cfg", "servers");
		ServerConfigManager.start_get_server_config_infor(base + "server.cfg");
		// "servers" is 7 bytes, the size reported.
		assertEquals("ServerConfigManager.get_server_config_infor_response(0, 7)", awaitCall());
		File config = new File(root, "server.cfg");
		ServerConfigManager.start_download_server_config(base + "server.cfg", config.getPath());
		assertEquals("ServerConfigManager.download_server_config_response(0)", awaitCall());
		assertEquals("servers", Files.readString(config.toPath()));
		ServerConfigManager.start_download_server_config(base + "missing.cfg", config.getPath());
		assertEquals("ServerConfigManager.download_server_config_response(1)", awaitCall());
	}

	@Test
	public void jniHubsReportStorageAndDeleteFolders() throws Exception {
		String external = ExternalStorageHelperJniHub.get_root_path();
		// Free space can change between the two reads, so up to 1 << 26 bytes (64 MiB) of
		// difference is allowed.
		assertEquals(new File(external).getUsableSpace(), ExternalStorageHelperJniHub.get_available_size(), 1 << 26);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertFalse(ExternalStorageHelperJniHub.is_available());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(ExternalStorageHelperJniHub.is_available());

		File folder = new File(root, "a/b");
		folder.mkdirs();
		Files.write(new File(folder, "c.txt").toPath(), new byte[10]);
		assertEquals(root.getUsableSpace(), FileSystemHelperJniHub.get_available_size(root.getPath()), 1 << 26);
		assertEquals(0, FileSystemHelperJniHub.delete_directory(new File(root, "a").getPath()));
		assertFalse(new File(root, "a").exists());
		// A path that no longer exists gives -1 for both delete and size.
		assertEquals(-1, FileSystemHelperJniHub.delete_directory(new File(root, "a").getPath()));
		assertEquals(-1, FileSystemHelperJniHub.get_available_size(new File(root, "a").getPath()));
	}
}
