/*
 * Finishes the BackupActivity passed to its constructor whenever the dialog it listens to is
 * cancelled.
 */
package com.norriren.gunupgradedemohtml;

import android.content.DialogInterface;

class BackupCancelFinisher implements DialogInterface.OnCancelListener {
    final BackupActivity activity;
    BackupCancelFinisher(BackupActivity activity){
        this.activity=activity;
    }
    @Override
    public void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
