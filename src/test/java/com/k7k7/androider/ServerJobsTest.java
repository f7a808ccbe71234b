/*
 * Robolectric tests that drive the app's screens against a local HTTP server and check what its
 * server jobs leave behind: saved feed files, the game database, preferences, downloaded APKs,
 * notifications, toasts and log lines. Most tests start MainActivity and then poll with await
 * until an asynchronous result shows up. Where a failure path is wanted, a test turns the server's
 * failing or chunked switch on. Files land under the activity's files dir and AppConfig.rootPath,
 * and log lines are read back from target/stub-log.txt. That log is appended to and never cleared
 * here, so log checks match unique words or timestamps taken before the action.
 */
package com.k7k7.androider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.k7k7.model.GameData;

public class ServerJobsTest extends AppTestBase {
	/**
	 * The standard MIME type of an Android package; install intents in these tests must carry it
	 * together with a file Uri.
	 */
	private static final String APK_TYPE = "application/vnd.android.package-archive";

	/** A first start saves the newer feeds, games, versions and welcome image; the next splash shows it. */
	@Test
	public void dataUpdateSavesFeedsGamesAndWelcomeImage() throws Exception {
		MainActivity main = startMain();
		File files = main.getFilesDir();
		String welImg = AppConfig.rootPath + "/welImg.7k";
		// await polls until both hold: the success toast alone does not show that the welcome
		// image was written, and decodeFile gives null while welImg.7k is missing or is not a
		// readable image.
		await(() -> ShadowToast.showedToast("数据库更新成功") && BitmapFactory.decodeFile(welImg) != null);
		// first reads only element 0 of the named array, so these checks fix which entry comes
		// first and nothing else in each file.
		assertEquals("1029", first(new File(files, "focusimg.json"), "games", "_id"));
		assertEquals("1029", first(new File(files, "recommendlist.json"), "games", "_id"));
		assertEquals("糖果消除", first(new File(files, "hotwords.json"), "hotwords", "name"));
		// The database is checked apart from the JSON files: 1029 must be among the up to 100
		// games returned for that category.
		assertTrue(ids(AppConfig.gameDb.getGamesByCategory("休闲", 100)).contains("1029"));
		ListAdapter home = ((ListView) main.findViewById(R.id.home_listView)).getAdapter();
		assertEquals("1029", ((GameData) home.getItem(0)).getGameId());
		// The stand-in's recommendlist.json is raw UTF-8 with a character across byte 1024.
		JSONArray recommended = new JSONObject(read(Paths.get("stubs/data/feed/recommendlist.json")))
				.getJSONArray("games");
		// Rows are compared by position, so the home list must keep the feed's order; rows past
		// recommended.length() are not checked.
		for (int i = 0; i < recommended.length(); i++) {
			assertEquals(recommended.getJSONObject(i).getString("name"), ((GameData) home.getItem(i)).getName());
		}
		SharedPreferences sp = main.getSharedPreferences("BoxDataControl", 0);
		for (String key : new String[] { "focusimg_version", "recommendlist_version", "gamelist_version",
				"hotwords_version" }) {
			// Each version key must be stored as Integer.MAX_VALUE widened to long; the default 0
			// makes a missing key fail, with the key as the message.
			assertEquals(key, 2147483647L, sp.getLong(key, 0));
		}
		assertEquals(1L, sp.getLong("welImg_from", 0));

		// A splash built only after the save must show the saved image; the cast fails on a
		// non-bitmap drawable, and sameAs compares size, config and every pixel.
		GameBoxActivity splash = Robolectric.buildActivity(GameBoxActivity.class).setup().get();
		Drawable top = ((ImageView) splash.findViewById(R.id.welcometop)).getDrawable();
		assertTrue(((BitmapDrawable) top).getBitmap().sameAs(BitmapFactory.decodeFile(welImg)));
		// The splash must still go on to start the next screen.
		nextStarted(splash);
	}

	/** Offline the version check ends in the retry dialog; retrying with the server back updates. */
	@Test
	public void retryDialogRetriesTheUpdate() throws Exception {
		server.setFailing(true);
		MainActivity main = startMain();
		// A one-element array lets the lambda keep the dialog it found; the condition both fetches
		// the latest dialog and checks its title, so a different dialog shown first only delays
		// the match.
		AlertDialog[] retry = new AlertDialog[1];
		await(() -> (retry[0] = ShadowAlertDialog.getLatestAlertDialog()) != null
				&& "重试".equals(String.valueOf(shadowOf(retry[0]).getTitle())));
		assertTrue(retry[0].isShowing());
		assertEquals("更新数据失败，是否重试？", String.valueOf(shadowOf(retry[0]).getMessage()));
		File focus = new File(main.getFilesDir(), "focusimg.json");
		// Before the retry focusimg.json still lists 1001 first, so the 1029 read after the retry
		// shows that the retried update wrote the file.
		assertEquals("1001", first(focus, "games", "_id"));

		// The server must work again before the click, so that the retry the button starts can
		// reach it.
		server.setFailing(false);
		retry[0].getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> ShadowToast.showedToast("数据库更新成功"));
		assertEquals("1029", first(focus, "games", "_id"));
		assertTrue(ids(AppConfig.gameDb.getGamesByCategory("休闲", 100)).contains("1029"));
	}

	/** Notification, update screen, service download with progress, install; notes fetch failing toasts. */
	@Test
	public void appUpdateFromNotificationToInstall() throws Exception {
		MainActivity main = startMain();
		ShadowNotificationManager nm = shadowOf(
				(NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE));
		// Waits for exactly one notification; getSavedIntent reads the Intent behind its
		// PendingIntent, which must open DownloadSelfView.
		await(() -> nm.size() == 1);
		Intent open = shadowOf(nm.getNotification(0).contentIntent).getSavedIntent();
		assertEquals(DownloadSelfView.class.getName(), open.getComponent().getClassName());
		JSONArray json = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data/feed/updateInfo.json")),
				StandardCharsets.UTF_8)).getJSONArray("updateInfo");
		List<String> notes = new ArrayList<>();
		for (int i = 0; i < json.length(); i++) {
			notes.add(json.getString(i));
		}
		// The extra must equal the notes from updateInfo.json in order; List.equals compares
		// elements, so any List type passed as the extra passes.
		assertEquals(notes, open.getSerializableExtra("updateInfo"));

		DownloadSelfView screen = Robolectric.buildActivity(DownloadSelfView.class, open).setup().get();
		ListAdapter shown = screen.getListView().getAdapter();
		// The update screen must list exactly three rows, the first three notes in order;
		// notes.get throws if the JSON holds fewer.
		assertEquals(3, shown.getCount());
		for (int i = 0; i < 3; i++) {
			assertEquals(notes.get(i), shown.getItem(i));
		}
		screen.findViewById(R.id.updateButton).performClick();
		// Pressing update must finish the screen and start MyService, read back from the
		// application's record of started services.
		assertTrue(screen.isFinishing());
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(MyService.class.getName(), start.getComponent().getClassName());

		// Robolectric only records startService calls, so the test builds the service from the
		// captured intent and calls onStart itself; an ongoing progress notification with a custom
		// view must then take slot 0.
		Robolectric.buildService(MyService.class, start).create().get().onStart(start, 1);
		Notification progress = nm.getNotification(0);
		assertNotNull(progress.contentView);
		assertTrue((progress.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		File apk = new File(AppConfig.rootPath, "ArcadeBox_10001_018.apk");
		// awaitStarted drains started activities until the ACTION_VIEW install intent appears; its
		// data must be the file Uri of the APK under rootPath, whose bytes must equal app.apk.
		Intent install = awaitStarted(i -> Intent.ACTION_VIEW.equals(i.getAction()));
		assertEquals(APK_TYPE, install.getType());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/files/app.apk")), Files.readAllBytes(apk.toPath()));
		// Once the install intent is out, no notification may remain.
		assertEquals(0, nm.size());

		server.setFailing(true);
		// With the server failing, handler message 8 must end in the newApkFailed toast.
		main.handler.sendEmptyMessage(8);
		await(() -> ShadowToast.showedToast(main.getString(R.string.newApkFailed)));
	}

	/** Focus images and row icons are saved as .7k files; the row is then redrawn with its icon. */
	@Test
	public void iconsAreCachedAndShown() {
		MainActivity main = startMain();
		// The focus image for 1001 must be written as rootPath/1001_focusimg.7k before the first
		// category is opened.
		await(() -> BitmapFactory.decodeFile(AppConfig.rootPath + "/1001_focusimg.7k") != null);
		ListView list = openFirstCategory(main);
		String icon = AppConfig.rootPath + "/1003.7k";
		Bitmap logo = BitmapFactory.decodeResource(main.getResources(), R.drawable.game_logo);
		// Each poll runs frames so the list can lay out and bind rows, then finds game 1003's
		// ImageView by its tag. The expected picture is the saved icon scaled with filtering to
		// the game_logo size, and sameAs needs every pixel to match, so the row must scale the
		// icon the same way.
		await(() -> {
			frames();
			Bitmap saved = BitmapFactory.decodeFile(icon);
			ImageView shown = list.findViewWithTag("1003");
			return saved != null && shown != null && shown.getDrawable() instanceof BitmapDrawable
					&& ((BitmapDrawable) shown.getDrawable()).getBitmap()
							.sameAs(Bitmap.createScaledBitmap(saved, logo.getWidth(), logo.getHeight(), true));
		});
	}

	/** Once a fetch fails on the network, rows, results and details ask for no icons even when the server is back, nor mark any as asked. */
	@Test
	public void noIconRequestsAfterNetworkFailure() throws IOException {
		// The proxy port is saved so the finally block can put it back for later requests.
		String port = System.getProperty("http.proxyPort");
		MainActivity main;
		// Binding port 0 picks a free port, and closing the socket at the end of this block leaves
		// nothing listening there, so connections made through the proxy setting are refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		try {
			main = startMain();
			// Startup must mark the network as unavailable; idle then lets pending work settle
			// before the working port is restored.
			await(() -> !AppConfig.networkAvailable);
			idle(1000);
		} finally {
			// Restored even when startMain or await throws; from here on the server is reachable,
			// so any icon fetch the app still made would succeed.
			System.setProperty("http.proxyPort", port);
		}
		// The logoUrls size is taken after startup; the category list, search results and details
		// of 1031 must each leave it unchanged.
		int known = main.logoUrls.size();
		openFirstCategory(main);
		frames();
		((RadioGroup) main.findViewById(R.id.buttonGroup)).check(R.id.seekButton);
		search(main, "消除");
		await(() -> main.currentPage == main.findViewById(R.id.seeklist));
		frames();
		main.startLoadTask("1031");
		await(() -> main.currentPage == main.gameInfoPage);
		idle(1500);
		assertEquals(known, main.logoUrls.size());
		// Every .7k file in rootPath must be empty, so no image data was written; a non-empty one
		// fails with its name as the message.
		for (File f : new File(AppConfig.rootPath).listFiles()) {
			if (f.getName().endsWith(".7k")) {
				assertEquals(f.getName(), 0, f.length());
			}
		}
	}

	/** The start's OPENAPP entry reaches the log server decoded, on Wi-Fi and on a mobile network without extra info; so does a long Chinese search. */
	@Test
	public void startEntryReachesLogServer() {
		long started = System.currentTimeMillis();
		MainActivity main = startMain();
		// Matches one whole entry: fixed SRC and ACT:2, the network name in group 1, UID and MODEL
		// as any text without '|', and the time in group 2.
		Pattern entry = Pattern.compile(
				"<SRC:android_1\\.0_018\\|ACT:2\\|NETWORK:(\\w+)\\|UID:[^|]*\\|MODEL:[^|]*\\|T:(\\d+)>");
		// The time must be at least started, because the log file is appended across starts and
		// runs and an older WIFI entry must not pass.
		await(() -> stubLog().stream().map(entry::matcher)
				.anyMatch(m -> m.matches() && m.group(1).equals("WIFI") && Long.parseLong(m.group(2)) >= started));
		// The Chinese words repeated three times plus nanoTime make a long query that no earlier
		// run logged; the log must hold it unchanged as the CONTENTS of an ACT:4 entry.
		String words = "糖果消除超级玛丽泡泡龙火柴人格斗".repeat(3) + System.nanoTime();
		((RadioGroup) main.findViewById(R.id.buttonGroup)).check(R.id.seekButton);
		search(main, words);
		await(() -> stubLog().stream().anyMatch(l -> l.contains("|ACT:4|CONTENTS:" + words + "|")));

		// After the switch to a mobile connection, a new start must log NETWORK:Na with a time no
		// earlier than this mark.
		long mobile = System.currentTimeMillis();
		connect(ConnectivityManager.TYPE_MOBILE);
		startMain();
		await(() -> stubLog().stream().map(entry::matcher)
				.anyMatch(m -> m.matches() && m.group(1).equals("Na") && Long.parseLong(m.group(2)) >= mobile));
	}

	/** Entries made while the log server is down are kept in yarinlogin.log and resent with the next post. */
	@Test
	public void keptEntriesAreResent() {
		server.setFailing(true);
		MainActivity main = startMain();
		((RadioGroup) main.findViewById(R.id.buttonGroup)).check(R.id.seekButton);
		// The nanoTime suffixes keep the kept and live words unique across runs, since the server
		// log keeps old lines.
		String kept = "kept" + System.nanoTime();
		File file = new File(main.getFilesDir(), "yarinlogin.log");
		search(main, kept);
		// With the server failing, the search entry must be written to yarinlogin.log in the files
		// dir.
		await(() -> read(file.toPath()).contains("|ACT:4|CONTENTS:" + kept + "|"));

		server.setFailing(false);
		String live = "live" + System.nanoTime();
		search(main, live);
		// After the next search with the server back, yarinlogin.log must be gone and both the
		// kept and the live entries must be in the server log.
		await(() -> !file.exists() && stubLog().stream().anyMatch(l -> l.contains("CONTENTS:" + kept + "|"))
				&& stubLog().stream().anyMatch(l -> l.contains("CONTENTS:" + live + "|")));
	}

	/** Without a market app the Flash dialog downloads FlashPlayer.apk, with or without a length, and installs it; offline it fails. */
	@Test
	public void flashPlayerDownloadedWithoutMarket() throws Exception {
		MainActivity main = startMain();
		// The Flash tip must be the first dialog shown since startup.
		AlertDialog flash = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
		assertEquals(main.getString(R.string.flash_title_tip), String.valueOf(shadowOf(flash).getTitle()));
		File apk = new File(AppConfig.rootPath, "FlashPlayer.apk");
		Intent installer = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(apk), APK_TYPE);
		// Registers a package installer activity for exactly the intent the app should send; with
		// checkActivities on, Robolectric throws ActivityNotFoundException for intents nothing
		// resolves, so only this install can start.
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.android.packageinstaller";
		info.activityInfo.name = "com.android.packageinstaller.InstallStart";
		shadowOf(main.getPackageManager()).addResolveInfoForIntent(installer, info);
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

		// This first download is sent with a length; the file must match app.apk byte for byte,
		// and the install toast must have shown.
		flash.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent install = awaitStarted(i -> Intent.ACTION_VIEW.equals(i.getAction()));
		assertEquals(APK_TYPE, install.getType());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertTrue(ShadowToast.showedToast("安装FlashPlayer"));
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/files/app.apk")), Files.readAllBytes(apk.toPath()));
		// A server that sends no length still gives the whole file.
		server.setChunked(true);
		// The second click downloads again into the same FlashPlayer.apk, so the byte check that
		// follows covers the chunked reply.
		flash.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		awaitStarted(i -> Intent.ACTION_VIEW.equals(i.getAction()));
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/files/app.apk")), Files.readAllBytes(apk.toPath()));

		// With the server failing, a third click must end in the failure toast.
		server.setFailing(true);
		flash.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> ShadowToast.showedToast("FlashPlayer下载失败"));
	}

	private static void search(MainActivity main, String word) {
		// Sets the text directly and then clicks the search button, as a user would after typing.
		main.seekText.setText(word);
		main.findViewById(R.id.seekBtn).performClick();
	}

	private static ListView openFirstCategory(MainActivity main) {
		((RadioGroup) main.findViewById(R.id.buttonGroup)).check(R.id.gameButton);
		ListView categories = main.findViewById(R.id.category);
		// Row 0 is built through the adapter instead of being found on screen, so no layout pass
		// is needed; its categoryLeft click opens the category list, which is returned.
		categories.getAdapter().getView(0, null, categories).findViewById(R.id.categoryLeft).performClick();
		return main.findViewById(R.id.categorylist);
	}

	/** Lets the clock run so the screen is laid out and drawn as on a phone. */
	private static void frames() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	private static Intent awaitStarted(Predicate<Intent> wanted) {
		Intent[] found = new Intent[1];
		await(() -> {
			// Each poll drains the queue of started activities and drops intents that don't match,
			// so an intent passed over here is not seen by later calls; the first match is
			// returned.
			for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
				if (wanted.test(i)) {
					found[0] = i;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	private static String first(File json, String array, String field) throws Exception {
		// Reads element 0 of the named array; an unreadable file reads as empty text, and
		// JSONObject then throws, failing the test.
		return new JSONObject(read(json.toPath())).getJSONArray(array).getJSONObject(0).getString(field);
	}

	private static List<String> ids(List<GameData> games) {
		List<String> ids = new ArrayList<>();
		games.forEach(g -> ids.add(g.getGameId()));
		return ids;
	}

	private static List<String> stubLog() {
		try {
			// The path is relative to the working directory; a missing file gives an empty list,
			// so await keeps polling instead of failing.
			return Files.readAllLines(Paths.get("target/stub-log.txt"), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return Collections.emptyList();
		}
	}

	private static String read(Path path) {
		try {
			return new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
		} catch (IOException e) {
			// Any read error gives an empty string, so await conditions can poll a file that does
			// not exist yet.
			return "";
		}
	}
}
