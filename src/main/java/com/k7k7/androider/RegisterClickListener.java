package com.k7k7.androider;

import android.view.View;

/**
 * Searches with the first hot-word button's text.
 */
final class RegisterClickListener implements View.OnClickListener {

	private MainActivity activity;

	RegisterClickListener(final MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View v) {
		final String aRegNickNames = activity.seekName1.getText().toString();
		MainActivity.startSearch(activity, v, aRegNickNames);
	}
}
