package com.k7k7.androider;

import android.view.View;

/**
 * Shows the entered nickname as a toast; no registration happens here.
 */
final class RegisterClickListener implements View.OnClickListener {

	private MainActivity activity;

	RegisterClickListener(final MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View v) {
		final String aRegNickNames = activity.nicknameText.getText().toString();
		activity.showToast(v, aRegNickNames);
	}
}
