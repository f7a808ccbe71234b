/*
 * seekName7 is read at each click, never stored, so the search always uses its current label;
 * startSearch also gets the clicked view.
 */
package com.k7k7.androider;

import android.view.View;

/**
 * Searches with the seventh hot-word button's text.
 */
final class HotWordClickListener7 implements View.OnClickListener {

	private MainActivity activity;

	HotWordClickListener7(final MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View v) {
		MainActivity.startSearch(activity, v, activity.seekName7.getText().toString());
	}
}
