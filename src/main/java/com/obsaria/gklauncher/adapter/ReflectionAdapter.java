/*
 * Binds MovieItem entries into cells that each show a cover image, a mirrored reflection bitmap
 * under it, an optional menu icon, and a focus frame with a scale animation. In convert, the cover
 * loads through ImageLoadUtils and a URL tag on the view lets a rebind with the same URL skip the
 * reload. The reflection comes from a static LRU cache, from the cover drawable that is already
 * loaded, or from a Glide request whose target drops results once the view's URL tag has moved on.
 * setGrid2Layout switches between a fixed-size strip and grid cells sized by
 * ReflectionGridGeometry; in grid mode the reflection is hidden and the focus frame is drawn as an
 * overlay. Startup-trace fields record uptime stamps for when every item in a visible range has
 * been bound, had its cover ready and had its reflection ready.
 */
package com.obsaria.gklauncher.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.makeramen.roundedimageview.RoundedImageView;
import com.obsaria.gklauncher.R;
import com.obsaria.gklauncher.entity.MovieItem;
import com.obsaria.gklauncher.utils.AppUtils;
import com.obsaria.gklauncher.utils.GlideUtils;
import com.obsaria.gklauncher.utils.ImageLoadUtils;
import com.obsaria.gklauncher.view.ReflectionGridGeometry;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Adapter for the reflection strip or grid; it holds layout mode, startup tracing state and the
 * last focused position, all shared by every bound cell.
 */
public class ReflectionAdapter extends BaseQuickAdapter<MovieItem, BaseViewHolder> {

    /**
     * Callback for clicks and confirmed taps; when it is null, both do nothing.
     */
    public OnItemClick onItemClick;
    /**
     * Glide options for every network reflection-source request made in convert.
     */
    private RequestOptions requestOptions;
    /**
     * Unscaled cell width in px; the focus scale multiplies this, and setGrid2Layout replaces it.
     */
    private float width;
    private float height;
    /**
     * Tap thresholds for the touch listener: a tap must finish within 400 ms and drift at most 120
     * px sideways, while vertical drift is asymmetric, allowing 420 px downward but only 120 px
     * upward.
     */
    private static final long TAP_TIMEOUT_MS = 400L;
    private static final float TAP_SLOP_X_PX = 120f;
    private static final float TAP_SLOP_UP_PX = 120f;
    private static final float TAP_DRIFT_DOWN_PX = 420f;
    /**
     * Source of resources, drawables and the Glide request lifecycle.
     */
    public Activity activity;
    public ReflectionAdapter(Activity activity) {
        super(R.layout.item_reflection);
        this.activity = activity;
        // A quarter of the app screen width, e.g. 1920 px gives 480, passed as the square override
        // size for reflection requests.
        int px = ScreenUtils.getAppScreenWidth() / 4;
        // 优化的配置：添加缓存策略和尺寸限制
        requestOptions = new RequestOptions()
                .transform();
        requestOptions.transform()
                .skipMemoryCache(false)
                .override(px, px)
                .diskCacheStrategy(DiskCacheStrategy.ALL);

        // These defaults equal the non-grid branch of setGrid2Layout, so a first call with
        // grid2Layout false and unchanged dimens triggers no rebind.
        width = this.activity.getResources().getDimensionPixelSize(R.dimen.sm_290);
        height = this.activity.getResources().getDimensionPixelSize(R.dimen.sm_500);
    }
    /**
     * Static, so reflections are shared across adapter instances, keyed by cover URL; the 8 MiB
     * budget is counted in bytes, e.g. one 480×160 ARGB_8888 bitmap counts 307,200 bytes.
     */
    private static final LruCache<String, Bitmap> REFLECTION_CACHE = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            // Null entries weigh nothing against the budget.
            return value == null ? 0 : value.getByteCount();
        }
    };

    /**
     * True for grid cells: exact sizes, centered content, no reflection, overlay frame.
     */
    private boolean grid2Layout;
    /**
     * When set, convert clears reflections instead of loading them.
     */
    private boolean deferReflectionRendering;
    /**
     * While true, cover loads for tracked positions ask ImageLoadUtils for prioritized decode.
     */
    private boolean startupMainImagePriorityActive;
    /**
     * Tracked startup range is [start, endExclusive), four items from position 0 by default.
     */
    private int startupVisibleRangeStart = 0;
    private int startupVisibleRangeEndExclusive = 4;
    /**
     * Each set records a position at most once when it reaches a milestone; a set's size reaching
     * the required count stamps the matching uptime.
     */
    private final Set<Integer> firstRowBindLoggedPositions = new HashSet<>();
    private final Set<Integer> firstRowMainReadyLoggedPositions = new HashSet<>();
    private final Set<Integer> firstRowReflectionReadyLoggedPositions = new HashSet<>();
    /**
     * Zero means the milestone has not been reached since the last reset.
     */
    private long startupFirstRowBindCompleteUptime = 0L;
    private long startupFirstRowMainReadyCompleteUptime = 0L;
    private long startupFirstRowReflectionReadyCompleteUptime = 0L;

    /**
     * Records the reflection milestone; add returns false for a repeat position, so the uptime is
     * stamped only when the count first equals the required count.
     */
    private void markFirstRowReflectionReady(int position, String source, Bitmap bitmap, String imageUrl) {
        if (!isStartupTrackedPosition(position)) {
            return;
        }
        if (firstRowReflectionReadyLoggedPositions.add(position)) {
            int required = getStartupFirstRowRequiredCount();
            if (firstRowReflectionReadyLoggedPositions.size() == required) {
                startupFirstRowReflectionReadyCompleteUptime = SystemClock.uptimeMillis();
            }
        }
    }

    /**
     * 若封面主图已加载，用主图 Drawable 生成倒影并写入 {@link #REFLECTION_CACHE}，省一次倒影网络请求。
     */
    private boolean tryApplyReflectionFromMainDrawable(
            ImageView itemBgImg,
            RoundedImageView downBgImg,
            String newUrl,
            int adapterPosition) {
        if (itemBgImg == null || downBgImg == null || TextUtils.isEmpty(newUrl)) {
            return false;
        }
        // The drawable is null until the cover has loaded, and then the caller falls back to a
        // network request.
        Drawable mainDrawable = itemBgImg.getDrawable();
        if (mainDrawable == null) {
            return false;
        }
        Bitmap main = AppUtils.drawableToBitmap(mainDrawable);
        Bitmap reflection = GlideUtils.reflectBitmap(main, 80);
        if (reflection == null) {
            return false;
        }
        // Cached before display, so later binds of any cell with this URL take the cache path in
        // convert.
        REFLECTION_CACHE.put(newUrl, reflection);
        downBgImg.setImageBitmap(reflection);
        // Tagging marks the view as bound to this URL, which the stale check in
        // ReflectionBitmapTarget and the reload check in convert compare against.
        downBgImg.setTag(R.id.tag_reflection_down_url, newUrl);
        markFirstRowReflectionReady(adapterPosition, "main_drawable", reflection, newUrl);
        return true;
    }

    /**
     * Grid mode takes the cell size from elements 2 and 3 of the rect array; strip mode uses fixed
     * dimens. A rebind of all items happens only when mode or size really changes, so repeated
     * calls with the same arguments are cheap.
     */
    public void setGrid2Layout(boolean grid2Layout, int gridTotalWidthPx, int gridVisibleHeightPx) {
        int[] gridRect = grid2Layout
                ? ReflectionGridGeometry.rect(0, gridTotalWidthPx, gridVisibleHeightPx)
                : null;
        float newW = grid2Layout
                ? gridRect[2]
                : activity.getResources().getDimensionPixelSize(R.dimen.sm_290);
        float newH = grid2Layout
                ? gridRect[3]
                : activity.getResources().getDimensionPixelSize(R.dimen.sm_500);
        // Exact float comparison; pixel sizes from dimens and the rect are whole numbers.
        boolean changed = grid2Layout != this.grid2Layout || width != newW || height != newH;
        this.grid2Layout = grid2Layout;
        this.width = newW;
        this.height = newH;
        if (changed) {
            notifyDataSetChanged();
        }
    }

    /**
     * Rewrites the layout only when a recycled view was last laid out for another mode, detected
     * by a string such as "true:480.0:270.0" stored on the item view.
     */
    private void applyCellLayout(View itemView, RelativeLayout itemLayout, ImageView itemBgImg, RoundedImageView downBgImg) {
        String mode = grid2Layout + ":" + width + ":" + height;
        if (!mode.equals(itemView.getTag(R.id.tag_reflection_layout_mode))) {
            // Stops a running focus animation so its update listener cannot overwrite the new
            // sizes.
            cancelFocusAnimator(itemLayout);
            itemView.setTag(R.id.tag_reflection_layout_mode, mode);
            // Clearing the cover URL tag makes convert reload the cover at the new target size.
            itemBgImg.setTag(R.id.tag_reflection_item_url, null);
            ViewGroup.LayoutParams lp = itemView.getLayoutParams();
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                // Grid cells get exact sizes; strip cells wrap their content and keep a top
                // margin.
                mlp.width = grid2Layout ? Math.round(width) : ViewGroup.LayoutParams.WRAP_CONTENT;
                mlp.height = grid2Layout ? Math.round(height) : ViewGroup.LayoutParams.WRAP_CONTENT;
                mlp.topMargin = grid2Layout
                        ? 0
                        : activity.getResources().getDimensionPixelSize(R.dimen.sm_120);
                itemView.setLayoutParams(mlp);
            }
            // The item root is assumed to be a LinearLayout from item_reflection.
            LinearLayout ll = (LinearLayout) itemView;
            ll.setGravity(grid2Layout ? Gravity.CENTER : Gravity.TOP | Gravity.START);
            // Strip cells clip their children; grid cells do not, so the scaled cell and its frame
            // may draw past the cell bounds.
            ll.setClipChildren(!grid2Layout);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) itemLayout.getLayoutParams();
            layoutParams.width = Math.round(width);
            layoutParams.height = Math.round(height);
            itemLayout.setLayoutParams(layoutParams);
        }
        // Set on every bind, outside the mode check, so recycled views always match the current
        // mode.
        downBgImg.setVisibility(grid2Layout ? View.GONE : View.VISIBLE);
    }

    //点击事件
    public void setOnItemClick(OnItemClick r) {
        onItemClick = r;
    }

    //移除数据
    public void clear() {
        // Empties the adapter's own list in place, then rebinds.
        getData().clear();
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, MovieItem item) {
        ImageView MenuImageView = helper.getView(R.id.menu_imageview);
        // Before the holder is attached this is negative, so the position is looked up from the
        // item instead.
        int adapterPosition = helper.getAdapterPosition();
        if(adapterPosition < 0){
            adapterPosition = getItemPosition(item);
        }

        // 先获取所有View引用
        ImageView itemBgImg = helper.getView(R.id.itemBgImg);
        RoundedImageView downBgImg = helper.getView(R.id.downBgImg);
        RelativeLayout itemLayout = helper.getView(R.id.itemLayout);
        View itemView = helper.getView(R.id.item_parent_view);

        applyCellLayout(itemView, itemLayout, itemBgImg, downBgImg);

        String newUrl = item.getImgUrl();
        Object existingUrl = itemBgImg.getTag(R.id.tag_reflection_item_url);
        // Reload when the view has no URL tag, a different URL, or has lost its drawable.
        boolean needReload = !(existingUrl instanceof String)
                || !TextUtils.equals((String) existingUrl, newUrl)
                || itemBgImg.getDrawable() == null;
        if (needReload) {
            // Tagged before the load starts, so the ready listener and later binds compare against
            // the latest URL.
            itemBgImg.setTag(R.id.tag_reflection_item_url, newUrl);
            // Target size comes from the item layout params, falling back to the base size when
            // there are none.
            int targetWidth = itemLayout.getLayoutParams() != null ? itemLayout.getLayoutParams().width : (int) width;
            int targetHeight = itemLayout.getLayoutParams() != null ? itemLayout.getLayoutParams().height : (int) height;
            // Prioritized decode applies only during the startup phase and only to tracked
            // positions.
            boolean prioritizeDecode = startupMainImagePriorityActive && isStartupTrackedPosition(adapterPosition);
            ImageLoadUtils.OnImageLoadStateListener startupTraceListener = null;
            if (isStartupTrackedPosition(adapterPosition)) {
                final int tracedPosition = adapterPosition;
                final String expectedUrl = newUrl;
                startupTraceListener = new ImageLoadUtils.OnImageLoadStateListener() {
                    @Override
                    public void onReady(Drawable drawable, DataSource dataSource) {
                        // A recycled view may be bound to another URL by the time this load
                        // finishes; only a view still showing the expected URL counts toward the
                        // milestone.
                        Object readyUrl = itemBgImg.getTag(R.id.tag_reflection_item_url);
                        boolean bound = readyUrl instanceof String && TextUtils.equals((String) readyUrl, expectedUrl);
                        if (bound && firstRowMainReadyLoggedPositions.add(tracedPosition)) {
                            int required = getStartupFirstRowRequiredCount();
                            if (firstRowMainReadyLoggedPositions.size() == required) {
                                startupFirstRowMainReadyCompleteUptime = SystemClock.uptimeMillis();
                            }
                        }
                    }

                    @Override
                    public void onFailed(GlideException glideException) {
                    }
                };
            }
            ImageLoadUtils.INSTANCE().loadImageViewCached(
                    itemBgImg,
                    newUrl,
                    targetWidth,
                    targetHeight,
                    prioritizeDecode,
                    startupTraceListener);
            // Bind milestone is counted once per tracked position, after its load has been
            // requested.
            if (isStartupTrackedPosition(adapterPosition)) {
                boolean firstBind = firstRowBindLoggedPositions.add(adapterPosition);
                if (firstBind) {
                    int required = getStartupFirstRowRequiredCount();
                    if (firstRowBindLoggedPositions.size() == required) {
                        startupFirstRowBindCompleteUptime = SystemClock.uptimeMillis();
                    }
                }
            }
        }

        // When deferring, both image and tag are cleared, so the next non-deferred bind sees
        // needReflectionReload true and starts a load.
        if (shouldDeferReflectionRenderingForPosition(adapterPosition)) {
            downBgImg.setTag(R.id.tag_reflection_down_url, null);
            downBgImg.setImageDrawable(null);
        } else {
            // Cache hit path: a bitmap that has not been recycled is shown at once, with no
            // request.
            Bitmap cached = newUrl != null ? REFLECTION_CACHE.get(newUrl) : null;
            if (cached != null && !cached.isRecycled()) {
                downBgImg.setImageBitmap(cached);
                downBgImg.setTag(R.id.tag_reflection_down_url, newUrl);
                // Same milestone bookkeeping as markFirstRowReflectionReady, stamping the uptime
                // once the count reaches the required count.
                if (isStartupTrackedPosition(adapterPosition)) {
                    boolean reflectionFirst = firstRowReflectionReadyLoggedPositions.add(adapterPosition);
                    if (reflectionFirst) {
                        int requiredReflection = getStartupFirstRowRequiredCount();
                        if (firstRowReflectionReadyLoggedPositions.size() == requiredReflection) {
                            startupFirstRowReflectionReadyCompleteUptime = SystemClock.uptimeMillis();
                        }
                    }
                }
            } else {
                // On a cache miss, skip the request when the view is already tagged with this URL
                // and shows a drawable.
                Object pendingUrl = downBgImg.getTag(R.id.tag_reflection_down_url);
                boolean needReflectionReload = !(pendingUrl instanceof String)
                        || !TextUtils.equals((String) pendingUrl, newUrl)
                        || downBgImg.getDrawable() == null;
                if (needReflectionReload) {
                    // Tagged before the request, so a target from an older bind of this recycled
                    // view finds a different URL and drops its result.
                    downBgImg.setTag(R.id.tag_reflection_down_url, newUrl);
                    // Builds the reflection from the cover first; only when that fails does a
                    // network request go out.
                    if (!tryApplyReflectionFromMainDrawable(itemBgImg, downBgImg, newUrl, adapterPosition)) {
                        Glide.with(activity)
                                .asDrawable()
                                .apply(requestOptions)
                                .load(newUrl)
                                .into(new ReflectionBitmapTarget(downBgImg, newUrl, adapterPosition));
                    }
                }
            }
        }

        // Captured per bind, because the same listener object outlives position changes of a
        // recycled view.
        final int focusPosition = adapterPosition;
        // Replaced on every bind; while isMenu is true, focus changes neither move focusIndex nor
        // change visuals.
        itemView.setOnFocusChangeListener((v, b) -> {
            if (isMenu) {
                return;
            }
            if (b) {
                // focusIndex follows the last focused position.
                focusIndex = focusPosition;
            }
            applyItemFocusVisual(itemLayout, downBgImg, b, true);
        });
        // Applied without animation so a recycled view immediately shows the right size and frame
        // for its current focus.
        if (!isMenu) {
            applyItemFocusVisual(itemLayout, downBgImg, itemView.isFocused(), false);
        }

        //点击事件
        itemView.setOnClickListener(v -> {
            if (onItemClick != null) {
                onItemClick.itemClick(item);
            }
        });

        // 触摸轻点：已获焦时触发点击，未获焦时先请求焦点
        itemView.setOnTouchListener(new View.OnTouchListener() {
            private float downX;
            private float downY;
            private long downTime;
            private boolean focusedBeforeDown;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getRawX();
                        downY = event.getRawY();
                        downTime = SystemClock.uptimeMillis();
                        focusedBeforeDown = v.isFocused();
                        // Returns false on DOWN so normal touch handling continues; focus is read
                        // before that handling can move it.
                        return false;
                    case MotionEvent.ACTION_UP:
                        float deltaX = Math.abs(event.getRawX() - downX);
                        float dy = event.getRawY() - downY;
                        long duration = SystemClock.uptimeMillis() - downTime;
                        // Example: 300 ms, dx 50, dy +300 (down) is a tap; the same with dy −150
                        // (up) is not, since upward drift is capped at 120.
                        boolean tap = duration <= TAP_TIMEOUT_MS
                                && deltaX <= TAP_SLOP_X_PX
                                && (dy >= 0 ? dy <= TAP_DRIFT_DOWN_PX : -dy <= TAP_SLOP_UP_PX);
                        if (!tap) {
                            return false;
                        }
                        if (focusedBeforeDown) {
                            if (onItemClick != null) {
                                onItemClick.itemClick(item);
                            }
                        } else {
                            // First tap only moves focus; the focus listener then scales and
                            // frames the cell.
                            v.requestFocus();
                        }
                        // Consuming UP keeps the view's own touch handling from also firing the
                        // click listener for this tap, so the press it started is released here.
                        v.setPressed(false);
                        v.cancelLongPress();
                        return true;
                    default:
                        return false;
                }
            }
        });

        // Non-menu items always end with the icon hidden and its drawable and background cleared,
        // so a recycled view drops a previous menu icon.
        if (!item.isMenu() && focusIndex != adapterPosition) {
            MenuImageView.setVisibility(View.GONE);
            MenuImageView.setImageDrawable(null);
            MenuImageView.setBackground(null);
        } else {
            if (item.isMenu()) {
                MenuImageView.setVisibility(View.VISIBLE);
                // getIconOperation is used as a drawable resource id.
                MenuImageView.setImageDrawable(ContextCompat.getDrawable(activity, item.getIconOperation()));
                MenuImageView.setBackgroundResource(R.drawable.cover_bg_shape);
            } else {
                MenuImageView.setVisibility(View.GONE);
                MenuImageView.setImageDrawable(null);
                MenuImageView.setBackground(null);
            }
        }

        // Reset first, because a recycled view may have been hidden for another item.
        itemView.setVisibility(View.VISIBLE);

        // Hides the item whose package name is "yingyongshichang" while isShowAppMaket is false;
        // it still occupies its adapter position.
        if (!isShowAppMaket && item.getPackageName().equals("yingyongshichang")) {
            itemView.setVisibility(View.GONE);
        }
    }

    public boolean isShowAppMaket = true;

    /**
     * No rebind is triggered; the flag takes effect on the next bind.
     */
    public void setShowAppMaket(boolean showAppMaket) {
        isShowAppMaket = showAppMaket;
    }

    /**
     * Affects only later binds; cells already bound keep their reflection until rebound.
     */
    public void setDeferReflectionRendering(boolean deferReflectionRendering) {
        this.deferReflectionRendering = deferReflectionRendering;
    }

    /**
     * Deferral applies to every position whenever the flag is set.
     */
    private boolean shouldDeferReflectionRenderingForPosition(int position) {
        if (!deferReflectionRendering) {
            return false;
        }
        return true;
    }

    public void setStartupMainImagePriorityActive(boolean startupMainImagePriorityActive) {
        this.startupMainImagePriorityActive = startupMainImagePriorityActive;
    }

    /**
     * Clamps to a non-empty-or-empty forward range, e.g. (−2, 1) becomes [0, 1) and (3, 1) becomes
     * the empty [3, 3); trace sets are not reset here.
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
     * Half-open range test, so position −1 and endExclusive itself are never tracked.
     */
    private boolean isStartupTrackedPosition(int position) {
        return position >= startupVisibleRangeStart && position < startupVisibleRangeEndExclusive;
    }

    /**
     * Clears all three milestone sets and sets their stamps back to zero, the state
     * hasStartupTraceProgress reports as no progress.
     */
    public void resetStartupTraceWindow() {
        firstRowBindLoggedPositions.clear();
        firstRowMainReadyLoggedPositions.clear();
        firstRowReflectionReadyLoggedPositions.clear();
        startupFirstRowBindCompleteUptime = 0L;
        startupFirstRowMainReadyCompleteUptime = 0L;
        startupFirstRowReflectionReadyCompleteUptime = 0L;
    }

    public boolean hasStartupTraceProgress() {
        return !firstRowBindLoggedPositions.isEmpty()
                || !firstRowMainReadyLoggedPositions.isEmpty()
                || !firstRowReflectionReadyLoggedPositions.isEmpty()
                || startupFirstRowBindCompleteUptime > 0L
                || startupFirstRowMainReadyCompleteUptime > 0L
                || startupFirstRowReflectionReadyCompleteUptime > 0L;
    }

    /**
     * True only when some trace progress exists and the tracked range of the new data has the same
     * URLs and package names as the current data, e.g. a refresh that only changes items past the
     * range keeps the trace.
     */
    public boolean shouldPreserveStartupTraceWindow(List<MovieItem> newData) {
        if (!hasStartupTraceProgress()) {
            return false;
        }
        return TextUtils.equals(
                buildStartupFirstRowSignature(getData()),
                buildStartupFirstRowSignature(newData));
    }

    /**
     * Signature format is "url#pkg|url#pkg", with "null" for a null item and empty text for null
     * fields; empty or null data gives an empty signature.
     */
    private String buildStartupFirstRowSignature(List<MovieItem> data) {
        if (data == null || data.isEmpty()) {
            return "";
        }
        StringBuilder signature = new StringBuilder();
        int start = Math.max(0, startupVisibleRangeStart);
        // 只比较启动期可见范围内的数据。
        int end = Math.min(Math.max(start, startupVisibleRangeEndExclusive), data.size());
        for (int i = start; i < end; i++) {
            MovieItem item = data.get(i);
            if (signature.length() > 0) {
                signature.append('|');
            }
            if (item == null) {
                signature.append("null");
            } else {
                signature.append(safeSignatureValue(item.getImgUrl()))
                        .append('#')
                        .append(safeSignatureValue(item.getPackageName()));
            }
        }
        return signature.toString();
    }

    public boolean isStartupFirstRowBindComplete() {
        int required = getStartupFirstRowRequiredCount();
        // With nothing to bind in the range, the bind milestone counts as complete.
        if (required == 0) {
            return true;
        }
        return firstRowBindLoggedPositions.size() >= required;
    }

    /**
     * Number of tracked positions that exist in the data, e.g. range [2, 6) over 4 items gives 2;
     * zero for empty data.
     */
    public int getStartupFirstRowRequiredCount() {
        List<MovieItem> data = getData();
        if (data == null || data.isEmpty()) {
            return 0;
        }
        int start = Math.max(0, startupVisibleRangeStart);
        int end = Math.min(Math.max(start, startupVisibleRangeEndExclusive), data.size());
        return Math.max(0, end - start);
    }

    public long getStartupFirstRowBindCompleteUptime() {
        return startupFirstRowBindCompleteUptime;
    }

    public long getStartupFirstRowMainReadyCompleteUptime() {
        return startupFirstRowMainReadyCompleteUptime;
    }

    public long getStartupFirstRowReflectionReadyCompleteUptime() {
        return startupFirstRowReflectionReadyCompleteUptime;
    }

    private String safeSignatureValue(String value) {
        return value == null ? "" : value;
    }

    /**
     * Written unclamped by the focus listener; setFocusIndex clamps to the data, e.g. 9 over 5
     * items becomes 4, −1 becomes 0, and any value becomes 0 when there is no data.
     */
    public int focusIndex = 0;

    public int getFocusIndex() {
        return focusIndex;
    }

    public void setFocusIndex(int focusIndex) {
        if (getData() != null && !getData().isEmpty()) {
            int maxIndex = getData().size() - 1;
            this.focusIndex = Math.max(0, Math.min(focusIndex, maxIndex));
        } else {
            this.focusIndex = 0;
        }
    }

    /**
     * While true, convert applies no focus visuals and the focus listener ignores focus changes.
     */
    public boolean isMenu;

    public void isMenu(boolean isMenu) {
        this.isMenu = isMenu;
    }


    //获取是否显示
    public boolean isShowMenu() {
        return isMenu;
    }

    public interface OnItemClick {
        void itemClick(MovieItem item);
    }

    /**
     * Glide target that turns a loaded cover into a reflection, caches it, and shows it only if
     * the view is still tagged with the URL it was requested for.
     */
    public class ReflectionBitmapTarget extends CustomTarget<Drawable> {
        RoundedImageView imageView;
        String imageUrl;
        int adapterPosition;
        public ReflectionBitmapTarget(RoundedImageView imageView, String imageUrl, int adapterPosition) {
            this.imageView = imageView;
            this.imageUrl = imageUrl;
            this.adapterPosition = adapterPosition;
        }

        @Override
        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
            // Drops a result whose view has been rebound to another URL in the meantime.
            Object boundUrl = imageView.getTag(R.id.tag_reflection_down_url);
            if (!(boundUrl instanceof String) || !TextUtils.equals((String) boundUrl, imageUrl)) {
                return;
            }
            Bitmap rawBitmap = AppUtils.drawableToBitmap(resource);
            Bitmap reflectionBitmap = GlideUtils.reflectBitmap(rawBitmap, 80);
            // Only a non-null reflection with a URL is cached; a null reflection is still set on
            // the view, which leaves it empty.
            if (!TextUtils.isEmpty(imageUrl) && reflectionBitmap != null) {
                REFLECTION_CACHE.put(imageUrl, reflectionBitmap);
            }
            imageView.setImageBitmap(reflectionBitmap);
            imageView.setTag(R.id.tag_reflection_down_url, imageUrl);
            markFirstRowReflectionReady(adapterPosition, "network", reflectionBitmap, imageUrl);
        }

        @Override
        public void onLoadCleared(@Nullable Drawable placeholder) {
        }
    }

    /**
     * Starting scale comes from the current width over the base width, e.g. 304 / 290 ≈ 1.048
     * toward 1.0; a zero base width counts as scale 1. When already within 0.001 of the target, it
     * sets the size at once and returns a zero-length animator that is not registered on the view.
     */
    private ValueAnimator buildItemLayoutAnimator(View view, LinearLayout.LayoutParams lp, float targetScale) {
        float fromScale = width == 0 ? 1f : lp.width / width;
        if (Math.abs(fromScale - targetScale) < 0.001f) {
            lp.width = Math.round(width * targetScale);
            lp.height = Math.round(height * targetScale);
            view.setLayoutParams(lp);
            ValueAnimator same = ValueAnimator.ofFloat(targetScale, targetScale).setDuration(0);
            view.setTag(R.id.tag_focus_animator, null);
            return same;
        }
        // 300 ms animator, registered in the view tag so later calls can cancel it; ending or
        // cancelling clears the tag only if this animator is still the registered one.
        ValueAnimator animator = ValueAnimator.ofFloat(fromScale, targetScale).setDuration(300);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                clearIfSame(view, animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                clearIfSame(view, animation);
            }
        });
        view.setTag(R.id.tag_focus_animator, animator);
        return animator;
    }

    /**
     * Cancelling fires onAnimationCancel, and the tag is cleared here as well so no stale
     * reference is left.
     */
    private void cancelFocusAnimator(View view) {
        Object tag = view.getTag(R.id.tag_focus_animator);
        if (tag instanceof ValueAnimator) {
            ((ValueAnimator) tag).cancel();
        }
        view.setTag(R.id.tag_focus_animator, null);
    }

    /**
     * Compares by identity, so a newer animator registered on the view is left in place.
     */
    private void clearIfSame(View view, Animator animation) {
        if (view.getTag(R.id.tag_focus_animator) == animation) {
            view.setTag(R.id.tag_focus_animator, null);
        }
    }

    /** 焦点时放大、画框；失焦恢复。animate=true 时做缩放动画，false 一次到位。 */
    private void applyItemFocusVisual(RelativeLayout itemLayout, RoundedImageView downBgImg, boolean focused, boolean animate) {
        // The running animator is cancelled before anything else, so its update listener stops
        // writing the params this call reads and changes.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) itemLayout.getLayoutParams();
        LinearLayout.LayoutParams reflectedLayoutParams = (LinearLayout.LayoutParams) downBgImg.getLayoutParams();
        cancelFocusAnimator(itemLayout);
        float scaleTo = focused ? 1.05F : 1.0F;
        // Reflection height switches between the sm_140 dimen when focused and sm_160 otherwise.
        reflectedLayoutParams.height = activity.getResources()
                .getDimensionPixelSize(focused ? R.dimen.sm_140 : R.dimen.sm_160);
        downBgImg.setLayoutParams(reflectedLayoutParams);

        // The frame kept in the tag is removed from the overlay first, so the overlay never holds
        // it twice.
        Drawable frame = (Drawable) itemLayout.getTag(R.id.tag_reflection_focus_frame);
        if (frame != null) {
            itemLayout.getOverlay().remove(frame);
        }
        if (grid2Layout) {
            itemLayout.setBackground(null);
            if (focused) {
                // Created once per item layout and mutated so its bounds are not shared with other
                // users of the drawable; the layout listener is added only then, keeping bounds in
                // step while the size animates.
                if (frame == null) {
                    frame = ContextCompat
                            .getDrawable(getContext(), R.drawable.market_item_fram6)
                            .mutate();
                    itemLayout.setTag(R.id.tag_reflection_focus_frame, frame);
                    Drawable finalFrame = frame;
                    itemLayout.addOnLayoutChangeListener(
                            (view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                                    finalFrame.setBounds(0, 0, right - left, bottom - top));
                }
                // Bounds are set from the current size, because the layout listener fires only on
                // later layout passes.
                frame.setBounds(0, 0, itemLayout.getWidth(), itemLayout.getHeight());
                itemLayout.getOverlay().add(frame);
            }
        } else {
            // Strip mode draws the frame as the cell background instead of an overlay.
            if (focused) {
                itemLayout.setBackgroundResource(R.drawable.market_item_fram6);
            } else {
                itemLayout.setBackground(null);
            }
        }

        // Non-animated path rounds, e.g. base 290 × 1.05 = 304.5 gives 305 px.
        if (!animate) {
            lp.height = Math.round(height * scaleTo);
            lp.width = Math.round(width * scaleTo);
            itemLayout.setLayoutParams(lp);
            return;
        }
        ValueAnimator animator = buildItemLayoutAnimator(itemLayout, lp, scaleTo);
        // Each frame rewrites both params from the base size times the animated scale, truncating
        // to whole pixels.
        animator.addUpdateListener(animation -> {
            float val = (float) animation.getAnimatedValue();
            lp.height = (int) (height * val);
            lp.width = (int) (width * val);
            itemLayout.setLayoutParams(lp);
        });
        // The overshoot interpolator carries the scale briefly past the target, e.g. above 1.05
        // when focusing, before it settles.
        animator.setInterpolator(new OvershootInterpolator());
        animator.start();
    }
}
