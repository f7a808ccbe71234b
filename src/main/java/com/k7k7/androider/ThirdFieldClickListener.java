package com.k7k7.androider;

import android.view.View;

/**
 * Searches with the ninth hot-word button's text, read at click time.
 */
final class ThirdFieldClickListener implements View.OnClickListener {

	private MainActivity activity;
	ThirdFieldClickListener(MainActivity mainActivity){
		this.activity = mainActivity;
	}
	@Override
	public final void onClick(View v) {
        String  thirdSearchWord = activity.seekName9.getText().toString();
        MainActivity.startSearch(activity,v,thirdSearchWord);		
	}
}
