package com.k7k7.androider;

import android.view.View;

/**
 * Searches with the tenth hot-word button's text, read when clicked.
 */
final class HotWordClickListener10 implements View.OnClickListener {

	private MainActivity activity;
	HotWordClickListener10(MainActivity mainActivity){
		this.activity = mainActivity;
	}
	@Override
	public final void onClick(View v) {
        MainActivity.startSearch(activity, v, activity.seekName10.getText().toString());
	}
}
