/*
 * Runs DataPullHelper against a local UpdateServer in both modes: a full download with sizes and
 * progress, interruption by the listener, and the HTTP status, parameter and connection failure
 * results.
 */
package com.braretia.android.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.braretia.android.helper.DataPullHelper.ExeCBCRead;
import com.braretia.android.helper.DataPullHelper.ExeResult;
import com.braretia.android.helper.DataPullHelper.PullMode;
import com.braretia.qmgame.UpdateServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataPullHelperTest {
	private UpdateServer server;
	private String base;

	/** Keeps what it is handed and answers BREAK once it holds breakAt items. */
	static class Recorder implements DataPullHelperListener {
		final List<Object> seen = new ArrayList<>();
		final List<Float> progress = new ArrayList<>();
		/**
		 * MAX_VALUE never breaks; the tests lower it to stop early.
		 */
		int breakAt = Integer.MAX_VALUE;

		public ExeCBCRead DataPullHelper_Download_Read(DataPullHelper obj, byte[] pData) {
			// Read inside the callback, after this chunk has been counted.
			progress.add(obj.GetProgress());
			return keep(pData.length);
		}

		public ExeCBCRead DataPullHelper_Version_ReadLine(DataPullHelper obj, String line) {
			return keep(line);
		}

		private ExeCBCRead keep(Object item) {
			seen.add(item);
			// breakAt 1 stops on the first item, 2 on the second.
			return seen.size() >= breakAt ? ExeCBCRead.BREAK : ExeCBCRead.CONTINUE;
		}
	}

	@Before
	public void startServer() throws Exception {
		server = new UpdateServer(0);
		base = "http://127.0.0.1:" + server.port + "/";
	}

	@After
	public void stopServer() {
		server.close();
	}

	@Test
	public void downloadWritesTheFileWithSizesAndProgressUntilBreak() throws Exception {
		server.put("data.bin", new byte[50000]);
		// The sub folder does not exist yet, so read_to_file has to create it.
		File file = new File(Files.createTempDirectory("pull").toFile(), "sub/data.bin");
		DataPullHelper pull = new DataPullHelper(PullMode.DOWNLOAD);
		Recorder recorder = new Recorder();
		pull.SetListener(recorder);
		pull.SetUrl(base + "data.bin");
		pull.SetDesFile(file.getPath());

		assertEquals(ExeResult.OK, pull.Execute());
		assertEquals(50000, file.length());
		assertEquals(50000, pull.GetDataSize());
		assertEquals(50000, pull.GetDownloadedSize());
		// 1.0 also requires the server to send Content-Length 50000.
		assertEquals(1.0f, pull.GetProgress(), 0);
		assertEquals(recorder.seen.stream().mapToInt(n -> (Integer) n).sum(), 50000);
		// Each chunk adds at least one byte, so each callback sees a strictly larger share.
		for (int i = 1; i < recorder.progress.size(); i++)
			assertTrue(recorder.progress.get(i) > recorder.progress.get(i - 1));

		recorder.seen.clear();
		recorder.breakAt = 1;
		// Breaks after the first read, at most 8192 bytes, so fewer than 50000 are counted.
		assertEquals(ExeResult.INTERRUPT_BY_CALLBACK, pull.Execute());
		assertTrue(pull.GetDownloadedSize() < 50000);

		pull.SetUrl(base + "missing.bin");
		// A missing file gives a non-200 answer, so FAIL_HTTP_STATUS.
		assertEquals(ExeResult.FAIL_HTTP_STATUS, pull.Execute());
		pull.SetDesFile(null);
		// A null target in DOWNLOAD mode is rejected before any connection is opened.
		assertEquals(ExeResult.FAIL_PARAM, pull.Execute());
	}

	@Test
	public void versionHandsOnEachLineUntilBreak() throws Exception {
		server.put("version.txt", "3\nabc\n4\n");
		DataPullHelper pull = new DataPullHelper(PullMode.VERSION);
		Recorder recorder = new Recorder();
		pull.SetListener(recorder);
		pull.SetUrl(base + "version.txt");

		assertEquals(ExeResult.OK, pull.Execute());
		// readLine drops the "\n" endings, so exactly three lines arrive.
		assertEquals(Arrays.asList("3", "abc", "4"), recorder.seen);

		recorder.seen.clear();
		recorder.breakAt = 2;
		assertEquals(ExeResult.INTERRUPT_BY_CALLBACK, pull.Execute());
		// BREAK on the second line stops before "4" is read.
		assertEquals(Arrays.asList("3", "abc"), recorder.seen);

		pull.SetUrl("http://127.0.0.1:1/version.txt");
		// The connection to port 1 is expected to fail, which Execute reports as FAIL_EXCEPTION.
		assertEquals(ExeResult.FAIL_EXCEPTION, pull.Execute());
	}
}
