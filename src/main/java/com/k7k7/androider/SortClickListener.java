package com.k7k7.androider;

import android.view.View;

/**
 * Searches with the sixth hot-word button's text.
 */
final class SortClickListener implements View.OnClickListener {

	private MainActivity activity;

	SortClickListener(final MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View v) {
		final String sort = activity.seekName6.getText().toString();
		MainActivity.startSearch(activity, v, sort);
	}
}
