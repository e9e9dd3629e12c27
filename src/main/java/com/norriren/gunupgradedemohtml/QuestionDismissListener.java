/*
 * When a question dialog is dismissed, a still-pending answer of -1 becomes 0. A value of 1 or 0
 * already set by a button listener is left unchanged.
 */
package com.norriren.gunupgradedemohtml;

import android.content.DialogInterface;

class QuestionDismissListener implements DialogInterface.OnDismissListener {
    final WebAppBridge owner;
    QuestionDismissListener(WebAppBridge owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        if (this.owner.questionAnswer == -1) {
            this.owner.questionAnswer = 0;
        }
    }
}
