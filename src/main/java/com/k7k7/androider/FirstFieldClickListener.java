package com.k7k7.androider;

import android.view.View;

/**
 * Searches with the eighth hot-word button's text, read at click time.
 */
final class FirstFieldClickListener implements View.OnClickListener {

	private MainActivity activity;
	FirstFieldClickListener(MainActivity mainActivity){
		this.activity = mainActivity;
	}
	@Override
	public final void onClick(View v) {
        String firstSearchWord = activity.seekName8.getText().toString();
        MainActivity.startSearch(activity,v,firstSearchWord);
	}
}
