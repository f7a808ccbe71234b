package com.k7k7.androider;

import android.view.View;

/**
 * Searches with the tenth hot-word button's text, read when clicked.
 */
final class SecondFieldClickListener implements View.OnClickListener {

	private MainActivity activity;
	SecondFieldClickListener(MainActivity mainActivity){
		this.activity = mainActivity;
	}
	@Override
	public final void onClick(View v) {
        String  secondSearchWord = activity.seekName10.getText().toString();
        MainActivity.startSearch(activity,v,secondSearchWord);
	}
}
