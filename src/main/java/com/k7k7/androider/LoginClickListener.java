package com.k7k7.androider;

import android.view.View;

/**
 * Searches with the seventh hot-word button's text.
 */
final class LoginClickListener implements View.OnClickListener {

	private MainActivity activity;

	LoginClickListener(final MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View v) {
		final String aloginusername = activity.seekName7.getText().toString();
		MainActivity.startSearch(activity, v, aloginusername);
	}
}
