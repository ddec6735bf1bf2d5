/*
 * Shows a full-height panel at the right edge with ten numbered shortcut slots, 0 to 9, each of
 * which can hold one app that opens when the slot is clicked. A slot's app is kept either as JSON
 * in preferences or as a row in a database table keyed by position; the child-model preference
 * read in onCreate picks which store every load, save and delete uses. Clicking an empty slot
 * opens an app picker grid for that slot's row, and picking an item saves it and repaints all slot
 * icons. The menu key puts an occupied slot into replace mode, where up and down switch between a
 * replace overlay and a delete overlay and a click then acts on it. Focus changes record the
 * selected slot and scale the focused view.
 */
package com.obsaria.gklauncher.dialog;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.GsonUtils;
import com.obsaria.gklauncher.R;
import com.obsaria.gklauncher.base.BaseApplication;
import com.obsaria.gklauncher.dao.ApplicationDirectDao;
import com.obsaria.gklauncher.entity.AppInfo;
import com.obsaria.gklauncher.entity.ApplicationDirect;
import com.obsaria.gklauncher.utils.AppChannelUtil;
import com.obsaria.gklauncher.utils.AppUtils;
import com.obsaria.gklauncher.utils.GlideUtils;
import com.obsaria.gklauncher.utils.PreferencesUtil;
import com.obsaria.gklauncher.utils.ToastUtil;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class AppQuickDialog extends AlertDialog implements View.OnClickListener,
        View.OnFocusChangeListener {
    /**
     * Host activity, used for resources, as the context for adapters and layout managers, and to
     * stop focus animations once it is finishing.
     */
    public Activity activity;
    public RelativeLayout sevenLayout, eightLayout, nineLayout, sixLayout, fiveLayout, fourLayout;
    public RelativeLayout threeLayout, twoLayout, oneLayout, zeroLayout;

    public ImageView sevenIcon, eightIcon, nineIcon, sixIcon, fiveIcon, fourIcon, threeIcon;
    public ImageView twoIcon, oneIcon, zeroIcon;

    public ImageView sevenAddIcon, eightAddIcon, nineAddIcon, sixAddIcon, fiveAddIcon, fourAddIcon;
    public ImageView threeAddIcon, twoAddIcon, oneAddIcon, zeroAddIcon;

    /**
     * isReplacing is set by the menu key only when the selected slot holds an app; isDeleteMode is
     * only meaningful while isReplacing is true and is flipped by the up and down keys.
     * resetSlotState clears both.
     */
    public boolean isReplacing, isDeleteMode;
    public TextView sevenNumberText, eightNumberText, nineNumberText, sixNumberText;
    public TextView fiveNumberText, fourNumberText, threeNumberText, twoNumberText;
    public TextView oneNumberText, zeroNumberText;

    /**
     * Overlay images that stay hidden until replace mode; they then show either the replace image
     * or the delete image over the slot.
     */
    public ImageView sevenBlur, eightBlur, nineBlur, sixBlur, fiveBlur, fourBlur, threeBlur;
    public ImageView twoBlur, oneBlur, zeroBlur;

    /**
     * One picker grid per slot row: top for 7 to 9, middle for 4 to 6, middleTwo for 1 to 3,
     * bottom for 0. At most one is visible at a time.
     */
    public RecyclerView topRecycler, middleRecycler, middleTwoRecycler, bottomRecycler;
    /**
     * Read once in onCreate, so a change to the preference while the dialog is open has no effect
     * until it is created again.
     */
    public boolean isOpenChildModel;
    /**
     * Slot digit from 0 to 9 of the last click or focus event; the menu key loads this slot and
     * the overlay code works on it.
     */
    public int selectedPosition = 0;

    public AppQuickDialog(Activity activity) {
        // DialogCenter is the dialog theme; onCreate later overrides the window placement and
        // size.
        super(activity, R.style.DialogCenter);
        this.activity = activity;
    }

    /**
     * 应用快捷方式点击事件
     */
    @Override
    public void onClick(View v) {
        // Maps each slot's view id to its digit; every slot layout routes here through bindViews.
        switch (v.getId()) {
            case R.id.sevenLayout:  //7号应用快捷按钮
                handleSlotSelected(7);
                break;
            case R.id.eightLayout://8号应用快捷按钮
                handleSlotSelected(8);
                break;
            case R.id.nineLayout://9号应用快捷按钮
                handleSlotSelected(9);
                break;
            case R.id.sixLayout://6号应用快捷按钮
                handleSlotSelected(6);
                break;
            case R.id.fiveLayout://5号应用快捷按钮
                handleSlotSelected(5);
                break;
            case R.id.fourLayout://4号应用快捷按钮
                handleSlotSelected(4);
                break;
            case R.id.threeLayout://3号应用快捷按钮
                handleSlotSelected(3);
                break;
            case R.id.twoLayout://2号应用快捷按钮
                handleSlotSelected(2);
                break;
            case R.id.oneLayout://1号应用快捷按钮
                handleSlotSelected(1);
                break;
            case R.id.zeroLayout://0号应用快捷按钮
                handleSlotSelected(0);
                break;
            default:
                break;
        }
    }

    /**
     * 获得焦点事件
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // selectedPosition is written on both focus gain and focus loss, so it holds the slot of
        // whichever focus event arrived last; the same view also gets scaled up or back down.
        switch (v.getId()) {
            case R.id.sevenLayout:
                selectedPosition = 7;
                animateFocusScale(v, hasFocus);
                break;
            case R.id.eightLayout:
                selectedPosition = 8;
                animateFocusScale(v, hasFocus);
                break;
            case R.id.nineLayout:
                selectedPosition = 9;
                animateFocusScale(v, hasFocus);
                break;
            case R.id.sixLayout:
                selectedPosition = 6;
                animateFocusScale(v, hasFocus);
                break;
            case R.id.fiveLayout:
                selectedPosition = 5;
                animateFocusScale(v, hasFocus);
                break;
            case R.id.fourLayout:
                selectedPosition = 4;
                animateFocusScale(v, hasFocus);
                break;
            case R.id.threeLayout:
                selectedPosition = 3;
                animateFocusScale(v, hasFocus);
                break;
            case R.id.twoLayout:
                selectedPosition = 2;
                animateFocusScale(v, hasFocus);
                break;
            case R.id.oneLayout:
                selectedPosition = 1;
                animateFocusScale(v, hasFocus);
                break;
            case R.id.zeroLayout:
                selectedPosition = 0;
                animateFocusScale(v, hasFocus);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window setup below must run after the content view is set, because getWindow
        // attributes are applied to the inflated dialog.
        setContentView(R.layout.dialog_app_quick);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Right gravity with wrap-content width and match-parent height makes the dialog a
        // full-height strip docked on the right.
        window.setGravity(Gravity.RIGHT);
        window.setBackgroundDrawableResource(R.color.transparent);
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setWindowAnimations(R.style.AnimationMenuFast);
        getWindow().setAttributes(params);
        // Must be read before refreshSlotIcons, which picks preferences or the database based on
        // this flag.
        isOpenChildModel = PreferencesUtil.getBoolean2("is_open_child_model", false);
        // Order matters: refreshSlotIcons writes into the slot views, so they have to be bound
        // first.
        bindViews();
        refreshSlotIcons();
    }


    /**
     * Looks up all slot views and picker grids by id and registers this dialog as the click and
     * focus listener for every slot layout.
     */
    public final void bindViews() {
        sevenLayout = findViewById(R.id.sevenLayout);
        sevenIcon = findViewById(R.id.appIconServeImg);
        sevenBlur = findViewById(R.id.realtimeBlurSevenView);
        nineAddIcon = findViewById(R.id.nineAddImg);
        sevenNumberText = findViewById(R.id.numberSevenTv);

        eightLayout = findViewById(R.id.eightLayout);
        eightIcon = findViewById(R.id.appIconEightImg);
        eightBlur = findViewById(R.id.realtimeBlurEightView);
        eightAddIcon = findViewById(R.id.eightAddImg);
        eightNumberText = findViewById(R.id.numberEightTv);
        nineLayout = findViewById(R.id.nineLayout);
        nineIcon = findViewById(R.id.appIconNineImg);
        nineBlur = findViewById(R.id.realtimeBlurNineView);
        sevenAddIcon = findViewById(R.id.sevenAddImg);
        nineNumberText = findViewById(R.id.numberNineTv);

        sixLayout = findViewById(R.id.sixLayout);
        sixIcon = findViewById(R.id.appIconSixImg);
        sixBlur = findViewById(R.id.realtimeBlurSixView);
        sixAddIcon = findViewById(R.id.sixAddImg);
        sixNumberText = findViewById(R.id.numberSixTv);
        fiveLayout = findViewById(R.id.fiveLayout);
        fiveIcon = findViewById(R.id.appIconFiveImg);
        fiveBlur = findViewById(R.id.realtimeBlurFiveView);
        fiveAddIcon = findViewById(R.id.fiveAddImg);
        fiveNumberText = findViewById(R.id.numberFiveTv);
        fourLayout = findViewById(R.id.fourLayout);
        fourIcon = findViewById(R.id.appIconFourImg);
        fourBlur = findViewById(R.id.realtimeBlurFourView);
        fourAddIcon = findViewById(R.id.fourAddImg);
        fourNumberText = findViewById(R.id.numberFourTv);
        threeLayout = findViewById(R.id.threeLayout);
        threeIcon = findViewById(R.id.appIconThreeImg);
        threeBlur = findViewById(R.id.realtimeBlurThreeView);
        threeAddIcon = findViewById(R.id.threeAddImg);
        threeNumberText = findViewById(R.id.numberThreeTv);
        twoLayout = findViewById(R.id.twoLayout);
        twoIcon = findViewById(R.id.appIconTwoImg);
        twoBlur = findViewById(R.id.realtimeBlurTwoView);
        twoAddIcon = findViewById(R.id.twoAddImg);
        twoNumberText = findViewById(R.id.numberTwoTv);
        oneLayout = findViewById(R.id.oneLayout);
        oneIcon = findViewById(R.id.appIconOneImg);
        oneBlur = findViewById(R.id.realtimeBlurOneView);
        oneAddIcon = findViewById(R.id.oneAddImg);
        oneNumberText = findViewById(R.id.numberOneTv);
        zeroLayout = findViewById(R.id.zeroLayout);
        zeroIcon = findViewById(R.id.appIconZeroImg);
        zeroBlur = findViewById(R.id.realtimeBlurZeroView);
        zeroAddIcon = findViewById(R.id.zeroAddImg);
        zeroNumberText = findViewById(R.id.numberZeroTv);
        topRecycler = findViewById(R.id.topRecyclerView);
        middleRecycler = findViewById(R.id.middleRecyclerView);
        middleTwoRecycler = findViewById(R.id.middleTwoRecyclerView);
        bottomRecycler = findViewById(R.id.bottomRecyclerView);

        // All ten layouts share one listener, so onClick and onFocusChange tell them apart only by
        // view id; a new slot needs a case in both switches.
        sevenLayout.setOnClickListener(this);
        eightLayout.setOnClickListener(this);
        nineLayout.setOnClickListener(this);
        sixLayout.setOnClickListener(this);
        fiveLayout.setOnClickListener(this);
        fourLayout.setOnClickListener(this);
        threeLayout.setOnClickListener(this);
        twoLayout.setOnClickListener(this);
        oneLayout.setOnClickListener(this);
        zeroLayout.setOnClickListener(this);
        sevenLayout.setOnFocusChangeListener(this);
        eightLayout.setOnFocusChangeListener(this);
        nineLayout.setOnFocusChangeListener(this);
        sixLayout.setOnFocusChangeListener(this);
        fiveLayout.setOnFocusChangeListener(this);
        fourLayout.setOnFocusChangeListener(this);
        threeLayout.setOnFocusChangeListener(this);
        twoLayout.setOnFocusChangeListener(this);
        oneLayout.setOnFocusChangeListener(this);
        zeroLayout.setOnFocusChangeListener(this);
    }

    /**
     * Central click action for a slot: with an app and not replacing it launches that app, in
     * replace mode it either deletes the entry or opens the picker to overwrite it, and with no
     * app it opens the picker.
     */
    public final void handleSlotSelected(int position) {
        selectedPosition = position;
        ApplicationDirect direct = null;
        try {
            // In the database store, unique() throws when more than one row has this position; the
            // catch then deletes every row at that position, and direct stays null so the slot is
            // treated as empty and the picker opens.
            direct=loadDirectApp(position);
        } catch (Exception e) {
            e.printStackTrace();
            removeDirectAppRow(position);
        }

        if (direct != null) {
            if (!isReplacing) {
                // Shows the toast first, then launches the stored app by its name and package.
                ToastUtil.showCleanToast(BaseApplication.appContext);
                AppChannelUtil.openAppWithNameAndPackageName(direct.getName(), direct.getPackageName());
            } else {
                if (isDeleteMode) {
                    // selectedPosition was just set to this position, so the reset clears the
                    // overlay on exactly this slot before its entry is removed.
                    resetSlotState();
                    deleteDirectApp(position, direct);
                    // The slot is cleared by hand here because refreshSlotIcons only paints slots
                    // that still have an entry and never blanks an emptied one; the refresh after
                    // it repaints the rest.
                    switch (position) {
                        case 0:
                            zeroAddIcon.setImageDrawable(activity.getResources().getDrawable(R.mipmap.add));
                            zeroIcon.setImageDrawable(null);
                            break;
                        case 1:
                            oneAddIcon.setImageDrawable(activity.getResources().getDrawable(R.mipmap.add));
                            oneIcon.setImageDrawable(null);
                            break;
                        case 2:
                            twoAddIcon.setImageDrawable(activity.getResources().getDrawable(R.mipmap.add));
                            twoIcon.setImageDrawable(null);
                            break;
                        case 3:
                            threeAddIcon.setImageDrawable(activity.getResources().getDrawable(R.mipmap.add));
                            threeIcon.setImageDrawable(null);
                            break;
                        case 4:
                            fourAddIcon.setImageDrawable(activity.getResources().getDrawable(R.mipmap.add));
                            fourIcon.setImageDrawable(null);
                            break;
                        case 5:
                            fiveAddIcon.setImageDrawable(activity.getResources().getDrawable(R.mipmap.add));
                            fiveIcon.setImageDrawable(null);
                            break;
                        case 6:
                            sixAddIcon.setImageDrawable(activity.getResources().getDrawable(R.mipmap.add));
                            sixIcon.setImageDrawable(null);
                            break;
                        case 7:
                            sevenAddIcon.setImageDrawable(activity.getResources().getDrawable(R.mipmap.add));
                            sevenIcon.setImageDrawable(null);
                            break;
                        case 8:
                            eightAddIcon.setImageDrawable(activity.getResources().getDrawable(R.mipmap.add));
                            eightIcon.setImageDrawable(null);
                            break;
                        case 9:
                            nineAddIcon.setImageDrawable(activity.getResources().getDrawable(R.mipmap.add));
                            nineIcon.setImageDrawable(null);
                            break;

                        default:
                            break;
                    }
                    refreshSlotIcons();
                } else {
                    // Replace without delete leaves the old entry in place; saveItemToSlot later
                    // overwrites it when a picker item is chosen.
                    resetSlotState();
                    showRecyclerForPosition(position);
                }
            }
        } else {
            // Empty slot, or loading failed: open the picker for this slot's row.
            showRecyclerForPosition(position);
        }
    }

    /**
     * Shows only the picker grid for the slot's row, gives it a background by the slot's position
     * in the row, and fills it with the user app list or the child-model list.
     */
    public final void showRecyclerForPosition(int position) {
        final RecyclerView targetRecycler;
        if (position == 7 || position == 8 || position == 9) {
            targetRecycler = topRecycler;
            topRecycler.setVisibility(View.VISIBLE);
            middleRecycler.setVisibility(View.GONE);
            middleTwoRecycler.setVisibility(View.GONE);
            bottomRecycler.setVisibility(View.GONE);
        } else if (position == 4 || position == 5 || position == 6) {
            targetRecycler = middleRecycler;
            topRecycler.setVisibility(View.GONE);
            middleRecycler.setVisibility(View.VISIBLE);
            middleTwoRecycler.setVisibility(View.GONE);
            bottomRecycler.setVisibility(View.GONE);
        } else if (position == 1 || position == 2 || position == 3) {
            targetRecycler = middleTwoRecycler;
            topRecycler.setVisibility(View.GONE);
            bottomRecycler.setVisibility(View.GONE);
            middleTwoRecycler.setVisibility(View.VISIBLE);
            middleRecycler.setVisibility(View.GONE);
        } else if (position == 0) {
            targetRecycler = bottomRecycler;
            topRecycler.setVisibility(View.GONE);
            middleRecycler.setVisibility(View.GONE);
            middleTwoRecycler.setVisibility(View.GONE);
            bottomRecycler.setVisibility(View.VISIBLE);
        } else {
            targetRecycler = null;
        }

        // Slots are grouped three ways for the background: 1, 4 and 7 share one image, 2, 5, 8 and
        // 0 a second, and 3, 6 and 9 a third. For example slot 5 uses the same background as 2 and
        // 8.
        if (position == 0 || position == 2 || position == 5 || position == 8) {
            targetRecycler.setBackgroundResource(R.mipmap.caidanzhong);
        } else if (position == 1 || position == 4 || position == 7) {
            targetRecycler.setBackgroundResource(R.mipmap.caidanzuo);
        } else if (position == 3 || position == 6 || position == 9) {
            targetRecycler.setBackgroundResource(R.mipmap.caidanyou);
        }

        // The adapter carries the slot position and its grid so a click on any row saves into that
        // slot and hides that grid. The child model swaps in a filtered app list.
        AppItemAdapter adapter = isOpenChildModel ? new AppItemAdapter(activity, R.layout.item_add_quick, AppUtils.filterChildModelList(), position, targetRecycler) : new AppItemAdapter(activity, R.layout.item_add_quick, AppUtils.getUserApps(), position, targetRecycler);
        targetRecycler.scrollToPosition(0);
        // Three columns; a fresh layout manager and adapter are set on every open, so the grid is
        // rebuilt from the current app list each time.
        targetRecycler.setLayoutManager(new GridLayoutManager(activity, 3));
        targetRecycler.setAdapter(adapter);
        targetRecycler.setFocusable(true);
    }

    /**
     * Scales the given view between 1.0 and 1.1 over 300 ms, up on focus gain and down on focus
     * loss; it is shared by the slot layouts and the picker items.
     */
    public void animateFocusScale(final View targetView, boolean hasFocus) {
        if (hasFocus) {
            ValueAnimator selectValueAnimator = ValueAnimator.ofFloat(1.0f, 1.1f).setDuration(300);
            selectValueAnimator.addUpdateListener(
                    new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            AppQuickDialog.forwardScaleIn(AppQuickDialog.this, targetView, animation);
                        }
                    });
            // Only the focus-gain animation overshoots; the focus-loss one uses the animator's
            // default interpolator.
            selectValueAnimator.setInterpolator(new OvershootInterpolator());
            selectValueAnimator.start();
        } else {
            ValueAnimator deselectValueAnimator = ValueAnimator.ofFloat(1.1f, 1.0f).setDuration(300);
            deselectValueAnimator.addUpdateListener(
                    new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            AppQuickDialog.forwardScaleOut(AppQuickDialog.this, targetView, animation);
                        }
                    });
            deselectValueAnimator.start();
        }
    }

    /**
     * Static forwarders used by the anonymous listeners; each passes the dialog and view straight
     * to the instance methods below.
     */
    public static void forwardScaleIn(AppQuickDialog dialog, View targetView, ValueAnimator animation) {

        dialog.applyFocusScaleIn(targetView, animation);
    }

    public static void forwardScaleOut(AppQuickDialog dialog, View targetView, ValueAnimator animation) {

        dialog.applyFocusScaleOut(targetView, animation);
    }

    /**
     * Each animation frame sets both scale axes to the animated value; once the activity is
     * finishing, frames stop touching the view.
     */
    public void applyFocusScaleIn(View v, ValueAnimator animation) {
        if (activity.isFinishing()) {
            return;
        }
        v.setScaleX((Float) animation.getAnimatedValue());
        v.setScaleY((Float) animation.getAnimatedValue());
    }

    public void applyFocusScaleOut(View v, ValueAnimator animation) {
        if (activity.isFinishing()) {
            return;
        }
        v.setScaleX((Float) animation.getAnimatedValue());
        v.setScaleY((Float) animation.getAnimatedValue());
    }

    /**
     * 重置替换和删除状态
     */
    public final void resetSlotState() {
        isReplacing = false;
        isDeleteMode = false;
        switch (selectedPosition) {
            case 0:
                zeroNumberText.setVisibility(View.VISIBLE);
                zeroBlur.setVisibility(View.GONE);
                break;
            case 1:
                oneNumberText.setVisibility(View.VISIBLE);
                oneBlur.setVisibility(View.GONE);
                break;
            case 2:
                twoNumberText.setVisibility(View.VISIBLE);
                twoBlur.setVisibility(View.GONE);
                break;
            case 3:
                threeNumberText.setVisibility(View.VISIBLE);
                threeBlur.setVisibility(View.GONE);
                break;
            case 4:
                fourNumberText.setVisibility(View.VISIBLE);
                fourBlur.setVisibility(View.GONE);
                break;
            case 5:
                fiveNumberText.setVisibility(View.VISIBLE);
                fiveBlur.setVisibility(View.GONE);
                break;
            case 6:
                sixNumberText.setVisibility(View.VISIBLE);
                sixBlur.setVisibility(View.GONE);
                break;
            case 7:
                sevenNumberText.setVisibility(View.VISIBLE);
                sevenBlur.setVisibility(View.GONE);
                break;
            case 8:
                eightNumberText.setVisibility(View.VISIBLE);
                eightBlur.setVisibility(View.GONE);
                break;
            case 9:
                nineNumberText.setVisibility(View.VISIBLE);
                nineBlur.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }

    /**
     * recyclerview点击事件逻辑
     */
    public class AppItemAdapter extends CommonAdapter<AppInfo> {
        /**
         * The slot digit, not an adapter row; convert's position parameter hides it, which is why
         * the click lambda reads it through this.
         */
        public final int position;
        public final RecyclerView recyclerView;

        public AppItemAdapter(Context context, int layoutId, List<AppInfo> datas, int position,
                              RecyclerView recyclerView) {
            super(context, layoutId, datas);
            this.position = position;
            this.recyclerView = recyclerView;
        }

        @Override
        public void convert(ViewHolder holder, final AppInfo data, int position) {
            final LinearLayout linear = holder.getView(R.id.ll_application);
            final RelativeLayout relativeLayout = holder.getView(R.id.rl_application);
            final ImageView iv = holder.getView(R.id.iv_application);
            TextView tv = holder.getView(R.id.tv_application_name);
            if (!data.getName().equals(activity.getString(R.string.system_applications))) {
                iv.setVisibility(View.VISIBLE);
                iv.setImageDrawable(data.getIcon());
                tv.setText(data.getName());
                linear.setOnFocusChangeListener((v, hasFocus) ->
                        AppItemAdapter.this.forwardItemFocus(AppItemAdapter.this, relativeLayout, v, hasFocus));
            } else {
                iv.setImageDrawable(null);
                tv.setText("");
                linear.setOnFocusChangeListener(null);
            }
            // Inside the lambda this is the adapter, so this.position is the slot digit and not
            // convert's row index; saving therefore always targets the slot the grid was opened
            // for.
            linear.setOnClickListener(v -> AppItemAdapter.this.forwardItemClick(AppItemAdapter.this, data, this.position, this.recyclerView, v));
        }

        /**
         * Highlights the row's inner layout while focused and reuses the dialog's scale animation
         * on the focused row.
         */
        public void applyItemFocus(RelativeLayout relativeLayout, View v, boolean hasFocus) {
            if (hasFocus) {
                relativeLayout.setBackgroundResource(R.drawable.item_file_hight_bg);
            } else {
                relativeLayout.setBackground(null);
            }
            animateFocusScale(v, hasFocus);
        }

        /**
         * Builds a slot entry from the chosen app, with the icon stored as a base64 string, writes
         * it to the active store, then hides the grid and repaints the slot icons.
         */
        public void saveItemToSlot(AppInfo data, int position, RecyclerView recyclerView,
                                   View v) {
            // Rows with no package name cannot be launched, so nothing is saved and the grid stays
            // open.
            if (TextUtils.isEmpty(data.getPackageName())) return;
            ApplicationDirect entity = new ApplicationDirect();
            entity.setIcon(AppUtils.createIconBase64(data.getIcon()));
            entity.setPosition(position);
            entity.setName(data.getName());
            entity.setPackageName(data.getPackageName());

            // Child model: the entry is written as JSON under the slot's preference key and
            // replaces any earlier value. The keys here must match getChildModeKey and
            // refreshSlotIcons.
            if (isOpenChildModel) {
                if (position == 0) {
                    PreferencesUtil.putStringPref("appNumberZero", GsonUtils.toJson(entity));
                } else if (position == 1) {
                    PreferencesUtil.putStringPref("appNumberOne", GsonUtils.toJson(entity));
                } else if (position == 2) {
                    PreferencesUtil.putStringPref("appNumberTwo", GsonUtils.toJson(entity));
                } else if (position == 3) {
                    PreferencesUtil.putStringPref("appNumberThree", GsonUtils.toJson(entity));
                } else if (position == 4) {
                    PreferencesUtil.putStringPref("appNumberFour", GsonUtils.toJson(entity));
                } else if (position == 5) {
                    PreferencesUtil.putStringPref("appNumberFive", GsonUtils.toJson(entity));
                } else if (position == 6) {
                    PreferencesUtil.putStringPref("appNumberSix", GsonUtils.toJson(entity));
                } else if (position == 7) {
                    PreferencesUtil.putStringPref("appNumberSeven", GsonUtils.toJson(entity));
                } else if (position == 8) {
                    PreferencesUtil.putStringPref("appNumberEight", GsonUtils.toJson(entity));
                } else if (position == 9) {
                    PreferencesUtil.putStringPref("appNumberNine", GsonUtils.toJson(entity));
                }
            } else {
                // Database store: the current row at this position is deleted before saving, so
                // this path leaves at most one row per position; deleting also ends replace mode.
                ApplicationDirect oldEntity = BaseApplication.getDaoSession().getApplicationDirectDao().queryBuilder().where(ApplicationDirectDao.Properties.Position.eq(position)).unique();
                if (oldEntity != null) {
                    isReplacing = false;
                    isDeleteMode = false;
                    BaseApplication.getDaoSession().getApplicationDirectDao().delete(oldEntity);
                }
                BaseApplication.getDaoSession().getApplicationDirectDao().save(entity);
            }
            // The grid is hidden before the repaint, so focus can return to the slots.
            recyclerView.setVisibility(View.GONE);
            refreshSlotIcons();
        }

        /**
         * Forwarder used by the row focus lambda; it calls applyItemFocus on the given adapter.
         */
        public void forwardItemFocus(AppItemAdapter adapter, RelativeLayout relativeLayout, View v, boolean hasFocus) {

            adapter.applyItemFocus(relativeLayout, v, hasFocus);
        }

        /**
         * Forwarder used by the row click lambda; it passes the slot digit, not the row index,
         * into saveItemToSlot.
         */
        public void forwardItemClick(AppItemAdapter adapter, AppInfo data, int pos,
                                     RecyclerView recyclerView, View view) {

            adapter.saveItemToSlot(data, pos, recyclerView, view);
        }
    }

    /**
     * Maps slot digits 0 to 9 to the preference keys used in the child model; any other value
     * returns null, which callers treat as no slot.
     */
    private static String getChildModeKey(int position) {
        switch (position) {
            case 0:
                return "appNumberZero";
            case 1:
                return "appNumberOne";
            case 2:
                return "appNumberTwo";
            case 3:
                return "appNumberThree";
            case 4:
                return "appNumberFour";
            case 5:
                return "appNumberFive";
            case 6:
                return "appNumberSix";
            case 7:
                return "appNumberSeven";
            case 8:
                return "appNumberEight";
            case 9:
                return "appNumberNine";
            default:
                return null;
        }
    }

    /**
     * Loads a slot's entry from the active store. In the child model a missing or empty string
     * gives null, otherwise the JSON is parsed; in the database store this is a unique query on
     * position, which can throw when rows are duplicated.
     */
    private ApplicationDirect loadDirectApp(int position) {
        if (isOpenChildModel) {
            String key = getChildModeKey(position);
            if (key == null) return null;
            String str = PreferencesUtil.getStringOrDefault(key, "");
            return TextUtils.isEmpty(str) ? null : GsonUtils.fromJson(str, ApplicationDirect.class);
        }
        return BaseApplication.getDaoSession().getApplicationDirectDao().queryBuilder().where(ApplicationDirectDao.Properties.Position.eq(position)).unique();
    }

    /**
     * Removes a slot's entry from the active store. In the child model the key is set to an empty
     * string, which loadDirectApp then reads as an empty slot; in the database store the loaded
     * row itself is deleted.
     */
    private void deleteDirectApp(int position, ApplicationDirect direct) {
        if (isOpenChildModel) {
            String key = getChildModeKey(position);
            if (key != null) {
                PreferencesUtil.putStringPref(key, "");
            }
            return;
        }
        if (direct != null) {
            BaseApplication.getDaoSession().getApplicationDirectDao().delete(direct);
        }
    }

    /**
     * With an icon string, the add image is cleared and the decoded base64 icon is loaded into the
     * slot; with null, the add image is shown and the slot's current icon is left as it is.
     */
    public final void loadSlotIcon(String icon, ImageView iconImg,
                                   ImageView addImg) {
        if (icon != null) {
            addImg.setImageDrawable(null);
            GlideUtils.loadDrawable(activity, iconImg, AppUtils.base64ToDrawable(icon));
        } else {
            addImg.setImageDrawable(activity.getResources().getDrawable(R.mipmap.add));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Focus is captured before any branch, because the menu branch chooses which overlay to
        // show from the focused view's id.
        View focusedView = getWindow().getDecorView().findFocus();
        // Back first leaves replace mode, repainting and clearing the overlay; only when not
        // replacing does it close the dialog. Both paths consume the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isReplacing) {
                refreshSlotIcons();
                resetSlotState();
                return true;
            }
            dismiss();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_GRAVE) {
            // 菜单键切换替换状态
            if (isReplacing) {
                resetSlotState();
                refreshSlotIcons();
            } else {
                ApplicationDirect direct = loadDirectApp(selectedPosition);

                if (direct == null || TextUtils.isEmpty(direct.getPackageName())) {
                    return true;
                }
                isReplacing = true;
                isDeleteMode = false;
                // All picker grids are hidden so that an open picker cannot take a click while the
                // slot is in replace mode.
                middleTwoRecycler.setVisibility(View.GONE);
                topRecycler.setVisibility(View.GONE);
                middleRecycler.setVisibility(View.GONE);
                bottomRecycler.setVisibility(View.GONE);
                // The overlay is chosen by the focused view's id, while up and down change the
                // overlay at selectedPosition; both normally name the same slot because focus
                // events set selectedPosition.
                if (focusedView != null) {
                    switch (focusedView.getId()) {
                        case R.id.sevenLayout:
                            showReplaceState(sevenNumberText, sevenBlur);
                            break;
                        case R.id.eightLayout:
                            showReplaceState(eightNumberText, eightBlur);
                            break;
                        case R.id.nineLayout:
                            showReplaceState(nineNumberText, nineBlur);
                            break;
                        case R.id.sixLayout:
                            showReplaceState(sixNumberText, sixBlur);
                            break;
                        case R.id.fiveLayout:
                            showReplaceState(fiveNumberText, fiveBlur);
                            break;
                        case R.id.fourLayout:
                            showReplaceState(fourNumberText, fourBlur);
                            break;
                        case R.id.threeLayout:
                            showReplaceState(threeNumberText, threeBlur);
                            break;
                        case R.id.twoLayout:
                            showReplaceState(twoNumberText, twoBlur);
                            break;
                        case R.id.oneLayout:
                            showReplaceState(oneNumberText, oneBlur);
                            break;
                        case R.id.zeroLayout:
                            showReplaceState(zeroNumberText, zeroBlur);
                            break;
                        default:
                            break;
                    }
                }
            }

        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            // In replace mode, up shows the replace overlay and clears delete mode, and down shows
            // the delete overlay and sets it. A later click goes through handleSlotSelected, which
            // reads isDeleteMode.
            if (isReplacing) {
                setSlotDeleteState("up", selectedPosition);
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (isReplacing) {
                setSlotDeleteState("down", selectedPosition);
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            // Left and right are consumed in replace mode so focus cannot move off the slot being
            // edited.
            if (isReplacing) return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (isReplacing) return true;
        }
        // Other keys, and all arrow keys outside replace mode, get the default handling, which
        // includes focus moves and the center-key click that reaches onClick.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Puts a slot into the replace look: the number text is hidden and the overlay is shown with
     * the replace image on the cover background.
     */
    public final void showReplaceState(TextView numberText, ImageView blurImg) {
        numberText.setVisibility(View.GONE);
        blurImg.setVisibility(View.VISIBLE);
        blurImg.setImageDrawable(activity.getResources().getDrawable(R.mipmap.tihuan));
        blurImg.setBackgroundResource(R.drawable.cover_bg_shape);
    }

    /**
     * "up" picks the replace image and turns delete mode off; "down" picks the delete image and
     * turns it on. Any other string leaves isDeleteMode unchanged and sets a null image.
     */
    public final void setSlotDeleteState(String mode, int position) {
        Drawable drawable = null;
        if (mode.equals("up")) {
            isDeleteMode = false;
            drawable = activity.getResources().getDrawable(R.mipmap.tihuan);
        } else if (mode.equals("down")) {
            isDeleteMode = true;
            drawable = activity.getResources().getDrawable(R.mipmap.yichu);
        }
        switch (position) {
            case 0:
                zeroBlur.setImageDrawable(drawable);
                zeroBlur.setBackgroundResource(R.drawable.cover_bg_shape);
                break;
            case 1:
                oneBlur.setImageDrawable(drawable);
                oneBlur.setBackgroundResource(R.drawable.cover_bg_shape);
                break;
            case 2:
                twoBlur.setImageDrawable(drawable);
                twoBlur.setBackgroundResource(R.drawable.cover_bg_shape);
                break;
            case 3:
                threeBlur.setImageDrawable(drawable);
                threeBlur.setBackgroundResource(R.drawable.cover_bg_shape);
                break;
            case 4:
                fourBlur.setImageDrawable(drawable);
                fourBlur.setBackgroundResource(R.drawable.cover_bg_shape);
                break;
            case 5:
                fiveBlur.setImageDrawable(drawable);
                fiveBlur.setBackgroundResource(R.drawable.cover_bg_shape);
                break;
            case 6:
                sixBlur.setImageDrawable(drawable);
                sixBlur.setBackgroundResource(R.drawable.cover_bg_shape);
                break;
            case 7:
                sevenBlur.setImageDrawable(drawable);
                sevenBlur.setBackgroundResource(R.drawable.cover_bg_shape);
                break;
            case 8:
                eightBlur.setImageDrawable(drawable);
                eightBlur.setBackgroundResource(R.drawable.cover_bg_shape);
                break;
            case 9:
                nineBlur.setImageDrawable(drawable);
                nineBlur.setBackgroundResource(R.drawable.cover_bg_shape);
                break;

            default:
                break;
        }
    }

    /**
     * Bulk delete of every database row at this position, used when a unique load fails. Failures
     * are swallowed so the click can go on to open the picker.
     */
    private void removeDirectAppRow(int position) {
        try {
            BaseApplication.getDaoSession().getApplicationDirectDao().queryBuilder()
                    .where(ApplicationDirectDao.Properties.Position.eq(position))
                    .buildDelete()
                    .executeDeleteWithoutDetachingEntities();
        } catch (Exception ignored) {
        }
    }

    /**
     * Paints every slot that has an entry in the active store. Slots with no entry are not
     * touched, so callers that empty a slot must clear its views first.
     */
    public final void refreshSlotIcons() {
        try {
            if (isOpenChildModel) {
                String oneAppString = PreferencesUtil.getStringOrDefault("appNumberOne", "");
                String twoAppString = PreferencesUtil.getStringOrDefault("appNumberTwo", "");
                String threeAppString = PreferencesUtil.getStringOrDefault("appNumberThree", "");
                String fourAppString = PreferencesUtil.getStringOrDefault("appNumberFour", "");
                String fiveAppString = PreferencesUtil.getStringOrDefault("appNumberFive", "");
                String sixAppString = PreferencesUtil.getStringOrDefault("appNumberSix", "");
                String sevenAppString = PreferencesUtil.getStringOrDefault("appNumberSeven", "");
                String eightAppString = PreferencesUtil.getStringOrDefault("appNumberEight", "");
                String nineAppString = PreferencesUtil.getStringOrDefault("appNumberNine", "");
                String zeroAppString = PreferencesUtil.getStringOrDefault("appNumberZero", "");
                // An empty preference string is passed straight to the JSON parser; the null
                // checks below skip any slot whose string parses to null.
                ApplicationDirect zeroApp = GsonUtils.fromJson(zeroAppString, ApplicationDirect.class);
                ApplicationDirect oneApp = GsonUtils.fromJson(oneAppString, ApplicationDirect.class);
                ApplicationDirect twoApp = GsonUtils.fromJson(twoAppString, ApplicationDirect.class);
                ApplicationDirect threeApp = GsonUtils.fromJson(threeAppString, ApplicationDirect.class);
                ApplicationDirect fourApp = GsonUtils.fromJson(fourAppString, ApplicationDirect.class);
                ApplicationDirect fiveApp = GsonUtils.fromJson(fiveAppString, ApplicationDirect.class);
                ApplicationDirect sixApp = GsonUtils.fromJson(sixAppString, ApplicationDirect.class);
                ApplicationDirect sevenApp = GsonUtils.fromJson(sevenAppString, ApplicationDirect.class);
                ApplicationDirect eightApp = GsonUtils.fromJson(eightAppString, ApplicationDirect.class);
                ApplicationDirect nineApp = GsonUtils.fromJson(nineAppString, ApplicationDirect.class);
                if (zeroApp != null) {
                    loadSlotIcon(zeroApp.getIcon(), zeroIcon, zeroAddIcon);
                }
                if (oneApp != null) {
                    loadSlotIcon(oneApp.getIcon(), oneIcon, oneAddIcon);
                }
                if (twoApp != null) {
                    loadSlotIcon(twoApp.getIcon(), twoIcon, twoAddIcon);
                }
                if (threeApp != null) {
                    loadSlotIcon(threeApp.getIcon(), threeIcon, threeAddIcon);
                }
                if (fourApp != null) {
                    loadSlotIcon(fourApp.getIcon(), fourIcon, fourAddIcon);
                }
                if (fiveApp != null) {
                    loadSlotIcon(fiveApp.getIcon(), fiveIcon, fiveAddIcon);
                }
                if (sixApp != null) {
                    loadSlotIcon(sixApp.getIcon(), sixIcon, sixAddIcon);
                }
                if (sevenApp != null) {
                    loadSlotIcon(sevenApp.getIcon(), sevenIcon, sevenAddIcon);
                }
                if (eightApp != null) {
                    loadSlotIcon(eightApp.getIcon(), eightIcon, eightAddIcon);
                }
                if (nineApp != null) {
                    loadSlotIcon(nineApp.getIcon(), nineIcon, nineAddIcon);
                }
                return;
            }
            // Database store: every row is loaded and painted by its position; an empty table
            // returns early and leaves the views as they are.
            List<ApplicationDirect> applicationDirects = BaseApplication.getDaoSession().getApplicationDirectDao().loadAll();
            if (applicationDirects.size() == 0) return;
            for (ApplicationDirect item : applicationDirects) {
                // Positions outside 0 to 9 match no case and are skipped. With duplicate rows, the
                // last row read for a position sets its icon.
                switch (item.getPosition()) {
                    case 0:
                        loadSlotIcon(item.getIcon(), zeroIcon, zeroAddIcon);
                        break;
                    case 1:
                        loadSlotIcon(item.getIcon(), oneIcon, oneAddIcon);
                        break;
                    case 2:
                        loadSlotIcon(item.getIcon(), twoIcon, twoAddIcon);
                        break;
                    case 3:
                        loadSlotIcon(item.getIcon(), threeIcon, threeAddIcon);
                        break;
                    case 4:
                        loadSlotIcon(item.getIcon(), fourIcon, fourAddIcon);
                        break;
                    case 5:
                        loadSlotIcon(item.getIcon(), fiveIcon, fiveAddIcon);
                        break;
                    case 6:
                        loadSlotIcon(item.getIcon(), sixIcon, sixAddIcon);
                        break;
                    case 7:
                        loadSlotIcon(item.getIcon(), sevenIcon, sevenAddIcon);
                        break;
                    case 8:
                        loadSlotIcon(item.getIcon(), eightIcon, eightAddIcon);
                        break;
                    case 9:
                        loadSlotIcon(item.getIcon(), nineIcon, nineAddIcon);
                        break;
                }
            }
        } catch (Exception e) {
            // Any failure while loading or painting is only printed; slots painted before the
            // failure keep their new icons.
            e.printStackTrace();
        }
    }
}
