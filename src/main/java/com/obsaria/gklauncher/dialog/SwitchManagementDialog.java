/*
 * A side-panel theme picker. It builds a two-column grid of the launch modes enabled in
 * BaseApplication.launchConfigBean and tags each with a fixed id from 0 to 8. A pick goes through
 * delaWithOnClick, which first asks ParentGuardManager whether a parent password is needed. It
 * then hands the pick to RefectionModelActivity or ChildModelActivity when those guards are on;
 * otherwise it writes the new value under "appTheme" and posts "switch_model" on EventBus.
 * switchDirect runs the same routing without showing the panel, and focus changes scale items
 * through paired grow and shrink animators.
 */
package com.obsaria.gklauncher.dialog;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;

import androidx.leanback.widget.VerticalGridView;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.obsaria.gklauncher.R;
import com.obsaria.gklauncher.adapter.SelectThemeAdapter;
import com.obsaria.gklauncher.base.BaseApplication;
import com.obsaria.gklauncher.entity.BlockModel;
import com.obsaria.gklauncher.entity.CiPianModel;
import com.obsaria.gklauncher.entity.EducationModel;
import com.obsaria.gklauncher.entity.HotelMode;
import com.obsaria.gklauncher.entity.MovieMode;
import com.obsaria.gklauncher.entity.OtherModelSetting;
import com.obsaria.gklauncher.entity.RecreationModel;
import com.obsaria.gklauncher.entity.ReflectionModel;
import com.obsaria.gklauncher.entity.StandardModel;
import com.obsaria.gklauncher.entity.ThemeModel;
import com.obsaria.gklauncher.entity.WallpaperModel;
import com.obsaria.gklauncher.ui.parent.ParentGuardManager;
import com.obsaria.gklauncher.ui.parent.ParentPasswordDialog;
import com.obsaria.gklauncher.ui.setting.ChildModelActivity;
import com.obsaria.gklauncher.ui.setting.RefectionModelActivity;
import com.obsaria.gklauncher.utils.LogUtils;
import com.obsaria.gklauncher.utils.PreferencesUtil;
import com.obsaria.gklauncher.view.HotelModelView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class SwitchManagementDialog {
    public Dialog dialog;
    public Activity activity;
    public View childLayout;
    private VerticalGridView recyclerView;
    private SelectThemeAdapter selectThemeAdapter;
    public String label;
    private MovieMode movieMode;
    private WallpaperModel wallpaperModel;
    private HotelMode hotelMode;
    /**
     * A snapshot of "is_open_child_model" taken once in initView. Later writes to that preference
     * are not seen by this instance.
     */
    private boolean isOpenChildModel;
    /**
     * Set in initView from the reflection model's parent-password setting. When true, most picks
     * are handed to RefectionModelActivity instead of switching directly.
     */
    private boolean isOpenRefection;
    /**
     * Ids of the items actually placed in the grid. switchDirect refuses any id missing from this
     * set, so a mode hidden by config cannot be reached directly.
     */
    private final Set<Integer> shownThemeIds = new HashSet<>();
    /**
     * True only during the one re-entrant delaWithOnClick call made after a correct parent
     * password. It is reset in a finally block, so the next pick asks again.
     */
    private boolean parentGuardPassed = false;

    private RecreationModel recreationModel;

    /**
     * The stored "child_password", or "" when unset. An empty value is one of the conditions for
     * the reflection guard.
     */
    private String childPassword;

    public SwitchManagementDialog(Activity context) {
        this(context, true);
    }

    /**
     * Builds the content view and the item list before the Dialog exists, so initView must not
     * touch the dialog field. Passing showDialog as false lets switchDirect run the click logic
     * with no visible panel.
     */
    private SwitchManagementDialog(Activity context, boolean showDialog) {
        this.activity = context;
        // Inflated with a null root, so the root's own layout params are not applied; the window
        // attributes below set the size instead.
        View childLayout = LayoutInflater.from(activity).inflate(R.layout.dialog_switch_manage, null);
        initView(childLayout);
        dialog = new Dialog(context, R.style.DialogCenter);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(childLayout);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();

        // Docks the panel at the right edge, sized to its content width and the full screen
        // height.
        window.setGravity(Gravity.RIGHT);
        window.setBackgroundDrawableResource(R.color.transparent);
        //设置宽高
        attributes.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        attributes.height = LinearLayout.LayoutParams.MATCH_PARENT;
        window.setWindowAnimations(R.style.AnimationMenuFast);
        window.setAttributes(attributes);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Every key press inside the panel updates Banner.lastKeyDownTime. Returning false
                // leaves the key to normal dialog handling.
                HotelModelView.lastKeyDownTime = System.currentTimeMillis();
                return false;
            }
        });
        if (showDialog) dialog.show();
    }

    /**
     * Returns false and does nothing when targetId is not among the shown items. Otherwise it runs
     * the same routing as a tap, including any password prompt, and returns true even if that
     * prompt is later cancelled.
     */
    public static boolean switchDirect(Activity activity, int targetId) {
        SwitchManagementDialog dialog = new SwitchManagementDialog(activity, false);
        if (!dialog.shownThemeIds.contains(targetId)) return false;
        dialog.delaWithOnClick(targetId);
        return true;
    }

    /**
     * Any exception while reading config is printed and stops the build at that point. The adapter
     * and shownThemeIds are filled only after every check, so an early failure leaves the grid
     * empty and switchDirect returning false.
     */
    private void initView(View view) {
        try {
            childPassword = PreferencesUtil.getStringOrDefault("child_password", "");
            isOpenChildModel = PreferencesUtil.getBoolean2("is_open_child_model", false);
            recyclerView = view.findViewById(R.id.theme_recycle_view);
            recyclerView.setNumColumns(2);
            recyclerView.setVerticalScrollBarEnabled(false);
            recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

            //定制化为2列布局
            selectThemeAdapter = new SelectThemeAdapter();
            selectThemeAdapter.setAppItemClickInterface((id) -> {
                delaWithOnClick(id);
            });

            // Items are added in id order, skipping modes that are null or closed. For example,
            // with only movie and standard open, the grid holds ids 0 and 5.
            List<ThemeModel> themeList = new ArrayList<>();
            movieMode = BaseApplication.launchConfigBean.getMovieMode();
            if (movieMode != null && movieMode.isOpen()) {
                themeList.add(new ThemeModel(0, R.mipmap.yingshi, this.movieMode.getName()));
            }
            wallpaperModel = BaseApplication.launchConfigBean.getWallpaperModel();
            if (wallpaperModel != null && wallpaperModel.isOpen()) {
                themeList.add(new ThemeModel(1, R.mipmap.jianjie, this.wallpaperModel.getName()));
            }
            hotelMode = BaseApplication.launchConfigBean.getHotelMode();
            if (hotelMode != null && hotelMode.isOpen()) {
                themeList.add(new ThemeModel(2, R.mipmap.hotel_model, this.hotelMode.getName()));
            }

            // The current theme is "appTheme" if stored, else "setupMode", else 0. Each routing
            // case reads this fallback chain again.
            int appTheme = PreferencesUtil.getIntOrDefault("appTheme", PreferencesUtil.getIntOrDefault("setupMode", 0));
            boolean lickModelSwitch = SPUtils.getInstance().getBoolean("lick_model_switch", false);
            EducationModel jiaoYuModel = BaseApplication.launchConfigBean.getJiaoYuModel();
            // The education item is hidden while the current theme is 2 or "lick_model_switch" is
            // true, even when the config enables it.
            if (appTheme != 2 && !lickModelSwitch && jiaoYuModel != null && jiaoYuModel.isOpen()) {
                themeList.add(new ThemeModel(3, R.mipmap.child_theme, jiaoYuModel.getName()));
            }
            recreationModel = BaseApplication.launchConfigBean.getRecreationModel();
            if (recreationModel != null && recreationModel.isOpen()) {
                themeList.add(new ThemeModel(4, R.mipmap.yule_theme, this.recreationModel.getName()));

            }
            StandardModel standardModel = BaseApplication.launchConfigBean.getStandardModel();
            if (standardModel != null && standardModel.isOpen()) {
                themeList.add(new ThemeModel(5, R.mipmap.standard_icon, standardModel.getName()));
            }
            ReflectionModel reflectionModel = BaseApplication.launchConfigBean.getDaoyingModel();
            if (reflectionModel != null && reflectionModel.isOpen()) {
                themeList.add(new ThemeModel(6, R.mipmap.daoyin, reflectionModel.getName()));
            }
            BlockModel blockModel = BaseApplication.launchConfigBean.getBlockModel();
            if (blockModel != null && blockModel.isOpen()) {
                themeList.add(new ThemeModel(7, R.mipmap.icon_block, blockModel.getName()));
            }
            CiPianModel ciPianModel = BaseApplication.launchConfigBean.getZaojiaoModel();
            if (ciPianModel != null && ciPianModel.isOpen()) {
                themeList.add(new ThemeModel(8, R.mipmap.icon_baobeiqiang, ciPianModel.getName()));
            }

            selectThemeAdapter.setNewInstance(themeList);
            for (ThemeModel item : themeList) {
                shownThemeIds.add(item.id);
            }
            recyclerView.setAdapter(selectThemeAdapter);

            // When the current theme is 6, the reflection guard depends only on the config flag.
            // For any other theme it also needs an empty child password; for example, theme 4 with
            // the flag set and a stored child password leaves isOpenRefection false.
            if (appTheme == 6 && BaseApplication.launchConfigBean.getUserConfig() != null) {
                OtherModelSetting dewOtherModelSetting = BaseApplication.launchConfigBean.getUserConfig().getOtherModelSetting();
                if (dewOtherModelSetting != null && dewOtherModelSetting.getDaoyingModel() != null && dewOtherModelSetting.getDaoyingModel().isNeedParentPassword()) {
                    isOpenRefection = true;
                }
            }
            if (appTheme != 6 && BaseApplication.launchConfigBean.getUserConfig() != null) {
                OtherModelSetting dewOtherModelSetting = BaseApplication.launchConfigBean.getUserConfig().getOtherModelSetting();
                if (dewOtherModelSetting != null && dewOtherModelSetting.getDaoyingModel() != null && dewOtherModelSetting.getDaoyingModel().isNeedParentPassword() && TextUtils.isEmpty(childPassword)) {
                    isOpenRefection = true;
                }
            }
            LogUtils.logMessage("isOpenRefection===" + isOpenRefection);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A shared listener for focusable views that delegates to animateFocusScale.
     */
    public View.OnFocusChangeListener focusListener = new FocusChangeListener();

    public class FocusChangeListener implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            animateFocusScale(v, hasFocus);
        }
    }
    /**
     * These static forwarders are called from the animator callbacks and only pass each update to
     * the instance methods.
     */
    public static void updateShrinkAnimation(SwitchManagementDialog tp, View view, ValueAnimator valueAnimator) {
        tp.applyAnimatedScaleShrink(view, valueAnimator);
    }

    public static void updateGrowAnimation(SwitchManagementDialog tp, View view,
                                           ValueAnimator valueAnimator) {
        tp.applyAnimatedScale(view, valueAnimator);
    }

    /**
     * Copies the animator's current float to both scale axes. Updates are dropped once the
     * activity is finishing.
     */
    public void applyAnimatedScale(final View view,  ValueAnimator valueAnimator) {
        if (activity.isFinishing()) {
            return;
        }
        view.setScaleX((float) valueAnimator.getAnimatedValue());
        view.setScaleY((float) valueAnimator.getAnimatedValue());
    }

    public void applyAnimatedScaleShrink(final View view, ValueAnimator valueAnimator) {
        if (activity.isFinishing()) {
            return;
        }
        view.setScaleX((float) valueAnimator.getAnimatedValue());
        view.setScaleY((float) valueAnimator.getAnimatedValue());
    }

    /**
     * On focus gain, scales from 1.0 to 1.1 over 300 ms with an overshoot, so the view briefly
     * passes 1.1 before settling. On focus loss, scales from 1.1 back to 1.0 with the default
     * interpolator. The start values are fixed, so losing focus mid-grow snaps the view to 1.1
     * before it shrinks.
     */
    public void animateFocusScale(final View view, boolean focused) {
        // scale
        if (focused) {
            ValueAnimator grow = ValueAnimator.ofFloat(1f, 1.1f).setDuration(300);

            grow.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    // The listener reads the captured grow animator, which is the same object as
                    // the valueAnimator argument.
                    updateGrowAnimation(SwitchManagementDialog.this, view, grow);
                }
            });
            grow.setInterpolator(new OvershootInterpolator());
            grow.start();
        } else {
            ValueAnimator shrink = ValueAnimator.ofFloat(1.1f, 1f).setDuration(300);
            shrink.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    updateShrinkAnimation(SwitchManagementDialog.this, view , shrink);
                }
            });
            shrink.start();
        }
    }

    /**
     * Handles both grid taps and switchDirect. Id 7 skips the parent check. For other ids, when
     * the guard wants a password and none was just entered, it shows ParentPasswordDialog and
     * returns; onPass re-enters with parentGuardPassed set, so the check is skipped that one time.
     */
    public void delaWithOnClick(final int targetId) {
        if (targetId != 7 && !parentGuardPassed
                && ParentGuardManager.get(activity).needPasswordForThemeSwitch()) {
            com.obsaria.gklauncher.ui.parent.ParentPasswordDialog.require(activity,
                    new com.obsaria.gklauncher.ui.parent.ParentPasswordDialog.Callback() {
                        @Override
                        public void onPass() {
                            parentGuardPassed = true;
                            // The finally block clears the flag even if the routed call throws.
                            try {
                                delaWithOnClick(targetId);
                            } finally {
                                parentGuardPassed = false;
                            }
                        }
                        @Override
                        public void onCancel() { /* no-op: 取消不退出当前模式 */ }
                    });
            return;
        }
        // Each case checks the reflection guard, then the child-mode guard, and only then writes
        // the theme. A guard hands the target to its activity and returns, leaving the panel open.
        // Tap id 0 stores theme 1 and id 1 stores theme 0; the other ids store their own number.
        switch (targetId) {
            case 0://电影模式
                if (this.isOpenRefection) {
                    checkRefectionSwitchTheme(1);
                    return;
                }
                if (isOpenChildModel) {
                    checkSwitchTheme(1);
                    return;
                }
                int appTheme0 = PreferencesUtil.getIntOrDefault("appTheme", PreferencesUtil.getIntOrDefault("setupMode", 0));
                // Writes and posts only when the theme changes, so picking the current mode just
                // closes the panel.
                if (appTheme0 != 1) {
                    PreferencesUtil.putInt2("appTheme", 1);
                    EventBus.getDefault().post("switch_model");
                }

                break;
            case 1://简介
                if (this.isOpenRefection) {
                    checkRefectionSwitchTheme(0);
                    return;
                }
                if (isOpenChildModel) {
                    checkSwitchTheme(0);
                    return;
                }
                int appTheme1 = PreferencesUtil.getIntOrDefault("appTheme", PreferencesUtil.getIntOrDefault("setupMode", 0));
                if (appTheme1 != 0) {
                    PreferencesUtil.putInt2("appTheme", 0);
                    EventBus.getDefault().post("switch_model");
                }
                break;
            case 2:
                if (this.isOpenRefection) {
                    checkRefectionSwitchTheme(2);
                    return;
                }
                if (isOpenChildModel) {
                    checkSwitchTheme(2);
                    return;
                }
                int appTheme2 = PreferencesUtil.getIntOrDefault("appTheme", PreferencesUtil.getIntOrDefault("setupMode", 0));
                if (appTheme2 != 2) {
                    PreferencesUtil.putInt2("appTheme", 2);
                    EventBus.getDefault().post("switch_model");
                }
                break;
            case 3:

                // The education pick never writes "appTheme". childClick closes the panel itself,
                // which is why this case returns before the final dismiss.
                childClick();

                return;

            case 4:// 娱乐模式
                if (this.isOpenRefection) {
                    checkRefectionSwitchTheme(4);
                    return;
                }
                if (isOpenChildModel) {
                    checkSwitchTheme(4);
                    return;
                }
                int appTheme4 = PreferencesUtil.getIntOrDefault("appTheme", PreferencesUtil.getIntOrDefault("setupMode", 0));
                if (appTheme4 != 4) {
                    PreferencesUtil.putInt2("appTheme", 4);
                    EventBus.getDefault().post("switch_model");
                }
                break;
            case 5:
                if (this.isOpenRefection) {
                    checkRefectionSwitchTheme(5);
                    return;
                }
                if (isOpenChildModel) {
                    checkSwitchTheme(5);
                    return;
                }
                int appTheme5 = PreferencesUtil.getIntOrDefault("appTheme", PreferencesUtil.getIntOrDefault("setupMode", 0));
                if (appTheme5 != 5) {
                    PreferencesUtil.putInt2("appTheme", 5);
                    EventBus.getDefault().post("switch_model");
                }
                break;
            case 6:
                // Here the reflection guard also requires an empty child password, the same extra
                // condition initView applies for themes other than 6.
                if (this.isOpenRefection && TextUtils.isEmpty(childPassword)) {
                    checkRefectionSwitchTheme(6);
                    return;
                }
                if (isOpenChildModel) {
                    checkSwitchTheme(6);
                    return;
                }
                int appTheme6 = PreferencesUtil.getIntOrDefault("appTheme", PreferencesUtil.getIntOrDefault("setupMode", 0));
                if (appTheme6 != 6) {
                    // Themes 6 and 7 are saved through saveSelectedTheme, and the switch event is
                    // posted only when it returns true. The panel closes either way.
                    if (PreferencesUtil.saveSelectedTheme(6, false)) {
                        EventBus.getDefault().post("switch_model");
                    }
                }
                break;
            case 7:
                if (this.isOpenRefection) {
                    checkRefectionSwitchTheme(7);
                    return;
                }
                if (isOpenChildModel) {
                    checkSwitchTheme(7);
                    return;
                }
                int appTheme7 = PreferencesUtil.getIntOrDefault("appTheme", PreferencesUtil.getIntOrDefault("setupMode", 0));
                if (appTheme7 != 7) {
                    if (PreferencesUtil.saveSelectedTheme(7, false)) {
                        EventBus.getDefault().post("switch_model");
                    }
                }
                break;
            case 8:
                if (this.isOpenRefection) {
                    checkRefectionSwitchTheme(8);
                    return;
                }
                if (isOpenChildModel) {
                    checkSwitchTheme(8);
                    return;
                }
                int appTheme8 = PreferencesUtil.getIntOrDefault("appTheme", PreferencesUtil.getIntOrDefault("setupMode", 0));
                if (appTheme8 != 8) {
                    PreferencesUtil.putInt2("appTheme", 8);
                    EventBus.getDefault().post("switch_model");
                }
                break;
        }

        // Reached only after a direct switch or a no-op pick, because the guarded paths and the
        // education case returned earlier.
        dialog.dismiss();
    }

    /**
     * Starts from the application context, which requires FLAG_ACTIVITY_NEW_TASK. The "appTheme"
     * extra carries the stored theme number, for example 1 for tap id 0.
     */
    private void checkSwitchTheme(int targetId) {
        Intent intent = new Intent(BaseApplication.appContext, ChildModelActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("appTheme", targetId);
        BaseApplication.appContext.startActivity(intent);
    }

    /**
     * Works like checkSwitchTheme but opens RefectionModelActivity.
     */
    private void checkRefectionSwitchTheme(int targetId) {
        Intent intent = new Intent(BaseApplication.appContext, RefectionModelActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("appTheme", targetId);
        BaseApplication.appContext.startActivity(intent);
    }

    private void childClick() {
        // Re-reads the preference instead of using the isOpenChildModel snapshot, so a change made
        // since the panel opened is seen here.
        boolean isClick = PreferencesUtil.getBoolean2("is_open_child_model", false);

        int appTheme = PreferencesUtil.getIntOrDefault("appTheme", PreferencesUtil.getIntOrDefault("setupMode", 0));
        // If the current theme is 3 or child mode is already on, it only closes the panel.
        // Otherwise it shows a toast, stores the flag as true, posts "switch_child_model" and
        // closes.
        if (appTheme == 3 || isClick) {
            dismiss();
        } else {
            if (!isClick) {
                ToastUtils.showLong("当前设置为教育模式");
                PreferencesUtil.putBooleanPref("is_open_child_model", true);
                //发送广播设置模式
                EventBus.getDefault().post("switch_child_model");
                dismiss();
            } else {
                Intent intent = new Intent(BaseApplication.appContext, ChildModelActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                BaseApplication.appContext.startActivity(intent);
            }
        }
    }

    /**
     * Null-safe, so it can be called at any point.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Reports false when no dialog exists; otherwise it reports the dialog's showing state.
     */
    public boolean isShow() {
        if (dialog != null)
            return dialog.isShowing();
        else
            return false;
    }

}
