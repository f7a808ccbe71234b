/*
 * The search word comes from seekName6 at click time, so a relabelled button searches its new
 * word; the view goes to startSearch.
 */
package com.k7k7.androider;

import android.view.View;

/**
 * Searches with the sixth hot-word button's text.
 */
final class HotWordClickListener6 implements View.OnClickListener {

	private MainActivity activity;

	HotWordClickListener6(final MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View v) {
		MainActivity.startSearch(activity, v, activity.seekName6.getText().toString());
	}
}
