package com.k7k7.androider;

import android.view.View;

/**
 * Searches with the second search field's text, read when clicked.
 */
final class SecondFieldClickListener implements View.OnClickListener {

	private MainActivity activity;
	SecondFieldClickListener(MainActivity mainActivity){
		this.activity = mainActivity;
	}
	@Override
	public final void onClick(View v) {
        String  secondSearchWord = activity.secondSearchWordView.getText().toString();
        MainActivity.searchByWord(activity,v,secondSearchWord);
	}
}
