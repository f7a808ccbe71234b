/*
 * seekName3's current text is read at click time, so changing the hot words needs no new listener;
 * the view goes to startSearch.
 */
package com.k7k7.androider;

import android.view.View;

/**
 * Searches with the third hot-word button's text.
 */
final class HotWordClickListener3 implements View.OnClickListener {

	private MainActivity activity;

	HotWordClickListener3(final MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View v) {
		MainActivity.startSearch(activity, v, activity.seekName3.getText().toString());
	}
}
