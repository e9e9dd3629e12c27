/*
 * Closes the backup screen when its dialog is cancelled, by calling finish() on the BackupActivity
 * it was given.
 */
package com.norriren.gunupgradedemohtml;

import android.content.DialogInterface;

class BackupCancelExitListener implements DialogInterface.OnCancelListener{
    final BackupActivity activity;
    BackupCancelExitListener(BackupActivity activity){
        this.activity=activity;
    }
    @Override
    public void onCancel(DialogInterface dialogInterface) {
        activity.finish();
    }
}
