/*
 * Wraps Glide loads for the launcher's image views. Each load method builds or reuses a
 * RequestOptions set, and most first call isSameRequest, which tags the ImageView with the method
 * and URL so a repeated call does nothing while the view's Glide request is running or complete.
 * Options live in static fields or LruCaches: they are built lazily on the first call that needs them and then shared by every
 * later call, so per-call changes such as priority or size go onto a clone or an autoCloned copy.
 * BaseApplication.isPicZip switches decoding to RGB_565, and where options are cached the flag is
 * read only when they are first built.
 */
package com.obsaria.gklauncher.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.obsaria.gklauncher.R;
import com.obsaria.gklauncher.base.BaseApplication;

/**
 * The enum's single constant, returned by INSTANCE(), acts as the shared object for the instance
 * methods, while all option state lives in static fields.
 */
public enum ImageLoadUtils {

    ImageLoadUtils;

    /**
     * Theme background options, built on the first loadThemeBgImageView call at the screen size
     * read then; a later change in screen size does not rebuild them.
     */
    private static RequestOptions bgOptions;
    /**
     * Single-slot cache: the entertainment options plus the width and height they were built for;
     * a request for any other size replaces all three.
     */
    private static RequestOptions entertainmentBgOptions;
    private static int entertainmentBgOptionsW;
    private static int entertainmentBgOptionsH;
    /**
     * sm_10 rounded-corner options for loadImageWhenVisible; per-view sizes are applied to a
     * clone, never to this field.
     */
    private static RequestOptions roundedOptions10;
    /**
     * sm_7 rounded options shared by loadStartupRoundedCardImage and loadImageWhenVisible2;
     * whichever runs first builds them, and both build them identically.
     */
    private static RequestOptions roundedOptions7;
    /**
     * Options for the two-argument loadImageViewCached, with no size override, so Glide takes the
     * size from the target view.
     */
    private static RequestOptions cardOptions;
    private static RequestOptions startupDirectCardOptions;
    /**
     * Sized card options keyed by size and picture mode, up to 24 normal and 12 IMMEDIATE-priority
     * entries; an evicted entry is simply rebuilt on its next request.
     */
    private static final LruCache<String, RequestOptions> sizedCardOptionsCache = new LruCache<>(24);
    private static final LruCache<String, RequestOptions> sizedStartupCardOptionsCache = new LruCache<>(12);

    public void init(Context context) {
    }

    /**
     * Returns true when the view already carries this exact load key, so the caller skips the
     * load; otherwise it stores the new key and returns false. The key stays on the view, but a
     * repeat of the same method and URL is skipped only while the view's Glide request is running
     * or complete, so a failed load is tried again.
     */
    private static boolean isSameRequest(ImageView imageView, String url, String loadType) {
        // For example, "loadImageView|" followed by the URL; a null url becomes the text "null",
        // and a different loadType for the same URL counts as a new request.
        String requestKey = loadType + "|" + url;
        Object tag = imageView.getTag(R.id.tag_image_load_request);
        if (tag instanceof String && TextUtils.equals((String) tag, requestKey)) {
            if (GlideUtils.isRequestActive(imageView)) {
                return true;
            }
        }
        // The key is stored before the load starts, so a second call made while the first is still
        // loading is also skipped.
        imageView.setTag(R.id.tag_image_load_request, requestKey);
        return false;
    }

    /**
     * Pins decoding to the view's current pixel size when that size is known, and otherwise
     * returns the shared options unchanged so that Glide sizes from the target itself.
     */
    private static RequestOptions withViewSizeOverride(RequestOptions options, ImageView imageView) {
        if (options == null || imageView == null) {
            return options;
        }
        // Tries laid-out size, then measured size, then a positive LayoutParams value;
        // MATCH_PARENT and WRAP_CONTENT are negative and so fall through to 0.
        int width = imageView.getWidth() > 0 ? imageView.getWidth()
                : imageView.getMeasuredWidth() > 0 ? imageView.getMeasuredWidth()
                : imageView.getLayoutParams() != null && imageView.getLayoutParams().width > 0
                ? imageView.getLayoutParams().width
                : 0;
        int height = imageView.getHeight() > 0 ? imageView.getHeight()
                : imageView.getMeasuredHeight() > 0 ? imageView.getMeasuredHeight()
                : imageView.getLayoutParams() != null && imageView.getLayoutParams().height > 0
                ? imageView.getLayoutParams().height
                : 0;
        // One unknown dimension is enough to skip the override, e.g. 300 wide but height 0 returns
        // the original options.
        if (width <= 0 || height <= 0) {
            return options;
        }
        // Cloning keeps the shared static options free of one view's size; a view laid out at
        // 300x200 decodes at 300x200.
        return options.clone().override(width, height);
    }

    /**
     * True when either the laid-out size or the LayoutParams size is positive in both dimensions;
     * measured size is not consulted here.
     */
    private static boolean hasResolvableSize(ImageView imageView) {
        return imageView != null
                && (imageView.getWidth() > 0 && imageView.getHeight() > 0
                || imageView.getLayoutParams() != null
                && imageView.getLayoutParams().width > 0
                && imageView.getLayoutParams().height > 0);
    }

    public static ImageLoadUtils INSTANCE() {
        return ImageLoadUtils;
    }

    /**
     * Converts dp to pixels with the display density, adding 0.5 before truncating to round; at
     * density 1.5, 7dp gives 10.5 + 0.5 = 11.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Applies a circle crop with no duplicate check and no cache or format settings, so every call
     * starts a new request.
     */
    public void loadCircleImageView(ImageView imageView, String imageUrl) {
        Glide.with(imageView.getContext()).asDrawable().load(imageUrl).transform(new CircleCrop()).into(imageView);
    }

    public void loadImageView(final ImageView imageView, final String imageUrl) {
        if (isSameRequest(imageView, imageUrl, "loadImageView")) {
            return;
        }
        // Always decodes as RGB_565, whatever isPicZip says, and waits up to 180000 ms before
        // timing out.
        Glide.with(imageView.getContext()).asDrawable().load(imageUrl).skipMemoryCache(false)
                .format(DecodeFormat.PREFER_RGB_565)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE).timeout(180000).into(imageView);
    }

    /**
     * 桌面宫格图片：使用内存/磁盘缓存，关闭淡入动画（dontAnimate）
     */
    public void loadImageViewCached(final ImageView imageView, final String imageUrl) {
        // Desktop grid images: reuses cardOptions and applies no size override.
        if (isSameRequest(imageView, imageUrl, "loadImageViewCached")) {
            return;
        }
        // Built once; the isPicZip value seen on that first call decides the format for every
        // later call.
        if (cardOptions == null) {
            cardOptions = new RequestOptions()
                    .skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .timeout(180000);
            if (BaseApplication.isPicZip) {
                cardOptions = cardOptions.format(DecodeFormat.PREFER_RGB_565);
            }
        }
        // dontAnimate replaces the image with no fade, so recycled grid cells do not flicker.
        Glide.with(imageView.getContext())
                .asDrawable()
                .load(imageUrl)
                .apply(cardOptions)
                .dontAnimate()
                .into(imageView);
    }

    /**
     * 桌面宫格图按目标宽高解码。
     */
    public void loadImageViewCached(final ImageView imageView, final String imageUrl,
                                    final int targetWidth, final int targetHeight) {
        // Same as the five-argument form with no state listener.
        loadImageViewCached(imageView, imageUrl, targetWidth, targetHeight, null);
    }

    public void loadImageViewCached(final ImageView imageView, final String imageUrl,
                                    final int targetWidth, final int targetHeight,
                                    final OnImageLoadStateListener stateListener) {
        // Passes normal priority; only the six-argument form can ask for the startup cache.
        loadImageViewCached(imageView, imageUrl, targetWidth, targetHeight, false, stateListener);
    }

    /**
     * Returns cached options for this size and picture mode, building and caching them on a miss.
     * Normal and startup requests use separate caches, so the same size can hold two sets that
     * differ only in IMMEDIATE priority.
     */
    public RequestOptions getSizedCardOptions(final int targetWidth, final int targetHeight,
                                              final boolean startupHighPriority) {
        // For example, 300 by 200 with isPicZip set gives "300x200_zip"; because the flag is part
        // of the key, toggling it selects or builds a different set.
        String cacheKey = targetWidth + "x" + targetHeight + "_" + (BaseApplication.isPicZip ? "zip" : "full");
        LruCache<String, RequestOptions> targetCache = startupHighPriority
                ? sizedStartupCardOptionsCache : sizedCardOptionsCache;
        RequestOptions cachedOptions = targetCache.get(cacheKey);
        if (cachedOptions != null) {
            return cachedOptions;
        }
        RequestOptions options = new RequestOptions()
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .timeout(180000)
                .override(targetWidth, targetHeight);
        if (BaseApplication.isPicZip) {
            options = options.format(DecodeFormat.PREFER_RGB_565);
        }
        if (startupHighPriority) {
            options = options.priority(Priority.IMMEDIATE);
        }
        // autoClone makes later changes by callers produce a copy instead of altering the cached
        // instance.
        options = options.autoClone();
        targetCache.put(cacheKey, options);
        return options;
    }

    /**
     * 解开 ContextWrapper 找到底层 Activity，已结束或已销毁时不可用于 Glide
     */
    public static boolean isValidContextForGlide(Context context) {
        // A null context can never start a load.
        if (context == null) {
            return false;
        }
        Context ctx = context;
        int depth = 0;
        // Unwraps wrappers until an Activity is found, stopping after 10 levels so that a long
        // chain cannot loop forever.
        while (ctx instanceof ContextWrapper && !(ctx instanceof Activity) && depth < 10) {
            Context base = ((ContextWrapper) ctx).getBaseContext();
            // A missing base, or a wrapper that returns itself, ends the walk and treats the
            // current context as non-Activity.
            if (base == null || base == ctx) {
                break;
            }
            ctx = base;
            depth++;
        }
        // Glide rejects loads for a destroyed Activity, so both finishing and destroyed return
        // false.
        if (ctx instanceof Activity) {
            Activity activity = (Activity) ctx;
            if (activity.isFinishing()) {
                return false;
            }
            // API < 17 时无 isDestroyed()，只判断 isFinishing
            return android.os.Build.VERSION.SDK_INT < 17 || !activity.isDestroyed();
        }
        // 应用级上下文 Glide 可被允许
        return true;
    }

    /**
     * 预取桌面宫格卡片图，提前进入缓存
     */
    public void preloadCardImage(final Context context, final String imageUrl,
                                 final int targetWidth, final int targetHeight) {
        // Skips the prefetch for a dead context, an empty URL, or a size that is not positive.
        if (!isValidContextForGlide(context) || TextUtils.isEmpty(imageUrl)
                || targetWidth <= 0 || targetHeight <= 0) {
            return;
        }
        // Cloning keeps the cached sized options without fitCenter for the display loads that
        // share them.
        RequestOptions options = getSizedCardOptions(targetWidth, targetHeight, false)
                .clone()
                // 可选 fitCenter，保证原图完全可见
                .optionalFitCenter();
        // Loads into the memory and disk caches at the requested size without binding any view.
        Glide.with(context)
                .asDrawable()
                .load(imageUrl)
                .apply(options)
                .dontAnimate()
                .preload(targetWidth, targetHeight);
    }

    public void loadImageViewCached(final ImageView imageView, final String imageUrl,
                                    final int targetWidth, final int targetHeight,
                                    final boolean startupHighPriority,
                                    final OnImageLoadStateListener stateListener) {
        // The size is part of the key, e.g. "loadImageViewCached_300x200", so the same URL at a
        // new size reloads.
        if (isSameRequest(imageView, imageUrl, "loadImageViewCached_" + targetWidth + "x" + targetHeight)) {
            return;
        }
        // startupHighPriority picks the IMMEDIATE cache; otherwise the normal cache is used.
        RequestOptions options = getSizedCardOptions(targetWidth, targetHeight, startupHighPriority);
        Glide.with(imageView.getContext())
                .asDrawable()
                .load(imageUrl)
                .apply(options)
                .listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(com.bumptech.glide.load.engine.GlideException e,
                                                Object model,
                                                com.bumptech.glide.request.target.Target<Drawable> target,
                                                boolean isFirstResource) {
                        if (stateListener != null) {
                            stateListener.onFailed(e);
                        }
                        // Returning false lets Glide go on with its own failure handling for the
                        // view.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model,
                                                   com.bumptech.glide.request.target.Target<Drawable> target,
                                                   com.bumptech.glide.load.DataSource dataSource,
                                                   boolean isFirstResource) {
                        if (stateListener != null) {
                            stateListener.onReady(resource, dataSource);
                        }
                        // Returning false lets Glide put the drawable into the view as usual.
                        return false;
                    }
                })
                .dontAnimate()
                .into(imageView);
    }

    /**
     * 首屏卡片图专用：不做 override，直接加载原图，IMMEDIATE 优先级。
     */
    public void loadStartupDirectCardImage(final ImageView imageView, final String imageUrl,
                                           final OnImageLoadStateListener stateListener) {
        if (isSameRequest(imageView, imageUrl, "loadStartupDirectCardImage")) {
            return;
        }
        // Built once with IMMEDIATE priority and no override, so Glide decodes at the size taken
        // from the view; isPicZip is read only on this first build.
        if (startupDirectCardOptions == null) {
            startupDirectCardOptions = new RequestOptions()
                    .skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .timeout(180000)
                    .priority(Priority.IMMEDIATE);
            if (BaseApplication.isPicZip) {
                startupDirectCardOptions = startupDirectCardOptions.format(DecodeFormat.PREFER_RGB_565);
            }
        }
        Glide.with(imageView.getContext())
                .asDrawable()
                .load(imageUrl)
                .apply(startupDirectCardOptions)
                .listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(com.bumptech.glide.load.engine.GlideException e,
                                                Object model,
                                                com.bumptech.glide.request.target.Target<Drawable> target,
                                                boolean isFirstResource) {
                        if (stateListener != null) {
                            stateListener.onFailed(e);
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model,
                                                   com.bumptech.glide.request.target.Target<Drawable> target,
                                                   com.bumptech.glide.load.DataSource dataSource,
                                                   boolean isFirstResource) {
                        if (stateListener != null) {
                            stateListener.onReady(resource, dataSource);
                        }
                        return false;
                    }
                })
                .dontAnimate()
                .into(imageView);
    }

    /**
     * 首屏圆角卡片专用：sm_7 圆角，IMMEDIATE 优先级。
     */
    public void loadStartupRoundedCardImage(final ImageView imageView, final String imageUrl,
                                            final OnImageLoadStateListener stateListener) {
        // Unlike the other card loaders, a null view or empty URL returns before the tag is
        // touched, so the previous image and key stay.
        if (imageView == null || TextUtils.isEmpty(imageUrl)) {
            return;
        }
        if (isSameRequest(imageView, imageUrl, "loadStartupRoundedCardImage")) {
            return;
        }
        // Builds the shared sm_7 options if loadImageWhenVisible2 has not already done so; the
        // radius is the sm_7 dimension truncated to whole pixels.
        if (roundedOptions7 == null) {
            roundedOptions7 = RequestOptions.bitmapTransform(new RoundedCorners(
                    (int) (BaseApplication.appContext.getResources().getDimension(R.dimen.sm_7))));
            roundedOptions7 = roundedOptions7.skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .timeout(180000);
            if (BaseApplication.isPicZip) {
                roundedOptions7 = roundedOptions7.format(DecodeFormat.PREFER_RGB_565);
            }
        }
        // Priority goes onto a clone so the shared options keep default priority for
        // loadImageWhenVisible2.
        RequestOptions options = roundedOptions7.clone().priority(Priority.IMMEDIATE);
        Glide.with(imageView.getContext())
                .load(imageUrl)
                .apply(options)
                .listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(com.bumptech.glide.load.engine.GlideException e,
                                                Object model,
                                                com.bumptech.glide.request.target.Target<Drawable> target,
                                                boolean isFirstResource) {
                        if (stateListener != null) {
                            stateListener.onFailed(e);
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model,
                                                   com.bumptech.glide.request.target.Target<Drawable> target,
                                                   com.bumptech.glide.load.DataSource dataSource,
                                                   boolean isFirstResource) {
                        if (stateListener != null) {
                            stateListener.onReady(resource, dataSource);
                        }
                        return false;
                    }
                })
                .dontAnimate()
                .into(imageView);
    }

    public void loadImageView2(final ImageView imageView, final String imageUrl) {
        if (isSameRequest(imageView, imageUrl, "loadImageView2")) {
            return;
        }
        // isPicZip is read on every call here, because these options are not cached.
        if(BaseApplication.isPicZip){
            Glide.with(imageView.getContext()).asDrawable().load(imageUrl).skipMemoryCache(false)
                    .format(DecodeFormat.PREFER_RGB_565)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE).timeout(180000)
                    .transition(DrawableTransitionOptions.withCrossFade(1000))
                    .into(imageView);
        }else{
            // Same load as the branch above without RGB_565, fading the new image in over 1000 ms.
            Glide.with(imageView.getContext()).asDrawable().load(imageUrl).skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE).timeout(180000)
                    .transition(DrawableTransitionOptions.withCrossFade(1000))//渐变1s
                    .into(imageView);
        }
    }

    /**
     * rv中图片优化加载
     */
    public static void loadImageWhenVisible3(final ImageView imageView, String url) {
        // An empty URL returns before the tag is changed, so the view keeps whatever it showed
        // before.
        if (imageView == null || TextUtils.isEmpty(url)) return;

        if (isSameRequest(imageView, url, "loadImageWhenVisible3")) {
            return;
        }
        // Plain cached load with no transform, no size override and no fade.
        Glide.with(imageView.getContext())
                .asDrawable()
                .load(url)
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .timeout(180000)
                .dontAnimate()
                .into(imageView);
    }

    /**
     * rv中图片 sm_10 圆角优化加载
     */
    public static void loadImageWhenVisible(final ImageView imageView, String url) {
        if (imageView == null || TextUtils.isEmpty(url)) return;

        if (isSameRequest(imageView, url, "loadImageWhenVisible")) {
            return;
        }
        // Built once; isPicZip is read only on this first build.
        if (roundedOptions10 == null) {
            roundedOptions10 = RequestOptions.bitmapTransform(new RoundedCorners(
                    (int) BaseApplication.appContext.getResources().getDimension(R.dimen.sm_10)));
            roundedOptions10 = roundedOptions10.skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .timeout(180000);
            if (BaseApplication.isPicZip) {
                roundedOptions10 = roundedOptions10.format(DecodeFormat.PREFER_RGB_565);
            }
        }
        // The size comes from the view at call time; a view not yet laid out loads with the shared
        // options and no override.
        RequestOptions options = withViewSizeOverride(roundedOptions10, imageView);
        Glide.with(imageView.getContext())
                .load(url)
                .apply(options)
                .dontAnimate()
                .into(imageView);
    }

    /**
     * rv中图片 sm_7 圆角优化加载
     */
    public static void loadImageWhenVisible2(final ImageView imageView, String url) {
        if (imageView == null || TextUtils.isEmpty(url)) return;

        if (isSameRequest(imageView, url, "loadImageWhenVisible2")) {
            return;
        }
        if (roundedOptions7 == null) {
            roundedOptions7 = RequestOptions.bitmapTransform(new RoundedCorners(
                    (int) (BaseApplication.appContext.getResources().getDimension(R.dimen.sm_7))));
            roundedOptions7 = roundedOptions7.skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .timeout(180000);
            if (BaseApplication.isPicZip) {
                roundedOptions7 = roundedOptions7.format(DecodeFormat.PREFER_RGB_565);
            }
        }
        // Same sizing rule as loadImageWhenVisible, using the shared sm_7 options.
        RequestOptions options = withViewSizeOverride(roundedOptions7, imageView);
        Glide.with(imageView.getContext())
                .load(url)
                .apply(options)
                .dontAnimate()
                .into(imageView);
    }

    public void loadShowBgImageView(final ImageView imageView, final String imageUrl, Drawable placeholderDrawable) {
        if (isSameRequest(imageView, imageUrl, "loadShowBgImageView")) {
            return;
        }
        // The placeholder also serves as the error image, so a failed load leaves the placeholder
        // in place.
        if(BaseApplication.isPicZip){
            Glide.with(imageView.getContext()).asDrawable().load(imageUrl).skipMemoryCache(false)
                    .placeholder(placeholderDrawable)
                    .format(DecodeFormat.PREFER_RGB_565)
                    .error(placeholderDrawable)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE).timeout(180000)
                    .transition(DrawableTransitionOptions.withCrossFade(1000))
                    .into(imageView);
        }else{
            Glide.with(imageView.getContext()).asDrawable().load(imageUrl).skipMemoryCache(false)
                    .placeholder(placeholderDrawable)
                    .error(placeholderDrawable)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE).timeout(180000)
                    .transition(DrawableTransitionOptions.withCrossFade(1000))//渐变1s
                    .into(imageView);
        }

    }

    /** 娱乐背景：按目标尺寸（缺省为屏幕尺寸）解码并铺满。 */
    public RequestOptions getEntertainmentBgOptions(int targetWidth, int targetHeight) {
        // A target of 0 or less falls back to the screen size, and a screen size of 0 is raised to
        // 1 so override never gets 0.
        int width = targetWidth > 0 ? targetWidth : Math.max(1, ScreenUtils.getScreenWidth());
        int height = targetHeight > 0 ? targetHeight : Math.max(1, ScreenUtils.getScreenHeight());
        // Rebuilds only when the resolved size changes; 0,0 on a 1920x1080 screen and then
        // 1920,1080 both reuse one set, while 1280,720 replaces it.
        if (entertainmentBgOptions == null
                || entertainmentBgOptionsW != width
                || entertainmentBgOptionsH != height) {
            entertainmentBgOptionsW = width;
            entertainmentBgOptionsH = height;

            entertainmentBgOptions = new RequestOptions()
                    .skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .override(width, height);
            // 居中裁切后转为不透明位图，并以 RGB565 解码
            entertainmentBgOptions = entertainmentBgOptions
                    .transform(new CenterCrop(), new OpaqueRgb565Transformation());
            // The format is set unconditionally here, unlike other loaders that depend on
            // isPicZip.
            entertainmentBgOptions = entertainmentBgOptions.format(DecodeFormat.PREFER_RGB_565);
            // autoClone lets callers such as preloadEntertainmentBg add priority without changing
            // the stored set.
            entertainmentBgOptions = entertainmentBgOptions.timeout(180000).autoClone();
        }
        return entertainmentBgOptions;
    }

    public void preloadEntertainmentBg(final Context context, final String imageUrl,
                                       final int targetWidth, final int targetHeight) {
        if (!isValidContextForGlide(context) || TextUtils.isEmpty(imageUrl)) {
            return;
        }
        // LOW priority goes onto a copy made by autoClone, not onto the cached options.
        RequestOptions options = getEntertainmentBgOptions(targetWidth, targetHeight)
                .priority(Priority.LOW);
        // Preloads at the override size read back from the options, so it matches the size that
        // getEntertainmentBgOptions resolved, including the screen-size fallback.
        Glide.with(context)
                .asDrawable()
                .load(imageUrl)
                .apply(options)
                .dontAnimate()
                .preload(options.getOverrideWidth(), options.getOverrideHeight());
    }

    /**
     * 主题背景图：按屏幕尺寸解码并居中裁切。
     */
    public void loadThemeBgImageView(final ImageView imageView, final String imageUrl, Drawable placeholderDrawable) {
        if (isSameRequest(imageView, imageUrl, "loadThemeBgImageView")) {
            return;
        }
        // Built once at the screen size of the first call, with isPicZip read only then.
        if (bgOptions == null) {
            bgOptions = new RequestOptions()
                    .skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
            // 按屏幕像素固定解码
            bgOptions = bgOptions.override(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());
            // 居中裁切铺满
            bgOptions = bgOptions.optionalCenterCrop();
            if(BaseApplication.isPicZip){
                bgOptions = bgOptions.format(DecodeFormat.PREFER_RGB_565);
            }
            // autoClone makes the per-call placeholder and error below apply to a copy, not to the
            // shared bgOptions.
            bgOptions = bgOptions.timeout(180000).autoClone();
        }
        Glide.with(imageView.getContext())
                .asDrawable()
                .load(imageUrl)
                .apply(bgOptions)
                .placeholder(placeholderDrawable)
                .error(placeholderDrawable)
                .dontAnimate()
                .into(imageView);
    }

    /**
     * 居中裁切 + 8dp 圆角图片
     */
    public void loadRoundedImageView(final ImageView imageView, final String imageUrl) {
        if (isSameRequest(imageView, imageUrl, "loadRoundedImageView")) {
            return;
        }
        // Options are rebuilt on every call and set no timeout or size override, so Glide's
        // default timeout and the view's size apply.
        RequestOptions requestOptions = new RequestOptions().transform();
        if (BaseApplication.isPicZip) {
            // CenterCrop runs before RoundedCorners, so the corners are cut from the cropped
            // image; 8dp is converted to pixels with ConvertUtils.
            requestOptions = requestOptions
                    .transform(new CenterCrop(), new RoundedCorners(ConvertUtils.dp2px(8)))
                    .skipMemoryCache(false)
                    .format(DecodeFormat.PREFER_RGB_565)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE);

        } else {
            requestOptions = requestOptions
                    .transform(new CenterCrop(), new RoundedCorners(ConvertUtils.dp2px(8)))
                    .skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        }
        Glide.with(imageView.getContext())
                .asDrawable()
                .load(imageUrl)
                .apply(requestOptions)
                .into(imageView);
    }

    public void loadRoundedImageView(final ImageView imageView, final String imageUrl, int cornerRadius) {
        // The radius is part of the key, e.g. "loadRoundedImageView_12", so a new radius reloads
        // the same URL.
        if (isSameRequest(imageView, imageUrl, "loadRoundedImageView_" + cornerRadius)) {
            return;
        }
        RequestOptions requestOptions = new RequestOptions().transform();
        // Decodes at the fixed sm_267 by sm_420 pixel size, whatever the view's own size.
        requestOptions = requestOptions
                .transform(new CenterCrop(), new RoundedCorners(cornerRadius))
                .skipMemoryCache(false)
                .override(
                        imageView.getContext().getResources().getDimensionPixelSize(R.dimen.sm_267),
                        imageView.getContext().getResources().getDimensionPixelSize(R.dimen.sm_420)
                )
                .timeout(180000);
        requestOptions = requestOptions.diskCacheStrategy(DiskCacheStrategy.RESOURCE);

        Glide.with(imageView.getContext())
                .asDrawable()
                .load(imageUrl)
                .apply(requestOptions)
                .into(imageView);
    }

    /**
     * Receives the outcome of the card loaders; both methods are called from their Glide
     * RequestListener.
     */
    public interface OnImageLoadStateListener {
        void onReady(Drawable resource, com.bumptech.glide.load.DataSource dataSource);

        void onFailed(com.bumptech.glide.load.engine.GlideException e);
    }
}
