package com.k7k7.androider;

import android.view.View;

/**
 * Shows the entered login name as a toast; no login happens here.
 */
final class LoginClickListener implements View.OnClickListener {

	private MainActivity activity;

	LoginClickListener(final MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View v) {
		final String aloginusername = activity.loginNameText.getText().toString();
		activity.showToast(v, aloginusername);
	}
}
