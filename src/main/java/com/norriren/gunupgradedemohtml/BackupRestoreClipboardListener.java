/*
 * On a dialog button click, reads the clipboard text and saves it under backupContent in the
 * activity's preferences. It then reads that value back into WebAppBridge.importString, sets
 * BackupActivity.importState to 1 and finishes the activity.
 */
package com.norriren.gunupgradedemohtml;

import android.content.Context;
import android.content.DialogInterface;
import android.text.ClipboardManager;

class BackupRestoreClipboardListener implements DialogInterface.OnClickListener
{
    final BackupActivity activity;
    BackupRestoreClipboardListener(BackupActivity activity){
        this.activity=activity;
    }
    @Override
    public void onClick(DialogInterface dialogInterface, int i){
        ClipboardManager clipboard = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // An empty clipboard stores null, which removes the key, so the page is handed "error".
        CharSequence text = clipboard.getText();
        String content = (text != null) ? text.toString() : null;
        // commit() writes synchronously, so the getString on the next line sees the new value.
        activity.prefsEditor.putString("backupContent", content).commit();
        WebAppBridge.importString = activity.prefs.getString("backupContent","error");
        BackupActivity.importState = 1;
        activity.finish();
    }
}
