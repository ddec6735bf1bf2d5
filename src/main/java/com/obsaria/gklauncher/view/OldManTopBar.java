/*
 * Builds the launcher's top bar in code. From left to right it holds a tappable logo area, a
 * weighted spacer, date and time clocks, a network icon and an optional battery indicator, with
 * thin vertical dividers between them. The logo area also works as a hidden gesture: eight quick
 * taps call OldManActions.triggerDataClean. After construction, callers adjust the bar through
 * setLogo, applyBattery and refreshNetwork. setLogo resizes the logo image depending on whether a
 * brand name is shown beside it.
 */
package com.obsaria.gklauncher.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextClock;
import android.widget.TextView;

import com.obsaria.gklauncher.R;
import com.obsaria.gklauncher.log.LogModule;
import com.obsaria.gklauncher.log.XLog;
import com.obsaria.gklauncher.ui.OldManActions;

public class OldManTopBar extends LinearLayout {

    private static final int C_TEXT    = 0xFFFFFFFF;  // 纯白压图文字 / 品牌名
    private static final int C_DIVIDER = 0x66FFFFFF;   // 竖线分隔符(约 40%)
    /**
     * Side of the square logo in dp when a brand name is shown; it is also the startup size before
     * setLogo runs.
     */
    private static final int LOGO_SIDE_WITH_TEXT = 46;
    /**
     * Only-image limits: this is the height ceiling in dp, followed by a width cap in dp and the
     * largest factor applied to the drawable's intrinsic height (see resolveOnlyImageHeight).
     */
    private static final int LOGO_H_ONLY_IMAGE   = 50;
    private static final int LOGO_MAX_W_ONLY_IMAGE = 320;
    private static final float LOGO_MAX_UPSCALE = 1.5f;

    private ImageView logoImg;
    private TextView  logoName;
    private BatteryView batteryView;
    private View divBeforeBattery;
    private NetworkStatusView networkView;

    // Logo 区连点 8 次触发数据清理
    // 连点间隔阈值(ms)：两次点击间隔超过此值则计数归零
    private static final long CLEAN_TAP_MAX_GAP_MS = 1000L;
    // 达到此点击次数触发清理
    private static final int CLEAN_TAP_TARGET = 8;
    private long cleanTapLastTime;
    private int cleanTapCount;

    public OldManTopBar(Context context) {
        super(context);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Horizontal padding comes from R.dimen.sm_60; the bar stays at least 110dp tall even when
        // its children are shorter.
        int pad = getResources().getDimensionPixelSize(R.dimen.sm_60);
        setPadding(pad, 0, pad, 0);
        setMinimumHeight(dp(110));

        // 左侧 Logo 区(纯图 + 高度优先 + 可选字)
        LinearLayout logoArea = new LinearLayout(getContext());
        logoArea.setOrientation(HORIZONTAL);
        logoArea.setGravity(Gravity.CENTER_VERTICAL);
        // 可点击但不参与遥控器焦点(focusable=false)
        logoArea.setClickable(true);
        logoArea.setFocusable(false);
        logoArea.setFocusableInTouchMode(false);
        logoArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onLogoTapped();
            }
        });

        logoImg = new ImageView(getContext());
        logoImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
        logoImg.setImageResource(R.drawable.white_logo);
        // The logo starts as a LOGO_SIDE_WITH_TEXT dp square showing white_logo; applyLogoSize
        // replaces these params once setLogo is called.
        LayoutParams logoLp = new LayoutParams(dp(LOGO_SIDE_WITH_TEXT), dp(LOGO_SIDE_WITH_TEXT));
        logoLp.gravity = Gravity.CENTER_VERTICAL;
        logoArea.addView(logoImg, logoLp);

        // logoName starts visible but empty; it is hidden only when setLogo receives a null or
        // empty name.
        logoName = new TextView(getContext());
        logoName.setTextColor(C_TEXT);
        logoName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
        logoName.setSingleLine(true);
        LayoutParams nameLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        nameLp.leftMargin = dp(8);
        nameLp.gravity = Gravity.CENTER_VERTICAL;
        logoArea.addView(logoName, nameLp);

        LayoutParams logoAreaLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        logoAreaLp.gravity = Gravity.CENTER_VERTICAL;
        addView(logoArea, logoAreaLp);

        // 中段 weight=1 撑开
        View middle = new View(getContext());
        // Zero width with weight 1 lets the spacer take all leftover width, which pushes the
        // clocks, network and battery to the right edge.
        addView(middle, new LayoutParams(0, 1, 1));

        // 时钟区:两个 TextClock + 竖线,TextClock 自行刷新
        addView(buildClock("M月d日 EEEE", 25)); // eg: 1月23日 星期一
        addView(buildDivider());
        addView(buildClock("HH:mm", 36));	// eg: 15:48
        addView(buildDivider());


        //  网络状态图标
        networkView = new NetworkStatusView(getContext());
        LayoutParams wifiLp = new LayoutParams(dp(40), dp(40));
        wifiLp.gravity = Gravity.CENTER_VERTICAL;
        addView(networkView, wifiLp);

        // 电池显示,竖线与 BatteryView 一同由 applyBattery 控制显隐
        divBeforeBattery = buildDivider();
        addView(divBeforeBattery);

        batteryView = new BatteryView(getContext());
        LayoutParams battLp = new LayoutParams(LayoutParams.WRAP_CONTENT, dp(42));
        battLp.gravity = Gravity.CENTER_VERTICAL;
        addView(batteryView, battLp);
    }

    /**
     * Logo 区连点计数
     * 两次点击间隔 ≤1s 累加;达到 8 次触发数据清理
     */
    private void onLogoTapped() {
        // uptimeMillis does not jump when the wall clock changes, so tap gaps stay accurate.
        // Example: taps 300 ms apart count 1 through 8, and the eighth triggers the clean; a 1.2 s
        // pause resets the count, so that tap counts as 1.
        long now = SystemClock.uptimeMillis();
        if (now - cleanTapLastTime > CLEAN_TAP_MAX_GAP_MS) {
            cleanTapCount = 0;
        }
        cleanTapLastTime = now;
        cleanTapCount++;
        XLog.d(LogModule.NAV, "OLDMAN_LOGO_TAP", "count=" + cleanTapCount + "/" + CLEAN_TAP_TARGET);
        if (cleanTapCount >= CLEAN_TAP_TARGET) {
            // The count resets before the call, so a ninth tap starts a new sequence instead of
            // triggering again.
            cleanTapCount = 0;
            OldManActions.triggerDataClean(getContext(), true);
        }
    }

    //  刷新网络状态图标
    public void refreshNetwork() {
        // The bar never refreshes this icon by itself; callers decide when it updates.
        if (networkView != null) networkView.refresh();
    }

    /** 设置 Logo Drawable + 品牌名(空串 = only-image 高度优先缩放) */
    public void setLogo(Drawable d, CharSequence name) {
        // A null drawable keeps the current image, but sizing is still reapplied according to the
        // name.
        if (logoImg != null && d != null) logoImg.setImageDrawable(d);
        // name 为 null 或空串都按 only-image 处理
        boolean onlyImage = (name == null || name.length() == 0);
        // In only-image mode the previous text stays in logoName; applyLogoSize only hides it.
        if (logoName != null && !onlyImage) logoName.setText(name);
        applyLogoSize(onlyImage);
    }

    private void applyLogoSize(boolean onlyImage) {
        if (logoImg == null) return;
        ViewGroup.LayoutParams blp = logoImg.getLayoutParams();
        if (!(blp instanceof LayoutParams)) return;
        LayoutParams p = (LayoutParams) blp;
        if (onlyImage) {
            int h = resolveOnlyImageHeight();
            // Height-driven sizing: with WRAP_CONTENT width and adjustViewBounds, the width
            // follows the drawable's aspect ratio at the chosen height, capped at
            // LOGO_MAX_W_ONLY_IMAGE dp.
            p.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            p.height = h;
            logoImg.setAdjustViewBounds(true);
            logoImg.setMaxWidth(dp(LOGO_MAX_W_ONLY_IMAGE));
        } else {
            p.width  = dp(LOGO_SIDE_WITH_TEXT);
            p.height = dp(LOGO_SIDE_WITH_TEXT);
            // Text mode returns to the fixed square and removes the width cap, so FIT_CENTER fits
            // the drawable inside it.
            logoImg.setAdjustViewBounds(false);
            logoImg.setMaxWidth(Integer.MAX_VALUE);
        }
        p.gravity = Gravity.CENTER_VERTICAL;
        logoImg.setLayoutParams(p);
        if (logoName != null) {
            logoName.setVisibility(onlyImage ? GONE : VISIBLE);
        }
    }

    private int resolveOnlyImageHeight() {
        // The result is the smaller of 50 dp and 1.5 times the intrinsic height, which limits how
        // far small images are enlarged. Example at density 2: baseH is 100 px; intrinsic 40 gives
        // 60; intrinsic 80 gives min(100, 120) = 100. A missing drawable or a non-positive
        // intrinsic height falls back to baseH.
        int baseH = dp(LOGO_H_ONLY_IMAGE);
        Drawable d = logoImg == null ? null : logoImg.getDrawable();
        int intrinsicH = d == null ? 0 : d.getIntrinsicHeight();
        if (intrinsicH <= 0) return baseH;
        return Math.min(baseH, Math.round(intrinsicH * LOGO_MAX_UPSCALE));
    }

    // 竖线分隔符,左右各留间距
    private View buildDivider() {
        View div = new View(getContext());
        // Math.max keeps the line at least one pixel wide when dp(2) rounds low; the line is 34 dp
        // tall.
        LayoutParams lp = new LayoutParams(Math.max(1, dp(2)), dp(34));
        lp.leftMargin  = dp(16);
        lp.rightMargin = dp(16);
        lp.gravity = Gravity.CENTER_VERTICAL;
        div.setLayoutParams(lp);
        div.setBackgroundColor(C_DIVIDER);
        return div;
    }

    private View buildClock(String format, int sizeSp) {
        TextClock tc = new TextClock(getContext());
        // Both 12- and 24-hour formats get the same pattern, so the text does not change with the
        // system hour setting.
        tc.setFormat12Hour(format);
        tc.setFormat24Hour(format);
        tc.setTextColor(C_TEXT);
        tc.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        tc.setGravity(Gravity.CENTER_VERTICAL);
        tc.setSingleLine(true);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        tc.setLayoutParams(lp);
        return tc;
    }

    /**
     * 应用电池开关 + 电量数字
     *
     * <ul>
     *   <li>enabled=false 时连同竖线一同隐藏</li>
     *   <li>showPercentage 交给 BatteryView</li>
     * </ul>
     */
    public void applyBattery(boolean enabled, boolean showPercentage) {
        // GONE rather than INVISIBLE takes the battery and its divider out of layout, so no empty
        // gap is left after the network icon.
        int v = enabled ? VISIBLE : GONE;
        if (batteryView != null) {
            batteryView.setVisibility(v);
            batteryView.setShowPercentage(showPercentage);
        }
        if (divBeforeBattery != null) divBeforeBattery.setVisibility(v);
    }

    private int dp(float v) {
        // Rounds to the nearest pixel; at density 1.5, dp(46) is 69 and dp(110) is 165.
        return Math.round(v * getResources().getDisplayMetrics().density);
    }

    /**
     * 首个可聚焦子 View — 顶栏不提供,始终返回 null
     */
    public View firstFocusable() { return null; }
}
