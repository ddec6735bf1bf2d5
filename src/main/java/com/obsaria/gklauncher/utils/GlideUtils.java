/*
 * Loads images into ImageViews through Glide with shared RequestOptions that are built lazily, and
 * builds mirrored bitmaps for reflection effects. Most loaders first call isSameRequest, which
 * keeps a "scene|key" string in the view's tag and returns early when the same call is repeated
 * while its Glide request is running or complete.
 * Each loader then picks its cached options and starts the load. The Zip variants decode as
 * RGB_565 and are used when BaseApplication.isPicZip is set, and some loaders use them in every
 * case. Background loaders post the loaded URL on the "startup_bg_visible" LiveEventBus channel
 * once the drawable is ready. downloadImg saves the downloaded file's link and path in SPUtils and
 * then posts "load_bg_success".
 */
package com.obsaria.gklauncher.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.obsaria.gklauncher.R;
import com.obsaria.gklauncher.base.BaseApplication;
import com.obsaria.gklauncher.log.LogLevel;
import com.obsaria.gklauncher.log.LogModule;
import com.obsaria.gklauncher.log.LogSafe;
import com.obsaria.gklauncher.log.XLog;
import com.obsaria.gklauncher.view.FlashImageview;

import java.io.File;

/**
 * Holds only static members, so every option object below is shared by all callers for the life of
 * the process.
 */
public class GlideUtils {

    // RequestOptions复用
    private static RequestOptions originalImageOptions;
    /**
     * Options for load() when isPicZip is off: memory cache on, and transformed results kept in
     * the disk cache.
     */
    private static RequestOptions commonImageOptions;
    /**
     * Screen-sized, ARGB_8888 options for non-startup backgrounds when isPicZip is off.
     */
    private static RequestOptions bgImageOptions;
    private static RequestOptions roundedImageOptions;
    private static RequestOptions placeholderImageOptions;
    private static RequestOptions timeoutImageOptions;
    /**
     * Shared by preloadStartupBackground and loadStartupBackground. Glide's cache key includes the
     * request options, so a preload made with this same object can be reused by the later display.
     */
    private static RequestOptions startupBgImageOptions;
    /**
     * Shared by most String loaders, several of which use it whatever isPicZip says. cOriginal
     * clones it before adding a size override so this shared instance is never changed.
     */
    private static RequestOptions originalImageOptionsZip;
    private static RequestOptions commonImageOptionsZip;
    private static RequestOptions bgImageOptionsZip;
    private static RequestOptions roundedImageOptionsZip;
    private static RequestOptions placeholderImageOptionsZip;
    private static RequestOptions timeoutImageOptionsZip;
    /**
     * Zip counterpart of startupBgImageOptions, decoding as RGB_565 instead of ARGB_8888.
     */
    private static RequestOptions startupBgImageOptionsZip;

    private static boolean isSameRequest(ImageView targetImageView, String key, String scene) {
        String keyRequestInfo = scene + "|" + key;
        Object requestInfo = targetImageView.getTag(R.id.tag_image_load_request);

        if (requestInfo instanceof String && TextUtils.equals((String) requestInfo, keyRequestInfo) && isRequestActive(targetImageView)) {
            return true;
        }

        targetImageView.setTag(R.id.tag_image_load_request, keyRequestInfo);
        return false;
    }

    /** Whether the view's Glide request is still running or has completed. */
    static boolean isRequestActive(ImageView view) {
        Request request = new DrawableImageViewTarget(view).getRequest();
        return request != null && (request.isRunning() || request.isComplete());
    }

    
    /**
     * Accepts any Glide model but de-duplicates only String models. Other models, such as files or
     * resource ids, always start a new load. The log line masks String URLs through LogSafe.
     */
    public static void load(ImageView imageView, Object model) {
        if (XLog.on(LogModule.IMG, LogLevel.V)) {
            XLog.v(LogModule.IMG, "LOAD", "url=" + (model instanceof String ? LogSafe.maskUrl((String) model) : String.valueOf(model)));
        }
        // The log line above runs before this null check, so it is written even when the view is
        // null and nothing loads.
        if (imageView == null || imageView.getContext() == null) return;
        if (model instanceof String) {
            String key = (String) model;
            if (isSameRequest(imageView, key, "glide_load")) return; // 同一请求不重复加载
        }
        RequestOptions req;
        if (BaseApplication.isPicZip) {
            if (commonImageOptionsZip == null) {
                commonImageOptionsZip = new RequestOptions().skipMemoryCache(false).format(DecodeFormat.PREFER_RGB_565).diskCacheStrategy(DiskCacheStrategy.RESOURCE);
            }
            req = commonImageOptionsZip;
        } else {
            if (commonImageOptions == null) {
                commonImageOptions = new RequestOptions().skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.RESOURCE);
            }
            req = commonImageOptions;
        }
        // dontAnimate stops Glide's cross-fade, so a cached image replaces the previous one at
        // once.
        Glide.with(imageView.getContext())
                .load(model)
                .apply(req)
                .dontAnimate()
                .into(imageView);
    }

    /**
     * Returns the input unchanged for null, zero width or a height under 2. A height of 1 would
     * make bmHeight / 2 equal 0, which createBitmap rejects. The result is a new ARGB_8888 bitmap
     * the same size as bm, and bm itself is never recycled here.
     */
    public static Bitmap reflectBitmap(Bitmap bm, int mirrorSpace) {
        if (bm == null || bm.getWidth() <= 0 || bm.getHeight() < 2) {
            return bm;
        }

        int bmWidth = bm.getWidth();
        int bmHeight = bm.getHeight();

        Matrix matrix = new Matrix();
        // A y-scale of -1 flips the copied strip upside down. For a 200x100 source, rows 50–99
        // become a 200x50 mirrored strip.
        matrix.setScale(1, -1);

        // 使用 Matrix 创建翻转的 Bitmap
        Bitmap reflectionBitmap = Bitmap.createBitmap(bm, 0, bmHeight / 2, bmWidth, bmHeight / 2, matrix, false);

        // 创建与原图同尺寸的 Bitmap
        Bitmap finalBitmap = Bitmap.createBitmap(bmWidth, bmHeight, Bitmap.Config.ARGB_8888);
        // The paint is used only for the gradient pass. The mirrored strip is drawn with a null
        // paint.
        Paint paint = new Paint();
        Canvas canvas = new Canvas(finalBitmap);

        // 画镜像图
        canvas.drawBitmap(reflectionBitmap, 0, bmHeight / 2 - mirrorSpace, null);

        // 释放镜像 Bitmap
        if (reflectionBitmap != null && reflectionBitmap != bm && !reflectionBitmap.isRecycled()) {
            // The canvas has already copied the strip's pixels into finalBitmap, so the strip can
            // be freed here. The check against bm keeps the caller's bitmap from being recycled if
            // createBitmap handed back the source.
            reflectionBitmap.recycle();
        }

        // 创建渐变效果
        Shader shader = new LinearGradient(0, bmHeight / 2 - mirrorSpace, 0, finalBitmap.getHeight(), 0x70ffffff, 0x00ffffff, Shader.TileMode.MIRROR);
        paint.setShader(shader);
        // DST_IN keeps the pixels already drawn and scales their alpha by the shader's alpha. The
        // white colour values only supply that alpha.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawRect(0, bmHeight / 2 - mirrorSpace, bmWidth, finalBitmap.getHeight(), paint);

        return finalBitmap;
    }

    
    /**
     * Does not check isSameRequest and uses Glide defaults, so every call starts a new load.
     */
    public static void loadDrawable(Context context, ImageView imageView, Drawable drawable) {
        imageView.setTag(R.id.tag_image_load_request, null);
        Glide.with(context)
                .load(drawable)
                .into(imageView);
    }

    
    /**
     * skipMemoryCache(true) keeps the decoded resource out of Glide's memory cache, so each call
     * decodes it again. There is no de-duplication.
     */
    public static void loadResource(Context context, ImageView imageView, int resId) {
        imageView.setTag(R.id.tag_image_load_request, null);
        Glide.with(context)
                .load(resId)
                .skipMemoryCache(true)
                .into(imageView);
    }

    
    /**
     * Always uses the RGB_565 Zip options, whatever isPicZip is set to.
     */
    public static void loadImage(Context context, ImageView imageView, String value) {
        if (isSameRequest(imageView, value, "glide_c")) return;
        RequestOptions req;
        if (originalImageOptionsZip == null) {
            originalImageOptionsZip = new RequestOptions().skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.RESOURCE).format(DecodeFormat.PREFER_RGB_565);
        }
        req = originalImageOptionsZip;
        Glide.with(context)
                .load(value)
                .apply(req)
                .into(imageView);
    }

    
    /**
     * The listener gets onFailed for a null context or view. When isSameRequest finds a repeat,
     * neither callback is called, so the caller must not wait on one for a repeated URL.
     */
    public static void loadStartupFlashAd(Context context, ImageView imageView, String value, FlashImageview.OnFlashImageLoadListener listener) {
        if (context == null || imageView == null) {
            if (listener != null) listener.onFailed();
            return;
        }
        if (isSameRequest(imageView, value, "glide_startup_flash_ad")) {
            return;
        }

        RequestOptions req;
        if (originalImageOptionsZip == null) {
            originalImageOptionsZip = new RequestOptions().skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.RESOURCE).format(DecodeFormat.PREFER_RGB_565);
        }
        req = originalImageOptionsZip;

        // Both callbacks return false, so Glide still puts the drawable or error state into the
        // view after notifying the listener.
        com.bumptech.glide.request.RequestListener<Drawable> l = new com.bumptech.glide.request.RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                if (listener != null) listener.onFailed();
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                if (listener != null) listener.onReady(resource);
                return false;
            }
        };

        Glide.with(context)
                .load(value)
                .apply(req)
                .listener(l)
                .into(imageView);
    }

    
    /**
     * Reports onFailed for a null argument, a missing file or a zero-length file, before any load
     * starts. De-duplication uses the file's absolute path under its own scene, so it never
     * collides with the URL-based flash-ad loader.
     */
    public static void loadStartupFlashAdLocal(Context context, ImageView imageView, File value, FlashImageview.OnFlashImageLoadListener listener) {
        if (context == null || imageView == null || value == null) {
            if (listener != null) listener.onFailed();
            return;
        }
        if (!value.exists() || value.length() <= 0) {
            if (listener != null) listener.onFailed();
            return;
        }
        if (isSameRequest(imageView, value.getAbsolutePath(), "glide_startup_flash_ad_local")) {
            return;
        }

        if (originalImageOptionsZip == null) {
            originalImageOptionsZip = new RequestOptions().skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.RESOURCE).format(DecodeFormat.PREFER_RGB_565);
        }
        RequestOptions req = originalImageOptionsZip;

        com.bumptech.glide.request.RequestListener<Drawable> l = new com.bumptech.glide.request.RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                if (listener != null) listener.onFailed();
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                if (listener != null) listener.onReady(resource);
                return false;
            }
        };

        Glide.with(context)
                .load(value)
                .apply(req)
                .listener(l)
                .into(imageView);
    }

    
    /**
     * The clone keeps override(SIZE_ORIGINAL) off the shared originalImageOptionsZip. The image
     * decodes at its full size instead of the view's size.
     */
    public static void cOriginal(Context context, ImageView imageView, String value) {
        if (isSameRequest(imageView, value, "glide_c_original")) return;
        RequestOptions req;
        if (originalImageOptionsZip == null) {
            originalImageOptionsZip = new RequestOptions().skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.RESOURCE).format(DecodeFormat.PREFER_RGB_565);
        }
        req = originalImageOptionsZip.clone().override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
        Glide.with(context)
                .load(value)
                .apply(req)
                .into(imageView);
    }

    
    /**
     * A failed load shows R.mipmap.theme_bg. When isPicZip is off, decoding asks for ARGB_8888.
     */
    public static void loadImageWithPlaceHolder(Context context, ImageView imageView, String value) {
        if (isSameRequest(imageView, value, "glide_loadImageWithPlaceHolder")) return;
        RequestOptions req;
        if (BaseApplication.isPicZip) {
            if (originalImageOptionsZip == null) {
                originalImageOptionsZip = new RequestOptions().skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.RESOURCE).format(DecodeFormat.PREFER_RGB_565);
            }
            req = originalImageOptionsZip;
        } else {
            if (originalImageOptions == null) {
                originalImageOptions = new RequestOptions().skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.RESOURCE).format(DecodeFormat.PREFER_ARGB_8888);
            }
            req = originalImageOptions;
        }
        Glide.with(context)
                .load(value)
                .apply(req)
                .error(R.mipmap.theme_bg)
                .into(imageView);
    }

    
    /**
     * Uses the same options as loadImage but its own scene, so a view that switches between the
     * two methods for one URL loads it again.
     */
    public static void loadImageCached(Context context, ImageView imageView, String value) {
        if (isSameRequest(imageView, value, "glide_f")) return;
        RequestOptions req;
        if (originalImageOptionsZip == null) {
            originalImageOptionsZip = new RequestOptions().skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.RESOURCE).format(DecodeFormat.PREFER_RGB_565);
        }
        req = originalImageOptionsZip;
        Glide.with(context)
                .load(value)
                .apply(req)
                .into(imageView);
    }

    
    /**
     * The corner radius is 4dp converted to pixels for the current density.
     */
    public static void loadRounded(Context context, ImageView imageView, String value) {
        if (isSameRequest(imageView, value, "glide_d")) return;
        RequestOptions req;
        if (roundedImageOptionsZip == null) {
            roundedImageOptionsZip = new RequestOptions().skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.RESOURCE).format(DecodeFormat.PREFER_RGB_565);
        }
        req = roundedImageOptionsZip;
        Glide.with(context)
                .load(value)
                .transform(new RoundedCorners(ConvertUtils.dp2px(4)))
                .apply(req)
                .into(imageView);
    }

    
    /**
     * Glide's timeout is in milliseconds, so 120000 gives each load two minutes.
     */
    public static void loadWithTimeout(Context context, ImageView imageView, String value) {
        if (isSameRequest(imageView, value, "glide_e")) return;
        RequestOptions req;
        if (timeoutImageOptionsZip == null) {
            timeoutImageOptionsZip = new RequestOptions().skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.RESOURCE).format(DecodeFormat.PREFER_RGB_565).timeout(120000);
        }
        req = timeoutImageOptionsZip;
        Glide.with(context)
                .load(value)
                .apply(req)
                .into(imageView);
    }

    
    /**
     * placeHolderRes shows while loading and again on error. It is not part of the de-duplication
     * key, so repeating a URL with a different placeholder returns early.
     */
    public static void loadWithPlaceHolder(Context context, ImageView imageView, String value, int placeHolderRes) {
        if (isSameRequest(imageView, value, "glide_loadWithPlaceHolder")) return;
        RequestOptions req;
        if (placeholderImageOptionsZip == null) {
            placeholderImageOptionsZip = new RequestOptions().skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.RESOURCE).format(DecodeFormat.PREFER_RGB_565);
        }
        req = placeholderImageOptionsZip;
        Glide.with(context)
                .load(value)
                .apply(req)
                .placeholder(placeHolderRes)
                .error(placeHolderRes)
                .into(imageView);
    }

    
    /**
     * Uses the non-priority background options. See loadBackground.
     */
    public static void loadBackgroundImage(Context context, ImageView imageView, String value) {
        loadBackground(context, imageView, value, false);
    }

    
    /**
     * Uses the IMMEDIATE-priority startup options. See loadBackground.
     */
    public static void loadStartupBackground(Context context, ImageView imageView, String value) {
        loadBackground(context, imageView, value, true);
    }

    
    /**
     * Has no view and no isSameRequest check, so each call starts a new preload. The options match
     * those of loadBackground(preferAlpha = true), and the preload uses the same screen size, so
     * the display call can be served from cache. The listener changes nothing.
     */
    public static void preloadStartupBackground(Context context, String value) {
        if (context == null || TextUtils.isEmpty(value)) return;
        RequestOptions req;
        if (BaseApplication.isPicZip) {
            if (startupBgImageOptionsZip == null) {
                startupBgImageOptionsZip = new RequestOptions()
                        .skipMemoryCache(false)
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .override(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight())
                        .format(DecodeFormat.PREFER_RGB_565)
                        .fitCenter()
                        .dontTransform()
                        .priority(Priority.IMMEDIATE);
            }
            req = startupBgImageOptionsZip;
        } else {
            if (startupBgImageOptions == null) {
                startupBgImageOptions = new RequestOptions()
                        .skipMemoryCache(false)
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .override(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight())
                        .format(DecodeFormat.PREFER_ARGB_8888)
                        .fitCenter()
                        .dontTransform()
                        .priority(Priority.IMMEDIATE);
            }
            req = startupBgImageOptions;
        }
        Glide.with(context)
                .load(value)
                .apply(req)
                .listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .preload(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());
    }

    /**
     * preferAlpha chooses the startup options, which add IMMEDIATE priority, in place of the plain
     * background options. Both kinds are screen-sized, fitCenter with dontTransform. With isPicZip
     * on, both decode as RGB_565.
     */
    private static void loadBackground(Context context, ImageView imageView, String value, boolean preferAlpha) {
        if (isSameRequest(imageView, value, preferAlpha ? "glide_k_startup" : "glide_k")) return;
        RequestOptions req;

        if (BaseApplication.isPicZip) {
            // 背景按屏幕尺寸以 RGB_565 解码以节省内存
            if (preferAlpha) {
                if (startupBgImageOptionsZip == null) {
                    startupBgImageOptionsZip = new RequestOptions()
                            .skipMemoryCache(false)
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .override(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight())
                            .format(DecodeFormat.PREFER_RGB_565)
                            .fitCenter()
                            .dontTransform()
                            .priority(Priority.IMMEDIATE);
                }
                req = startupBgImageOptionsZip;
            } else {
                if (bgImageOptionsZip == null) {
                    bgImageOptionsZip = new RequestOptions()
                            .skipMemoryCache(false)
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .override(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight())
                            .format(DecodeFormat.PREFER_RGB_565)
                            .fitCenter()
                            .dontTransform();
                }
                req = bgImageOptionsZip;
            }
        } else {
            if (preferAlpha) {
                if (startupBgImageOptions == null) {
                    startupBgImageOptions = new RequestOptions()
                            .skipMemoryCache(false)
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .override(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight())
                            .format(DecodeFormat.PREFER_ARGB_8888)
                            .fitCenter()
                            .dontTransform()
                            .priority(Priority.IMMEDIATE);
                }
                req = startupBgImageOptions;
            } else {
                if (bgImageOptions == null) {
                    bgImageOptions = new RequestOptions()
                            .skipMemoryCache(false)
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .override(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight())
                            .format(DecodeFormat.PREFER_ARGB_8888)
                            .fitCenter()
                            .dontTransform();
                }
                req = bgImageOptions;
            }
        }
        Glide.with(context)
                .load(value)
                .apply(req)
                .listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Returning false lets Glide set the drawable first. post then runs the
                        // event on the view's thread afterwards, so subscribers see
                        // "startup_bg_visible" only once the image is in place.
                        if (imageView != null) {
                            imageView.post(new Runnable() {
                                @Override
                                public void run() {
                                    LiveEventBus.get("startup_bg_visible").post(value);
                                }
                            });
                        }
                        return false;
                    }
                })
                .into(imageView);
    }

    /**
     * Downloads the file into Glide's disk cache without decoding it, then saves the link and file
     * path for later use.
     */
    public static void downloadImg(Context context, ImageView imageView, String url) {
        if (context == null || TextUtils.isEmpty(url)) return;
        String path = SPUtils.getInstance().getString("bg_image_link", "");
        String bgPath = SPUtils.getInstance().getString("bg_image_path", "");
        // Skips the download only when the saved link equals url and the saved file still exists.
        // A changed URL or a deleted file downloads again.
        if (path.equals(url) && !TextUtils.isEmpty(bgPath) && new File(bgPath).exists()) return;
        Glide.with(context)
                .downloadOnly()
                .load(url)
                .listener(new com.bumptech.glide.request.RequestListener<File>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                        // 下载完成，记录链接与本地路径
                        SPUtils.getInstance().put("bg_image_link", url);
                        SPUtils.getInstance().put("bg_image_path", resource.getAbsolutePath());
                        LiveEventBus.get("load_bg_success").post(true);
                        return false;
                    }
                }).preload();
    }
}
