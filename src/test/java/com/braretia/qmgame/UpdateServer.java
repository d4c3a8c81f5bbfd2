/*
 * Serves files over HTTP from a fresh temporary folder. The constructor creates the folder, binds
 * the JDK's file server to the loopback address on the given port and starts it. put writes files
 * under that root, and serveStandInLib lays out a library with its version.txt. idleUntil lets a
 * test wait on background work, and close stops the server and deletes the folder, so
 * try-with-resources ties the folder's life to the server's.
 */
package com.braretia.qmgame;

import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.SimpleFileServer;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The update server for tests and the start: the JDK's SimpleFileServer over a temporary folder,
 * on 127.0.0.1 and the port that the shipped server list names.
 */
public class UpdateServer implements Closeable {
	/**
	 * Both paths are relative to root and end in "/", so callers append a file name directly.
	 */
	public static final String APP_DIR = "app/android/self/";
	public static final String LIB_DIR = "app/libgame/android/self/";
	/**
	 * This path is resolved against the working directory when the class loads. The file must
	 * exist before serveStandInLib is called, or readAllBytes throws NoSuchFileException.
	 */
	public static final Path STAND_IN_LIB = Paths.get("target/native/libgame.so").toAbsolutePath();

	public final Path root;
	public final int port;
	private final HttpServer server;

	public UpdateServer() throws IOException {
		// The port comes from the shipped config so that the URL the app reads from that config
		// reaches this server.
		this(shippedPort());
	}

	public UpdateServer(int port) throws IOException {
		// Each server gets its own new folder, so two servers never share files.
		this.root = Files.createTempDirectory("update-server");
		this.server = SimpleFileServer.createFileServer(
				new InetSocketAddress(InetAddress.getLoopbackAddress(), port), root,
				SimpleFileServer.OutputLevel.NONE);
		this.server.start();
		// The port is read back from the bound address, so passing 0 yields the port the system
		// assigned.
		this.port = server.getAddress().getPort();
	}

	/** The port of the first server in src/main/assets/base/data/version_check_config.xml. */
	public static int shippedPort() throws IOException {
		String xml = Files.readString(Paths.get("src/main/assets/base/data/version_check_config.xml"));
		Matcher m = Pattern.compile("<url value=\"[^:\"]+:(\\d+)\"").matcher(xml);
		if (!m.find()) throw new IOException("no <url> in the server list");
		return Integer.parseInt(m.group(1));
	}

	public Path put(String path, byte[] data) throws IOException {
		// Files.write with no options creates or truncates, so putting the same path twice
		// replaces the file.
		Path file = root.resolve(path);
		Files.createDirectories(file.getParent());
		return Files.write(file, data);
	}

	public Path put(String path, String text) throws IOException {
		return put(path, text.getBytes(StandardCharsets.UTF_8));
	}

	/** Serves the stand-in libgame.so with a version.txt of the given code and its SHA-1. */
	public void serveStandInLib(int versionCode) throws IOException {
		byte[] lib = Files.readAllBytes(STAND_IN_LIB);
		put(LIB_DIR + "libgame.so", lib);
		// version.txt holds two lines: the code, then the 40-character lowercase hex digest from
		// HexFormat.of(), for example "2\n" followed by that digest and a newline.
		put(LIB_DIR + "version.txt", versionCode + "\n" + sha1(lib) + "\n");
	}

	public static String sha1(byte[] data) {
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(data));
		} catch (Exception e) {
			// Every Java platform must provide SHA-1, so this is not expected to run; wrapping the
			// exception lets callers skip checked exceptions.
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper until the condition holds, while background threads do their work. */
	public static void idleUntil(Callable<Boolean> condition) throws Exception {
		// The deadline is 20 seconds of wall-clock time. Each pass idles the looper, then checks,
		// then sleeps 10 ms so background threads can progress. A condition already true returns
		// after one idle.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			idleMainLooper();
			if (condition.call()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
			Thread.sleep(10);
		}
	}

	@Override
	public void close() {
		// A delay of 0 stops the server without waiting for exchanges still in progress.
		server.stop(0);
		delete(root.toFile());
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		// listFiles returns null for a plain file, which ends the recursion. A folder's children
		// are deleted first because File.delete fails on a folder that is not empty.
		if (children != null) for (File child : children) delete(child);
		file.delete();
	}
}
