/*
 * Lets a WebView page query the device and drive native UI through @JavascriptInterface methods,
 * which report flags as 1 or 0 doubles. Work that finishes later uses polling. A starter method
 * sets state, and JavaScript then calls a getter (getQuestionResult, getImportString,
 * getShouldPause or getExportSuccess) to read it. Each of these getters except getExportSuccess
 * resets the value to its sentinel after reading. The dialog listener classes write
 * questionAnswer, where -1 means pending. The static exportResult and importString fields are
 * shared with BackupActivity's export and import.
 */
package com.norriren.gunupgradedemohtml;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.UserManager;
import android.view.InputDevice;
import android.webkit.JavascriptInterface;

import com.grantsgames.GunUpgradeDemo.R;

class WebAppBridge {
    /**
     * Read but never assigned in this class, and starts at -1; exportSave and getExportSuccess
     * return whatever it holds when they are called.
     */
    static double exportResult = -1;

    private final MainActivity activity;
    private boolean shouldPause = false;
    /**
     * -1 while a question is pending, 1 after Yes, and 0 after No, cancel or dismiss.
     */
    double questionAnswer = -1;
    /**
     * A single reused intent: openDemoLink overwrites its data, so a later canOpenDemoLink
     * resolves whatever URL was last set.
     */
    private final Intent demoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.examplegames.GunUpgrade"));


	/**
	 * The value "noResult" marks that no import string is waiting; getImportString hands out any
	 * other value once.
	 */
	static String importString = "noResult";

	public WebAppBridge(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Sets a one-shot flag that getShouldPause reports once and then clears.
     */
    void requestPause() {
        shouldPause = true;
    }

    @JavascriptInterface
    public double canChangeCursor(){
        // Returns 1 on Android N (API 24) or later, 0 below that.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? 1 : 0;
    }

    @JavascriptInterface
    public double is_mouse_hovering() {
        return activity.isMouseHovering ? 1 : 0;
    }
    @JavascriptInterface
    public double touchOrMouse() {
        return activity.touchOrMouseState;
    }
    @JavascriptInterface
    public void setGameCursor(double cursorIndex) {
        activity.cursorView.setCursorIndex(cursorIndex);
    }
    @JavascriptInterface
    public double isMouseConnected() {
        int[] deviceIds = InputDevice.getDeviceIds();
        // A device counts only if its sources contain every bit of this combined mask; the first
        // such device returns 1.
        int mouseSource = InputDevice.SOURCE_CLASS_POINTER | InputDevice.SOURCE_MOUSE;
        for (int deviceId : deviceIds) {
            InputDevice device = InputDevice.getDevice(deviceId);
            if ((device.getSources() & mouseSource) == mouseSource) {
                return 1;
            }
        }
        return 0;
    }
    @JavascriptInterface
    public double isHardwareKeyboardAvailable() {
        int configKeyboard = this.activity.getResources().getConfiguration().keyboard;
        // Any value other than KEYBOARD_NOKEYS, including an undefined keyboard setting, reports
        // 1.
        return configKeyboard != Configuration.KEYBOARD_NOKEYS ? 1 : 0;
    }
    @JavascriptInterface
    public double getAllowBloodEffect() {
        UserManager userManager = (UserManager)activity.getSystemService(Context.USER_SERVICE);
        Bundle restrictions = null;
        if (userManager != null) {
            restrictions = userManager.getApplicationRestrictions(activity.getPackageName());
        }
        // Returns 0 only when a "blood" restriction exists and is false; a missing manager, bundle
        // or key leaves the effect allowed.
        if (userManager != null
                && restrictions != null
                && restrictions.containsKey("blood")
                && !(restrictions.getBoolean("blood"))
            ) {
            //An app restriction disables the blood effect
            return 0;
        }
        return 1;
    }
    @JavascriptInterface
    public double canOpenDemoLink() {
        return demoIntent.resolveActivity(activity.getPackageManager()) == null ? 0 : 1;
    }
    private String buildDemoLink(double isSpanish) {
        return "https://" +
                "play.google.com/store/apps/details?id=com.examplegames.GunUpgrade".replace(
                        "www.exampledev",
                        isSpanish >= 0.5 ? "es.exampledev": "en.exampledev"
                );
    }
    @JavascriptInterface
    public String getDemoLink(double isSpanish) {
        return buildDemoLink(isSpanish);
    }
    @JavascriptInterface
    public void openDemoLink(double isSpanish) {
        String url = buildDemoLink(isSpanish);
        boolean tryAgain = false;
        boolean madeIntent = true;
        // If setting the URL or starting the activity throws, the URL is shown in a dialog
        // instead, in the language chosen by isSpanish.
        try {
            demoIntent.setData(Uri.parse(url));
        }
        catch (Exception e) {
            tryAgain = true;
        }
        if (!tryAgain){
            try {
                activity.startActivity(demoIntent);
            }
            catch (Exception e) {
                madeIntent = false;
            }
        }
        if (tryAgain || !madeIntent) {
            showDialog(
                    (isSpanish >= 0.5 ? "Visita esta página web: " : "Visit this webpage: ") + "\n"
                            + url,
                    isSpanish
                    );
        }
    }
    @JavascriptInterface
    public double exportSave(String jsonString, String jsonStringDeposit, double isSpanish) {
        // Returns exportResult as it stands once startExport returns; JavaScript can poll
        // getExportSuccess afterwards for the same field.
        BackupActivity.startExport(jsonString, jsonStringDeposit, activity, isSpanish);
        return exportResult;
    }

    @JavascriptInterface
    public double getExportSuccess() {
        return exportResult;
    }

    @JavascriptInterface
    public String importSave(double isSpanish) {
        // Marks any question as pending, then returns importString as it currently is without
        // clearing it; getImportString is the call that consumes it.
        questionAnswer = -1;
		BackupActivity.startImport("test",activity, isSpanish);
		return importString;
	}

	@JavascriptInterface
    public String getImportString(){
		String ret = importString;
		// Example: if importString holds "abc", the first call returns "abc" and the next returns
		// "noResult".
		if(!ret.equals("noResult")) importString = "noResult";
        return ret;
    }
	
	@JavascriptInterface
    public void quit_game(){
		activity.finish();
    }
	
	@JavascriptInterface
    public double getShouldPause(){
		double ret;
		// After one requestPause, two calls return 1 and then 0.
		if (shouldPause) {
			ret = 1;
			shouldPause = false;
		}
		else {
			ret = 0;
		}
        return ret;
    }

    @JavascriptInterface
    public void showDialog(final String message, final double isSpanish) {
        // An isSpanish value of 0.5 or more picks the Spanish label; the demo link uses the same
        // rule.
        String ok = isSpanish >= 0.5 ? "Okey" : "OK";
        new AlertDialog.Builder(activity)
        .setMessage(message)
        .setPositiveButton(ok, new OkClickListener(this))
        .show();
        // Notifies the activity after show() has been called.
        this.activity.onDialogShown();
    }

    @JavascriptInterface
    public void showQuestion(final String message) {
        // Resets the answer before showing, so a poll made before any listener runs reads -1. Text
        // containing "¿" gets the Spanish "Sí" label, while "No" always comes from R.string.no.
        questionAnswer = -1;
        String yes = message.contains("¿") ?  "Sí" : "Yes";
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(yes, new YesClickListener(this))
                .setNegativeButton(R.string.no, new NoClickListener(this))
                .setOnCancelListener(new QuestionCancelListener(this))
                .setOnDismissListener(new QuestionDismissListener(this))
                .show();
    }

    @JavascriptInterface
    public double getQuestionResult() {
        // Reads and then clears the answer: after Yes, the first call returns 1 and later calls
        // return -1 until another answer is stored.
        double ret = questionAnswer;
        questionAnswer = -1;
        return ret;
    }
}
