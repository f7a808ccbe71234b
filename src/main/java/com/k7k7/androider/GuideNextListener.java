/*
 * Guide-screen button handler that brings MainActivity forward, reusing a running instance through
 * REORDER_TO_FRONT. It then finishes the guide and plays a left-push transition.
 */
package com.k7k7.androider;

import android.content.Intent;
import android.view.View;

final class GuideNextListener implements View.OnClickListener {
    private GuideActivity guideActivity;

    GuideNextListener(GuideActivity guideActivity) {
        this.guideActivity = guideActivity;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(guideActivity, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        guideActivity.startActivity(intent);
        guideActivity.finish();
        // Placed after startActivity and finish so that the animation applies to this switch.
        guideActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
}
