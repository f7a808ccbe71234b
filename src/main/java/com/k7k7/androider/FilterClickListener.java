package com.k7k7.androider;

import android.view.View;

/**
 * Shows the current filter text as a toast and nothing more.
 */
final class FilterClickListener implements View.OnClickListener {
	
	private MainActivity activity;
	
	FilterClickListener(MainActivity activity){
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		String filter = activity.filterText.getText().toString();
		activity.showToast(v, filter);
	}
}
