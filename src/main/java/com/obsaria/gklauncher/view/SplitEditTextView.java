/*
 * Shows a short code as a row of equal cells, one character per cell, for the password and share
 * code screens. The screens type on their own on-screen keyboard and hand the whole text to
 * setText; the view redraws and reports to its OnInputListener: onInputText on every change, and
 * onInputDelete (the completion call) when every cell is filled. The cell count is the layout's
 * android:maxLength (4 when absent); text beyond it is not drawn and does not report completion.
 */
package com.obsaria.gklauncher.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class SplitEditTextView extends View {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    private static final int DEFAULT_CELLS = 4;

    private static final int C_CELL_BORDER = 0x99FFFFFF;
    private static final int C_CELL_FILLED = 0xFFFFFFFF;
    private static final int C_CELL_BG = 0x33000000;
    private static final int C_TEXT = 0xFFFFFFFF;

    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF cell = new RectF();

    private int cellCount = DEFAULT_CELLS;
    private String text = "";
    private OnInputListener onInputListener;

    public SplitEditTextView(Context context) {
        this(context, null);
    }

    public SplitEditTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SplitEditTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            cellCount = Math.max(1, attrs.getAttributeIntValue(ANDROID_NS, "maxLength", DEFAULT_CELLS));
        }
        textPaint.setColor(C_TEXT);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnInputListener(OnInputListener onInputListener) {
        this.onInputListener = onInputListener;
    }

    public String getText() {
        return text;
    }

    /**
     * Replaces the shown text and reports it; a null text counts as empty.
     */
    public void setText(CharSequence value) {
        text = value == null ? "" : value.toString();
        invalidate();
        OnInputListener listener = onInputListener;
        if (listener != null) {
            listener.onInputText(text);
            if (text.length() == cellCount) {
                listener.onInputDelete(text);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without sizes from the layout, each cell is a 56dp square with 12dp between cells.
        float density = getResources().getDisplayMetrics().density;
        int side = Math.round(56 * density);
        int gap = Math.round(12 * density);
        int w = resolveSize(side * cellCount + gap * (cellCount - 1) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int h = resolveSize(side + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float w = getWidth() - left - getPaddingRight();
        float h = getHeight() - top - getPaddingBottom();
        if (w <= 0 || h <= 0) return;
        // The gap is a fifth of a cell; cells share the width and stay no wider than they are tall.
        float cellW = Math.min(h, w / (cellCount + (cellCount - 1) * 0.2f));
        float gap = cellW * 0.2f;
        float rowW = cellW * cellCount + gap * (cellCount - 1);
        float x = left + (w - rowW) / 2f;
        float y = top + (h - cellW) / 2f;
        float stroke = Math.max(1f, cellW * 0.04f);
        float radius = cellW * 0.12f;
        textPaint.setTextSize(cellW * 0.5f);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        for (int i = 0; i < cellCount; i++) {
            boolean filled = i < text.length();
            cell.set(x + stroke / 2f, y + stroke / 2f, x + cellW - stroke / 2f, y + cellW - stroke / 2f);
            boxPaint.setStyle(Paint.Style.FILL);
            boxPaint.setColor(C_CELL_BG);
            canvas.drawRoundRect(cell, radius, radius, boxPaint);
            boxPaint.setStyle(Paint.Style.STROKE);
            boxPaint.setStrokeWidth(filled ? stroke * 1.5f : stroke);
            boxPaint.setColor(filled ? C_CELL_FILLED : C_CELL_BORDER);
            canvas.drawRoundRect(cell, radius, radius, boxPaint);
            if (filled) {
                float baseline = cell.centerY() - (fm.ascent + fm.descent) / 2f;
                canvas.drawText(text.substring(i, i + 1), cell.centerX(), baseline, textPaint);
            }
            x += cellW + gap;
        }
    }
}
