/*
 * The word is taken from seekName4 when clicked, so it follows any relabelling; startSearch
 * receives the activity, the view and that text.
 */
package com.k7k7.androider;

import android.view.View;

/**
 * Searches with the fourth hot-word button's text.
 */
final class HotWordClickListener4 implements View.OnClickListener {

	private MainActivity activity;
	
	HotWordClickListener4(MainActivity activity){
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		MainActivity.startSearch(activity, v, activity.seekName4.getText().toString());
	}

}
