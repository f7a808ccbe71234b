/*
 * Dialog button listener that, when clicked, asks the owning activity to fetch updates again.
 */
package com.k7k7.androider;

import android.content.DialogInterface;

final class RetryClickListener implements DialogInterface.OnClickListener {
    private MainActivity activity;

    RetryClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The pressed button is ignored, so any button given this listener starts a fetch.
        activity.fetchUpdates();
    }
}
