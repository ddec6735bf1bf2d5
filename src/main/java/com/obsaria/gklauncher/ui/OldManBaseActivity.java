/*
 * Base of the elderly-mode screens, whose views are built in code. buildRoot stacks the
 * OldManTopBar (logo, clocks, network, battery), the page title from pageTitle() and the page
 * body from buildContent(), which takes the remaining height; subclasses call
 * setContentView(buildRoot()) in onCreate. It also holds the shared look: dp sizes, the card
 * background for the unfocused and focused state, focusScale for the focus zoom, and noClip so a
 * zoomed card is not cut by its parents. The top bar shows the battery as the current home theme's
 * config says (theme 6 daoying, theme 7 fangkuai) and refreshes its network icon on resume.
 */
package com.obsaria.gklauncher.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsaria.gklauncher.base.BaseApplication;
import com.obsaria.gklauncher.entity.OtherModelSetting;
import com.obsaria.gklauncher.log.LogModule;
import com.obsaria.gklauncher.log.XLog;
import com.obsaria.gklauncher.utils.PreferencesUtil;
import com.obsaria.gklauncher.view.OldManTopBar;

public abstract class OldManBaseActivity extends Activity {

    /** 页面底色（上深下浅的蓝）与卡片配色：未聚焦半透明白，聚焦亮蓝加白边。 */
    private static final int C_BG_TOP = 0xFF0B1F3A;
    private static final int C_BG_BOTTOM = 0xFF1C4A7E;
    private static final int C_CARD = 0x33FFFFFF;
    private static final int C_CARD_FOCUSED = 0xFF2F80ED;
    private static final int C_CARD_STROKE = 0xFFFFFFFF;

    protected OldManTopBar topBar;

    /** 页面标题，显示在顶栏下方。 */
    protected abstract String pageTitle();

    /** 页面主体，占满标题以下的高度。 */
    protected abstract View buildContent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(background());
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (topBar != null) topBar.refreshNetwork();
    }

    /** 顶栏 + 标题 + 主体。 */
    protected View buildRoot() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundDrawable(background());
        noClip(root);

        topBar = new OldManTopBar(this);
        applyTopBarConfig(topBar);
        root.addView(topBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView title = new TextView(this);
        title.setText(pageTitle());
        title.setTextColor(Color.WHITE);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
        title.setGravity(Gravity.CENTER_VERTICAL);
        title.setPadding(dp(60), dp(4), dp(60), dp(12));
        root.addView(title, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        View content = buildContent();
        if (content != null) {
            root.addView(content, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        }
        return root;
    }

    /** 子视图放大时不被父布局裁切。 */
    protected void noClip(ViewGroup group) {
        group.setClipChildren(false);
        group.setClipToPadding(false);
    }

    protected int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /** 卡片背景：圆角，聚焦时亮蓝底加白色描边。 */
    protected Drawable cardBg(boolean focused) {
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(dp(20));
        if (focused) {
            bg.setColor(C_CARD_FOCUSED);
            bg.setStroke(dp(4), C_CARD_STROKE);
        } else {
            bg.setColor(C_CARD);
        }
        return bg;
    }

    /** 聚焦放大到 scale、失焦还原，并把聚焦的视图抬到兄弟视图之上。 */
    public static void focusScale(View v, boolean focused, float scale) {
        if (v == null) return;
        float target = focused ? scale : 1f;
        v.animate().cancel();
        v.animate().scaleX(target).scaleY(target).setDuration(150).start();
        v.setTranslationZ(focused ? 8f * v.getResources().getDisplayMetrics().density : 0f);
    }

    private Drawable background() {
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{C_BG_TOP, C_BG_BOTTOM});
    }

    /** 电池显示跟随当前主题（6 倒影 / 7 方块）的配置；无配置时不显示。 */
    private void applyTopBarConfig(OldManTopBar bar) {
        boolean battery = false;
        boolean percentage = false;
        try {
            int theme = PreferencesUtil.getIntOrDefault("appTheme", PreferencesUtil.getIntOrDefault("setupMode", 0));
            OtherModelSetting setting = BaseApplication.launchConfigBean == null
                    || BaseApplication.launchConfigBean.getUserConfig() == null ? null
                    : BaseApplication.launchConfigBean.getUserConfig().getOtherModelSetting();
            if (setting != null && theme == 6 && setting.getDaoyingModel() != null) {
                battery = setting.getDaoyingModel().isShowBattery();
                percentage = setting.getDaoyingModel().isShowBatteryPercentage();
            } else if (setting != null && theme == 7 && setting.getFangkuaiModel() != null) {
                battery = setting.getFangkuaiModel().isShowBattery();
                percentage = setting.getFangkuaiModel().isShowBatteryPercentage();
            }
        } catch (Throwable t) {
            XLog.e(LogModule.CFG, "OLDMAN_TOPBAR_CFG_FAIL", "", t);
        }
        bar.applyBattery(battery, percentage);
    }
}
