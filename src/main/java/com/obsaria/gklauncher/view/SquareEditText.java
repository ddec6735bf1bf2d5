/*
 * One-character input box of a row of code boxes. Each box takes a single character; once it
 * holds one, focus moves on to the box set with setNextEditText, so a code is typed box by box.
 */
package com.obsaria.gklauncher.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;

public class SquareEditText extends EditText {

    private SquareEditText nextEditText;

    public SquareEditText(Context context) {
        this(context, null);
    }

    public SquareEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public SquareEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() >= 1 && nextEditText != null) {
                    nextEditText.requestFocus();
                }
            }
        });
    }

    public void setNextEditText(SquareEditText nextEditText) {
        this.nextEditText = nextEditText;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Square: the height follows the measured width.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int side = getMeasuredWidth();
        setMeasuredDimension(side, side);
    }
}
