/*
 * Drives the installed crash handler end to end. A new thread throws while a temporary
 * SecurityManager records every file write and turns the process exit into a thrown exception, so
 * the test JVM survives. The test then checks the exit code, the killed pid, the toast and the
 * single report file, read back as Properties.
 */
package com.k7k7.androider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.security.Permission;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import android.content.Context;
import android.os.Build;

import com.obnotix.CrashHandler;

/** A crash on any thread is reported, shown, and ends the process. */
public class CrashReportTest extends AppTestBase {

	/** The app's crash handler writes a full report, keeps it and clears older ones, toasts, then exits with 10. */
	@Test
	public void uncaughtExceptionIsReportedToastedAndEndsProcess() throws Exception {
		File files = RuntimeEnvironment.getApplication().getFilesDir();
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
		// An older report is made up front, so the test can show it is not kept once the new
		// report is written.
		assertTrue(new File(files, "crash-1.cr").createNewFile());
		List<String> written = new CopyOnWriteArrayList<>();
		AtomicInteger status = new AtomicInteger(-1);
		CountDownLatch exited = new CountDownLatch(1);
		SecurityManager previous = System.getSecurityManager();
		// Every permission is allowed, so nothing else is blocked; only file writes and the exit
		// are watched.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkWrite(String file) {
				written.add(file);
			}

			@Override
			public void checkExit(int code) {
				status.set(code);
				exited.countDown();
				// Throwing here stops System.exit, so the JVM keeps running; the latch wakes the
				// waiting test.
				throw new SecurityException("exit " + code);
			}
		});
		try {
			new Thread(() -> {
				throw new IllegalStateException("boom");
			}).start();
			// The handler runs on the throwing thread, so the test waits up to eight seconds for
			// its exit call.
			assertTrue(exited.await(8, TimeUnit.SECONDS));
		} finally {
			System.setSecurityManager(previous);
		}
		assertEquals(10, status.get());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		assertEquals("程序出错啦:boom", ShadowToast.getTextOfLatestToast());
		// The report is the first recorded write named like crash-<digits>.cr; "none" makes the
		// checks below fail if no such write happened.
		String report = written.stream().filter(f -> f.matches(".*/crash-\\d+\\.cr")).findFirst().orElse("none");
		assertEquals(files, new File(report).getParentFile());
		// Exactly one .cr file remains, the new report, so crash-1.cr is not kept beside it.
		assertArrayEquals(new String[] { new File(report).getName() }, files.list((dir, name) -> name.endsWith(".cr")));
		Properties saved = new Properties();
		try (FileInputStream in = new FileInputStream(report)) {
			saved.load(in);
		}
		assertTrue(saved.getProperty("STACK_TRACE").contains("IllegalStateException: boom"));
		Context app = RuntimeEnvironment.getApplication();
		assertEquals(String.valueOf(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode),
				saved.getProperty("versionCode"));
		assertEquals(Build.MODEL, saved.getProperty("MODEL"));
	}
}
