/*
 * Builds a five-row on-screen keyboard out of nested LinearLayouts and turns touches or forwarded
 * remote keys into Sink callbacks. build() recreates every row view from the current page and
 * shift state and records each key's view, label, icon and horizontal center. The selection lives
 * in selRow/selCol and is drawn by refreshSelection, which repaints key backgrounds. fire() is the
 * single path from a key to the Sink or to state changes: shift relabels in place, while the page
 * key rebuilds the whole layout. A main-looper Handler repeats backspace while a touch is held.
 */
package com.obsaria.gklauncher.ime;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsaria.gklauncher.log.LogModule;
import com.obsaria.gklauncher.log.XLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用内虚拟键盘（电视端）。
 *
 * <p>支持遥控器方向键 + 确认键在网格内移动与输入：有"选中键"概念，选中键使用高亮底色和
 * 白色描边，方向键移动、确认键输入；触屏按下即输入，长按退格连删。
 *
 * <p>布局为 5 行（4 字符行 + 功能行）。每把键记录它在所在行横向上的中心位置（按 weight 计算），
 * 上 / 下移动选目标行里中心位置最接近的键，保证 t 的上方是 5。
 *
 * <p>按键本身不可获得焦点，由宿主调用 {@link #handleKey(int)} 驱动。
 */
public final class HycsKeyboardView extends LinearLayout {

    /** 键盘向外投递事件的接收方。 */
    public interface Sink {
        void onText(CharSequence text);

        void onBackspace();

        void onClear();

        void onDone();

        void onHide();

        /** 切换到系统输入法。 */
        void onSwitchIme();
    }

    // 按键类型
    private static final int T_CHAR = 0;
    private static final int T_SHIFT = 1;
    private static final int T_PAGE = 2;
    private static final int T_SPACE = 3;
    private static final int T_BKSP = 4;
    private static final int T_CLEAR = 5;
    private static final int T_HIDE = 6;
    private static final int T_IME = 7;
    private static final int T_DONE = 8;

    /**
     * Row 3 of the letter page gets shift in front, and row 2 of both pages gets backspace at the
     * end, so every letter-page row has 10 keys. On the symbol page rows 1 to 3 have 11 keys each,
     * which changes the centers used for vertical moves.
     */
    private static final String[] ROWS_ABC = {"1234567890", "qwertyuiop", "asdfghjkl", "zxcvbnm._"};
    private static final String[] ROWS_SYM = {"1234567890", "!@#$%^&*()~", "-_=+[]{}\\|", ";:'\",./?<>`"};

    private static final float PANEL_H_RATIO = 0.4222f;
    private static final int ROW_COUNT = 5;
    private static final float SIDE_PAD_RATIO = 0.02f;
    private static final float GAP_RATIO = 0.006f;

    private static final int C_BG = 0xFF10151F;
    private static final int C_KEY = 0xFF1C2333;
    private static final int C_KEY_FN = 0xFF2A3348;
    private static final int C_SEL = 0xFF2E63D6;
    private static final int C_STROKE_SEL = 0xFFFFFFFF;
    private static final int C_STROKE_IDLE = 0x59FFFFFF;
    private static final int C_TEXT = 0xFFFFFFFF;

    /**
     * A held backspace deletes once on press, again after 420 ms, then every 110 ms. Held for one
     * second, that is 7 deletions, at 0, 420, 530, 640, 750, 860 and 970 ms.
     */
    private static final long BKSP_FIRST_DELAY_MS = 420L;
    private static final long BKSP_REPEAT_MS = 110L;

    private final int keyH;
    private final int gap;
    private final int sidePad;

    private Sink sink;
    private final List<List<Key>> rows = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private boolean symbolPage;
    private boolean upper;
    /**
     * Selection starts on row 1, the first character row below the digits; clampSelection brings
     * an out-of-range index back after a rebuild.
     */
    private int selRow = 1;
    private int selCol = 0;
    private String doneLabel = "确认";
    /**
     * Non-null only while a backspace touch is held; repeatBksp stops rescheduling itself once
     * stopRepeat clears it.
     */
    private Key repeatingKey;

    private final Runnable repeatBksp = new Runnable() {
        @Override
        public void run() {
            if (repeatingKey == null || sink == null) {
                return;
            }
            sink.onBackspace();
            handler.postDelayed(this, BKSP_REPEAT_MS);
        }
    };

    public HycsKeyboardView(Context context) {
        super(context);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenW = dm.widthPixels;
        int screenH = dm.heightPixels;
        // Sizes follow the display in pixels. On a 1920x1080 screen gap = max(2, round(11.52)) =
        // 12, sidePad = round(38.4) = 38, keyAreaH = 456 - 12*6 = 384 and keyH = max(40, 384/5) =
        // 76.
        gap = Math.max(2, Math.round(screenW * GAP_RATIO));
        sidePad = Math.round(screenW * SIDE_PAD_RATIO);
        int keyAreaH = Math.round(screenH * PANEL_H_RATIO) - gap * (ROW_COUNT + 1);
        keyH = Math.max(MIN_KEY_H_PX, keyAreaH / ROW_COUNT);
        setOrientation(VERTICAL);
        setBackgroundColor(C_BG);
        // Top and bottom padding give two of the six gaps counted by panelHeight; rowLp margins
        // give the other four. With the example sizes, 76*5 + 72 = 452.
        setPadding(sidePad, gap, sidePad, gap);
        // 面板自身可点击，吞掉按键之间空白处的触摸。
        setClickable(true);
        build();
    }

    /**
     * A static compile-time constant, so the constructor can use it even though it is declared
     * below.
     */
    private static final int MIN_KEY_H_PX = 40;

    public void setSink(Sink sink) {
        this.sink = sink;
    }

    public int panelHeight() {
        return keyH * ROW_COUNT + gap * (ROW_COUNT + 1);
    }

    /** 为一次新的输入会话重置：回到字母页、非大写、选中字母行。 */
    public void resetForNewInput(String doneText) {
        // A null label falls back to the default done text; stopRepeat runs first so a held
        // backspace does not keep deleting into the new session.
        doneLabel = doneText == null ? "确认" : doneText;
        symbolPage = false;
        upper = false;
        selRow = 1;
        selCol = 0;
        stopRepeat();
        build();
    }

    // ------------------------------------------------------------------
    // 构建
    // ------------------------------------------------------------------

    private void build() {
        removeAllViews();
        rows.clear();
        String[] letterRows = symbolPage ? ROWS_SYM : ROWS_ABC;
        for (int ri = 0; ri < letterRows.length; ri++) {
            List<Key> key = new ArrayList<>();
            // Shift exists only on the letter page; upper survives page switches, but labelOf and
            // fire ignore it on the symbol page.
            if (ri == 3 && !symbolPage) {
                key.add(new Key(T_SHIFT, null, 1.0f));
            }
            for (int i = 0; i < letterRows[ri].length(); i++) {
                key.add(new Key(T_CHAR, String.valueOf(letterRows[ri].charAt(i)), 1.0f));
            }
            if (ri == 2) {
                key.add(new Key(T_BKSP, null, 1.0f));
            }
            rows.add(key);
        }
        // The function row always goes last, at index 4.
        rows.add(buildFunctionRow());
        for (int i = 0; i < rows.size(); i++) {
            addView(buildRowView(rows.get(i)), rowLp(i));
        }
        // Clamping before painting keeps refreshSelection and handleKey from indexing past a
        // shorter row after a rebuild.
        clampSelection();
        refreshSelection();
    }

    /** 功能行：符号 · 空格 · 清空 · 收起 · 键盘 · 确认。 */
    private List<Key> buildFunctionRow() {
        List<Key> key = new ArrayList<>();
        // The weights sum to 10, the same as a ten-key row, so centers line up. Space spans
        // 1.4..4.4 with center 0.29, nearest to index 2 (center 0.25) of a ten-key row.
        key.add(new Key(T_PAGE, null, 1.4f));
        key.add(new Key(T_SPACE, null, 3.0f));
        key.add(new Key(T_CLEAR, null, 1.4f));
        key.add(new Key(T_HIDE, null, 1.4f));
        key.add(new Key(T_IME, null, 1.4f));
        key.add(new Key(T_DONE, null, 1.4f));
        return key;
    }

    private LinearLayout.LayoutParams rowLp(int index) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, keyH);
        // The first row gets no top margin because the panel's top padding already gives that gap.
        if (index > 0) {
            lp.topMargin = gap;
        }
        return lp;
    }

    /** 一行键构成的横向容器；同时计算每把键的中心位置（用于上 / 下对齐）。 */
    private View buildRowView(List<Key> rowKeys) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        float totalWeight = 0f;
        for (Key k : rowKeys) {
            totalWeight += k.weight;
        }
        float weightCumulative = 0f;
        for (int i = 0; i < rowKeys.size(); i++) {
            Key k = rowKeys.get(i);
            // Each center is the middle of the key's weight span divided by the row total.
            // Example: t is index 4 in qwertyuiop, so (4 + 0.5) / 10 = 0.45, the same as 5 in the
            // digit row, which is how up from t reaches 5.
            k.centerFraction = (weightCumulative + k.weight / 2f) / totalWeight;
            weightCumulative += k.weight;
            LinearLayout.LayoutParams keyLp = new LinearLayout.LayoutParams(
                    0, ViewGroup.LayoutParams.MATCH_PARENT, k.weight);
            if (i > 0) {
                keyLp.leftMargin = gap;
            }
            row.addView(buildKeyView(k), keyLp);
        }
        return row;
    }

    private View buildKeyView(final Key k) {
        TextView label = new TextView(getContext());
        label.setTextColor(C_TEXT);
        label.setSingleLine(true);
        label.setGravity(Gravity.CENTER);
        label.setText(labelOf(k));

        View keyView;
        if (k.type == T_CHAR) {
            // Character keys are bare text at 44% of key height; other keys put an icon of 40% to
            // the left of a 32% label. With keyH 76 that is about 33 px text, a 30 px icon and a
            // 24 px label.
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, keyH * 0.44f);
            keyView = label;
        } else {
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, keyH * 0.32f);
            LinearLayout group = new LinearLayout(getContext());
            keyView = group;
            group.setOrientation(HORIZONTAL);
            group.setGravity(Gravity.CENTER);
            ImageView icon = new ImageView(getContext());
            icon.setImageDrawable(iconOf(k));
            int iconSize = Math.round(keyH * 0.4f);
            LinearLayout.LayoutParams iconLp = new LinearLayout.LayoutParams(iconSize, iconSize);
            iconLp.rightMargin = Math.round(keyH * 0.12f);
            group.addView(icon, iconLp);
            group.addView(label, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Only non-character keys get an icon, so relabel null-checks it.
            k.icon = icon;
        }
        k.view = keyView;
        k.label = label;

        // Keys never take focus or clicks, so remote focus stays with the host, which drives
        // selection through handleKey.
        keyView.setFocusable(false);
        keyView.setClickable(false);
        keyView.setBackgroundDrawable(keyBg(k, false));

        // 触屏按下即输入；按住退格键连删，抬起或取消时停止。
        keyView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    // Input fires on press, not release. Returning true for DOWN is what lets UP
                    // and CANCEL arrive here to stop the repeat.
                    case MotionEvent.ACTION_DOWN:
                        selectKey(k);
                        fire(k);
                        if (k.type == T_BKSP) {
                            startRepeat(k);
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        stopRepeat();
                        return true;
                    default:
                        return false;
                }
            }
        });
        return keyView;
    }

    private String labelOf(Key k) {
        switch (k.type) {
            case T_CHAR:
                // Uppercase applies only on the letter page; fire uses the same rule, so the typed
                // text matches the label.
                return upper && !symbolPage ? k.text.toUpperCase() : k.text;
            case T_SHIFT:
                return upper ? "小写" : "大写";
            case T_PAGE:
                return symbolPage ? "字母" : "符号";
            case T_SPACE:
                return "空格";
            case T_BKSP:
                return "退格";
            case T_CLEAR:
                return "清空";
            case T_HIDE:
                return "收起";
            case T_IME:
                return "键盘";
            case T_DONE:
                return doneLabel;
            default:
                return "";
        }
    }

    /** 按键类型对应的 {@link HycsKeyIcon} 图标编号。 */
    private HycsKeyIcon iconOf(Key k) {
        // The glyph numbers are passed straight to HycsKeyIcon. The default branch covers the done
        // key, since character keys never get an icon, and the last argument is true only for
        // shift while upper is on.
        int glyph;
        switch (k.type) {
            case T_SHIFT:
                glyph = 7;
                break;
            case T_PAGE:
                glyph = symbolPage ? 6 : 5;
                break;
            case T_SPACE:
                glyph = 8;
                break;
            case T_BKSP:
                glyph = 0;
                break;
            case T_CLEAR:
                glyph = 4;
                break;
            case T_HIDE:
                glyph = 3;
                break;
            case T_IME:
                glyph = 1;
                break;
            default:
                glyph = 2;
                break;
        }
        return new HycsKeyIcon(glyph, Math.round(keyH * 0.4f), C_TEXT, k.type == T_SHIFT && upper);
    }

    private GradientDrawable keyBg(Key k, boolean selected) {
        GradientDrawable bg = new GradientDrawable();
        // Selected keys get a stroke of at least 2 px and idle keys at least 1 px; with gap 12
        // both are 3 px.
        if (selected) {
            bg.setColor(C_SEL);
            bg.setStroke(Math.max(2, gap / 4), C_STROKE_SEL);
        } else {
            bg.setColor(k.type == T_CHAR ? C_KEY : C_KEY_FN);
            bg.setStroke(Math.max(1, gap / 4), C_STROKE_IDLE);
        }
        bg.setCornerRadius(keyH * 0.18f);
        return bg;
    }

    // ------------------------------------------------------------------
    // 遥控器选中 + 输入
    // ------------------------------------------------------------------

    private void selectKey(Key target) {
        // Key does not override equals, so this searches by identity; a key from an older build is
        // not found and the selection stays unchanged.
        for (int r = 0; r < rows.size(); r++) {
            int col = rows.get(r).indexOf(target);
            if (col >= 0) {
                selRow = r;
                selCol = col;
                refreshSelection();
                return;
            }
        }
    }

    private void clampSelection() {
        // An out-of-range row falls back to row 1 and an out-of-range column to the row's last
        // key.
        if (selRow < 0 || selRow >= rows.size()) {
            selRow = 1;
        }
        int size = rows.get(selRow).size();
        if (selCol < 0 || selCol >= size) {
            selCol = Math.max(0, size - 1);
        }
    }

    private void refreshSelection() {
        for (int r = 0; r < rows.size(); r++) {
            List<Key> row = rows.get(r);
            for (int c = 0; c < row.size(); c++) {
                Key k = row.get(c);
                if (k.view != null) {
                    k.view.setBackgroundDrawable(keyBg(k, r == selRow && c == selCol));
                }
            }
        }
    }

    /**
     * 由宿主转发遥控器按键。返回 true 表示已用于驱动键盘。
     * 方向键移动选中、确认键输入选中的键。
     */
    public boolean handleKey(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                moveHorizontal(-1);
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                moveHorizontal(1);
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
                moveVertical(-1);
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                moveVertical(1);
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_NUMPAD_ENTER:
                fire(rows.get(selRow).get(selCol));
                return true;
            default:
                return false;
        }
    }

    private void moveHorizontal(int delta) {
        int next = selCol + delta;
        // Left at column 0 and right at the last column do nothing; there is no wrap-around.
        if (next < 0 || next >= rows.get(selRow).size()) {
            return;
        }
        selCol = next;
        refreshSelection();
    }

    /** 上 / 下移动：选目标行中中心位置与当前键最接近的键，使 t 上方是 5。 */
    private void moveVertical(int delta) {
        // Moves past the top or bottom row are ignored. Ties keep the leftmost key, because only a
        // strictly smaller distance replaces the best. Example: up from backspace (center 0.95)
        // lands on p (0.95).
        int next = selRow + delta;
        if (next < 0 || next >= rows.size()) {
            return;
        }
        float currentCenter = rows.get(selRow).get(selCol).centerFraction;
        List<Key> targetRow = rows.get(next);
        int bestCol = 0;
        float bestDist = Float.MAX_VALUE;
        for (int c = 0; c < targetRow.size(); c++) {
            float dist = Math.abs(targetRow.get(c).centerFraction - currentCenter);
            if (dist < bestDist) {
                bestDist = dist;
                bestCol = c;
            }
        }
        selRow = next;
        selCol = bestCol;
        refreshSelection();
    }

    private void fire(Key k) {
        if (sink == null) {
            return;
        }
        switch (k.type) {
            case T_CHAR:
                // Shift and page change state instead of sending text. Page resets the selection
                // to row 1, column 0 and rebuilds, while shift relabels in place and keeps the
                // selection.
                sink.onText(upper && !symbolPage ? k.text.toUpperCase() : k.text);
                break;
            case T_SHIFT:
                upper = !upper;
                relabel();
                break;
            case T_PAGE:
                symbolPage = !symbolPage;
                selRow = 1;
                selCol = 0;
                build();
                break;
            case T_SPACE:
                sink.onText(" ");
                break;
            case T_BKSP:
                sink.onBackspace();
                break;
            case T_CLEAR:
                sink.onClear();
                break;
            case T_HIDE:
                sink.onHide();
                break;
            case T_IME:
                XLog.i(LogModule.NAV, "HYCS_KBD_SWITCH_IME", "");
                sink.onSwitchIme();
                break;
            case T_DONE:
                sink.onDone();
                break;
            default:
                break;
        }
    }

    private void relabel() {
        // Only text and icons change, so views, selection and centers stay as built.
        for (int r = 0; r < rows.size(); r++) {
            List<Key> row = rows.get(r);
            for (int c = 0; c < row.size(); c++) {
                Key k = row.get(c);
                if (k.label != null) {
                    k.label.setText(labelOf(k));
                }
                if (k.icon != null) {
                    k.icon.setImageDrawable(iconOf(k));
                }
            }
        }
    }

    private void startRepeat(Key k) {
        // Removing any pending callback first keeps two repeat chains from running at once.
        handler.removeCallbacks(repeatBksp);
        repeatingKey = k;
        handler.postDelayed(repeatBksp, BKSP_FIRST_DELAY_MS);
    }

    private void stopRepeat() {
        repeatingKey = null;
        handler.removeCallbacks(repeatBksp);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the pending callbacks so a held backspace cannot keep deleting after the view
        // leaves the window.
        stopRepeat();
        super.onDetachedFromWindow();
    }

    // ------------------------------------------------------------------
    // 模型
    // ------------------------------------------------------------------

    private static final class Key {
        /**
         * text is null except for character keys; view, label, icon and centerFraction are filled
         * in during build.
         */
        final int type;
        final String text; // 字符键
        final float weight;
        View view;
        TextView label;
        ImageView icon;
        /** 该键在所属行横向轴上的中心位置（0..1），用于跨行对齐。 */
        float centerFraction;

        Key(int type, String text, float weight) {
            this.type = type;
            this.text = text;
            this.weight = weight;
        }
    }

    /** 是否为面板处理的方向键 / 确认键，供宿主分发判断。 */
    public static boolean isPanelKey(int keyCode) {
        // Must list the same codes that handleKey consumes, so the caller's routing decision and
        // the panel agree.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_NUMPAD_ENTER:
                return true;
            default:
                return false;
        }
    }
}
