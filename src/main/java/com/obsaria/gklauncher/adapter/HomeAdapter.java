/*
 * Binds a list of MovieItem cards into a RecyclerView, sizing each card from the screen width and
 * the item's picture size, loading its cover image, and scaling it up around its bottom centre
 * while it has focus. Focus changes go through applyItemScale, which keeps at most one running
 * scale animator per card in a view tag, cancels it before a new change, and resets the scale when
 * a view is recycled or reattached. setMovieItems replaces the list and preloads up to eight cover
 * images, or holds them back while startup preloading is blocked. During startup, the positions in
 * a configurable visible range are traced, recording the uptime when all of them have been bound
 * and when all of their cover images have become ready.
 */
package com.obsaria.gklauncher.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.obsaria.gklauncher.R;
import com.obsaria.gklauncher.entity.MovieItem;
import com.obsaria.gklauncher.ui.MainActivity;
import com.obsaria.gklauncher.utils.GlobalVolley;
import com.obsaria.gklauncher.utils.ImageLoadUtils;
import com.obsaria.gklauncher.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HomeAdapter extends BaseAdapter<HomeAdapter.ItemViewHolder> {
    /**
     * Upper bound of the focus scale; computeEffectiveFocusScale can only lower it, never below
     * MIN_CLAMPED_FOCUS_SCALE.
     */
    private static final float FOCUS_SCALE = 1.20f;
    private static final float NORMAL_SCALE = 1.0f;
    private static final float MIN_CLAMPED_FOCUS_SCALE = 1.08f;
    private static final long FOCUS_IN_DURATION_MS = 160L;
    private static final long FOCUS_OUT_DURATION_MS = 140L;
    private final TimeInterpolator focusInInterpolator = new DecelerateInterpolator(1.8f);
    private final TimeInterpolator focusOutInterpolator = new DecelerateInterpolator(1.6f);
    /**
     * Focus changes before this uptime snap to the target scale instead of animating; 0 means no
     * suppression.
     */
    private long suppressScaleAnimUntilUptime = 0L;
    /**
     * While true, the card at focusIndex is drawn enlarged as if focused; cleared by the first
     * real focus change on any non-menu card.
     */
    private boolean pendingInitialFocusExpand = true;

    public Activity activity;
    private boolean firstVisibleBindLogged;


    private ViewOnClickInterface mViewOnclickInterface;
    public int layoutType;

    /**
     * Overwritten on every bind with the size of the last bound card.
     */
    int width = 420;
    int height = 680;
    float scale = 0f;
    public boolean isShowAppMaket = true;
    public List<MovieItem> movieItems = new ArrayList<>();
    public HomeAdapter.ItemListener itemListener;//焦点与点击监听
    public RequestQueue requestQueue;
    /**
     * Position of the last focused card, taken from the holder's adapter position when one is
     * available.
     */
    public int focusIndex;
    /**
     * When true, focus changes on cards are ignored entirely, so neither the scale nor focusIndex
     * changes.
     */
    private boolean isMenu;
    private int nextFocusUpId;
    /**
     * Half-open range [start, end) of positions traced during startup, by default the first four
     * cards.
     */
    private int startupVisibleRangeStart = 0;
    private int startupVisibleRangeEndExclusive = 4;
    /**
     * Positions already counted as bound and as image-ready; Set.add returning false keeps a
     * position from being counted twice.
     */
    private final Set<Integer> startupVisibleBindLoggedPositions = new HashSet<>();
    private final Set<Integer> startupVisibleMainReadyLoggedPositions = new HashSet<>();
    /**
     * Uptime when every traced position was counted, or 0 while the count is incomplete.
     */
    private long startupVisibleBindCompleteUptime = 0L;
    private long startupVisibleMainReadyCompleteUptime = 0L;
    public void setNextFocusUpId(int nextFocusUpId) {
        this.nextFocusUpId = nextFocusUpId;
    }

    private int screenWidth;
    private int screenHeight;
    private boolean startupPreloadBlocked;
    private boolean startupMainImagePriorityActive;
    /**
     * Copy of the last list handed to setMovieItems while preloading was blocked, run once on
     * unblock.
     */
    private List<MovieItem> pendingPreloadItems;
    public HomeAdapter(Activity activity, int layoutType) {
        super(activity);
        // The screen size is read once here, so a later change of screen size does not affect card
        // sizes.
        this.requestQueue = GlobalVolley.getRequestQueue(activity);
        this.activity = activity;
        this.layoutType = layoutType;
        this.screenWidth = ScreenUtils.getScreenWidth();
        this.screenHeight = ScreenUtils.getScreenHeight();
        LogUtils.logMessage("screenWidth====" + screenWidth + "====screenHeight : " + screenHeight);
    }

    public void setViewOnclickInterface(ViewOnClickInterface mViewOnclickInterface) {
        this.mViewOnclickInterface = mViewOnclickInterface;
    }

    /**
     * Swaps the card background for focus state and, on gaining focus, notifies itemListener,
     * which must already be set.
     */
    public void onFocusChanged(ItemViewHolder holder, int position, View v, boolean hasFocus) {
        if (hasFocus) {
            holder.itemLayout.setBackgroundResource(R.drawable.item_home);
            itemListener.onItemFocused(v, position);
        } else {
            holder.itemLayout.setBackgroundResource(R.drawable.item_home_false);
        }
    }

    public void onItemClicked(MovieItem movieItem) {
        this.itemListener.onItemSelected(movieItem);
    }

    public void setShowAppMaket(boolean showAppMaket) {
        isShowAppMaket = showAppMaket;
    }

    public void setStartupMainImagePriorityActive(boolean active) {
        startupMainImagePriorityActive = active;
    }

    /**
     * Negative starts become 0 and an end below the start becomes an empty range; for example (-2,
     * 3) gives [0, 3) and (5, 2) gives [5, 5).
     */
    public void setStartupVisibleRange(int startInclusive, int endExclusive) {
        int safeStart = Math.max(0, startInclusive);
        int safeEnd = Math.max(safeStart, endExclusive);
        if (startupVisibleRangeStart == safeStart && startupVisibleRangeEndExclusive == safeEnd) {
            return;
        }
        startupVisibleRangeStart = safeStart;
        startupVisibleRangeEndExclusive = safeEnd;
    }

    /**
     * Clears all startup trace state so the next binds and image loads are counted from scratch.
     */
    public void resetStartupTraceWindow() {
        startupVisibleBindLoggedPositions.clear();
        startupVisibleMainReadyLoggedPositions.clear();
        startupVisibleBindCompleteUptime = 0L;
        startupVisibleMainReadyCompleteUptime = 0L;
        firstVisibleBindLogged = false;
    }

    /**
     * True only when some trace progress already exists and the old and new lists have the same
     * cover and background URLs across the traced range, so the progress still describes what is
     * on screen.
     */
    public boolean shouldPreserveStartupTraceWindow(List<MovieItem> newMovieItems) {
        if ((!startupVisibleBindLoggedPositions.isEmpty()
                || !startupVisibleMainReadyLoggedPositions.isEmpty()
                || startupVisibleBindCompleteUptime > 0L
                || startupVisibleMainReadyCompleteUptime > 0L)
                && TextUtils.equals(
                buildStartupVisibleSignature(movieItems),
                buildStartupVisibleSignature(newMovieItems))) {
            return true;
        }

        return false;
    }

    /**
     * Joins the imgUrl and bgImgUrl of each traced position, clipped to the list size; for range
     * [0, 4) on a three-item list whose last item is null this yields "a#b|c#d|null".
     */
    private String buildStartupVisibleSignature(List<MovieItem> source) {
        if (source == null || source.isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        int start = Math.max(0, startupVisibleRangeStart);
        int end = Math.min(Math.max(start, startupVisibleRangeEndExclusive), source.size());
        for (int i = start; i < end; i++) {
            MovieItem item = source.get(i);
            if (builder.length() > 0) {
                builder.append('|');
            }
            if (item == null) {
                builder.append("null");
                continue;
            }
            builder.append(item.getImgUrl() == null ? "" : item.getImgUrl())
                    .append('#')
                    .append(item.getBgImgUrl() == null ? "" : item.getBgImgUrl());
        }
        return builder.toString();
    }

    public long getStartupVisibleBindCompleteUptime() {
        return startupVisibleBindCompleteUptime;
    }

    public long getStartupVisibleMainReadyCompleteUptime() {
        return startupVisibleMainReadyCompleteUptime;
    }

    /**
     * Traced positions that actually exist: range [0, 4) on a three-item list gives 3, and an
     * empty list gives 0.
     */
    public int getStartupVisibleRequiredCount() {
        if (movieItems == null || movieItems.isEmpty()) {
            return 0;
        }
        int start = Math.max(0, startupVisibleRangeStart);
        int end = Math.min(Math.max(start, startupVisibleRangeEndExclusive), movieItems.size());
        return Math.max(0, end - start);
    }

    public int getStartupVisibleRangeStart() {
        return startupVisibleRangeStart;
    }

    public int getStartupVisibleRangeEndExclusive() {
        return startupVisibleRangeEndExclusive;
    }

    private boolean isStartupTrackedPosition(int position) {
        return position >= startupVisibleRangeStart && position < startupVisibleRangeEndExclusive;
    }

    /**
     * Unblocking runs the preload deferred by setMovieItems exactly once and drops the pending
     * list; repeating the same value does nothing.
     */
    public void setStartupPreloadBlocked(boolean blocked) {
        if (startupPreloadBlocked == blocked) {
            return;
        }
        startupPreloadBlocked = blocked;
        if (!blocked && pendingPreloadItems != null) {
            List<MovieItem> deferredItems = pendingPreloadItems;
            pendingPreloadItems = null;
            preloadCardImages(deferredItems);
        }
    }

    public void suppressFocusScaleAnimation(long durationMs) {
        // Negative durations count as 0, which ends suppression immediately.
        suppressScaleAnimUntilUptime = SystemClock.uptimeMillis() + Math.max(0L, durationMs);
    }

    public void resetInitialFocusExpand() {
        pendingInitialFocusExpand = true;
    }

    /**
     * Limits how far a card may grow so the extra width on each side stays near a screen-relative
     * margin; a card width of 0 or less keeps the full FOCUS_SCALE.
     */
    private float computeEffectiveFocusScale(int cardWidthPx) {
        if (cardWidthPx <= 0) {
            return FOCUS_SCALE;
        }

        // 放大后卡片两侧各多出的像素数受屏幕宽度约束
        float target = Math.max(42.0f, screenWidth * 0.028f) * 2.0f / cardWidthPx + NORMAL_SCALE;

        return Math.max(MIN_CLAMPED_FOCUS_SCALE, Math.min(FOCUS_SCALE, target));
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        final MovieItem movieItem = movieItems.get(position);
        // Sizes are designed for a 1920-wide screen; at width 1280 the scale is 0.667 and the
        // default card becomes 280 × 453 px.
        scale = (float) screenWidth / 1920;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.itemLayout.getLayoutParams();
        int nextWidth = Math.max(1, (int) (scale * 420));
        int nextHeight = Math.max(1, (int) (scale * 680));
        // The item's own picture size replaces the default 420 × 680 only when both dimensions are
        // positive; Math.max keeps each side at least 1 px.
        if (movieItem.getPicSize() != null && movieItem.getPicSize().getWide() > 0
                && movieItem.getPicSize().getHeight() > 0) {
            nextWidth = Math.max(1, (int) (movieItem.getPicSize().getWide() * scale));
            nextHeight = Math.max(1, (int) (movieItem.getPicSize().getHeight() * scale));
        }
        final int cardWidth = nextWidth;
        final int cardHeight = nextHeight;
        width = nextWidth;
        height = nextHeight;
        // Layout params are reapplied only when the size changed, which avoids requesting a new
        // layout on every rebind.
        if (params.width != nextWidth || params.height != nextHeight) {
            params.width = nextWidth;
            params.height = nextHeight;
            holder.itemLayout.setLayoutParams(params);
        }

        // 非菜单项才设置封面图
        if (!movieItem.isMenu()) {
            holder.menu_imageview.setVisibility(View.GONE);
            holder.menu_imageview.setImageDrawable(null);
            holder.menu_imageview.setBackground(null);

            String currentUrl = movieItem.getImgUrl();
            Object tag = holder.itemBgImage.getTag(R.id.tag_home_item_url);
            // An image is reloaded unless this ImageView already shows a drawable for the same
            // URL, so rebinding the same item does not restart the load.
            boolean needReload = !(tag instanceof String && TextUtils.equals((String) tag, currentUrl)
                    && holder.itemBgImage.getDrawable() != null);
            if (needReload) {
                // The URL is tagged before loading so the callback can tell whether the holder has
                // since been rebound to a different URL.
                holder.itemBgImage.setTag(R.id.tag_home_item_url, currentUrl);
                boolean startupTrackedPosition = isStartupTrackedPosition(position);
                boolean useStartupPriority = startupMainImagePriorityActive && startupTrackedPosition;
                // A readiness listener is attached only for traced positions, and loading with
                // priority also requires startup main-image priority to be active.
                ImageLoadUtils.OnImageLoadStateListener listener = startupTrackedPosition ? new ImageLoadUtils.OnImageLoadStateListener() {
                    @Override
                    public void onReady(Drawable resource, DataSource dataSource) {
                        Object boundTag = holder.itemBgImage.getTag(R.id.tag_home_item_url);
                        // A position counts as ready only if the holder still shows this URL; the
                        // completion uptime is set when the ready set first reaches the required
                        // count.
                        if (boundTag instanceof String
                                && TextUtils.equals((String) boundTag, currentUrl)
                                && startupVisibleMainReadyLoggedPositions.add(position)
                                && startupVisibleMainReadyLoggedPositions.size() == getStartupVisibleRequiredCount()) {
                            startupVisibleMainReadyCompleteUptime = SystemClock.uptimeMillis();
                        }
                    }

                    @Override
                    public void onFailed(GlideException exception) {
                    }
                } : null;
                ImageLoadUtils.INSTANCE().loadImageViewCached(holder.itemBgImage, currentUrl, nextWidth, nextHeight, useStartupPriority, listener);
                if (!firstVisibleBindLogged && position == 0) {
                    firstVisibleBindLogged = true;
                }
                // Counts this traced position as bound, and records the uptime when the bound set
                // first reaches the required count.
                if (startupTrackedPosition
                        && startupVisibleBindLoggedPositions.add(position)
                        && startupVisibleBindLoggedPositions.size() == getStartupVisibleRequiredCount()) {
                    startupVisibleBindCompleteUptime = SystemClock.uptimeMillis();
                }
            } else if (isStartupTrackedPosition(position)
                    && holder.itemBgImage.getDrawable() != null
                    && startupVisibleMainReadyLoggedPositions.add(position)
                    && startupVisibleMainReadyLoggedPositions.size() == getStartupVisibleRequiredCount()) {
                startupVisibleMainReadyCompleteUptime = SystemClock.uptimeMillis();
            }
        }

        // Menu items are always drawn enlarged, and so is the card at focusIndex until the first
        // real focus change.
        boolean isFocused = movieItem.isMenu()
                || holder.itemView.hasFocus()
                || (pendingInitialFocusExpand && focusIndex == position);

        if (movieItem.isMenu()) {
            holder.menu_imageview.setVisibility(View.VISIBLE);
            holder.menu_imageview.setImageDrawable(ContextCompat.getDrawable(activity, movieItem.getIconOperation()));
            holder.menu_imageview.setBackgroundResource(R.drawable.cover_bg_shape);
        } else {
            holder.menu_imageview.setVisibility(View.GONE);
            holder.menu_imageview.setImageDrawable(null);
            holder.menu_imageview.setBackground(null);
        }

        // On bind the scale snaps without animation, so a recycled view never animates from its
        // previous item's scale.
        applyItemScale(holder.itemLayout, nextWidth, nextHeight, isFocused, false);
        holder.itemView.setOnFocusChangeListener((view, hasFocus) -> {
            if (isMenu) {
                return;
            }
            // Any real focus change on a card stops the initial forced expansion from applying to
            // later binds.
            pendingInitialFocusExpand = false;
            if (mViewOnclickInterface != null && hasFocus) {
                mViewOnclickInterface.onFocus(movieItem);
            }
            if (hasFocus) {
                int boundPosition = holder.getAdapterPosition();
                // The adapter position is preferred because it follows moves after binding; the
                // bound position is the fallback when the holder has none.
                focusIndex = boundPosition == RecyclerView.NO_POSITION ? position : boundPosition;
            }

            // Animation is skipped while MainActivity.isDownApp is set or before the suppression
            // deadline, in which case the scale snaps.
            boolean animate = !MainActivity.isDownApp
                    && SystemClock.uptimeMillis() >= suppressScaleAnimUntilUptime;
            applyItemScale(holder.itemLayout, cardWidth, cardHeight, hasFocus, animate);
        });
        //item的点击事件
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeAdapter.this.onItemClicked(movieItem);
            }
        });

        // Every card gets the same up-focus target, set through setNextFocusUpId.
        holder.itemView.setNextFocusUpId(nextFocusUpId);


        // When isShowAppMaket is false, the item with this hard-coded package name is hidden while
        // still occupying an adapter position.
        if (!isShowAppMaket && movieItem.getPackageName().equals("yingyongshichang")) {
            holder.itemView.setVisibility(View.GONE);
        } else {
            holder.itemView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Cancels the animator stored in the view's tag, if any, and clears the tag so no stale
     * animator is left behind.
     */
    private void cancelScaleAnimator(View view) {
        if (view == null) {
            return;
        }
        Object tag = view.getTag(R.id.tag_focus_animator);
        if (tag instanceof Animator) {
            ((Animator) tag).cancel();
        }
        view.setTag(R.id.tag_focus_animator, null);
    }

    /**
     * Moves the view to its focused or normal scale, either at once or through a single animator
     * kept in the view's tag.
     */
    private void applyItemScale(View targetView, int width, int height, boolean hasFocus, boolean animate) {
        if (targetView == null) {
            return;
        }
        // Cancelling first means a new focus change starts from the current mid-animation scale
        // instead of running alongside the old animator.
        cancelScaleAnimator(targetView);

        // The pivot at the bottom centre makes the card grow upward and to both sides, leaving its
        // bottom edge in place.
        targetView.setPivotX(width / 2f);
        targetView.setPivotY(height);
        float effectiveFocusScale = hasFocus ? computeEffectiveFocusScale(width) : NORMAL_SCALE;
        float startScaleX = targetView.getScaleX();
        float startScaleY = targetView.getScaleY();
        // Snaps when no animation is requested or when the view is already within 0.001 of the
        // target on both axes.
        if (!animate || (Math.abs(startScaleX - effectiveFocusScale) < 0.001f && Math.abs(startScaleY - effectiveFocusScale) < 0.001f)) {
            targetView.setScaleX(effectiveFocusScale);
            targetView.setScaleY(effectiveFocusScale);
            return;
        }

        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, startScaleX, effectiveFocusScale);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, startScaleY, effectiveFocusScale);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(targetView, scaleX, scaleY);
        animator.setDuration(hasFocus ? FOCUS_IN_DURATION_MS : FOCUS_OUT_DURATION_MS);
        animator.setInterpolator(hasFocus ? focusInInterpolator : focusOutInterpolator);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The tag is cleared only if it still holds this animator, so ending or cancelling
                // an older animator cannot clear a newer one.
                if (targetView.getTag(R.id.tag_focus_animator) == animation) {
                    targetView.setTag(R.id.tag_focus_animator, null);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (targetView.getTag(R.id.tag_focus_animator) == animation) {
                    targetView.setTag(R.id.tag_focus_animator, null);
                }
            }
        });
        targetView.setTag(R.id.tag_focus_animator, animator);
        animator.start();
    }

    /**
     * Recycled views can hold a focused or mid-animation scale, so the animator is cancelled and
     * the scale reset before reuse.
     */
    @Override
    public void onViewRecycled(@NonNull ItemViewHolder holder) {
        super.onViewRecycled(holder);
        cancelScaleAnimator(holder.itemLayout);
        holder.itemLayout.setScaleX(NORMAL_SCALE);
        holder.itemLayout.setScaleY(NORMAL_SCALE);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull ItemViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        int position = holder.getAdapterPosition();
        // Reattachment can happen with no valid adapter position or after the list shrank, so such
        // cases are skipped.
        if (position == RecyclerView.NO_POSITION || movieItems == null || position >= movieItems.size()) {
            return;
        }
        MovieItem movieItem = movieItems.get(position);
        boolean isFocusedLike = (movieItem != null && movieItem.isMenu())
                || holder.itemView.hasFocus()
                || (pendingInitialFocusExpand && focusIndex == position);
        if (isFocusedLike) {
            return;
        }
        if (holder.itemLayout.getTag(R.id.tag_focus_animator) == null
                && (holder.itemLayout.getScaleX() != NORMAL_SCALE || holder.itemLayout.getScaleY() != NORMAL_SCALE)) {
            holder.itemLayout.setScaleX(NORMAL_SCALE);
            holder.itemLayout.setScaleY(NORMAL_SCALE);
        }
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemViewHolder(getLayoutInflater().inflate(R.layout.item_home, parent, false));
    }

    @Override
    public int getItemCount() {
        return movieItems == null ? 0 : movieItems.size();
    }

    public void setItemListener(HomeAdapter.ItemListener listener) {
        this.itemListener = listener;
    }

    /**
     * Expects a non-null list; the contents are copied into the adapter's own list and the
     * first-bind flag is reset before redrawing.
     */
    public void setMovieItems(List<MovieItem> movieItems) {
        this.movieItems.clear();
        this.movieItems.addAll(movieItems);
        this.firstVisibleBindLogged = false;
        // While startup preloading is blocked, only the latest list is remembered, as a copy, and
        // preloaded later.
        if (startupPreloadBlocked) {
            pendingPreloadItems = movieItems == null ? null : new ArrayList<>(movieItems);
        } else {
            preloadCardImages(movieItems);
        }
        notifyDataSetChanged();
    }

    /**
     * Warms the image cache for the first eight distinct non-empty cover URLs, using the same
     * sizes onBindViewHolder later requests.
     */
    private void preloadCardImages(List<MovieItem> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        float currentScale = (float) screenWidth / 1920;
        int fallbackWidth = (int) (420 * currentScale);
        int fallbackHeight = (int) (680 * currentScale);
        java.util.Set<String> preloadedUrls = new java.util.HashSet<>();
        for (MovieItem item : items) {
            // Null items, empty URLs and URLs already preloaded in this pass are skipped, so
            // duplicates do not use up the limit of eight.
            if (item == null || TextUtils.isEmpty(item.getImgUrl()) || !preloadedUrls.add(item.getImgUrl())) {
                continue;
            }
            int targetWidth;
            int targetHeight;
            if (item.getPicSize() != null && item.getPicSize().getWide() > 0 && item.getPicSize().getHeight() > 0) {
                targetWidth = Math.max(1, (int) (item.getPicSize().getWide() * currentScale));
                targetHeight = Math.max(1, (int) (item.getPicSize().getHeight() * currentScale));
            } else {
                targetWidth = fallbackWidth;
                targetHeight = fallbackHeight;
            }
            ImageLoadUtils.INSTANCE().preloadCardImage(activity, item.getImgUrl(), targetWidth, targetHeight);
            // Stops right after the eighth distinct URL is handed to the loader.
            if (preloadedUrls.size() >= 8) {
                break;
            }
        }
    }

    public int getFocusIndex() {
        return focusIndex;
    }

    public void isMenu(boolean isMenu) {
        this.isMenu = isMenu;
    }

    public boolean isShowMenu() {
        return this.isMenu;
    }

    /**
     * Looks up the card container, cover image and menu icon once per created view.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout itemLayout;
        public ImageView itemBgImage;
        public ImageView menu_imageview;

        public ItemViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.itemLayout);
            itemBgImage = itemView.findViewById(R.id.itemBgImg);
            menu_imageview = itemView.findViewById(R.id.menu_imageview);
        }
    }

    /**
     * Holds a view holder; both Glide callbacks are left empty, so a load into this target changes
     * nothing on screen.
     */
    public class ItemImageTarget extends CustomTarget<Drawable> {
        public final ItemViewHolder viewHolder;

        public ItemImageTarget(ItemViewHolder viewHolder) {
            this.viewHolder = viewHolder;
        }

        @Override
        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
        }

        @Override
        public void onLoadCleared(@Nullable Drawable placeholder) {
        }
    }

    /**
     * Receives focus and click events from the cards; onItemFocused is called only through
     * onFocusChanged.
     */
    public interface ItemListener {

        void onItemFocused(View v, int pos);

        void onItemSelected(MovieItem movieInfo);

    }

    /**
     * Called with the bound item whenever a non-menu-mode card gains focus.
     */
    public interface ViewOnClickInterface {
        public void onFocus(MovieItem movieItem);
    }

}
