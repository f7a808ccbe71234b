/*
 * Runs the launch chain by hand, building each activity from the intent its predecessor started so
 * that extras travel as in the app. After each step show walks only the shown views and prints
 * text, list rows and open alert dialogs, then saves a PNG of the window.
 */
package com.k7k7.androider;

import static org.robolectric.Shadows.shadowOf;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

/**
 * The README's start, not part of the test run: launches the app under Robolectric with the
 * servers' stand-in up, lets the splash hand off, presses back on the guide to enter the app, and
 * prints and pictures (target/screen-*.png) each screen.
 */
public class StartApp extends AppTestBase {

	@Test
	public void start() throws IOException {
		Activity splash = Robolectric.buildActivity(GameBoxActivity.class).setup().get();
		show(splash, "splash");
		Intent next = nextStarted(splash);
		Activity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
		show(guide, "guide");
		// Only the key-up of BACK is sent; the guide must react to it by starting MainActivity,
		// which nextStarted returns.
		guide.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		next = nextStarted(guide);
		Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// Four seconds of idle time let startup jobs finish before main is captured.
		idle(4000);
		show(main, "main");
	}

	private static void show(Activity activity, String name) throws IOException {
		System.out.println("=== " + activity.getClass().getSimpleName());
		// PAGES holds page ids; those that exist and are shown are printed by resource name.
		for (int id : PAGES) {
			View page = activity.findViewById(id);
			if (page != null && page.isShown()) {
				System.out.println("page: " + activity.getResources().getResourceEntryName(id));
			}
		}
		View decor = activity.getWindow().getDecorView();
		print(decor, "");
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog instanceof AlertDialog) {
				ShadowAlertDialog d = shadowOf((AlertDialog) dialog);
				System.out.println("dialog: " + d.getTitle() + " / " + d.getMessage());
			}
		}
		// The picture takes the decor's laid-out size and is drawn through a Canvas; PNG is
		// lossless, so the quality 100 is ignored.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen-" + name + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void print(View view, String indent) {
		// A hidden view ends the walk for its whole subtree.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// Children of list views get "  row: " added to the indent, and their own children
			// keep it.
			String inner = view instanceof AdapterView ? indent + "  row: " : indent;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), inner);
			}
		}
	}
}
