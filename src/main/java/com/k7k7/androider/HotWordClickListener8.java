package com.k7k7.androider;

import android.view.View;

/**
 * Searches with the eighth hot-word button's text, read at click time.
 */
final class HotWordClickListener8 implements View.OnClickListener {

	private MainActivity activity;
	HotWordClickListener8(MainActivity mainActivity){
		this.activity = mainActivity;
	}
	@Override
	public final void onClick(View v) {
        MainActivity.startSearch(activity, v, activity.seekName8.getText().toString());
	}
}
