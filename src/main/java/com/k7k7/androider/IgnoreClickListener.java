package com.k7k7.androider;

import android.content.DialogInterface;

final class IgnoreClickListener implements DialogInterface.OnClickListener {
    private MainActivity activity;

    IgnoreClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Do nothing.
    }
}
