package com.norriren.gunupgradedemohtml;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.view.PointerIcon;
import android.view.View;

import com.grantsgames.GunUpgradeDemo.R;

/**
 * A transparent view over the game that sets the mouse pointer shown over it. Pointer icons need
 * API 24, as canChangeCursor() reports.
 */
class CursorView extends View {

    private static final int[] CURSORS = {R.drawable.cursor_0, R.drawable.cursor_1};

    CursorView(Context context) {
        super(context);
    }

    void setCursorIndex(double cursorIndex) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            setPointerIcon(PointerIcon.create(
                    BitmapFactory.decodeResource(getResources(), CURSORS[(int) cursorIndex]), 0, 0));
        }
    }
}
