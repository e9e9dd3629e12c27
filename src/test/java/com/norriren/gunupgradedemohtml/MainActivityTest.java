/*
 * Starts MainActivity under Robolectric and checks what the page relies on through the bridges.
 * The tests cover the startup window and loaded page, key routing into the gamepad bridge, pausing
 * on leave, message and question dialogs, the demo link, pointer and cursor tracking, and device
 * queries. Static helpers reach into the activity's view tree for the WebView and its registered
 * interfaces, add fake input devices and click dialog buttons; BackupActivityTest and
 * SoundManagerTest reuse them. Each test builds its own activity, and devices are added before the
 * activity or event that needs them.
 */
package com.norriren.gunupgradedemohtml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.hardware.input.InputManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.UserManager;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static WebView webView(MainActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Relies on MainActivity's layout: the content view's first child is the FrameLayout,
        // whose child 0 is the WebView.
        return (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    static WebAppBridge bridge(MainActivity activity) {
        return (WebAppBridge) shadowOf(webView(activity)).getJavascriptInterface("webAppBridge");
    }

    /**
     * Registers a fake device with the shadow InputManager under this id, with the name "device
     * <id>" and the given source flags; the tick strings below end with that name.
     */
    static void addDevice(int id, int sources) {
        InputManager inputManager = RuntimeEnvironment.getApplication().getSystemService(InputManager.class);
        shadowOf(inputManager).addInputDevice(new InputDevice.Builder()
                .setId(id).setName("device " + id).setSources(sources).build());
    }

    static AlertDialog clickDialog(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        // Idling runs work the click posted, such as the dialog's dismissal, before the caller
        // checks results.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static String keyLine(String slots) {
        // Nine -1 fields followed by the given slots, which is the layout each per-device key line
        // in gamepad.tick() is expected to have.
        return "-1,-1,-1,-1,-1,-1,-1,-1,-1," + slots;
    }

    @Test
    public void startsFullScreenWithThePageAndTheBridges() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = webView(activity);
        assertTrue(activity.getWindow().getDecorView().isShown());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(null, activity.getActionBar());
        assertEquals("file:///android_asset/index.html", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertNotNull(bridge(activity));
        assertTrue(shadowOf(webView).getJavascriptInterface("audioEngine") instanceof SoundManager);
        assertTrue(shadowOf(webView).getJavascriptInterface("gamepadBridge") instanceof GamepadBridge);
    }

    private static boolean press(MainActivity activity, int action, int keyCode, int repeat, int source) {
        // KeyEvent arguments are down and event times of 0, the action, key code and repeat count,
        // no meta state, device 7 (matching addDevice(7)), scan code and flags of 0, and then the
        // source.
        return activity.dispatchKeyEvent(new KeyEvent(0, 0, action, keyCode, repeat, 0, 7, 0, 0, source));
    }

    @Test
    public void keyboardKeysReachTheGameAndOthersTheSystem() {
        addDevice(7, InputDevice.SOURCE_KEYBOARD);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GamepadBridge gamepad = (GamepadBridge) shadowOf(webView(activity)).getJavascriptInterface("gamepadBridge");
        int keyboard = InputDevice.SOURCE_KEYBOARD;
        // With no key activity, the expected tick has three empty fields on its first line,
        // followed by device 7's line with three all -1 key lines and its name.
        assertEquals(":::\ntrue:7:" + keyLine("-1") + ":" + keyLine("-1") + ":" + keyLine("-1") + ":device 7", gamepad.tick());

        assertTrue(press(activity, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, 0, keyboard));
        assertTrue(press(activity, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, 1, keyboard));
        press(activity, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F1, 0, keyboard);
        // A is key code 29: after the presses, repeat included, the expected first line lists it
        // in the first two fields, while F1 appears nowhere.
        assertEquals("29:29::\ntrue:7:" + keyLine("29") + ":" + keyLine("29") + ":" + keyLine("-1") + ":device 7",
                gamepad.tick());
        assertTrue(press(activity, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A, 0, keyboard));
        // After the release, A appears only in the third field, and the earlier press is not
        // repeated in the first.
        assertEquals("::29:\ntrue:7:" + keyLine("-1") + ":" + keyLine("-1") + ":" + keyLine("29") + ":device 7",
                gamepad.tick());

        // Back from a keyboard is the game's; from another source it goes to the system.
        press(activity, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0, keyboard);
        press(activity, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0, keyboard);
        assertFalse(activity.isFinishing());
        press(activity, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0, InputDevice.SOURCE_GAMEPAD);
        press(activity, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0, InputDevice.SOURCE_GAMEPAD);
        assertTrue(activity.isFinishing());
        // Back is code 4; its press and release since the last tick both show, in the first and
        // third fields of the same tick.
        assertEquals("4::4:\ntrue:7:" + keyLine("4") + ":" + keyLine("-1") + ":" + keyLine("4") + ":device 7",
                gamepad.tick());
    }

    @Test
    public void leavingSuspendsAndReturningRestores() {
        // Registers a 1000 ms length for the tone resource so the sounds can play.
        SoundManagerTest.addTone(1000);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        WebAppBridge bridge = bridge(activity);
        SoundManager audio = activity.audioEngine;
        audio.play_sound("tone", 0);
        double pausedByGame = audio.play_sound("tone", 0);
        // The game pauses this sound before the activity pauses, so resuming must leave it paused.
        audio.pause_sound_id(pausedByGame);

        controller.pause();
        assertEquals(1, bridge.getShouldPause(), 0);
        // getShouldPause reports 1 once after the pause and then 0, so reading it consumes the
        // request.
        assertEquals(0, bridge.getShouldPause(), 0);
        assertFalse(audio.sounds.get(0).player.isPlaying());

        controller.resume();
        assertTrue(audio.sounds.get(0).player.isPlaying());
        // Only the sound that was playing when the activity paused resumes; the game's own pause
        // is kept.
        assertFalse(audio.sounds.get(1).player.isPlaying());

        // Finishing the page load is expected to leave no tone playing.
        shadowOf(webView(activity)).getWebViewClient().onPageFinished(webView(activity), "file:///android_asset/index.html");
        assertEquals(0, audio.sound_is_playing("tone"), 0);

        bridge.quit_game();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void messageDialogShowsOkOrOkeyAndPausesTheGame() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebAppBridge bridge = bridge(activity);
        bridge.showDialog("Saved", 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Saved", shadowOf(dialog).getMessage().toString());
        assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // The pause is requested as soon as the dialog shows, before any click.
        assertEquals(1, bridge.getShouldPause(), 0);
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());

        bridge.showDialog("Guardado", 1);
        // A second argument of 1 gives the Spanish label "Okey"; 0 gave "OK".
        assertEquals("Okey", ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void questionAnswersAreReadOnce() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebAppBridge bridge = bridge(activity);
        bridge.showQuestion("Quit?");
        assertEquals(-1, bridge.getQuestionResult(), 0);
        assertEquals("Yes", clickDialog(AlertDialog.BUTTON_POSITIVE).getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals(1, bridge.getQuestionResult(), 0);
        // The answer is handed over once; the next read returns the no-answer value of -1 again.
        assertEquals(-1, bridge.getQuestionResult(), 0);

        // No language argument is passed, yet the expected labels below are Spanish for this text.
        bridge.showQuestion("¿Salir?");
        assertEquals("No", clickDialog(AlertDialog.BUTTON_NEGATIVE).getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        assertEquals(0, bridge.getQuestionResult(), 0);

        bridge.showQuestion("¿Salir?");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sí", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling counts as a No answer of 0.
        assertEquals(0, bridge.getQuestionResult(), 0);
    }

    @Test
    public void demoLinkOpensAnAppOrShowsTheUrl() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebAppBridge bridge = bridge(activity);
        String link = bridge.getDemoLink(0);
        assertTrue(link.startsWith("https://"));
        assertEquals(0, bridge.canOpenDemoLink(), 0);
        // With activity checking on, Robolectric throws when starting an intent that no activity
        // resolves, so the next two calls must show the URL in a dialog instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        bridge.openDemoLink(1);
        // A language argument of 1 gives the Spanish message with the Spanish link, and 0 gives
        // the English ones.
        assertEquals("Visita esta página web: \n" + bridge.getDemoLink(1),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        bridge.openDemoLink(0);
        assertEquals("Visit this webpage: \n" + link,
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "store";
        store.activityInfo.name = "store.Details";
        // Registering a resolver for the exact VIEW intent makes the link openable, so
        // openDemoLink now starts it.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), store);
        assertEquals(1, bridge.canOpenDemoLink(), 0);
        bridge.openDemoLink(0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse(link), started.getData());
    }

    @Test
    public void pointerAndCursorFollowTheDevice() {
        addDevice(3, InputDevice.SOURCE_TOUCHSCREEN);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebAppBridge bridge = bridge(activity);
        // Both read 0 before any touch and before any mouse is among the devices.
        assertEquals(0, bridge.touchOrMouse(), 0);
        assertEquals(0, bridge.isMouseConnected(), 0);
        activity.dispatchTouchEvent(motion(MotionEvent.ACTION_DOWN, 3, InputDevice.SOURCE_TOUCHSCREEN));
        // A touch from the touch screen device sets 1 once dispatch finishes.
        assertEquals(1, bridge.touchOrMouse(), 0);

        addDevice(4, InputDevice.SOURCE_MOUSE);
        // The mouse is reported as soon as the device is added, without any new event.
        assertEquals(1, bridge.isMouseConnected(), 0);
        activity.dispatchTouchEvent(motion(MotionEvent.ACTION_DOWN, 4, InputDevice.SOURCE_MOUSE));
        assertEquals(2, bridge.touchOrMouse(), 0);
        activity.dispatchGenericMotionEvent(motion(MotionEvent.ACTION_HOVER_ENTER, 4, InputDevice.SOURCE_MOUSE));
        assertEquals(1, bridge.is_mouse_hovering(), 0);
        activity.dispatchGenericMotionEvent(motion(MotionEvent.ACTION_HOVER_EXIT, 4, InputDevice.SOURCE_MOUSE));
        assertEquals(0, bridge.is_mouse_hovering(), 0);

        assertEquals(1, bridge.canChangeCursor(), 0);
        bridge.setGameCursor(0);
        // Compares one pixel of each pointer bitmap to show that the two cursor indexes load
        // different images.
        int first = activity.cursorView.getPointerIcon().getBitmap().getPixel(16, 16);
        bridge.setGameCursor(1);
        int second = activity.cursorView.getPointerIcon().getBitmap().getPixel(16, 16);
        assertTrue(first != second);
    }

    private static MotionEvent motion(int action, int deviceId, int source) {
        // obtain arguments are times of 0, the action, x and y of 10, pressure and size of 1, meta
        // 0, precisions of 1, the device id and edge flags of 0.
        MotionEvent event = MotionEvent.obtain(0, 0, action, 10, 10, 1, 1, 0, 1, 1, deviceId, 0);
        event.setSource(source);
        // The shadow attaches the registered device so that getDevice() on the event returns it.
        shadowOf(event).setDevice(InputDevice.getDevice(deviceId));
        return event;
    }

    @Test
    public void deviceQueriesReadKeyboardAndRestrictions() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebAppBridge bridge = bridge(activity);
        // The default configuration reports 0, and adding the qwerty keyboard qualifier turns it
        // to 1.
        assertEquals(0, bridge.isHardwareKeyboardAvailable(), 0);
        RuntimeEnvironment.setQualifiers("+qwerty");
        assertEquals(1, bridge.isHardwareKeyboardAvailable(), 0);

        // With no application restrictions set, blood is allowed; a restriction bundle with blood
        // set to false turns it off.
        assertEquals(1, bridge.getAllowBloodEffect(), 0);
        Bundle restrictions = new Bundle();
        restrictions.putBoolean("blood", false);
        shadowOf(activity.getSystemService(UserManager.class)).setApplicationRestrictions(activity.getPackageName(), restrictions);
        assertEquals(0, bridge.getAllowBloodEffect(), 0);
    }
}
