/*
 * A dialog button listener whose click deliberately does nothing.
 */
package com.k7k7.androider;

import android.content.DialogInterface;

final class EmptyDialogListener implements DialogInterface.OnClickListener {
	private MainActivity activity;
	EmptyDialogListener(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		return;
	}
}
