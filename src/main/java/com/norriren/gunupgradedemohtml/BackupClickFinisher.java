/*
 * Finishes the BackupActivity passed to its constructor on any click of the dialog button it is
 * set on.
 */
package com.norriren.gunupgradedemohtml;

import android.content.DialogInterface;

class BackupClickFinisher implements DialogInterface.OnClickListener {
    final BackupActivity activity;
    BackupClickFinisher(BackupActivity activity){
        this.activity=activity;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
