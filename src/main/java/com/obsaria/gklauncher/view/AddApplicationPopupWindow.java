/*
 * Shows a full-screen popup that takes remote-key focus and lists the shared
 * BaseApplication.appInfoList in a six-column grid, with one extra tile appended that shows a
 * nested three-column grid of BaseApplication.appInfoCache icons. Building the popup in the
 * constructor also shows it, and each tile click is handed to the AppSelectionListener.
 * SystemAppListAdapter binds the tiles and, on focus change, swaps the tile background and calls
 * animateFocus, which scales the tile with a ValueAnimator. A view's running animator is kept in
 * its R.id.tag_focus_animator tag, so the next focus change can cancel it, and
 * FocusAnimatorCleaner clears that tag when the animator stops.
 */
package com.obsaria.gklauncher.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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

public class AddApplicationPopupWindow {
    public Activity activity;
    /**
     * Created and shown by the constructor; dismiss() closes it and does nothing when it is null.
     */
    public PopupWindow popupWindow;
    /**
     * Must be set before a tile is clicked, because selectApp calls it with no null check.
     */
    public AppSelectionListener appSelectionListener;

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public void setAppSelectionListener(AppSelectionListener listener) {
        this.appSelectionListener = listener;
    }

    public interface AppSelectionListener {
        void onAppSelected(AppInfo appInfo);
    }


    public AddApplicationPopupWindow(Activity activity) {
        XLog.d(LogModule.PLUS, "ADD_APP_POPUP", "open");
        this.activity = activity;
        View popupView = LayoutInflater.from(activity).inflate(R.layout.pop_all_application, null);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        RecyclerView recyclerView = (RecyclerView) popupView.findViewById(R.id.recyclerView);
        // Drop any earlier "system applications" entry so it is appended only once, at the end
        for (int i = 0; i < BaseApplication.appInfoList.size(); i++) {
            if (BaseApplication.appInfoList.get(i).getName().equals(activity.getString(R.string.system_applications))) {
                BaseApplication.appInfoList.remove(i);
            }
        }
        // Placeholder tile recognised only by its name: it has no icon and an empty package name,
        // and convert draws it as the nested grid of cached icons. It is added to the shared
        // static list, so it stays there after the popup closes, which is why the loop above
        // removes it first.
        AppInfo appInfo_system = new AppInfo();
        appInfo_system.setIcon(null);
        appInfo_system.setName(activity.getString(R.string.system_applications));
        appInfo_system.setPackageName("");
        BaseApplication.appInfoList.add(appInfo_system);
        // The adapter gets the shared list the placeholder was just added to, so the placeholder
        // is the last tile.
        SystemAppListAdapter adapter = new SystemAppListAdapter(activity, R.layout.all_pop_application_item_selector, BaseApplication.appInfoList, activity);
        recyclerView.scrollToPosition(0);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(36);
        recyclerView.setNestedScrollingEnabled(false);
        // Lets the pool hold at least 48 views of view type 0, or one per tile when there are
        // more; for example 60 tiles give 60.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, Math.max(48, BaseApplication.appInfoList.size()));
        if (recyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        // With no item animator, rebinding a tile redraws it in place instead of animating the
        // change.
        recyclerView.setItemAnimator(null);
        // Six tiles per row, spaced by GridItemDecoration(30).
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 6));
        recyclerView.addItemDecoration(new GridItemDecoration(30));
        recyclerView.setAdapter(adapter);

        // Focusable so remote key events reach the grid inside the popup; touches outside it do
        // not close it.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(false);
        popupWindow.setTouchable(true);
        // The popup is shown as soon as it is built, centred with no offset.
        popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
    }

    /**
     * Keeps the last drawable set on the view in a tag and compares by reference, so rebinding the
     * same icon object skips setImageDrawable; a different object, or the first bind, sets it.
     */
    public final void setIconIfChanged(ImageView imageView, Drawable drawable) {
        if (imageView.getTag(R.id.tag_popup_icon_drawable) != drawable) {
            imageView.setImageDrawable(drawable);
            imageView.setTag(R.id.tag_popup_icon_drawable, drawable);
        }
    }

    /**
     * Listens on one focus animator and clears the view's tag only if the tag still holds that
     * animator, so an old animator that is cancelled or ends cannot wipe out a newer one stored by
     * a later focus change.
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

    /**
     * Scales a tile toward 1.1 when focused or 1.0 when not, starting from its current scale so an
     * interrupted animation goes on from where it stopped; for example losing focus at 1.05
     * animates 1.05 to 1.0 over 300 ms. Nothing happens once the activity is finishing.
     */
    public void animateFocus(final View view, final boolean focus) {
        if (activity.isFinishing()) {
            return;
        }
        // Stops any animator still running on this view so two animators never set its scale at
        // once.
        cancelFocusAnimator(view);
        final float targetScale = focus ? 1.1f : 1.0f;
        // Already within 0.001 of the target: snap to it exactly and skip creating an animator.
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

                    // Checked on every frame as well, since the activity can start finishing while
                    // the animation runs.
                    if (activity.isFinishing()) {
                        return;
                    }
                    float scale = (float) animation.getAnimatedValue();
                    view.setScaleX(scale);
                    view.setScaleY(scale);
                }
            });
            valueAnimator.addListener(new FocusAnimatorCleaner(view));
            // Stored on the view so the next focus change can find and cancel it.
            view.setTag(R.id.tag_focus_animator, valueAnimator);
            // Gaining focus overshoots slightly past 1.1 before settling; losing focus below uses
            // the default interpolator.
            valueAnimator.setInterpolator(new OvershootInterpolator());
            valueAnimator.start();
        } else {
            final ValueAnimator valueAnimator = ValueAnimator.ofFloat(view.getScaleX(), targetScale).setDuration(300);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {

                    if (activity.isFinishing()) {
                        return;
                    }
                    float scale = (float) animation.getAnimatedValue();
                    view.setScaleX(scale);
                    view.setScaleY(scale);
                }
            });
            valueAnimator.addListener(new FocusAnimatorCleaner(view));
            view.setTag(R.id.tag_focus_animator, valueAnimator);
            valueAnimator.start();
        }
    }

    /**
     * Cancelling fires FocusAnimatorCleaner, and the tag is cleared here too so it is empty even
     * when no animator was stored.
     */
    private void cancelFocusAnimator(View view) {
        Object animatorObj = view.getTag(R.id.tag_focus_animator);
        if (animatorObj instanceof ValueAnimator) {
            ((ValueAnimator) animatorObj).cancel();
        }
        view.setTag(R.id.tag_focus_animator, null);
    }

    /**
     * Binds each tile of the popup grid; focus and click listeners are attached on every bind and
     * go through onFocusChanged and onItemClicked.
     */
    public class SystemAppListAdapter extends CommonAdapter<AppInfo> {

        public final Activity activity;

        public SystemAppListAdapter(Context context, int layoutId, List<AppInfo> datas, Activity activity) {
            super(context, layoutId, datas);
            this.activity = activity;
        }

        public void onFocusChanged(final SystemAppListAdapter appListAdapter, final ViewHolder holder, final TextView textView, View view, boolean z) {
            appListAdapter.updateItemFocus(holder, textView, view, z);
        }

        public void onItemClicked(final SystemAppListAdapter appListAdapter, final AppInfo appInfo, View view) {
            appListAdapter.selectApp(appInfo, view);
        }

        /**
         * Focused tiles get the item_app_true background and unfocused ones none; the text stays
         * white either way, and the tile is then scaled by animateFocus.
         */
        public void updateItemFocus(ViewHolder holder, TextView textView, View view, boolean z) {
            if (z) {
                holder.itemView.setBackgroundResource(R.drawable.item_app_true);
                textView.setTextColor(mContext.getResources().getColor(R.color.white));
            } else {
                holder.itemView.setBackground(null);
                textView.setTextColor(mContext.getResources().getColor(R.color.white));
            }

            animateFocus(view, z);
        }

        public void selectApp(AppInfo appInfo, View view) {

            appSelectionListener.onAppSelected(appInfo);

        }

        @Override
        public void convert(ViewHolder holder, final AppInfo appInfo, int i) {
            final LinearLayout llApplication = (LinearLayout) holder.getView(R.id.ll_application);
            RelativeLayout rlApplication = (RelativeLayout) holder.getView(R.id.rl_application);
            ImageView ivApplication = (ImageView) holder.getView(R.id.iv_application);
            final TextView textView = (TextView) holder.getView(R.id.tv_application_name);
            RecyclerView rvApplication = (RecyclerView) holder.getView(R.id.rv_application);

            // The placeholder tile is found by comparing its name with the system_applications
            // string, so it shows the nested icon grid instead of a single icon.
            if (appInfo.getName().equals(mContext.getString(R.string.system_applications))) {
                rvApplication.setVisibility(View.VISIBLE);
                ivApplication.setVisibility(View.GONE);
                rvApplication.setHasFixedSize(true);
                // Cache and pool sizes are at least 12 and 18, or the number of cached apps when
                // that is larger; for example 25 cached apps give 25 for both.
                rvApplication.setItemViewCacheSize(Math.max(12, BaseApplication.appInfoCache.size()));
                rvApplication.setNestedScrollingEnabled(false);
                rvApplication.getRecycledViewPool().setMaxRecycledViews(0, Math.max(18, BaseApplication.appInfoCache.size()));
                if (rvApplication.getItemAnimator() instanceof SimpleItemAnimator) {
                    ((SimpleItemAnimator) rvApplication.getItemAnimator()).setSupportsChangeAnimations(false);
                }
                rvApplication.setItemAnimator(null);
                // A recycled holder keeps its layout manager and adapter, so these are created
                // only on its first bind and later binds reuse them.
                if (rvApplication.getLayoutManager() == null) {
                    rvApplication.setLayoutManager(new NonScrollGridLayoutManager(activity, 3));
                }
                if (rvApplication.getAdapter() == null) {
                    // The nested grid shows BaseApplication.appInfoCache, not the popup's own
                    // list.
                    rvApplication.setAdapter(new SystemIconAdapter(activity, R.layout.all_application_system_item, BaseApplication.appInfoCache));
                }
            } else {
                // Ordinary tiles hide the nested grid and show their own icon, which matters when
                // a reused holder last showed the placeholder.
                rvApplication.setVisibility(View.GONE);
                ivApplication.setVisibility(View.VISIBLE);
                setIconIfChanged(ivApplication, appInfo.getIcon());

            }
            // The last bound name is kept in a tag so setText runs only when the name changes, or
            // on the first bind when the tag is not a String.
            Object lastName = textView.getTag(R.id.tag_popup_item_name);
            String currentName = appInfo.getName();
            if (!(lastName instanceof String) || !currentName.equals(lastName)) {
                textView.setText(currentName);
                textView.setTag(R.id.tag_popup_item_name, currentName);
            }

            // Listeners are reset on every bind so they capture this bind's holder and appInfo
            // rather than those of an earlier item.
            llApplication.setOnFocusChangeListener((view, z) -> onFocusChanged(SystemAppListAdapter.this, holder, textView, view, z));
            llApplication.setOnClickListener(view -> onItemClicked(SystemAppListAdapter.this, appInfo, view));
        }

        public class SystemIconAdapter extends CommonAdapter<AppInfo> {

            public SystemIconAdapter(Context context, int layoutId, List<AppInfo> datas) {
                super(context, layoutId, datas);
            }

            @Override
            public void convert(ViewHolder viewHolder, AppInfo app_info, int position) {
                ImageView iv_application = (ImageView) viewHolder.getView(R.id.iv_application);
                setIconIfChanged(iv_application, app_info.getIcon());
            }
        }

        /**
         * Grid for the placeholder tile with vertical scrolling turned off, so the nested list
         * does not scroll inside the tile.
         */
        public class NonScrollGridLayoutManager extends GridLayoutManager {

            public NonScrollGridLayoutManager(Context context, int spanCount) {
                super(context, spanCount);
            }

            @Override
            public boolean canScrollVertically() {
                return false;
            }
        }

    }
}
