/*
 * Tests DownloadManager against a local HttpServer that serves one fixed 50000-byte body. The
 * handler records each Range header and replies 206 from the requested offset, or 416 once the
 * offset reaches the end. Paths under /slow wait on the hold latch, so a transfer can be caught
 * while still running. Recorder turns listener callbacks into an event list and a latch that opens
 * on the first non-start event, which is how each test waits for a transfer to end.
 */
package com.velririx.android.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.sun.net.httpserver.HttpServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadManagerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Filled in startServer with i * 31 cut to a byte, so a shifted or misplaced chunk fails the
	 * byte comparison.
	 */
	private final byte[] body = new byte[50000];
	/**
	 * Written by server threads and read by the test, hence the concurrent list. String.valueOf
	 * stores a missing header as "null".
	 */
	private final List<String> ranges = new CopyOnWriteArrayList<>();
	/**
	 * Released only by the test that needs the transfer to stay running.
	 */
	private final CountDownLatch hold = new CountDownLatch(1);
	private HttpServer server;
	private String base;

	@Before
	public void startServer() throws Exception {
		for (int i = 0; i < body.length; i++) {
			body[i] = (byte) (i * 31);
		}
		// Port 0 lets the system pick a free port; base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String range = exchange.getRequestHeaders().getFirst("Range");
			ranges.add(String.valueOf(range));
			if (exchange.getRequestURI().getPath().startsWith("/slow")) {
				try {
					hold.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
			}
			// Strips non-digits from a header such as bytes=20000- to get 20000; with no header
			// the reply starts at 0.
			int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
			if (from >= body.length) {
				// A resume from a file that is already complete asks for bytes=50000-, which gets
				// 416 with no body.
				exchange.sendResponseHeaders(416, -1);
				exchange.close();
				return;
			}
			// The length is the remaining bytes, e.g. 50000 - 20000 = 30000 in the resume case.
			exchange.sendResponseHeaders(range == null ? 200 : 206, body.length - from);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body, from, body.length - from);
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private static class Recorder implements TransferListener {
		final List<Integer> events = new CopyOnWriteArrayList<>();
		volatile float progress;
		final CountDownLatch ended = new CountDownLatch(1);

		@Override
		public void handleProgress(String url, float progress) {
			this.progress = progress;
		}

		@Override
		public void handleEvent(Event event) {
			events.add(event.getTransferStatus());
			// Any status after start releases the waiting test.
			if (event.getTransferStatus() != DataTransfer.STATUS_START) {
				ended.countDown();
			}
		}
	}

	@Test
	public void downloadsAFileAndReportsProgressAndTheEnd() throws Exception {
		File target = new File(folder.getRoot(), "cache/image");
		Recorder recorder = new Recorder();
		DataTransfer transfer = DownloadManager.createDownloadTask(RuntimeEnvironment.getApplication(),
				base + "a.png", target.getPath(), recorder);
		assertTrue(recorder.ended.await(10, TimeUnit.SECONDS));
		assertEquals(Integer.valueOf(DataTransfer.STATUS_FINISH), recorder.events.get(recorder.events.size() - 1));
		// Progress is reported as a percentage, ending at 100.
		assertEquals(100f, recorder.progress, 0.01f);
		assertArrayEquals(body, Files.readAllBytes(target.toPath()));
		assertFalse(transfer.isRunning());
		// The finished transfer stays registered under its URL until removeTransferListener drops
		// it.
		assertTrue(DownloadManager.isExistsDataTransfer(base + "a.png"));
		DownloadManager.removeTransferListener(base + "a.png");
		assertFalse(DownloadManager.isExistsDataTransfer(base + "a.png"));
	}

	@Test
	public void aRunningTransferWhoseListenerWasRemovedIsReused() throws Exception {
		File target = new File(folder.getRoot(), "slow");
		DataTransfer first = DownloadManager.createDownloadTask(RuntimeEnvironment.getApplication(),
				base + "slow.png", target.getPath(), new Recorder());
		// Removing the listener does not stop the held transfer. A new request for the same URL
		// gets the same object back with the new listener, and the single recorded range shows no
		// second request was made.
		DownloadManager.removeTransferListener(base + "slow.png");
		Recorder recorder = new Recorder();
		assertSame(first, DownloadManager.createDownloadTask(RuntimeEnvironment.getApplication(),
				base + "slow.png", target.getPath(), recorder));
		hold.countDown();
		assertTrue(recorder.ended.await(10, TimeUnit.SECONDS));
		assertArrayEquals(body, Files.readAllBytes(target.toPath()));
		assertEquals(1, ranges.size());
	}

	@Test
	public void resumesAPartFileWithARangeRequest() throws Exception {
		File target = folder.newFile("part");
		// A 20000-byte prefix makes the manager resume from offset 20000 and append the remaining
		// 30000 bytes.
		Files.write(target.toPath(), Arrays.copyOf(body, 20000));
		Recorder recorder = new Recorder();
		DownloadManager.createDownloadTask(RuntimeEnvironment.getApplication(), base + "b.png", target.getPath(), recorder);
		assertTrue(recorder.ended.await(10, TimeUnit.SECONDS));
		assertEquals("bytes=20000-", ranges.get(0));
		assertArrayEquals(body, Files.readAllBytes(target.toPath()));

		// With the whole file present, the request starts at 50000, the server answers 416, and
		// the listener sees STATUS_COMPLETE.
		Files.write(target.toPath(), body);
		Recorder whole = new Recorder();
		DownloadManager.createDownloadTask(RuntimeEnvironment.getApplication(), base + "b.png", target.getPath(), whole);
		assertTrue(whole.ended.await(10, TimeUnit.SECONDS));
		assertTrue(whole.events.contains(DataTransfer.STATUS_COMPLETE));
	}

	@Test
	public void simpleDownloadMovesTheTempFileInPlaceOnlyWhenFetched() throws Exception {
		File temp = new File(folder.getRoot(), "tmp/c");
		File done = new File(folder.getRoot(), "done/c");
		// The body is written to the temp path and then moved to the done path, so the temp file
		// no longer exists afterwards.
		assertTrue(DownloadManager.simpleDownload(base + "c.png", temp.getPath(), done.getPath()));
		assertArrayEquals(body, Files.readAllBytes(done.toPath()));
		assertFalse(temp.exists());

		// With the server stopped, the two-argument overload reports the connection failure by
		// throwing an IOException, not by returning false.
		server.stop(0);
		try {
			DownloadManager.simpleDownload(base + "d.png", new File(folder.getRoot(), "d").getPath());
			throw new AssertionError("a failed download must throw");
		} catch (java.io.IOException expected) {
		}
	}
}
