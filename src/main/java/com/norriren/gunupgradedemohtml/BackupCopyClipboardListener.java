/*
 * On a dialog button click, copies the activity's exportContent into the system clipboard through
 * the android.text ClipboardManager, then finishes the activity, so the copy is made before the
 * screen closes.
 */
package com.norriren.gunupgradedemohtml;

import android.content.Context;
import android.content.DialogInterface;
import android.text.ClipboardManager;

class BackupCopyClipboardListener implements DialogInterface.OnClickListener{
    final BackupActivity activity;
    BackupCopyClipboardListener(BackupActivity activity){
        this.activity=activity;
    }
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(activity.exportContent);
        activity.finish();
    }
}
