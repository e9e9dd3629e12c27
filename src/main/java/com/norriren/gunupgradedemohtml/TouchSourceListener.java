package com.norriren.gunupgradedemohtml;

import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

class TouchSourceListener implements View.OnTouchListener {

    final MainActivity activity;

    TouchSourceListener(MainActivity activity) {

        this.activity = activity;

    }

    /**
     * Touchscreen is checked first, so a device reporting both sources gets 1.0. Other sources or
     * a null device leave pendingTouchOrMouse unchanged. Always returns false, so the view still
     * handles the touch.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        activity.pointerActive = true;
        InputDevice sourceDevice = event.getDevice();

        if (sourceDevice != null) {
            int sourceDeviceSources = sourceDevice.getSources();

            if ((sourceDeviceSources & InputDevice.SOURCE_TOUCHSCREEN) == InputDevice.SOURCE_TOUCHSCREEN) {
                activity.pendingTouchOrMouse = 1.0;
            } else if ((sourceDeviceSources & InputDevice.SOURCE_MOUSE) == InputDevice.SOURCE_MOUSE) {
                activity.pendingTouchOrMouse = 2.0;
            } else {
                return false;
            }

        }

        return false;

    }

}
