package com.k7k7.androider;

import android.view.View;

/**
 * Shows the current search text as a toast and nothing more.
 */
final class TextSubmitListener implements View.OnClickListener {

	private MainActivity activity;
	
	TextSubmitListener(MainActivity activity){
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		String input = activity.searchText.getText().toString();
		activity.showToast(v, input);
	}

}
