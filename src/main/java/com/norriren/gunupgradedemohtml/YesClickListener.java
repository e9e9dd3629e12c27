/*
 * Handles the positive button of a showQuestion dialog by storing 1 in questionAnswer for
 * getQuestionResult to return.
 */
package com.norriren.gunupgradedemohtml;

import android.content.DialogInterface;

class YesClickListener implements DialogInterface.OnClickListener {
    final WebAppBridge owner;
    YesClickListener(WebAppBridge owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.owner.questionAnswer = 1;
    }
}
