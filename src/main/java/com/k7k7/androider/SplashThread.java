/*
 * Holds the splash screen for about a second, then opens the guide on first launch or the main
 * screen otherwise, and finishes the splash activity.
 */
package com.k7k7.androider;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

final class SplashThread extends Thread {

	private GameBoxActivity activity;

	SplashThread(final GameBoxActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		try {
			final long start = System.currentTimeMillis();
			// Sleeps in one-second steps until at least 1000 ms have passed and the activity's
			// finished flag is false.
			while (((System.currentTimeMillis() - start) < 1000)
					|| activity.finished) {
				Thread.sleep(1000);
			}
			SharedPreferences settings = activity.getPreferences(Context.MODE_PRIVATE);
			// 取出一个布尔类型的判断
			Boolean user_first = settings.getBoolean("isfirst", true);
			// isfirst is absent on first launch, so it defaults to true; storing false makes later
			// launches skip the guide.
			if (user_first) {
				Intent intent = new Intent(activity, GuideActivity.class);
				activity.startActivity(intent);
				// 第一次的修改键值
				SharedPreferences.Editor editor = settings.edit();
				// 存入数据
				editor.putBoolean("isfirst", false);

				editor.commit();
			} else {
				activity.startActivity(new Intent(activity, MainActivity.class));
			}
			activity.finish();
		} catch (final InterruptedException e) {
		}
	}
}
