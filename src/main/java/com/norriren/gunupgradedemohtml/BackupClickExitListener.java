/*
 * Closes the backup screen when a dialog button it is attached to is clicked, whatever button
 * index arrives.
 */
package com.norriren.gunupgradedemohtml;

import android.content.DialogInterface;

class BackupClickExitListener implements DialogInterface.OnClickListener{
    final BackupActivity activity;
    BackupClickExitListener(BackupActivity activity){
        this.activity=activity;
    }
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.finish();
    }
}
