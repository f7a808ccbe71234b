package com.k7k7.androider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.security.Permission;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import com.obnotix.CrashHandler;

/** Job 16: a crash on any thread is reported, shown, and ends the process. */
public class CrashReportTest extends AppTestBase {

	/** Job 16: the app's crash handler writes and clears a report, toasts, then exits with 10. */
	@Test
	public void uncaughtExceptionIsReportedToastedAndEndsProcess() throws Exception {
		File files = RuntimeEnvironment.getApplication().getFilesDir();
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
		List<String> written = new CopyOnWriteArrayList<>();
		List<String> deleted = new CopyOnWriteArrayList<>();
		AtomicInteger status = new AtomicInteger(-1);
		CountDownLatch exited = new CountDownLatch(1);
		SecurityManager previous = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkWrite(String file) {
				written.add(file);
			}

			@Override
			public void checkDelete(String file) {
				deleted.add(file);
			}

			@Override
			public void checkExit(int code) {
				status.set(code);
				exited.countDown();
				throw new SecurityException("exit " + code);
			}
		});
		try {
			new Thread(() -> {
				throw new IllegalStateException("boom");
			}).start();
			assertTrue(exited.await(8, TimeUnit.SECONDS));
		} finally {
			System.setSecurityManager(previous);
		}
		assertEquals(10, status.get());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		assertEquals("程序出错啦:boom", ShadowToast.getTextOfLatestToast());
		String report = written.stream().filter(f -> f.matches(".*/crash-\\d+\\.cr")).findFirst().orElse("none");
		assertEquals(files, new File(report).getParentFile());
		assertTrue(deleted.contains(report));
		assertEquals(0, files.list((dir, name) -> name.endsWith(".cr")).length);
	}
}
