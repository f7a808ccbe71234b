package com.k7k7.androider;

import android.view.View;

/**
 * Searches with the fifth hot-word button's text.
 */
final class FilterClickListener implements View.OnClickListener {
	
	private MainActivity activity;
	
	FilterClickListener(MainActivity activity){
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		String filter = activity.seekName5.getText().toString();
		MainActivity.startSearch(activity, v, filter);
	}
}
