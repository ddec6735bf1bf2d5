/*
 * Elderly-mode device info page: the facts of the settings menu's device info popup
 * (DeviceInfoPopupWindow) in large type on one card: software version, channel (user id), brand,
 * model, Android version, wired and wireless MAC, Android ID and serial number. Each fact is read
 * on its own, so one failing lookup shows "未知" without hiding the others.
 */
package com.obsaria.gklauncher.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.PhoneUtils;
import com.obsaria.gklauncher.base.BaseApplication;
import com.obsaria.gklauncher.log.LogModule;
import com.obsaria.gklauncher.log.XLog;
import com.obsaria.gklauncher.utils.DeviceBrandModelResolver;
import com.obsaria.gklauncher.utils.DeviceSnResolver;
import com.obsaria.gklauncher.utils.Utils;

import java.util.concurrent.Callable;

public class OldManDeviceInfoActivity extends OldManBaseActivity {

    private static final String UNKNOWN = "未知";

    @Override
    protected String pageTitle() {
        return "设备信息";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        XLog.i(LogModule.NAV, "OLDMAN_DEVICE_INFO_OPEN", "");
        setContentView(buildRoot());
    }

    @Override
    protected View buildContent() {
        ScrollView scroll = new ScrollView(this);
        scroll.setFillViewport(true);
        noClip(scroll);

        LinearLayout center = new LinearLayout(this);
        center.setGravity(Gravity.CENTER_HORIZONTAL);
        center.setPadding(0, dp(10), 0, dp(30));
        scroll.addView(center);

        LinearLayout card = new LinearLayout(this);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackgroundDrawable(cardBg(false));
        card.setPadding(dp(48), dp(28), dp(48), dp(28));
        // 卡片可聚焦，遥控器在本页有落点，上下键可滚动
        card.setFocusable(true);
        center.addView(card, new LinearLayout.LayoutParams(dp(1000), LinearLayout.LayoutParams.WRAP_CONTENT));

        // 品牌/型号先走解析器，解析不到时用 DeviceUtils 的值（与设备信息弹窗一致）
        DeviceBrandModelResolver.BrandModel brandModel = null;
        try {
            brandModel = DeviceBrandModelResolver.resolve(
                    new DeviceBrandModelResolver.Fallback() { public String get() { return DeviceUtils.getManufacturer(); } },
                    new DeviceBrandModelResolver.Fallback() { public String get() { return DeviceUtils.getModel(); } });
        } catch (Throwable t) {
            XLog.e(LogModule.NAV, "OLDMAN_DEVICE_BRAND_FAIL", "", t);
        }
        final DeviceBrandModelResolver.BrandModel bm = brandModel;

        addRow(card, "软件版本", new Callable<String>() {
            @Override public String call() { return AppUtils.getAppVersionName(); }
        });
        addRow(card, "渠道号", new Callable<String>() {
            @Override public String call() { return BaseApplication.userid; }
        });
        addRow(card, "品牌", new Callable<String>() {
            @Override public String call() { return bm != null ? bm.brand : DeviceUtils.getManufacturer(); }
        });
        addRow(card, "型号", new Callable<String>() {
            @Override public String call() { return bm != null ? bm.model : DeviceUtils.getModel(); }
        });
        addRow(card, "Android", new Callable<String>() {
            @Override public String call() { return DeviceUtils.getSDKVersionName(); }
        });
        addRow(card, "有线MAC地址", new Callable<String>() {
            @Override public String call() { return Utils.getMacAddress(); }
        });
        addRow(card, "无线MAC地址", new Callable<String>() {
            @Override public String call() { return Utils.getWifiAddress(); }
        });
        addRow(card, "设备ID", new Callable<String>() {
            @Override public String call() {
                return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        });
        addRow(card, "设备SN", new Callable<String>() {
            @Override public String call() {
                return DeviceSnResolver.resolve(new DeviceSnResolver.Fallback() {
                    public String get() { return PhoneUtils.getDeviceId(); }
                });
            }
        });
        return scroll;
    }

    private void addRow(LinearLayout card, String label, Callable<String> value) {
        String text;
        try {
            text = value.call();
        } catch (Throwable t) {
            XLog.e(LogModule.NAV, "OLDMAN_DEVICE_INFO_FAIL", label, t);
            text = null;
        }
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(0, dp(10), 0, dp(10));

        TextView name = new TextView(this);
        name.setText(label);
        name.setTextColor(0xCCFFFFFF);
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        row.addView(name, new LinearLayout.LayoutParams(dp(280), LinearLayout.LayoutParams.WRAP_CONTENT));

        TextView content = new TextView(this);
        content.setText(TextUtils.isEmpty(text) ? UNKNOWN : text);
        content.setTextColor(Color.WHITE);
        content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        row.addView(content, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

        card.addView(row);
    }
}
