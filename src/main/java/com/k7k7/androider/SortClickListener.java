package com.k7k7.androider;

import android.view.View;

/**
 * Shows the current sort text as a toast and nothing more.
 */
final class SortClickListener implements View.OnClickListener {

	private MainActivity activity;

	SortClickListener(final MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View v) {
		final String sort = activity.sortText.getText().toString();
		activity.showToast(v, sort);
	}
}
