/*
 * Callback with View's onKeyDown shape: key code plus event, returning a boolean.
 */
package com.obsaria.gklauncher.view;

import android.view.KeyEvent;

public interface OnKeyDownListener {
    boolean onKeyDown(int keyCode, KeyEvent event);
}
