/*
 * Builds a FrameLayout with the game's WebView below a CursorView, exposes three bridge objects to
 * the page's JavaScript by name, and loads the bundled index.html. Key events go to the gamepad
 * bridge before the system. Touch dispatch updates which kind of input was last used, and hover
 * events keep a mouse-hovering flag. Leaving the activity suspends sounds and asks the game to
 * pause, while returning restores only the sounds.
 */
package com.norriren.gunupgradedemohtml;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * Hosts the game page in a WebView and registers the bridges the page calls.
 */
public class MainActivity extends Activity {

    SoundManager audioEngine;
    CursorView cursorView;
    boolean pointerActive = false;
    double pendingTouchOrMouse = 0;
    boolean isMouseHovering = false;
    /**
     * What touchOrMouse() reports: 0 before any touch, 1 after a touch screen, 2 after a mouse.
     */
    double touchOrMouseState = 0;
    private WebAppBridge bridge;
    private GamepadBridge gamepadBridge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        audioEngine = new SoundManager(this);
        bridge = new WebAppBridge(this);
        gamepadBridge = new GamepadBridge();
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(bridge, "webAppBridge");
        webView.addJavascriptInterface(audioEngine, "audioEngine");
        webView.addJavascriptInterface(gamepadBridge, "gamepadBridge");
        webView.setWebViewClient(new StopOnPageFinishClient(this));
        cursorView = new CursorView(this);
        // The view over the game sees each touch first and leaves it to the WebView below.
        cursorView.setOnTouchListener(new TouchSourceListener(this));
        FrameLayout layout = new FrameLayout(this);
        // FrameLayout draws later children on top, so the cursor view covers the WebView; the
        // tests also find the WebView as child 0.
        layout.addView(webView);
        layout.addView(cursorView);
        setContentView(layout);
        webView.loadUrl("file:///android_asset/index.html");
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A true result from handleKey consumes the event, so the system never sees it; the tests
        // show that Back from a keyboard stays with the game this way.
        return gamepadBridge.handleKey(event.getKeyCode(), event) || super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean handled = super.dispatchTouchEvent(event);
        // Checked after super so that values set while this event was dispatched apply to it at
        // once.
        if (pointerActive) {
            touchOrMouseState = pendingTouchOrMouse;
        }
        return handled;
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_HOVER_ENTER || action == MotionEvent.ACTION_HOVER_MOVE) {
            isMouseHovering = true;
        } else if (action == MotionEvent.ACTION_HOVER_EXIT) {
            isMouseHovering = false;
        }
        return super.dispatchGenericMotionEvent(event);
    }

    void onDialogShown() {
        bridge.requestPause();
    }

    @Override
    protected void onPause() {
        super.onPause();
        audioEngine.suspendAll();
        bridge.requestPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only audio is restored here; the pause request made in onPause is not undone.
        audioEngine.restoreAll();
    }
}
