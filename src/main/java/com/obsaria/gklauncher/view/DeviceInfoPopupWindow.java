/*
 * Builds and immediately shows a centered popup that lists app and device details. The constructor
 * inflates the layout, sizes the PopupWindow to two thirds of the screen in each direction, looks
 * up the label views, fills them through initData and only then shows the window, so all text is
 * set before it appears. dismiss closes the window. The static scale helpers forward ValueAnimator
 * updates to instance methods that scale a given view unless the activity is finishing.
 */
package com.obsaria.gklauncher.view;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.PhoneUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.obsaria.gklauncher.R;
import com.obsaria.gklauncher.base.BaseApplication;
import com.obsaria.gklauncher.utils.DeviceBrandModelResolver;
import com.obsaria.gklauncher.utils.DeviceSnResolver;
import com.obsaria.gklauncher.utils.Utils;

public class DeviceInfoPopupWindow {
    public PopupWindow popupWindow;
    public Activity activity;

    public DeviceInfoPopupWindow(Activity activity) {
        this.activity = activity;
        View contentView = LayoutInflater.from(activity).inflate(R.layout.pop_device_info_introduction, null);
        // Both sizes use integer math, so a 1920x1080 screen gives a 1280x720 pixel popup.
        popupWindow = new PopupWindow(contentView, (ScreenUtils.getScreenWidth() * 2) / 3, (ScreenUtils.getScreenHeight() * 2) / 3);
        soft_version = contentView.findViewById(R.id.soft_version);
        channel_number = contentView.findViewById(R.id.channel_number);
        logo_name = contentView.findViewById(R.id.logo_name);
        system_version = contentView.findViewById(R.id.system_version);
        system_name = contentView.findViewById(R.id.system_name);
        ip_net = contentView.findViewById(R.id.ip_net);
        public_net = contentView.findViewById(R.id.public_net);
        wired_address = contentView.findViewById(R.id.wired_address);
        wireless_address = contentView.findViewById(R.id.wireless_address);
        device_id = contentView.findViewById(R.id.device_id);
        device_sn = contentView.findViewById(R.id.device_sn);

        // Must run after every findViewById above, because initData writes to all of these fields.
        // The fields are declared below the constructor but are assigned here before any use.
        initData();
        // Focusable lets the popup receive key events from the remote while it is shown.
        popupWindow.setFocusable(true);
        //设置背景图
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        //设置外面是否可以点击
        popupWindow.setOutsideTouchable(false);
        popupWindow.setTouchable(true);
        //设置显示
        popupWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0);
    }

    private TextView soft_version;

    private TextView channel_number;

    private TextView logo_name;

    private TextView system_version;

    private TextView system_name;

    private TextView ip_net;

    private TextView public_net;

    private TextView wired_address;

    private TextView wireless_address;

    private TextView device_id;

    private TextView device_sn;


    /**
     * Fills every label inside one try block. An exception from any lookup, such as the MAC or SN
     * helpers, skips all labels after it, leaving their layout text, and is only printed.
     */
    private void initData() {
        //软件版本
        try {
            soft_version.setText("软件版本: " + AppUtils.getAppVersionName());
            channel_number.setText("渠道号: " + BaseApplication.userid);
            // The resolver gets lazy fallbacks to the DeviceUtils manufacturer and model. If it
            // still returns null, the brand and model lines below call DeviceUtils directly.
            DeviceBrandModelResolver.BrandModel brandModel = DeviceBrandModelResolver.resolve(
                    new DeviceBrandModelResolver.Fallback() { public String get() { return DeviceUtils.getManufacturer(); } },
                    new DeviceBrandModelResolver.Fallback() { public String get() { return DeviceUtils.getModel(); } });

            logo_name.setVisibility(View.VISIBLE);
            // Brand comes from the resolved pair when there is one, otherwise straight from
            // DeviceUtils.
            String deviceLogo = brandModel != null ? brandModel.brand : DeviceUtils.getManufacturer();
            logo_name.setText("品牌: " + deviceLogo);

            system_name.setVisibility(View.VISIBLE);
            String manufacturer = "";
            if (!TextUtils.isEmpty(manufacturer)) {
                system_name.setText("型号: " + manufacturer);
            } else {
                String deviceModel = brandModel != null ? brandModel.model : DeviceUtils.getModel();
                system_name.setText("型号: " + deviceModel);
            }
            system_version.setText("Android: " + DeviceUtils.getSDKVersionName());

            // The IP and public-network rows are always hidden and are never given text.
            ip_net.setVisibility(View.GONE);
            public_net.setVisibility(View.GONE);

            wired_address.setText("有线MAC地址: " + Utils.getMacAddress());
            wireless_address.setText("无线MAC地址: " + Utils.getWifiAddress());

            // ANDROID_ID is read through this activity's ContentResolver. String concatenation
            // shows "null" if the setting is absent.
            String androidID = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
            device_id.setText("设备ID: " + androidID);
            // The SN resolver is handed PhoneUtils.getDeviceId() as a lazy Fallback, called
            // through get().
            device_sn.setText("设备SN: " + DeviceSnResolver.resolve(
                    new DeviceSnResolver.Fallback() { public String get() { return PhoneUtils.getDeviceId(); } }));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Closes the popup. Only the constructor calls showAtLocation, so nothing in this class shows
     * it again.
     */
    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * Static entry points for animator update listeners. Each forwards the same view and animator
     * to an instance method: H goes to the checked variant and G to the plain one.
     */
    public static void scaleViewFromHUpdate(DeviceInfoPopupWindow deviceInfoPopupWindow, View contentView, ValueAnimator animation) {
        deviceInfoPopupWindow.scaleViewOnUpdateChecked(contentView, animation);
    }


    public static void scaleViewFromGUpdate(DeviceInfoPopupWindow deviceInfoPopupWindow, View contentView, ValueAnimator animation) {
        deviceInfoPopupWindow.scaleViewOnUpdate(contentView, animation);
    }

    /**
     * Copies the animator's current value into both scale axes and ignores updates once the
     * activity is finishing. The animator must produce Float values, for example
     * ValueAnimator.ofFloat, or the cast throws ClassCastException. A value of 1.1f enlarges the
     * view by 10% about its pivot.
     */
    public void scaleViewOnUpdateChecked(View contentView, ValueAnimator animation) {
        if (activity.isFinishing()) {
            return;
        }
        contentView.setScaleX((Float) animation.getAnimatedValue());
        contentView.setScaleY((Float) animation.getAnimatedValue());
    }

    /**
     * Same scaling and the same finishing check as scaleViewOnUpdateChecked.
     */
    public void scaleViewOnUpdate(View contentView, ValueAnimator animation) {
        if (activity.isFinishing()) {
            return;
        }

        contentView.setScaleX((Float) animation.getAnimatedValue());
        contentView.setScaleY((Float) animation.getAnimatedValue());
    }

}
