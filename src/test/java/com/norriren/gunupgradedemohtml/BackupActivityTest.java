/*
 * Drives the backup dialog end to end under Robolectric. Each test calls a bridge method on a
 * set-up MainActivity and builds the BackupActivity from the intent that call started. It then
 * clicks or cancels the dialog and checks the clipboard, the stored deposit, the finishing state
 * and what the bridge reports back.
 */
package com.norriren.gunupgradedemohtml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.text.ClipboardManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BackupActivityTest {

    private final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final WebAppBridge bridge = MainActivityTest.bridge(main);
    private final ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);

    /**
     * Works only after a bridge call has started an activity; getNextStartedActivity takes that
     * intent off the queue.
     */
    private BackupActivity openStarted() {
        return Robolectric.buildActivity(BackupActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static String positiveLabel() {
        return ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString();
    }

    @Test
    public void exportCopiesTheSaveAndKeepsTheDeposit() {
        // exportResult is static and survives between tests, so it is seeded with -1 to prove this
        // export writes it.
        WebAppBridge.exportResult = -1;
        assertEquals(1, bridge.exportSave("save", "deposit", 0), 0);
        BackupActivity backup = openStarted();
        assertEquals("Copy", positiveLabel());
        MainActivityTest.clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals("save", clipboard.getText().toString());
        assertTrue(backup.isFinishing());
        assertEquals("deposit", backup.prefs.getString("backupContent", null));
        assertEquals(1, bridge.getExportSuccess(), 0);
    }

    @Test
    public void importHandsTheClipboardOverOnce() {
        bridge.importSave(0);
        openStarted();
        MainActivityTest.clickDialog(AlertDialog.BUTTON_POSITIVE);
        // The clipboard is still empty in this first round, so the restore yields "error".
        assertEquals("error", bridge.getImportString());

        clipboard.setText("restored");
        // importSave answers "noResult" at once; the clipboard text reaches getImportString only
        // after the dialog is confirmed.
        assertEquals("noResult", bridge.importSave(1));
        BackupActivity backup = openStarted();
        assertEquals("Restaurar", positiveLabel());
        MainActivityTest.clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(backup.isFinishing());
        assertEquals(1, BackupActivity.importState, 0);
        assertEquals("restored", bridge.getImportString());
        // A second read gives "noResult" again, so each import result is handed over once.
        assertEquals("noResult", bridge.getImportString());
    }

    @Test
    public void cancelOrBackClosesAndMovesNothing() {
        clipboard.setText("before");
        bridge.exportSave("save", "deposit", 1);
        BackupActivity export = openStarted();
        assertEquals("Copiar", positiveLabel());
        MainActivityTest.clickDialog(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(export.isFinishing());

        bridge.importSave(0);
        BackupActivity restore = openStarted();
        assertEquals("Restore", positiveLabel());
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        // Cancel callbacks are posted, so the main looper is drained before checking that the
        // activity finishes and nothing moved.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(restore.isFinishing());
        assertEquals("before", clipboard.getText().toString());
        assertEquals("noResult", bridge.getImportString());
    }
}
