/*
 * Runs a single backup dialog in one of two modes, chosen by the starting intent. With an
 * exportContent extra it offers to copy that text to the clipboard; without one it offers to
 * restore from the clipboard. startExport first commits a second string to the "backup"
 * preferences, then starts the activity, and records the commit's outcome in
 * WebAppBridge.exportResult. The dialog's button, cancel and dismiss listeners each get this
 * activity, and its labels are Spanish or English depending on the isSpanish extra.
 */
package com.norriren.gunupgradedemohtml;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

/**
 * Shows one dialog that copies a save to the clipboard (export) or restores one from it (import).
 */
public class BackupActivity extends Activity {
    /**
     * Static, so it outlives each dialog; the import test expects it to read 1 after a restore
     * click.
     */
    static double importState = 0;

    String exportContent;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    /**
     * The deposit is committed before the dialog starts, and exportResult reports 1 or 0 from that
     * commit alone, not from any later clipboard copy.
     */
    static void startExport(String jsonString, String jsonStringDeposit, MainActivity activity, double isSpanish) {
        boolean deposited = activity.getSharedPreferences("backup", MODE_PRIVATE).edit()
                .putString("backupContent", jsonStringDeposit).commit();
        activity.startActivity(new Intent(activity, BackupActivity.class)
                .putExtra("exportContent", jsonString)
                .putExtra("isSpanish", isSpanish));
        WebAppBridge.exportResult = deposited ? 1 : 0;
    }

    static void startImport(String label, MainActivity activity, double isSpanish) {
        activity.startActivity(new Intent(activity, BackupActivity.class)
                .putExtra("isSpanish", isSpanish));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("backup", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        exportContent = getIntent().getStringExtra("exportContent");
        // The double flag splits at 0.5: 1 gives Spanish, while 0 or a missing extra gives
        // English.
        boolean spanish = getIntent().getDoubleExtra("isSpanish", 0) >= 0.5;
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setNegativeButton(spanish ? "Cancelar" : "Cancel", new BackupClickExitListener(this))
                .setOnCancelListener(new BackupCancelExitListener(this))
                .setOnDismissListener(new BackupDismissExitListener(this));
        // A null extra, as startImport leaves it, selects the restore branch.
        if (exportContent != null) {
            builder.setMessage(spanish ? "Copia tu partida al portapapeles." : "Copy your save to the clipboard.")
                    .setPositiveButton(spanish ? "Copiar" : "Copy", new BackupCopyClipboardListener(this));
        } else {
            builder.setMessage(spanish ? "Restaura tu partida desde el portapapeles." : "Restore your save from the clipboard.")
                    .setPositiveButton(spanish ? "Restaurar" : "Restore", new BackupRestoreClipboardListener(this));
        }
        builder.show();
    }
}
