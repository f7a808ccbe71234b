/*
 * seekName5's text is read at each click instead of being cached, and the clicked view is passed
 * through to startSearch.
 */
package com.k7k7.androider;

import android.view.View;

/**
 * Searches with the fifth hot-word button's text.
 */
final class HotWordClickListener5 implements View.OnClickListener {
	
	private MainActivity activity;
	
	HotWordClickListener5(MainActivity activity){
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		MainActivity.startSearch(activity, v, activity.seekName5.getText().toString());
	}
}
