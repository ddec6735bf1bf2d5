/*
 * Single-method callback that takes a KeyEvent and returns a boolean.
 */
package com.obsaria.gklauncher.view;

import android.view.KeyEvent;

public interface OnInterceptListener {
    boolean interceptListener(KeyEvent event);
}
