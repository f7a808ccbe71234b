package com.k7k7.androider;

import android.view.View;

/**
 * Searches with the ninth hot-word button's text, read at click time.
 */
final class HotWordClickListener9 implements View.OnClickListener {

	private MainActivity activity;
	HotWordClickListener9(MainActivity mainActivity){
		this.activity = mainActivity;
	}
	@Override
	public final void onClick(View v) {
        MainActivity.startSearch(activity, v, activity.seekName9.getText().toString());		
	}
}
