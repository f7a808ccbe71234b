package com.k7k7.androider;

import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;

import com.k7k7.stubs.FeedServer;

/**
 * Runs each test against the servers' stand-in, reached through the JVM's HTTP proxy settings, on
 * a device that is on Wi-Fi. Native graphics decode bitmaps for real, so a missing cache file
 * decodes to null as on a phone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {
	/** The main screen's pages, each shown alone. */
	static final int[] PAGES = { R.id.homePage, R.id.categoryPage, R.id.categoryListPage, R.id.gameinfoPage,
			R.id.favoritePage, R.id.seekPage, R.id.seeklist };
	static FeedServer server;

	@BeforeClass
	public static void startServer() throws IOException {
		if (server == null) {
			server = new FeedServer(Paths.get("stubs/data"), Paths.get("target/stub-log.txt"));
			int port = server.start(0);
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(port));
		}
	}

	@Before
	public void resetApp() {
		server.setFailing(false);
		server.setChunked(false);
		AppConfig.networkAvailable = true;
		MainActivity.pendingGames.clear();
		connect(ConnectivityManager.TYPE_WIFI);
	}

	/** Makes a connected network of the given type, with no extra info, the active one. */
	static void connect(int type) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** The splash picks the storage root as at every start and hands off, then the main screen opens. */
	static MainActivity startMain() {
		nextStarted(Robolectric.buildActivity(GameBoxActivity.class).setup().get());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle(300);
		return main;
	}

	/** Waits for the activity to start another one, as the splash does after a second. */
	static Intent nextStarted(Activity activity) {
		Intent[] next = new Intent[1];
		await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	static void back(MainActivity main) {
		main.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** Runs the main looper for a while, so background tasks can post their results. */
	static void idle(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			sleep();
		} while (System.currentTimeMillis() < end);
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			sleep();
		}
	}

	private static void sleep() {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
