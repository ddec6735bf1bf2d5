/*
 * Full-screen dialog that lists BaseApplication.appInfoCache in a six-column grid and opens an app
 * when its tile is clicked. AppListAdapter binds each tile and, on focus change, sets the tile
 * background and calls applyFocusScale, which animates the tile's scale with a ValueAnimator whose
 * frames go through dispatchScaleIn or dispatchScaleOut. A view's R.id.tag_focus_animator tag
 * holds its running animator so the next focus change can cancel it, and FocusAnimatorCleaner
 * empties the tag when that animator stops. The plainFocusStyle flag switches the scale values,
 * the icons, the background highlight and the focus border drawn by
 * MainActivity.setAllAppIconFocusBorder.
 */
package com.obsaria.gklauncher.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obsaria.gklauncher.R;
import com.obsaria.gklauncher.base.BaseApplication;
import com.obsaria.gklauncher.entity.AppInfo;
import com.obsaria.gklauncher.ui.MainActivity;
import com.obsaria.gklauncher.utils.AppChannelUtil;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class ApplicationPopupWindow extends Dialog {

    public Activity activity;
    /**
     * Read on every bind and focus change, so it should be set before the dialog binds its tiles;
     * changing it later affects only tiles bound or focused afterwards.
     */
    private boolean plainFocusStyle;
    /**
     * In plain style a focused tile scales to 1.4 and an idle one rests at 1.15 instead of 1.0, so
     * idle tiles are never at normal size.
     */
    private static final float PLAIN_FOCUS_SCALE = 1.4f;
    private static final float PLAIN_IDLE_SCALE = 1.15f;

    public void setPlainFocusStyle(boolean plainFocusStyle) {
        this.plainFocusStyle = plainFocusStyle;
    }

    public ApplicationPopupWindow(Context context, Activity activity) {
        // Uses the CustomDialogStyle theme; activity supplies resources and the finishing check
        // used by the scale frames.
        super(context, R.style.CustomDialogStyle);
        this.activity = activity;
    }

    // Forwards an animation frame of the focus-lost animator
    public static void dispatchScaleOut(ApplicationPopupWindow window, View view, ValueAnimator animation) {
        window.applyAnimatedScaleOut(view, animation);
    }

    // Forwards an animation frame of the focus-gained animator
    public static void dispatchScaleIn(ApplicationPopupWindow window, View view, ValueAnimator animation) {
        window.applyAnimatedScaleIn(view, animation);
    }

    public class AppListAdapter extends CommonAdapter<AppInfo> {

        public AppListAdapter(Context context, int layoutId, List<AppInfo> datas) {
            super(context, layoutId, datas);
        }

        public void onFocusChanged(final AppListAdapter appListAdapter, final ViewHolder holder, final TextView textView, View view, boolean z) {
            appListAdapter.updateItemFocus(holder, textView, view, z);
        }

        public void onItemClicked(final AppListAdapter appListAdapter, final TextView textView, final AppInfo appInfo, View view) {
            appListAdapter.launchApp(textView, appInfo, view);
        }

        /**
         * The highlight background appears only for a focused tile outside plain style; plain
         * style shows focus through scale and border instead. Text is white in both branches.
         */
        public void updateItemFocus(ViewHolder holder, TextView textView, View v, boolean focused) {
            if (focused && !plainFocusStyle) {
                holder.itemView.setBackgroundResource(R.drawable.item_app_true);
                textView.setTextColor(activity.getApplication().getResources().getColor(R.color.white));
            } else {
                holder.itemView.setBackground(null);
                textView.setTextColor(activity.getApplication().getResources().getColor(R.color.white));
            }
            applyFocusScale(v, focused);
            if (plainFocusStyle) {
                MainActivity.setAllAppIconFocusBorder(holder.getView(R.id.rl_application), focused);
            }
        }

        /**
         * Any exception from opening the app is printed and swallowed, so a failed launch leaves
         * the dialog as it was.
         */
        public void launchApp(TextView textView, final AppInfo appInfo, View view) {
            try {
                textView.setTextColor(activity.getApplication().getResources().getColor(R.color.white));
                AppChannelUtil.openAppWithNameAndPackageName(appInfo.getName(), appInfo.getPackageName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void convert(ViewHolder holder, AppInfo appInfo, int i) {
            final LinearLayout llApplication = (LinearLayout) holder.getView(R.id.ll_application);
            final TextView textView = (TextView) holder.getView(R.id.tv_application_name);
            ImageView ivApplication = (ImageView) holder.getView(R.id.iv_application);
            // Plain style passes the icon and package name through UnifiedAppIcon.icon; otherwise
            // the stored icon is used as it is.
            ivApplication.setImageDrawable(plainFocusStyle
                    ? UnifiedAppIcon.icon(activity, appInfo.getIcon(), appInfo.getPackageName())
                    : appInfo.getIcon());
            textView.setText(appInfo.getName());

            // Listeners are rebound each time so a click opens the app now bound to this holder.
            llApplication.setOnFocusChangeListener((view, z) -> onFocusChanged(AppListAdapter.this, holder, textView, view, z));
            llApplication.setOnClickListener(view -> onItemClicked(AppListAdapter.this, textView, appInfo, view));
            // A recycled view may still carry the 1.4 scale or a running animator from an item
            // that had focus, so unfocused tiles are reset to 1.15 at once.
            if (plainFocusStyle && !llApplication.isFocused()) {
                cancelFocusAnimator(llApplication);
                llApplication.setScaleX(PLAIN_IDLE_SCALE);
                llApplication.setScaleY(PLAIN_IDLE_SCALE);
            }
            if (plainFocusStyle) {
                // The border follows the view's current focus, again because the holder may be
                // reused.
                MainActivity.setAllAppIconFocusBorder(holder.getView(R.id.rl_application), llApplication.isFocused());
            }
        }
    }

    /**
     * Writes the animator's current value to both scale axes; frames that arrive after the
     * activity starts finishing are ignored.
     */
    public void applyAnimatedScaleIn(View view, ValueAnimator animation) {
        if (activity.isFinishing()) {
            return;
        }
        view.setScaleX((float) animation.getAnimatedValue());
        view.setScaleY((float) animation.getAnimatedValue());
    }

    /**
     * Same as applyAnimatedScaleIn; it is reached through dispatchScaleOut from the focus-loss
     * animator.
     */
    public void applyAnimatedScaleOut(View view, ValueAnimator animation) {
        if (activity.isFinishing()) {
            return;
        }
        view.setScaleX((float) animation.getAnimatedValue());
        view.setScaleY((float) animation.getAnimatedValue());
    }

    /**
     * Picks the target from style and focus: 1.4 or 1.15 in plain style, 1.2 or 1.0 otherwise. The
     * animator starts at the current scale, so in plain style gaining focus runs 1.15 to 1.4 over
     * 300 ms with an overshoot; a target already within 0.001 is snapped to without animating.
     */
    public void applyFocusScale(final View view, final boolean focus) {
        // Stops the previous animator first so only one animator writes this view's scale.
        cancelFocusAnimator(view);
        final float targetScale = plainFocusStyle ? (focus ? PLAIN_FOCUS_SCALE : PLAIN_IDLE_SCALE) : (focus ? 1.2f : 1.0f);
        if (Math.abs(view.getScaleX() - targetScale) < 0.001f) {
            view.setScaleX(targetScale);
            view.setScaleY(targetScale);
            return;
        }

        if (focus) {
            final ValueAnimator valueAnimator = ValueAnimator.ofFloat(view.getScaleX(), targetScale).setDuration(300);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    dispatchScaleIn(ApplicationPopupWindow.this, view, animation);
                }
            });
            valueAnimator.addListener(new FocusAnimatorCleaner(view));
            // Stored in the tag before start so a focus change during the animation can cancel it.
            view.setTag(R.id.tag_focus_animator, valueAnimator);
            valueAnimator.setInterpolator(new OvershootInterpolator());
            valueAnimator.start();
        } else {
            final ValueAnimator valueAnimator = ValueAnimator.ofFloat(view.getScaleX(), targetScale).setDuration(300);
            valueAnimator.addUpdateListener(animation -> dispatchScaleOut(this, view, animation));
            valueAnimator.addListener(new FocusAnimatorCleaner(view));
            view.setTag(R.id.tag_focus_animator, valueAnimator);
            valueAnimator.start();
        }
    }

    /**
     * Cancelling fires FocusAnimatorCleaner; the tag is then cleared whatever it held.
     */
    private void cancelFocusAnimator(View view) {
        Object animatorObj = view.getTag(R.id.tag_focus_animator);
        if (animatorObj instanceof ValueAnimator) {
            ((ValueAnimator) animatorObj).cancel();
        }
        view.setTag(R.id.tag_focus_animator, null);
    }

    /**
     * Clears the view's tag only when it still holds the animator that stopped, so a cancelled
     * older animator cannot remove a newer one.
     */
    private static class FocusAnimatorCleaner extends AnimatorListenerAdapter {
        private final View targetView;

        FocusAnimatorCleaner(View targetView) {
            this.targetView = targetView;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            clearIfSame(animation);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            clearIfSame(animation);
        }

        private void clearIfSame(Animator animation) {
            if (targetView.getTag(R.id.tag_focus_animator) == animation) {
                targetView.setTag(R.id.tag_focus_animator, null);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, which is why it comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = this.getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.pop_all_application);

        // Stretches the dialog window to the whole screen once the content is set.
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        window.setAttributes(layoutParams);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // Tiles come from BaseApplication.appInfoCache and use the all_pop_application_item
        // layout, six to a row.
        AppListAdapter adapter = new AppListAdapter(activity, R.layout.all_pop_application_item, BaseApplication.appInfoCache);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 6));
        recyclerView.addItemDecoration(new GridItemDecoration(30));
        recyclerView.setAdapter(adapter);
    }
}
