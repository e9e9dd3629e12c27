/*
 * Handles the negative button of a showQuestion dialog by storing 0 in the bridge's
 * questionAnswer, which getQuestionResult later returns.
 */
package com.norriren.gunupgradedemohtml;

import android.content.DialogInterface;

class NoClickListener implements DialogInterface.OnClickListener {
    final WebAppBridge owner;
    NoClickListener(WebAppBridge owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.owner.questionAnswer = 0;
    }
}
