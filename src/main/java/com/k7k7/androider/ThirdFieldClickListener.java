package com.k7k7.androider;

import android.view.View;

/**
 * Searches with the third search field's text, read at click time.
 */
final class ThirdFieldClickListener implements View.OnClickListener {

	private MainActivity activity;
	ThirdFieldClickListener(MainActivity mainActivity){
		this.activity = mainActivity;
	}
	@Override
	public final void onClick(View v) {
        String  thirdSearchWord = activity.thirdSearchWordView.getText().toString();
        MainActivity.searchByWord(activity,v,thirdSearchWord);		
	}
}
