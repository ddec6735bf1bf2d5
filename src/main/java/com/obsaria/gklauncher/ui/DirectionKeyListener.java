/*
 * Key listener that attachTopActionKeyTrace puts on a view only while FOCUS_DEBUG is true. On a
 * D-pad ACTION_DOWN it maps the key through keyCodeToDirection and asks which view focus search
 * would pick. It always returns false, so normal focus handling still moves focus.
 */
package com.obsaria.gklauncher.ui;

import android.view.KeyEvent;
import android.view.View;

class DirectionKeyListener implements View.OnKeyListener {
    final ApplicationMarketActivity activity;
    final String label;

    DirectionKeyListener(ApplicationMarketActivity activity, String label) {
        this.activity = activity;
        this.label = label;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        if (keyCode != KeyEvent.KEYCODE_DPAD_DOWN
                && keyCode != KeyEvent.KEYCODE_DPAD_UP
                && keyCode != KeyEvent.KEYCODE_DPAD_LEFT
                && keyCode != KeyEvent.KEYCODE_DPAD_RIGHT) {
            return false;
        }
        View next = v.focusSearch(activity.keyCodeToDirection(keyCode));
        return false;
    }
}
