/*
 * Shows a full-screen, focusable popup with a six-column grid of the cached app list, reports the
 * chosen app to a listener and then closes itself. The constructor builds and immediately shows
 * the window, so setListener must be called before the user can click an item. Focusing a cell
 * swaps its background and runs a scale animation whose animator is kept in a view tag. That tag
 * lets a later focus change or a reattach cancel the animation and reset the scale, so recycled
 * cells don't keep a stale highlight.
 */
package com.obsaria.gklauncher.view;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.obsaria.gklauncher.R;
import com.obsaria.gklauncher.base.BaseApplication;
import com.obsaria.gklauncher.entity.AppInfo;
import com.obsaria.gklauncher.log.LogModule;
import com.obsaria.gklauncher.log.XLog;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class SystemApplicationPopupWindow {

    public PopupWindow popupWindow;
    public Activity activity;
    public AppSelectListener listener;

    public SystemApplicationPopupWindow(Activity activity) {
        this.activity = activity;
        View popView = LayoutInflater.from(activity).inflate(R.layout.pop_all_application, null);
        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        RecyclerView recyclerView = popView.findViewById(R.id.recyclerView);
        AppAdapter appAdapter = new AppAdapter(activity, R.layout.all_pop_application_item_selector, BaseApplication.appInfoCache);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(36);
        recyclerView.setNestedScrollingEnabled(false);
        // Raises the pool limit for view type 0 to 48 views or one per cached app, whichever is
        // larger; e.g. 60 apps allow 60 pooled views.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, Math.max(48, BaseApplication.appInfoCache.size()));
        if (recyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        // With the item animator removed, rebinds and data changes apply at once, with no item
        // animations.
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 6));
        recyclerView.setAdapter(appAdapter);
        recyclerView.addItemDecoration(new GridItemDecoration(30));
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(false);
        popupWindow.setTouchable(true);
        popupWindow.showAtLocation(popView, Gravity.CENTER, 0, 0);
    }

    public void dismiss() {
        if (popupWindow != null)
            popupWindow.dismiss();
    }

    public void setAppSelectListener(AppSelectListener listener) {
        this.listener = listener;
    }

    public interface AppSelectListener {
        void onAppSelected(AppInfo appInfo);
    }

    private static final int TAG_POPUP_ICON_DRAWABLE = R.id.tag_popup_icon_drawable;
    private static final int TAG_POPUP_ITEM_NAME = R.id.tag_popup_item_name;

    /**
     * Compares by reference with the Drawable last stored in the tag, so rebinding with the same
     * icon instance skips setImageDrawable, while a different instance is always set again.
     */
    public final void setIconIfChanged(ImageView iv, android.graphics.drawable.Drawable icon) {
        if (iv.getTag(TAG_POPUP_ICON_DRAWABLE) != icon) {
            iv.setImageDrawable(icon);
            iv.setTag(TAG_POPUP_ICON_DRAWABLE, icon);
        }
    }

    public class AppAdapter extends CommonAdapter<AppInfo> {
        public AppAdapter(Context context, int layoutId, List<AppInfo> datas) {
            super(context, layoutId, datas);
        }

        @Override
        public void convert(ViewHolder holder, AppInfo appInfo, int position) {
            LinearLayout ll = holder.getView(R.id.ll_application);
            LinearLayout item = ll;
            if (!item.hasFocus()) {
                holder.itemView.setBackground(null);
                item.setScaleX(1.0f);
                item.setScaleY(1.0f);
            }
            XLog.d(LogModule.PLUS, "SYSAPP_BIND",
                    "pos=" + position + " name=" + appInfo.getName()
                            + " hasFocus=" + item.hasFocus());
            RelativeLayout rl_application = holder.getView(R.id.rl_application);
            TextView tv_application_name = holder.getView(R.id.tv_application_name);
            ImageView iv_application = holder.getView(R.id.iv_application);
            setIconIfChanged(iv_application, appInfo.getIcon());
            Object taggedName = tv_application_name.getTag(TAG_POPUP_ITEM_NAME);
            String name = appInfo.getName();
            // The text is reset only when the tagged name is missing or differs, so a cell rebound
            // to the same app leaves its TextView untouched.
            if (!(taggedName instanceof String) || !name.equals(taggedName)) {
                tv_application_name.setText(name);
                tv_application_name.setTag(TAG_POPUP_ITEM_NAME, name);
            }
            // Listeners are replaced on every bind so they refer to this bind's holder and app,
            // not to a position the cell showed earlier.
            item.setOnFocusChangeListener((v, b) -> handleFocus(this, holder, tv_application_name, v, b));
            item.setOnClickListener(view -> handleClick(this, appInfo, view));
        }

        @Override
        public void onViewAttachedToWindow(ViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            View itemView = holder.itemView;
            if (!itemView.hasFocus()) {
                cancelFocusAnimator(itemView);
                itemView.setBackground(null);
                itemView.setScaleX(1.0f);
                itemView.setScaleY(1.0f);
                XLog.d(LogModule.PLUS, "SYSAPP_ATTACH",
                        "clear stale highlight on reattach");
            }
        }

        public void handleFocus(AppAdapter adapter, ViewHolder holder, TextView tv_application_name, View focusedView, boolean b) {
            adapter.applyFocusState(holder, tv_application_name, focusedView, b);
        }

        /**
         * Focus sets the item_app_true background and losing focus clears it. The text stays white
         * in both states, and the scale animation runs on the view whose focus changed.
         */
        public void applyFocusState(ViewHolder holder, TextView tv_application_name, View focusedView, boolean b) {
            if (b) {
                holder.itemView.setBackgroundResource(R.drawable.item_app_true);
                tv_application_name.setTextColor(activity.getResources().getColor(R.color.white));
            } else {
                holder.itemView.setBackground(null);
                tv_application_name.setTextColor(activity.getResources().getColor(R.color.white));
            }
            XLog.d(LogModule.PLUS, "SYSAPP_FOCUS",
                    "focused=" + b + " name=" + tv_application_name.getText());
            animateFocus(focusedView, b);
        }

        public void handleClick(AppAdapter adapter, AppInfo appInfo, View clickedView) {
            adapter.selectApp(appInfo, clickedView);
        }

        /**
         * Calls the listener without a null check, so setListener must come first; the popup is
         * dismissed after the callback returns.
         */
        public void selectApp(AppInfo appInfo, View clickedView) {
            listener.onAppSelected(appInfo);
            dismiss();
        }
    }

    private static final int TAG_FOCUS_ANIMATOR = R.id.tag_focus_animator;

    /**
     * Cancels any running animation on the view, then animates its scale from the current value to
     * 1.1 on focus or 1.0 on blur over 300 ms, with overshoot only when growing. A scale already
     * within 0.001 of the target is just set; e.g. a cell at 1.0 that loses focus does not
     * animate. Nothing starts while the activity is finishing, and each frame checks this again.
     */
    public void animateFocus(final View v, final boolean focused) {
        if (activity.isFinishing())
            return;
        cancelFocusAnimator(v);
        final float target = focused ? 1.1f : 1.0f;
        if (Math.abs(v.getScaleX() - target) < 0.001f) {
            v.setScaleX(target);
            v.setScaleY(target);
            return;
        }
        android.animation.ValueAnimator anim;
        if (focused) {
            anim = ValueAnimator.ofFloat(v.getScaleX(), target).setDuration(300);
            anim.addUpdateListener(a -> {
                if (activity.isFinishing())
                    return;
                float v1 = (float) a.getAnimatedValue();
                v.setScaleX(v1);
                v.setScaleY(v1);
            });
            anim.addListener(new FocusAnimatorCleaner(v));
            // Stored before start so the next focus change or reattach can find and cancel this
            // animator.
            v.setTag(TAG_FOCUS_ANIMATOR, anim);
            anim.setInterpolator(new OvershootInterpolator());
            anim.start();
        } else {
            anim = ValueAnimator.ofFloat(v.getScaleX(), target).setDuration(300);
            anim.addUpdateListener(a -> {
                if (activity.isFinishing())
                    return;
                float v1 = (float) a.getAnimatedValue();
                v.setScaleX(v1);
                v.setScaleY(v1);
            });
            anim.addListener(new FocusAnimatorCleaner(v));
            v.setTag(TAG_FOCUS_ANIMATOR, anim);
            anim.start();
        }
    }

    /**
     * Clears the animator tag when an animation ends or is cancelled, but only if the tag still
     * holds that same animator. This stops an older animation that finishes late from erasing the
     * reference to a newer one on the same view.
     */
    private static class FocusAnimatorCleaner extends android.animation.AnimatorListenerAdapter {
        private final View targetView;

        FocusAnimatorCleaner(View view) {
            this.targetView = view;
        }

        @Override
        public void onAnimationEnd(android.animation.Animator animation) {
            clearIfSame(animation);
        }

        @Override
        public void onAnimationCancel(android.animation.Animator animation) {
            clearIfSame(animation);
        }

        private void clearIfSame(android.animation.Animator animation) {
            if (targetView.getTag(TAG_FOCUS_ANIMATOR) == animation) {
                targetView.setTag(TAG_FOCUS_ANIMATOR, null);
            }
        }
    }

    private void cancelFocusAnimator(View v) {
        Object tag = v.getTag(TAG_FOCUS_ANIMATOR);
        if (tag instanceof android.animation.ValueAnimator) {
            ((android.animation.ValueAnimator) tag).cancel();
        }
        // Cleared here as well, so the view holds no animator reference afterwards, even when the
        // tag held something other than a ValueAnimator.
        v.setTag(TAG_FOCUS_ANIMATOR, null);
    }
}
