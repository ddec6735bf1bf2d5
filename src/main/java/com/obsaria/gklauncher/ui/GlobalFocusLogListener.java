/*
 * Global focus listener that attachGlobalFocusLogger adds to the decor view's tree observer while
 * FOCUS_DEBUG is true, and that detachGlobalFocusLogger removes in onDestroy; its callback does
 * nothing with the old and new focus.
 */
package com.obsaria.gklauncher.ui;

import android.view.View;
import android.view.ViewTreeObserver;

class GlobalFocusLogListener implements ViewTreeObserver.OnGlobalFocusChangeListener {
    final ApplicationMarketActivity activity;

    GlobalFocusLogListener(ApplicationMarketActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalFocusChanged(View oldFocus, View newFocus) {

    }
}
