/*
 * The text of seekName2 is read on every click rather than stored, and startSearch also receives
 * the clicked view.
 */
package com.k7k7.androider;

import android.view.View;

/**
 * Searches with the second hot-word button's text.
 */
final class HotWordClickListener2 implements View.OnClickListener {

	private MainActivity activity;

	HotWordClickListener2(final MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View v) {
		MainActivity.startSearch(activity, v, activity.seekName2.getText().toString());
	}
}
