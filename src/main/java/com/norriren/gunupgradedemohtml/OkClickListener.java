/*
 * Handles the positive button of the message dialog from showDialog. Its click handler does
 * nothing, so the button only closes the dialog.
 */
package com.norriren.gunupgradedemohtml;

import android.content.DialogInterface;

class OkClickListener implements DialogInterface.OnClickListener {
    final WebAppBridge owner;
    OkClickListener(WebAppBridge owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
