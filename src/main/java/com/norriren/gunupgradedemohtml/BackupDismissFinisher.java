/*
 * Ends the BackupActivity held from construction whenever the dialog this listener is attached to
 * gets dismissed.
 */
package com.norriren.gunupgradedemohtml;

import android.content.DialogInterface;

class BackupDismissFinisher implements DialogInterface.OnDismissListener{
    final BackupActivity activity;
    BackupDismissFinisher(BackupActivity activity){
        this.activity=activity;
    }
    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.finish();
    }
}
