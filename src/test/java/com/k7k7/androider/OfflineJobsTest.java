/*
 * Drives the splash, guide and main activities, with the server failing in most tests so the main
 * screen works from the bundled raw JSON and database. startOffline sets the failure before
 * startMain, and tests that need the network clear it afterwards. The shared helpers read
 * adapters, rows and dialogs back into plain values for comparison.
 */
package com.k7k7.androider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.k7k7.model.GameData;
import com.k7k7.model.StringPair;
import com.k7k7.view.MyScrollLayout;

/** Splash, guide, start, tabs, categories, favorites, focus images and menu through the real activities, most of them with the servers down. */
public class OfflineJobsTest extends AppTestBase {

	/** The splash waits, then opens the guide on the first run and the main screen after. */
	@Test
	public void splashHandsOffToGuideOnceThenToMain() {
		// The splash must wait at least a second before handing off.
		long start = System.currentTimeMillis();
		GameBoxActivity splash = Robolectric.buildActivity(GameBoxActivity.class).setup().get();
		assertEquals(GuideActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
		assertTrue(System.currentTimeMillis() - start >= 1000);
		await(splash::isFinishing);
		// The first run stores isfirst as false, so the second splash goes straight to the main
		// screen.
		assertFalse(splash.getPreferences(0).getBoolean("isfirst", true));
		splash = Robolectric.buildActivity(GameBoxActivity.class).setup().get();
		assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
	}

	/** Indicators move the page, page 3 offers the try button, paging past the end leaves. */
	@Test
	public void guidePagesThenTryButtonOrSwipeOpenMain() {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		ViewGroup dots = guide.findViewById(R.id.llayout);
		View tryButton = guide.findViewById(R.id.guidetry);
		// The disabled dot marks the current page, so dot 0 starts disabled.
		assertFalse(dots.getChildAt(0).isEnabled());
		dots.getChildAt(2).performClick();
		assertFalse(dots.getChildAt(2).isEnabled());
		assertTrue(dots.getChildAt(0).isEnabled());
		// Page index 2 has no try button yet; index 3 shows it.
		assertEquals(View.INVISIBLE, tryButton.getVisibility());
		assertNull(shadowOf(guide).peekNextStartedActivity());
		dots.getChildAt(3).performClick();
		assertEquals(View.VISIBLE, tryButton.getVisibility());
		tryButton.performClick();
		assertEquals(MainActivity.class.getName(), nextStarted(guide).getComponent().getClassName());
		assertTrue(guide.isFinishing());

		guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		ViewGroup dots2 = guide.findViewById(R.id.llayout);
		dots2.getChildAt(3).performClick();
		// Landing on the last page by dot starts nothing on its own.
		assertNull(shadowOf(guide).peekNextStartedActivity());
		MyScrollLayout pages = guide.findViewById(R.id.ScrollLayout);
		long t = SystemClock.uptimeMillis();
		// A leftward drag from x 400 to 100 within 100 ms pages past the last page, which opens
		// the main screen.
		pages.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
		pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 250, 300, 0));
		pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 300, 0));
		assertEquals(MainActivity.class.getName(), nextStarted(guide).getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}

	/** Offline start copies the bundled data, fills home, asks about Flash. */
	@Test
	public void offlineStartCopiesBundledDataShowsHomeAndFlashDialog() throws Exception {
		MainActivity main = startOffline();
		// The bundled database has been copied into place.
		assertTrue(main.getDatabasePath("swfbox").isFile());
		for (String name : new String[] { "focusimg", "recommendlist", "hotwords" }) {
			// Each raw resource is copied byte for byte into the files directory.
			assertArrayEquals(name, Files.readAllBytes(Paths.get("src/main/res/raw", name + ".json")),
					Files.readAllBytes(new File(main.getFilesDir(), name + ".json").toPath()));
		}
		// This is the order of the bundled focus images and of the recommended list.
		assertEquals(List.of("1001", "1024", "1019", "1008", "1028", "1020"), focusIds(main));
		assertEquals(List.of("泡泡龙", "火柴人格斗", "数独", "连连看", "忍者跑酷", "推箱子"),
				names(((ListView) main.findViewById(R.id.home_listView)).getAdapter()));

		// Two dialogs appear: the Flash question and the retry prompt for the failed update.
		await(() -> ShadowDialog.getShownDialogs().size() == 2);
		AlertDialog flash = dialog(main.getString(R.string.flash_title_tip));
		assertEquals("更新数据失败，是否重试？", shadowOf(dialog("重试")).getMessage());
		assertTrue(flash.isShowing());
		// The negative button toasts that the plugin is missing; the positive one opens the market
		// page for the player.
		flash.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(0);
		assertEquals("没有安装flash插件", ShadowToast.getTextOfLatestToast());
		flash.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertEquals("market://details?id=com.adobe.flashplayer",
				shadowOf(main).getNextStartedActivity().getDataString());
	}

	/** Each tab shows only its page; back walks the history, then asks to exit. */
	@Test
	public void tabsSwitchPagesAndBackKeyWalksHistoryThenExits() {
		MainActivity main = startOffline();
		assertOnlyPage(main, R.id.homePage);
		// Tab clicks in varied orders, each followed by a check that only the matching page is
		// visible.
		int[][] tabToPage = { { R.id.gameButton, R.id.categoryPage }, { R.id.favoriteButton, R.id.favoritePage },
				{ R.id.seekButton, R.id.seekPage }, { R.id.gameButton, R.id.categoryPage },
				{ R.id.homeButton, R.id.homePage }, { R.id.seekButton, R.id.seekPage },
				{ R.id.favoriteButton, R.id.favoritePage }, { R.id.homeButton, R.id.homePage },
				{ R.id.gameButton, R.id.categoryPage } };
		for (int[] step : tabToPage) {
			main.findViewById(step[0]).performClick();
			assertOnlyPage(main, step[1]);
		}
		openCategory(main, 0, R.id.categoryLeft);
		assertOnlyPage(main, R.id.categoryListPage);
		back(main);
		assertOnlyPage(main, R.id.categoryPage);
		assertFalse(main.isFinishing());
		// From the category page, a second back shows the exit dialog instead of returning to an
		// earlier tab.
		back(main);
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("退出程序", shadowOf(exit).getTitle());
		// Confirming the exit finishes the activity once the looper runs.
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertTrue(main.isFinishing());
	}

	/** Categories with counts; a category shows 15 games, load more the rest, then no more. */
	@Test
	public void categoriesWithCountsOpenAndLoadMore() {
		MainActivity main = startOffline();
		main.findViewById(R.id.gameButton).performClick();
		ListView list = main.findViewById(R.id.category);
		// Three categories fill two rows at two per row, so the second row's right half is hidden.
		assertEquals(2, list.getAdapter().getCount());
		View row0 = list.getAdapter().getView(0, null, list);
		View row1 = list.getAdapter().getView(1, null, list);
		// Each name and count is read back into one string, for example the first category with 18
		// games.
		assertEquals("休闲 (18) |动作 (5) |益智 (5) ", text(row0, R.id.category_name1) + text(row0, R.id.category_num1)
				+ "|" + text(row0, R.id.category_name2) + text(row0, R.id.category_num2) + "|"
				+ text(row1, R.id.category_name1) + text(row1, R.id.category_num1));
		assertEquals(View.INVISIBLE, row1.findViewById(R.id.categoryRight).getVisibility());

		openCategory(main, 0, R.id.categoryLeft);
		List<String> ids = ids(main.categoryListAdapter);
		// A category shows 15 games at first; one load-more click adds the remaining 3, making 18.
		assertEquals(15, ids.size());
		assertEquals("1001", ids.get(0));
		assertEquals(View.VISIBLE, main.moreGameFooter.getVisibility());
		main.moreGameButton.performClick();
		assertEquals(18, main.categoryListAdapter.getCount());
		assertEquals(View.VISIBLE, main.moreGameButton.getVisibility());
		// A further click finds no games, so the count stays at 18 and the footer hides.
		main.moreGameButton.performClick();
		assertEquals(18, main.categoryListAdapter.getCount());
		assertEquals(View.GONE, main.moreGameFooter.getVisibility());
	}

	/** Row downloads make favorites; in delete mode an icon does nothing and 删除 removes a game with its .swf; after it an icon plays. */
	@Test
	public void favoritesListDeleteModeAndDelete() {
		MainActivity main = startOffline();
		// The main screen started offline; the server is now back, so the row downloads succeed.
		server.setFailing(false);
		ListView home = main.findViewById(R.id.home_listView);
		for (int i = 0; i < 2; i++) {
			home.getAdapter().getView(i, null, home).findViewById(R.id.itemlist_download).performClick();
		}
		File swf = new File(AppConfig.rootPath, "1001.swf");
		// Rows 0 and 1 of the bundled list are games 1001 and 1024.
		await(() -> AppConfig.gameDb.isFavoriteLoaded("1001") && AppConfig.gameDb.isFavoriteLoaded("1024"));
		assertTrue(swf.length() > 0);

		main.findViewById(R.id.favoriteButton).performClick();
		TextView count = main.findViewById(R.id.favoriteNum);
		ListView favorites = main.findViewById(R.id.favorite);
		assertEquals("2", count.getText().toString());
		// The names are sorted, so their order in the list does not matter to the check.
		assertEquals(List.of("泡泡龙", "火柴人格斗"), sorted(names(favorites.getAdapter())));
		assertEquals(View.GONE, favorites.getAdapter().getView(0, null, favorites)
				.findViewById(R.id.favorite_delete).getVisibility());
		// Manage mode relabels its button and shows the delete buttons.
		main.manageButton.performClick();
		assertEquals("取消", main.manageButton.getText().toString());
		View delete = null;
		for (int i = 0; i < 2; i++) {
			View row = favorites.getAdapter().getView(i, null, favorites);
			// In this mode a logo click plays nothing, and the count and the list stay the same.
			row.findViewById(R.id.favorite_logo).performClick();
			View button = row.findViewById(R.id.favorite_delete);
			assertEquals(View.VISIBLE, button.getVisibility());
			// Keeps the delete button tagged with game 1001, whichever row it is in.
			delete = "1001".equals(button.getTag()) ? button : delete;
		}
		assertEquals("2", count.getText().toString());
		assertEquals(List.of("泡泡龙", "火柴人格斗"), sorted(names(favorites.getAdapter())));
		// Deleting removes the favorite and its .swf and updates the count.
		delete.performClick();
		assertEquals("1", count.getText().toString());
		assertEquals(List.of("火柴人格斗"), names(favorites.getAdapter()));
		assertFalse(AppConfig.gameDb.isFavorite("1001"));
		assertFalse(swf.exists());
		// After leaving manage mode, a logo click starts FlashPlayView again.
		main.manageButton.performClick();
		favorites.getAdapter().getView(0, null, favorites).findViewById(R.id.favorite_logo).performClick();
		assertEquals(FlashPlayView.class.getName(), nextStarted(main).getComponent().getClassName());
	}

	/** Message 7 advances the focus gallery and its point, wrapping after the sixth. */
	@Test
	public void focusGalleryAdvancesOnMessageSevenAndWraps() {
		MainActivity main = startOffline();
		int start = main.focusGallery.getSelectedItemPosition();
		// Waits for the gallery to move on its own before sending messages by hand.
		await(() -> main.focusGallery.getSelectedItemPosition() != start);
		int[] points = { R.id.point1, R.id.point2, R.id.point3, R.id.point4, R.id.point5, R.id.point6 };
		for (int i = 0; i < 7; i++) {
			int before = main.focusGallery.getSelectedItemPosition();
			main.handler.sendEmptyMessage(7);
			idle(0);
			int after = main.focusGallery.getSelectedItemPosition();
			// Seven steps pass the wrap: from position 5 the next is 0, and point1 is checked.
			assertEquals((before + 1) % 6, after);
			assertEquals(points[after], main.focusPoints.getCheckedRadioButtonId());
		}
	}

	/** The menu's about dialog, guide, and refresh that fetches the feed anew. */
	@Test
	public void menuAboutGuideAndRefresh() {
		MainActivity main = startOffline();
		// A standalone menu that the activity fills with three items: about, guide and refresh.
		Menu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		assertEquals(3, menu.size());
		assertEquals(main.getString(R.string.about_title), menu.getItem(0).getTitle().toString());
		main.onOptionsItemSelected(menu.getItem(0));
		assertEquals(main.getString(R.string.about_name),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		main.onOptionsItemSelected(menu.getItem(1));
		assertEquals(GuideActivity.class.getName(), nextStarted(main).getComponent().getClassName());

		server.setFailing(false);
		// Clears earlier toasts so that only one from this refresh can match.
		ShadowToast.reset();
		main.onOptionsItemSelected(menu.getItem(2));
		await(() -> "数据库更新成功".equals(ShadowToast.getTextOfLatestToast()));
		// The fetched feed replaces the bundled focus list, whose first id was 1001.
		assertEquals("1029", focusIds(main).get(0));
	}

	private static MainActivity startOffline() {
		server.setFailing(true);
		return startMain();
	}

	/**
	 * Finds a shown AlertDialog by its title; String.valueOf lets a dialog with no title be
	 * compared too.
	 */
	private static AlertDialog dialog(String title) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
				return (AlertDialog) d;
			}
		}
		throw new AssertionError("no dialog " + title);
	}

	private static void openCategory(MainActivity main, int row, int half) {
		ListView list = main.findViewById(R.id.category);
		list.getAdapter().getView(row, null, list).findViewById(half).performClick();
	}

	private static void assertOnlyPage(Activity main, int page) {
		for (int id : PAGES) {
			// The resource entry name labels which page failed.
			assertEquals(main.getResources().getResourceEntryName(id),
					id == page ? View.VISIBLE : View.GONE, main.findViewById(id).getVisibility());
		}
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static List<String> focusIds(MainActivity main) {
		List<String> ids = new ArrayList<>();
		for (int i = 0; i < main.focusGallery.getAdapter().getCount(); i++) {
			ids.add(((StringPair) main.focusGallery.getAdapter().getItem(i)).getKey());
		}
		return ids;
	}

	private static List<String> ids(Adapter adapter) {
		List<String> ids = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			ids.add(((GameData) adapter.getItem(i)).getGameId());
		}
		return ids;
	}

	private static List<String> names(Adapter adapter) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			names.add(((GameData) adapter.getItem(i)).getName());
		}
		return names;
	}

	/**
	 * Sorts the list in place in natural order and returns it.
	 */
	private static List<String> sorted(List<String> list) {
		list.sort(null);
		return list;
	}
}
