/*
 * Dialog button handler that logs a CLOSEAPP action through LogHelper and then finishes the
 * MainActivity it was built with.
 */
package com.k7k7.androider;

import android.content.DialogInterface;

final class CloseAppClickListener implements DialogInterface.OnClickListener {
    private MainActivity activity;

    CloseAppClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        LogHelper.log(ActionType.CLOSEAPP);
        activity.finish();
    }
}
