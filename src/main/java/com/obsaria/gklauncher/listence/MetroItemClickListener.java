/*
 * Callback for a click on an item, passing the item view, child view and position.
 */
package com.obsaria.gklauncher.listence;

import android.view.View;

public interface MetroItemClickListener {
    void onItemClick(View itemView, View child, int position);
}
