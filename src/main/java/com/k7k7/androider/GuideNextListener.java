package com.k7k7.androider;

import android.content.Intent;
import android.view.View;

final class GuideNextListener implements View.OnClickListener {
    private GuideActivity guideAcitivity;

    GuideNextListener(GuideActivity guideAcitivity) {
        this.guideAcitivity = guideAcitivity;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(guideAcitivity, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        guideAcitivity.startActivity(intent);
        guideAcitivity.finish();
        guideAcitivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
}
