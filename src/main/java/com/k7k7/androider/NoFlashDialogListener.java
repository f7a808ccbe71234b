/*
 * Logs the no-Flash choice and shows a short toast when the dialog button is pressed.
 */
package com.k7k7.androider;

import android.content.DialogInterface;
import android.widget.Toast;

final class NoFlashDialogListener implements DialogInterface.OnClickListener {
	private MainActivity activity;
	NoFlashDialogListener(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		LogHelper.log(Action.NOFLASH);
		// The application context is used for the toast rather than the activity.
		Toast.makeText(activity.getApplicationContext(), "没有安装flash插件", Toast.LENGTH_SHORT).show();
	}
}
