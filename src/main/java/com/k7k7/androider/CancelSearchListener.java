/*
 * Dialog button handler that cancels the search task it was built with, whatever button index
 * arrives.
 */
package com.k7k7.androider;

import android.content.DialogInterface;

final class CancelSearchListener implements DialogInterface.OnClickListener {
	private SearchGamesTask target;
	CancelSearchListener(SearchGamesTask task) {
		target = task;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		target.cancel();
	}
}
