/*
 * Searches with the typed text, or with the field's hint when nothing is typed, so an empty box
 * still runs the suggested search.
 */
package com.k7k7.androider;

import android.view.View;

final class SeekButtonClickListener implements View.OnClickListener {
	private MainActivity activity;
	SeekButtonClickListener(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		String search;
		String input = activity.seekText.getText().toString();
		if (input.equals("")) {
			search = activity.seekText.getHint().toString();
		} else {
			search = input;
		}
		MainActivity.startSearch(activity, v, search);
	}
}
