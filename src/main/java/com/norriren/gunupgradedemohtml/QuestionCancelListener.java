/*
 * When a question dialog is cancelled while questionAnswer is still -1 (no button pressed), it
 * records 0, so JavaScript polling reads a "no".
 */
package com.norriren.gunupgradedemohtml;

import android.content.DialogInterface;

class QuestionCancelListener implements DialogInterface.OnCancelListener {
    final WebAppBridge owner;
    QuestionCancelListener(WebAppBridge owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        if (this.owner.questionAnswer == -1) {
            this.owner.questionAnswer = 0;
        }
    }
}
