/*
 * Stops the loading of a game's details when the user presses the progress dialog's button.
 */
package com.k7k7.androider;

import android.content.DialogInterface;

final class CancelLoadingListener implements DialogInterface.OnClickListener {
	private GameDetailTask task;
	CancelLoadingListener(GameDetailTask task) {
		this.task = task;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// This only stops the byte loop in fetchText, so the task still finishes and reaches
		// onPostExecute.
		task.cancel();
	}
}
