/*
 * Exercises game detail loading, downloads, play and search, reading each expected value from the
 * JSON files under stubs/data/feed. The executor installed before each test lets AsyncTasks run in
 * parallel. While hold is set, it parks them in parked instead. release() runs the parked tasks on
 * their own threads, joins them and drains the main looper, so a test can check a download while
 * it is still running and again after it ends. Tests that only need a result use await instead.
 */
package com.k7k7.androider;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.k7k7.model.GameData;

public class GameJobsTest extends AppTestBase {
	/**
	 * Holds the tasks kept back by the executor while hold is set; the list's own lock guards it.
	 */
	private static final List<Runnable> parked = new ArrayList<>();
	/**
	 * When true, newly submitted AsyncTasks park instead of running. Tests set it around the
	 * clicks that start downloads.
	 */
	private static boolean hold;

	/**
	 * AsyncTasks run in parallel, as on a phone for this targetSdkVersion 10 app; while hold is
	 * set, new tasks wait until release(), which keeps downloads running as long as a test needs.
	 */
	@Before
	public void parallelTasks() {
		// Both fields are static, so this clears anything left by a test that ended while still
		// holding tasks.
		synchronized (parked) {
			hold = false;
			parked.clear();
		}
		ShadowPausedAsyncTask.overrideExecutor(r -> {
			synchronized (parked) {
				if (hold) {
					parked.add(r);
					return;
				}
			}
			// When nothing is held, the task runs at once on the shared pool, beside any others.
			AsyncTask.THREAD_POOL_EXECUTOR.execute(r);
		});
	}

	/** The detail page opens from a home row, a focus image and each of the four similar games; a fifth similar game is left out. */
	@Test
	public void gameDetailFromRowFocusImageAndSimilarGames() throws Exception {
		MainActivity main = started();
		ListView home = main.findViewById(R.id.home_listView);
		// A row built for position 1. Its logo tag holds the game id that the detail page must
		// show.
		View row = home.getAdapter().getView(1, null, home);
		openDetail(main, () -> home.performItemClick(row, 1, 0), (String) row.findViewById(R.id.itemlist_logo).getTag());
		back(main);
		// Going back from the detail page returns to the home page it was opened from.
		assertSame(main.findViewById(R.id.homePage), main.currentPage);
		View focus = main.focusGallery.getAdapter().getView(2, null, main.focusGallery);
		// A focus image view carries the game id in its own tag.
		openDetail(main, () -> main.focusGallery.performItemClick(focus, 2, 2), (String) focus.getTag());
		View[] logos = { main.similarLogo1, main.similarLogo2, main.similarLogo3, main.similarLogo4 };
		for (int i = 0; i < 4; i++) {
			// Each similar id is read from the feed of the game shown now. The four clicks
			// therefore follow a chain of detail pages, not four similars of one game.
			String next = feed("game_" + main.currentGameId + ".json").getJSONArray("similars").getJSONObject(i)
					.getString("similar_id");
			openDetail(main, logos[i]::performClick, next);
		}
		// Loads game 1031 by id, through the same progress dialog and field checks.
		openDetail(main, () -> main.startLoadTask("1031"), "1031");
	}

	/** An unknown game shows the failure toast and leaves the page as it was. */
	@Test
	public void unknownGameShowsLoadFailure() {
		MainActivity main = started();
		View before = main.currentPage;
		main.startLoadTask("9999");
		await(() -> ShadowToast.showedToast("游戏加载失败..."));
		assertSame(before, main.currentPage);
		// The loading dialog opened by startLoadTask has been dismissed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** Row downloads make favorites and .swf files two at a time; the third waits, starts when one ends; the badge counts them. */
	@Test
	public void rowDownloadsRunTwoAtATimeAndQueueTheThird() throws Exception {
		MainActivity main = started();
		ListView home = main.findViewById(R.id.home_listView);
		GameData[] games = new GameData[3];
		// Held tasks stay parked, so the first two downloads count as running for the checks
		// below.
		hold = true;
		for (int i = 0; i < 3; i++) {
			games[i] = (GameData) home.getAdapter().getItem(i);
			rowButton(home, i, R.id.itemlist_download).performClick();
			// The favorite is recorded on the click itself, before any download work runs.
			assertTrue(AppConfig.gameDb.isFavorite(games[i].getGameId()));
		}
		// There are only two slots, so the third game waits in the static pendingGames queue.
		assertEquals(2, main.downloadTasks.size());
		assertTrue(main.downloadTasks.containsKey(games[1].getGameId()));
		assertEquals(Collections.singletonList(games[2]), MainActivity.pendingGames);
		// Fresh row views show stop for a running download and wait for a queued one.
		assertEquals(View.VISIBLE, rowButton(home, 0, R.id.itemlist_stop).getVisibility());
		assertEquals(View.VISIBLE, rowButton(home, 2, R.id.itemlist_wait).getVisibility());
		// The two parked downloads finish. As one ends, the queued game starts and, with hold
		// still set, parks, which leaves it the only running task.
		release();
		assertEquals(Collections.singleton(games[2].getGameId()), main.downloadTasks.keySet());
		assertTrue(MainActivity.pendingGames.isEmpty());
		// Two finished downloads give a badge of 2. The third follows once it is released with
		// hold cleared.
		assertBadge(main, "2");
		hold = false;
		release();
		for (GameData g : games) {
			assertTrue(AppConfig.gameDb.isFavoriteLoaded(g.getGameId()));
			assertSwf(g.getGameId());
		}
		assertBadge(main, "3");
		assertEquals(View.VISIBLE, rowButton(home, 2, R.id.itemlist_play).getVisibility());
	}

	/** The detail page downloads the shown game, also from a server that sends no length; with two downloads running it queues it, and its wait button takes it out. */
	@Test
	public void detailDownloadAndWaitButtons() throws Exception {
		MainActivity main = started();
		showDetail(main, "1010");
		// The server now sends the file without a length, so the download must cope with an
		// unknown size.
		server.setChunked(true);
		hold = true;
		main.downloadButton.performClick();
		assertTrue(AppConfig.gameDb.isFavorite("1010"));
		assertTrue(main.downloadTasks.containsKey("1010"));
		assertEquals(View.VISIBLE, main.stopButton.getVisibility());
		assertEquals(View.GONE, main.downloadButton.getVisibility());
		release();
		assertTrue(AppConfig.gameDb.isFavoriteLoaded("1010"));
		assertSwf("1010");
		server.setChunked(false);
		assertBadge(main, "1");
		assertEquals(View.VISIBLE, main.findViewById(R.id.play).getVisibility());
		back(main);
		ListView home = main.findViewById(R.id.home_listView);
		// Two row downloads park while hold is set, which fills both slots.
		rowButton(home, 0, R.id.itemlist_download).performClick();
		rowButton(home, 1, R.id.itemlist_download).performClick();
		// Hold is cleared before showDetail so the detail load runs instead of parking; the two
		// row downloads stay parked.
		hold = false;
		showDetail(main, "1011");
		main.downloadButton.performClick();
		// Both slots are busy, so 1011 is queued rather than started.
		assertEquals(Collections.singletonList(main.currentGame), MainActivity.pendingGames);
		assertEquals(View.VISIBLE, main.waitButton.getVisibility());
		main.waitButton.performClick();
		assertTrue(MainActivity.pendingGames.isEmpty());
		assertEquals(View.VISIBLE, main.downloadButton.getVisibility());
		assertEquals(View.GONE, main.waitButton.getVisibility());
		// Releasing the row downloads frees the slots, but 1011 was taken off the queue, so
		// nothing starts for it. The badge of 3 counts 1010 and the two rows.
		release();
		assertTrue(main.downloadTasks.isEmpty());
		assertFalse(AppConfig.gameDb.isFavoriteLoaded("1011"));
		assertBadge(main, "3");
	}

	/** A download stopped on a row or the detail page, or failed at the server, leaves no loaded game and no badge. */
	@Test
	public void stoppedOrFailedDownloadsLeaveNoGame() throws Exception {
		MainActivity main = started();
		ListView home = main.findViewById(R.id.home_listView);
		String id = ((GameData) home.getAdapter().getItem(0)).getGameId();
		hold = true;
		rowButton(home, 0, R.id.itemlist_download).performClick();
		// The download is stopped while its task is still parked, so the task only runs after the
		// stop.
		rowButton(home, 0, R.id.itemlist_stop).performClick();
		assertFalse(main.downloadTasks.containsKey(id));
		assertEquals(View.VISIBLE, rowButton(home, 0, R.id.itemlist_download).getVisibility());
		// The late run of the stopped task must leave neither a loaded flag nor a .swf file.
		release();
		assertFalse(AppConfig.gameDb.isFavoriteLoaded(id));
		assertFalse(swf(id).exists());
		// Hold is off for the detail load and back on for the download.
		hold = false;
		showDetail(main, "1012");
		hold = true;
		main.downloadButton.performClick();
		main.stopButton.performClick();
		assertFalse(main.downloadTasks.containsKey("1012"));
		assertEquals(View.VISIBLE, main.downloadButton.getVisibility());
		assertEquals(View.GONE, main.stopButton.getVisibility());
		release();
		assertFalse(AppConfig.gameDb.isFavoriteLoaded("1012"));
		assertFalse(swf("1012").exists());
		// A server error ends this download with no game, and the badge stays hidden.
		server.setFailing(true);
		main.downloadButton.performClick();
		release();
		assertFalse(main.downloadTasks.containsKey("1012"));
		assertFalse(AppConfig.gameDb.isFavoriteLoaded("1012"));
		assertEquals(View.GONE, main.findViewById(R.id.notify).getVisibility());
	}

	/** A downloaded game plays from the detail page and a row through swf_view.html and FlashPlayView, in its WebView without the stock browser; a missing .swf asks for a reload on both. */
	@Test
	public void playDownloadedGame() throws Exception {
		MainActivity main = started();
		ListView home = main.findViewById(R.id.home_listView);
		GameData rowGame = (GameData) home.getAdapter().getItem(0);
		// This favorite is made by hand with an empty thumbnail. Both games are marked loaded and
		// given a copy of the game.swf file from stubs/data/files.
		GameData game = new GameData();
		game.setGameId("1013");
		game.setName("1013");
		game.setThumbnailUrl("");
		for (GameData g : new GameData[] { rowGame, game }) {
			AppConfig.gameDb.addFavorite(g);
			AppConfig.gameDb.updateFavoriteStatus(g.getGameId(), true, true);
			Files.write(swf(g.getGameId()).toPath(), Files.readAllBytes(Paths.get("stubs/data/files/game.swf")));
		}
		showDetail(main, "1013");
		View play = main.findViewById(R.id.play);
		assertEquals(View.VISIBLE, play.getVisibility());
		plays(main, play, "1013");
		assertBadge(main, "1");
		back(main);
		Intent flash = plays(main, rowButton(home, 0, R.id.itemlist_play), rowGame.getGameId());
		assertEquals(View.GONE, main.findViewById(R.id.notify).getVisibility());
		// When started, the player hands the swf_view.html file URL to an ACTION_VIEW intent and
		// finishes.
		FlashPlayView player = Robolectric.buildActivity(FlashPlayView.class, flash).setup().get();
		Intent browser = shadowOf(player).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("file", browser.getData().getScheme());
		assertEquals(new File(AppConfig.rootPath, "swf_view.html").getPath(), browser.getData().getPath());
		assertTrue(player.isFinishing());
		// From here on, an intent that no activity resolves fails. The second FlashPlayView
		// therefore finds no viewer, stays open and loads the same URL in its own WebView.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		FlashPlayView own = Robolectric.buildActivity(FlashPlayView.class, flash).setup().get();
		assertFalse(own.isFinishing());
		assertEquals(browser.getDataString(), shadowOf((WebView) own.findViewById(R.id.swf_view)).getLastLoadedUrl());
		// With the .swf gone, play asks for a reload and clears the loaded flag instead of
		// starting the player.
		assertTrue(swf(rowGame.getGameId()).delete());
		rowButton(home, 0, R.id.itemlist_play).performClick();
		assertEquals(main.getString(R.string.reloadswf), ShadowToast.getTextOfLatestToast());
		assertFalse(AppConfig.gameDb.isFavoriteLoaded(rowGame.getGameId()));

		showDetail(main, "1013");
		assertTrue(swf("1013").delete());
		play.performClick();
		assertEquals(main.getString(R.string.reloadswf), ShadowToast.getTextOfLatestToast());
		assertFalse(AppConfig.gameDb.isFavoriteLoaded("1013"));
		// After the missing file, the detail page hides play and shows download.
		assertEquals(View.INVISIBLE, play.getVisibility());
		assertEquals(View.VISIBLE, main.downloadButton.getVisibility());
	}

	/** The search tab shows the hot words; the box, its hint and each hot-word button search; a result opens its detail; server down shows seekfailed. */
	@Test
	public void searchHotWordsBoxAndResults() throws Exception {
		MainActivity main = started();
		((RadioGroup) main.findViewById(R.id.buttonGroup)).check(R.id.seekButton);
		View seekPage = main.findViewById(R.id.seekPage);
		assertSame(seekPage, main.currentPage);
		JSONArray words = feed("hotwords.json").getJSONArray("hotwords");
		// The first hot word becomes the box's hint; the next ten label the buttons in order.
		assertEquals(words.getJSONObject(0).getString("name"), main.seekText.getHint().toString());
		Button[] buttons = { main.seekName1, main.seekName2, main.seekName3, main.seekName4, main.seekName5,
				main.seekName6, main.seekName7, main.seekName8, main.seekName9, main.seekName10 };
		for (int i = 0; i < buttons.length; i++) {
			assertEquals(words.getJSONObject(i + 1).getString("name"), buttons[i].getText().toString());
		}
		View seekBtn = main.findViewById(R.id.seekBtn);
		// With the box empty, the search uses the hint word.
		search(main, seekBtn, words.getJSONObject(0).getString("name"));
		main.seekText.setText("消除");
		// Back returns from the results to the search page before the next search.
		back(main);
		search(main, seekBtn, "消除");
		// The box is cleared so that each button searches by its own word, not the typed text.
		main.seekText.setText("");
		for (Button b : buttons) {
			back(main);
			search(main, b, b.getText().toString());
		}
		ListView list = main.findViewById(R.id.seeklist);
		View row = list.getAdapter().getView(0, null, list);
		openDetail(main, () -> list.performItemClick(row, 0, 0), (String) row.findViewById(R.id.itemlist_logo).getTag());
		back(main);
		// The first back goes from the detail page to the results, the second from the results to
		// the search page.
		back(main);
		assertSame(seekPage, main.currentPage);
		server.setFailing(true);
		seekBtn.performClick();
		// A failing server toasts seekfailed and leaves the search page shown.
		await(() -> ShadowToast.showedToast(main.getString(R.string.seekfailed)));
		assertSame(seekPage, main.currentPage);
	}

	/**
	 * The update toast means the feed was fetched and stored, so lists and details can load.
	 */
	private static MainActivity started() {
		MainActivity main = startMain();
		await(() -> ShadowToast.showedToast("数据库更新成功"));
		return main;
	}

	/**
	 * Parked tasks are copied and cleared under the lock, then started outside it. Any task they
	 * submit lands in a fresh list and, if hold is still set, waits for the next release. Joining
	 * the threads and then draining the main looper delivers their results on the main thread.
	 */
	private static void release() throws InterruptedException {
		List<Thread> threads = new ArrayList<>();
		synchronized (parked) {
			for (Runnable r : parked) {
				threads.add(new Thread(r));
			}
			parked.clear();
		}
		for (Thread t : threads) {
			t.start();
		}
		for (Thread t : threads) {
			t.join();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Expected values come from the feed files under stubs/data/feed, parsed as UTF-8.
	 */
	private static JSONObject feed(String name) throws Exception {
		return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data/feed", name)), UTF_8));
	}

	/**
	 * Builds a fresh row view with no recycled view, so it shows the current state of that
	 * position.
	 */
	private static View rowButton(ListView list, int pos, int id) {
		return list.getAdapter().getView(pos, null, list).findViewById(id);
	}

	private static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private static File swf(String id) {
		return new File(AppConfig.rootPath, id + ".swf");
	}

	/**
	 * Checks the three-byte FWS header, then a byte-for-byte match with stubs/data/files/game.swf.
	 */
	private static void assertSwf(String id) throws Exception {
		byte[] data = Files.readAllBytes(swf(id).toPath());
		assertEquals("FWS", new String(data, 0, 3, UTF_8));
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/files/game.swf")), data);
	}

	private static void assertBadge(MainActivity main, String count) {
		assertEquals(View.VISIBLE, main.findViewById(R.id.notify).getVisibility());
		assertEquals(count, text(main, R.id.downloadNum));
	}

	/**
	 * Waits only for the page and the game id, without the dialog or field checks of openDetail.
	 */
	private static void showDetail(MainActivity main, String id) {
		main.startLoadTask(id);
		await(() -> main.currentPage == main.gameInfoPage && id.equals(main.currentGameId));
	}

	/**
	 * The click must show a ProgressDialog at once, and it must be dismissed once the detail page
	 * shows the expected game. Each field is then compared with the game's feed file: the size
	 * with a KB suffix, the rating exactly, the preview count and the four similar names.
	 */
	private static void openDetail(MainActivity main, Runnable click, String id) throws Exception {
		click.run();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading instanceof ProgressDialog && loading.isShowing());
		await(() -> main.currentPage == main.gameInfoPage && main.currentGame != null
				&& id.equals(main.currentGame.getGameId()));
		assertFalse(loading.isShowing());
		JSONObject g = feed("game_" + id + ".json");
		assertEquals(g.getString("name"), text(main, R.id.game_name));
		assertEquals(g.getString("size") + "KB", text(main, R.id.game_size));
		assertEquals(g.getString("category"), text(main, R.id.game_category));
		assertEquals(g.getInt("recommendation"), ((RatingBar) main.findViewById(R.id.game_rating)).getRating(), 0);
		assertEquals(g.getJSONArray("previews").length(), main.gameInfoGallery.getAdapter().getCount());
		int[] names = { R.id.similar1_name, R.id.similar2_name, R.id.similar3_name, R.id.similar4_name };
		for (int i = 0; i < 4; i++) {
			assertEquals(g.getJSONArray("similars").getJSONObject(i).getString("similar_name"), text(main, names[i]));
		}
	}

	private static Intent plays(MainActivity main, View button, String id) throws Exception {
		// Drains earlier started intents so the await below sees only the one from this click.
		while (shadowOf(main).getNextStartedActivity() != null) {
		}
		button.performClick();
		Intent[] next = new Intent[1];
		await(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
		assertEquals(FlashPlayView.class.getName(), next[0].getComponent().getClassName());
		String html = new String(Files.readAllBytes(new File(AppConfig.rootPath, "swf_view.html").toPath()), UTF_8);
		// The generated page must embed the game's .swf by its bare name, for example
		// src="1013.swf".
		assertTrue(html, html.contains("src=\"" + id + ".swf\""));
		assertTrue(AppConfig.gameDb.isFavoriteLoaded(id));
		return next[0];
	}

	private static void search(MainActivity main, View button, String word) throws Exception {
		// The expected results are the games in gamelist.json whose name, category or game_tag
		// contains the word, in feed order. The break adds each game only once, even when the word
		// appears in several of its fields.
		List<String> expected = new ArrayList<>();
		JSONArray games = feed("gamelist.json").getJSONArray("games");
		for (int i = 0; i < games.length(); i++) {
			JSONObject g = games.getJSONObject(i);
			for (String f : Arrays.asList("name", "category", "game_tag")) {
				if (g.getString(f).contains(word)) {
					expected.add(g.getString("_id"));
					break;
				}
			}
		}
		ListView list = main.findViewById(R.id.seeklist);
		button.performClick();
		await(() -> {
			if (main.currentPage != list) {
				return false;
			}
			List<String> ids = new ArrayList<>();
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				ids.add(((GameData) list.getAdapter().getItem(i)).getGameId());
			}
			// This runs once the result page shows. A wrong list fails at once instead of waiting
			// out the timeout.
			assertEquals(word, expected, ids);
			return true;
		});
	}
}
