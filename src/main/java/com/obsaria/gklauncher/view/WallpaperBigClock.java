/*
 * Shows the current time, date and weekday as three stacked text lines. When the default locale
 * language is Chinese, a lunar month and day are added after the weekday. refresh() rebuilds all
 * three texts and runs on construction, on attach, on becoming visible and on system time
 * broadcasts. The receiver is registered while the view is attached and removed on detach, with
 * the registered flag keeping the two steps paired. Each line is shifted left by its glyph bearing
 * so the visible ink lines up on the left edge.
 */
package com.obsaria.gklauncher.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsaria.gklauncher.R;
import com.obsaria.gklauncher.utils.LunarCalendar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 壁纸模式下的大字时钟组件。
 *
 * <p>三行布局：时间（HH:mm）、日期、星期（中文环境下附农历）。白字 + 半透明黑阴影
 * （#40000000）。随系统时间广播刷新；{@link #setWhite(boolean)} 可在白字 / 黑字间切换。</p>
 */
public class WallpaperBigClock extends LinearLayout {

    /** 文字阴影色：半透明黑。 */
    private static final int SHADOW = 0x40000000;

    /**
     * True only while tickReceiver is registered, so attach cannot register twice and detach never
     * unregisters a receiver that was not added.
     */
    private boolean registered;
    /**
     * Reused for every text-bounds measurement so refresh does not allocate a new Rect each time.
     */
    private final Rect ink = new Rect();
    private final BroadcastReceiver tickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    private TextView timeTv;
    private TextView dateTv;
    private TextView weekTv;

    public WallpaperBigClock(Context context) {
        this(context, null);
    }

    public WallpaperBigClock(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Lets glyphs moved by a negative translationX, and their shadows, draw outside the
        // padding area.
        setClipToPadding(false);
        setFocusable(false);
        setClickable(false);
        // 三行：时间、日期、星期
        timeTv = addLine(R.dimen.sm_100, 0);
        dateTv = addLine(R.dimen.sm_25, R.dimen.sm_18);
        weekTv = addLine(R.dimen.sm_25, R.dimen.sm_12);
        refresh();
    }

    /**
     * Sizes are read in pixels from dimension resources. A topMarginRes of 0 means no top margin.
     */
    private TextView addLine(int dimenRes, int topMarginRes) {
        TextView tv = new TextView(getContext());
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(dimenRes));
        tv.setTextColor(0xFFFFFFFF);
        tv.setSingleLine(true);
        tv.setIncludeFontPadding(false);
        tv.setShadowLayer(4f, 0f, 1f, SHADOW);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if (topMarginRes != 0) {
            lp.topMargin = getResources().getDimensionPixelSize(topMarginRes);
        }
        addView(tv, lp);
        return tv;
    }

    /** white=true 用白字，否则用黑字。 */
    public void setWhite(boolean white) {
        // Only the text colour changes; the shadow set in addLine stays the same for both colours.
        int color = white ? 0xFFFFFFFF : 0xFF000000;
        timeTv.setTextColor(color);
        dateTv.setTextColor(color);
        weekTv.setTextColor(color);
    }

    /** 刷新整块时钟（仅可见时生效）。 */
    public void refresh() {
        // Returns early while the lines are not yet created or while this view itself is not
        // VISIBLE. The setVisibility override catches up once it becomes visible; ancestor
        // visibility is not checked.
        if (timeTv == null || getVisibility() != VISIBLE) return;
        Date now = new Date();
        Locale loc = Locale.getDefault();
        // Formatters are built on each call from the current default locale, so a locale change
        // takes effect on the next refresh.
        timeTv.setText(new SimpleDateFormat("HH:mm", loc).format(now));
        dateTv.setText(new SimpleDateFormat(
                getResources().getString(R.string.wallpaper_clock_date_format), loc).format(now));
        // 中文环境下星期后面补农历月日
        String week = new SimpleDateFormat(
                getResources().getString(R.string.wallpaper_clock_week_format), loc).format(now);
        String lunar = "";
        if ("zh".equals(loc.getLanguage())) {
            Calendar c = Calendar.getInstance();
            c.setTime(now);
            lunar = LunarCalendar.monthDayText(
                    c.get(Calendar.YEAR),
                    c.get(Calendar.MONTH) + 1,
                    c.get(Calendar.DAY_OF_MONTH));
        }
        // An empty lunar text leaves the weekday as it is; otherwise two spaces separate the
        // weekday and the lunar date.
        weekTv.setText(lunar.isEmpty() ? week : week + "  " + lunar);
        // 各行按字形真实 bounds 的左边距左移，让字形边缘贴齐左侧
        alignInkLeft(timeTv);
        alignInkLeft(dateTv);
        alignInkLeft(weekTv);
    }

    private void alignInkLeft(TextView tv) {
        CharSequence c = tv.getText();
        // Clearing the offset for empty text stops a shift left over from a previous string.
        if (c == null || c.length() == 0) { tv.setTranslationX(0); return; }
        // ink.left is the gap between the drawing origin and the first glyph's left edge. For
        // example, 6 px gives a translation of -6 px, and a negative value moves the line right.
        tv.getPaint().getTextBounds(c.toString(), 0, c.length(), ink);
        tv.setTranslationX(-ink.left);
    }

    @Override public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE) refresh();   // 可见时立刻刷新一次，避免显示旧时间
    }

    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!registered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_TIME_TICK);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            filter.addAction(Intent.ACTION_DATE_CHANGED);
            // If registration throws, registered stays false, so the next attach tries again.
            try {
                // ACTION_TIME_TICK arrives once a minute, matching the HH:mm resolution. The other
                // actions cover manual clock, timezone and date changes.
                getContext().registerReceiver(tickReceiver, filter);
                registered = true;
            } catch (Throwable ignored) {
            }
        }
        // Refreshes on every attach so the display is current even if time passed while the view
        // was detached.
        refresh();
    }

    @Override protected void onDetachedFromWindow() {
        if (registered) {
            try {
                getContext().unregisterReceiver(tickReceiver);
            } catch (Throwable ignored) {
            }
            // Cleared even if unregisterReceiver threw, so a later attach registers afresh.
            registered = false;
        }
        super.onDetachedFromWindow();
    }
}
