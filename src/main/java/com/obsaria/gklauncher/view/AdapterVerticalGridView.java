/*
 * A VerticalGridView subclass that adds no behaviour of its own: each shorter constructor passes
 * on to the next, ending in the three-argument super constructor with style 0.
 */
package com.obsaria.gklauncher.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.leanback.widget.VerticalGridView;

public class AdapterVerticalGridView extends VerticalGridView {
    public AdapterVerticalGridView(Context context) {
        this(context, null);
    }

    public AdapterVerticalGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdapterVerticalGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
