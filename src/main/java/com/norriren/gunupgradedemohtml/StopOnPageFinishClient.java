/*
 * WebView client that tells the activity's audio engine to stop all playback each time a page
 * finishes loading.
 */
package com.norriren.gunupgradedemohtml;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class StopOnPageFinishClient extends WebViewClient {

    final MainActivity activity;

    StopOnPageFinishClient(MainActivity activity) {

        super();

        this.activity = activity;

    }

    @Override
    public void onPageFinished(WebView view, String url) {

        activity.audioEngine.stop_all();

    }

}
