/*
 * The word is read from seekName1 on each click, so a relabelled button searches its new text; the
 * clicked view goes along to startSearch.
 */
package com.k7k7.androider;

import android.view.View;

/**
 * Searches with the first hot-word button's text.
 */
final class HotWordClickListener1 implements View.OnClickListener {

	private MainActivity activity;

	HotWordClickListener1(final MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View v) {
		MainActivity.startSearch(activity, v, activity.seekName1.getText().toString());
	}
}
