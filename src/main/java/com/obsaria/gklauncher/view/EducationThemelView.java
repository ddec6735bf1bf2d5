/*
 * Shows four education app cards whose images and click targets come from the education model in
 * BaseApplication.launchConfigBean. initView binds the card containers and images after inflation.
 * initListener records the last focused card and makes each click install or open its slot's app,
 * and initData loads the card images. The focus methods restore or move focus among the cards for
 * remote navigation, falling back to the second card and then the first. The first initData under
 * theme 3 loads images through a startup path that counts how many cards finished loading.
 */
package com.obsaria.gklauncher.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.obsaria.gklauncher.R;
import com.obsaria.gklauncher.base.BaseApplication;
import com.obsaria.gklauncher.dialog.DownLoadingAppDialog;
import com.obsaria.gklauncher.entity.EducationModel;
import com.obsaria.gklauncher.entity.MovieItem;
import com.obsaria.gklauncher.utils.AppUtils;
import com.obsaria.gklauncher.utils.ImageLoadUtils;
import com.obsaria.gklauncher.utils.PreferencesUtil;
import com.obsaria.gklauncher.utils.ViewUtils;

/**
 * 教育模式主题View
 */
public class EducationThemelView extends LinearLayout {

    private LinearLayout education_view1_parent;
    private LinearLayout education_view2_parent;
    private LinearLayout education_view3_parent;
    private LinearLayout education_view4_parent;

    private ImageView education_imageview1;
    private ImageView education_imageview2;
    private ImageView education_imageview3;
    private ImageView education_imageview4;

    private Context context;
    private DownLoadingAppDialog downLoadingAppDialog;
    /**
     * Id of the card that last gained focus. It starts at the second card, so setFocus targets
     * that card before any card has been focused.
     */
    private int lastFocusedViewId = R.id.education_view2_parent;
    /**
     * True until the first initData call that runs under theme 3. Only that call uses the counting
     * startup image path.
     */
    private boolean startupFirstEducationWindowPending = true;
    /**
     * Number of startup image loads started. It is compared with the completed count below, and
     * educationStartupReadyLogged becomes true once completed reaches started.
     */
    private int educationStartupExpectedCount = 0;
    private int educationStartupReadyCount = 0;
    private boolean educationStartupReadyLogged = false;

    public EducationThemelView(Context context) {
        this(context, null);
    }

    public EducationThemelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EducationThemelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_education_theme, this);
        initView();
        initListener();
    }

    /**
     * Points up-navigation from the two top cards, 1 and 2, to the given view id.
     */
    public void setFocusView(int viewId) {
        education_view1_parent.setNextFocusUpId(viewId);
        education_view2_parent.setNextFocusUpId(viewId);
    }

    /**
     * Returns true only when the remembered card takes focus at once. If that card is visible and
     * focusable but refuses, a retry is posted for a later frame and false is returned, even if
     * the retry later succeeds. A hidden or unfocusable card goes straight to forceFocusFallback.
     */
    public boolean setFocus() {
        View target = null;
        switch (lastFocusedViewId) {
            case R.id.education_view2_parent:
                target = education_view2_parent;
                break;
            case R.id.education_view3_parent:
                target = education_view3_parent;
                break;
            case R.id.education_view4_parent:
                target = education_view4_parent;
                break;
            // Any other id, including the first card's, maps to card 1.
            default:
                target = education_view1_parent;
                break;
        }
        if (target != null && target.getVisibility() == View.VISIBLE && target.isFocusable() && target.requestFocus()) {
            return true;
        }
        if (target != null && target.getVisibility() == View.VISIBLE && target.isFocusable()) {
            final View finalTarget = target;
            target.post(() -> {
                if (!finalTarget.hasFocus() && !finalTarget.requestFocus()) {
                    forceFocusFallback();
                }
            });
            return false;
        }
        return forceFocusFallback();
    }

    /**
     * Prefers card 2, then card 1. Returns the immediate requestFocus result and posts one more
     * attempt in case focus was refused or lost during the current frame.
     */
    public boolean forceFocusFallback() {
        if (education_view2_parent.getVisibility() == View.VISIBLE && education_view2_parent.isFocusable()) {
            boolean focused = education_view2_parent.requestFocus();
            education_view2_parent.post(() -> {
                if (!education_view2_parent.hasFocus()) {
                    education_view2_parent.requestFocus();
                }
            });
            return focused;
        }
        if (education_view1_parent.getVisibility() == View.VISIBLE && education_view1_parent.isFocusable()) {
            boolean focused = education_view1_parent.requestFocus();
            education_view1_parent.post(() -> {
                if (!education_view1_parent.hasFocus()) {
                    education_view1_parent.requestFocus();
                }
            });
            return focused;
        }
        return false;
    }

    /**
     * Moves focus to card 1 and marks it selected after a one-second delay on the view's message
     * queue. getFocus2 does the same at once.
     */
    public void getFocus() {
        education_view1_parent.postDelayed(new Runnable() {
            @Override
            public void run() {
                education_view1_parent.requestFocus();
                education_view1_parent.setFocusable(true);
                education_view1_parent.setSelected(true);
                education_view1_parent.setFocusableInTouchMode(true);
            }
        }, 1000);
    }

    /**
     * isFocused is true only for the container itself, so focus held by a child inside a card does
     * not count.
     */
    public boolean isFocus() {
        return education_view1_parent.isFocused() || education_view2_parent.isFocused() || education_view3_parent.isFocused() || education_view4_parent.isFocused();
    }

    /**
     * Acts only when card 3 or 4, or something inside them, has focus. It then moves focus up to
     * card 2, or else card 1. False means focus was not moved.
     */
    public boolean focusUpFromBottomSmallCard() {
        if (!education_view3_parent.hasFocus() && !education_view4_parent.hasFocus()) {
            return false;
        }
        if (education_view2_parent.getVisibility() == View.VISIBLE && education_view2_parent.isFocusable()) {
            return education_view2_parent.requestFocus();
        }
        if (education_view1_parent.getVisibility() == View.VISIBLE && education_view1_parent.isFocusable()) {
            return education_view1_parent.requestFocus();
        }
        return false;
    }

    public void getFocus2() {
        education_view1_parent.requestFocus();
        education_view1_parent.setFocusable(true);
        education_view1_parent.setSelected(true);
        education_view1_parent.setFocusableInTouchMode(true);
    }

    /**
     * Runs right after inflation in initView(Context). Every other method relies on these fields
     * being set.
     */
    private void initView() {
        education_view1_parent = findViewById(R.id.education_view1_parent);
        education_view2_parent = findViewById(R.id.education_view2_parent);
        education_view3_parent = findViewById(R.id.education_view3_parent);
        education_view4_parent = findViewById(R.id.education_view4_parent);

        education_imageview1 = findViewById(R.id.education_imageview1);
        education_imageview2 = findViewById(R.id.education_imageview2);
        education_imageview3 = findViewById(R.id.education_imageview3);
        education_imageview4 = findViewById(R.id.education_imageview4);
    }

    public void initListener() {
        // Each card records its id when it gains focus, which setFocus reads later. Card 1 uses a
        // different ViewUtils focus helper from cards 2 to 4.
        education_view1_parent.setOnFocusChangeListener((view, b) -> {
            if (b) {
                lastFocusedViewId = view.getId();
            }
            ViewUtils.viewChange11Education(view, view, b);
        });
        education_view2_parent.setOnFocusChangeListener((view, b) -> {
            if (b) {
                lastFocusedViewId = view.getId();
            }
            ViewUtils.viewChange6Education(view, view, b);
        });
        education_view3_parent.setOnFocusChangeListener((view, b) -> {
            if (b) {
                lastFocusedViewId = view.getId();
            }
            ViewUtils.viewChange6Education(view, view, b);
        });
        education_view4_parent.setOnFocusChangeListener((view, b) -> {
            if (b) {
                lastFocusedViewId = view.getId();
            }
            ViewUtils.viewChange6Education(view, view, b);
        });

        // Clicks read the model at click time, so a config replaced after initData is the one
        // used. Nothing happens when the education model is null.
        education_view1_parent.setOnClickListener(view -> {
            EducationModel data = BaseApplication.launchConfigBean.getJiaoYuModel();
            if (data != null) {
                installOrLaunch(data.getApp1());
            }
        });
        education_view2_parent.setOnClickListener(view -> {
            EducationModel data = BaseApplication.launchConfigBean.getJiaoYuModel();
            if (data != null) {
                installOrLaunch(data.getApp2());
            }
        });
        education_view3_parent.setOnClickListener(view -> {
            EducationModel data = BaseApplication.launchConfigBean.getJiaoYuModel();
            if (data != null) {
                installOrLaunch(data.getApp3());
            }
        });
        education_view4_parent.setOnClickListener(view -> {
            EducationModel data = BaseApplication.launchConfigBean.getJiaoYuModel();
            if (data != null) {
                installOrLaunch(data.getApp4());
            }
        });
    }


    public void initData() {
        try {
            // The theme is read from "appTheme", falling back to "setupMode" and then to 0.
            int appTheme = PreferencesUtil.getIntOrDefault("appTheme", PreferencesUtil.getIntOrDefault("setupMode", 0));
            // Example: the first initData with theme 3 takes the startup path and clears the
            // pending flag. Every later call, and any call under another theme, uses the plain
            // visible-loader path.
            boolean startupFirstEducationWindow = startupFirstEducationWindowPending && appTheme == 3;

            // The counters are reset only on that first startup call, before any of its images are
            // counted.
            if (startupFirstEducationWindow) {
                startupFirstEducationWindowPending = false;
                educationStartupExpectedCount = 0;
                educationStartupReadyCount = 0;
                educationStartupReadyLogged = false;
            }

            EducationModel data = BaseApplication.launchConfigBean.getJiaoYuModel();
            if (data != null) {
                MovieItem info1 = data.getApp1();
                MovieItem info2 = data.getApp2();
                MovieItem info3 = data.getApp3();
                MovieItem info4 = data.getApp4();

                // Slots with no item, or with an empty image URL, keep whatever they already show.
                if (info1 != null) {
                    bindEducationImage(education_imageview1, info1.getImgUrl(), "slot=1", startupFirstEducationWindow);
                }
                if (info2 != null) {
                    bindEducationImage(education_imageview2, info2.getImgUrl(), "slot=2", startupFirstEducationWindow);
                }
                if (info3 != null) {
                    bindEducationImage(education_imageview3, info3.getImgUrl(), "slot=3", startupFirstEducationWindow);
                }
                if (info4 != null) {
                    bindEducationImage(education_imageview4, info4.getImgUrl(), "slot=4", startupFirstEducationWindow);
                }
            }

        } catch (Exception e) {
            // A failure in the config lookup or while binding stops the remaining slots and is
            // only printed.
            e.printStackTrace();
        }
    }

    /**
     * The image URL is stored as a view tag so that rebinding the same URL does nothing while it
     * loads or after it loaded. There is no reload and, on the startup path, no extra expected
     * count. A failed startup load clears the tag so a later call loads it again.
     */
    private void bindEducationImage(ImageView imageView, String url, final String slot, boolean startupFirstEducationWindow) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Object lastUrl = imageView.getTag(R.id.tag_home_item_url);
        if (lastUrl instanceof String && TextUtils.equals((String) lastUrl, url)) {
            return;
        }
        // The tag is set before loading starts, so a repeat call with the same URL during the load
        // is also skipped.
        imageView.setTag(R.id.tag_home_item_url, url);
        if (startupFirstEducationWindow) {
            // Each started startup load raises the expected count, while only onReady raises the
            // ready count. A failed load therefore keeps the two counts from matching.
            educationStartupExpectedCount++;
            ImageLoadUtils.INSTANCE().loadStartupRoundedCardImage(imageView, url, new ImageLoadUtils.OnImageLoadStateListener() {
                @Override
                public void onReady(Drawable drawable, DataSource dataSource) {
                    onEducationStartupCardReady(slot, url, dataSource);
                }

                @Override
                public void onFailed(GlideException e) {
                    if (url.equals(imageView.getTag(R.id.tag_home_item_url))) {
                        imageView.setTag(R.id.tag_home_item_url, null);
                    }
                }
            });
        } else {
            ImageLoadUtils.loadImageWhenVisible2(imageView, url);
        }
    }

    /**
     * Example: three slots with URLs give an expected count of 3, and the third onReady sets
     * educationStartupReadyLogged. The flag then stays set for the life of this view.
     */
    private void onEducationStartupCardReady(String slot, String url, DataSource dataSource) {
        educationStartupReadyCount++;
        if (!educationStartupReadyLogged && educationStartupExpectedCount > 0 && educationStartupReadyCount >= educationStartupExpectedCount) {
            educationStartupReadyLogged = true;
        }
    }


    /**
     * A dialog that is currently showing is reused, so repeated clicks do not stack dialogs.
     * Otherwise a new one is built with this item's icon. The first card's image view is always
     * passed to AppUtils, whichever card was clicked.
     */
    public void installOrLaunch(MovieItem itemList) {
        try {
            if (downLoadingAppDialog == null || !downLoadingAppDialog.isShow()) {
                downLoadingAppDialog = new DownLoadingAppDialog(context, itemList.getIconUrl());
            }
            AppUtils.installOrLaunch(context, itemList, downLoadingAppDialog, education_imageview1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
