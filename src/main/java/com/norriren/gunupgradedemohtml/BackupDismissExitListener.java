/*
 * Finishes the given BackupActivity as soon as its dialog is dismissed, whether by a button, a
 * cancel or code.
 */
package com.norriren.gunupgradedemohtml;

import android.content.DialogInterface;

class BackupDismissExitListener implements DialogInterface.OnDismissListener{
    final BackupActivity activity;
    BackupDismissExitListener(BackupActivity activity){
        this.activity = activity;
    }
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        activity.finish();
    }
}
