package com.k7k7.androider;

import android.view.View;

/**
 * Searches with the fourth hot-word button's text.
 */
final class TextSubmitListener implements View.OnClickListener {

	private MainActivity activity;
	
	TextSubmitListener(MainActivity activity){
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		String input = activity.seekName4.getText().toString();
		MainActivity.startSearch(activity, v, input);
	}

}
