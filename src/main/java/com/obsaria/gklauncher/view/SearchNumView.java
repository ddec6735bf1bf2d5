/*
 * Turns each direct child of num_layout into a focusable, clickable key. A click sends that key's
 * current text to the TextListener. Every child must be a TextView, because of the cast.
 */
package com.obsaria.gklauncher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obsaria.gklauncher.R;
import com.obsaria.gklauncher.listence.TextListener;

public final class SearchNumView extends RelativeLayout {
    public final RelativeLayout keyRow;
    private TextListener textListener;

    public void setTextListener(TextListener textListener) {
        this.textListener = textListener;
    }

    public SearchNumView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);


        inflate(context, R.layout.search_num_view, this);
        keyRow = findViewById(R.id.num_layout);


        int childCount = keyRow.getChildCount();
        for (int i = 0; i < childCount; i++) {
            // Final so that the click listener can read this key's text.
            final TextView childAt = (TextView) keyRow.getChildAt(i);
            childAt.setFocusable(true);
            childAt.setFocusableInTouchMode(true);
            childAt.setClickable(true);
            childAt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read when the click happens, so one set after construction
                    // still receives clicks, and a null listener ignores them.
                    if (textListener != null) {
                        textListener.clickText(childAt.getText().toString());
                    }
                }
            });
        }
    }
}
