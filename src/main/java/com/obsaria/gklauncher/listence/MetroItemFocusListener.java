/*
 * Callback for focus moving between items, passing both views and both indices.
 */
package com.obsaria.gklauncher.listence;

import android.view.View;

public interface MetroItemFocusListener {
    void onItemFocusChange(View oldItem, View newItem, int oldIndex, int newIndex);
}
