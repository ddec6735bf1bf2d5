/*
 * Gathers static helpers that query the package manager for launchable apps and split them into
 * system, user, child-mode and stored-order lists. They also convert icons between Drawable,
 * Bitmap and Base64 text, and reshape bitmaps by cropping, rounding and composing. Other helpers
 * check installs and versions, start apps through a launch intent or through per-package intents
 * built from a play string in openApp, and download then install APKs through installOrLaunch,
 * which chains isPackageInstalled, getAppVersionCode, HttpHelper, FileUtils and installApk. State
 * shared across calls lives outside this class: preference keys such as child_app_list and the
 * appMenu slots, the HttpHelper.isDownloading flag and MainActivity.currentInstallPath. Most
 * methods catch their own exceptions, print them, and return null, false, 0 or an empty string, or
 * simply do nothing.
 */
package com.obsaria.gklauncher.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Base64;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.reflect.TypeToken;
import com.obsaria.gklauncher.R;
import com.obsaria.gklauncher.base.BaseApplication;
import com.obsaria.gklauncher.dao.DatabaseOperator;
import com.obsaria.gklauncher.dialog.DownLoadingAppDialog;
import com.obsaria.gklauncher.download.HttpHelper;
import com.obsaria.gklauncher.entity.App1;
import com.obsaria.gklauncher.entity.AppInfo;
import com.obsaria.gklauncher.entity.HomeApplication;
import com.obsaria.gklauncher.entity.MovieItem;
import com.obsaria.gklauncher.entity.OpenChangXIangModel;
import com.obsaria.gklauncher.entity.OrgbanModel;
import com.obsaria.gklauncher.entity.YstenModel;
import com.obsaria.gklauncher.log.LogModule;
import com.obsaria.gklauncher.log.XLog;
import com.obsaria.gklauncher.sdk.huasu.HuasuTvSdkManager;
import com.obsaria.gklauncher.ui.MainActivity;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

/**
 * 应用程序管理类
 */
public class AppUtils {

    /**
     * Longest side, in pixels, of the bitmap that createIconBase64 renders. It also stands in for
     * the width or height of a drawable that reports no intrinsic size (a value of zero or less).
     */
    private static final int ICON_MAX_EDGE_PX = 192;
    /**
     * Quality passed to the first compress call in createIconBase64. Android's PNG encoder is
     * lossless and ignores quality, so this value only shapes the WEBP output of opaque icons.
     */
    private static final int ICON_JPEG_QUALITY_HIGH = 78;
    /**
     * Lower quality used only when an opaque icon's first WEBP encoding is larger than
     * ICON_MAX_BYTES.
     */
    private static final int ICON_JPEG_QUALITY_LOW = 60;
    /**
     * Limit of 65536 bytes on the first WEBP encoding. Going over it triggers exactly one
     * re-encode at ICON_JPEG_QUALITY_LOW, and that second result is returned whatever its size.
     */
    private static final int ICON_MAX_BYTES = 64 * 1024;


    /**
     * Renders a drawable into a bitmap no larger than 192 px on its long side and returns it as
     * Base64 text; a null drawable or any failure gives null. Example: a 512×256 icon gives scale
     * 192/512 = 0.375 and a 192×96 bitmap, while a 100×80 icon keeps scale 1. Opaque icons use
     * RGB_565 and WEBP; the others use ARGB_8888 and PNG, which keeps their transparency.
     */
    public static String createIconBase64(Drawable d) {
        if (d == null) return null;
        try {
            Drawable source = d;
            // Drawing a fresh mutated copy made from the constant state means setBounds below does
            // not change the caller's drawable. A drawable without a constant state is drawn
            // itself, and its bounds are changed.
            if (source.getConstantState() != null) {
                source = source.getConstantState().newDrawable().mutate();
            }

            int iw = source.getIntrinsicWidth() > 0 ? source.getIntrinsicWidth() : ICON_MAX_EDGE_PX;
            int ih = source.getIntrinsicHeight() > 0 ? source.getIntrinsicHeight() : ICON_MAX_EDGE_PX;

            float scale = 1f;
            int longEdge = Math.max(iw, ih);
            if (longEdge > ICON_MAX_EDGE_PX) {
                scale = (float) ICON_MAX_EDGE_PX / (float) longEdge;
            }
            // Math.max(1, ...) keeps both sides at least one pixel. Rounding a very thin side
            // after scaling can give 0, and createBitmap rejects a zero size.
            int w = Math.max(1, Math.round(iw * scale));
            int h = Math.max(1, Math.round(ih * scale));

            boolean opaque = source.getOpacity() == PixelFormat.OPAQUE;
            Bitmap.Config cfg = opaque ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888;

            Bitmap bitmap = Bitmap.createBitmap(w, h, cfg);
            try {
                Canvas canvas = new Canvas(bitmap);
                source.setBounds(0, 0, w, h);
                source.draw(canvas);

                // The initial capacity of w*h bytes is only a starting size; the stream grows as
                // needed.
                java.io.ByteArrayOutputStream out =
                        new java.io.ByteArrayOutputStream(w * h);
                Bitmap.CompressFormat fmt = opaque
                        ? Bitmap.CompressFormat.WEBP
                        : Bitmap.CompressFormat.PNG;
                bitmap.compress(fmt, ICON_JPEG_QUALITY_HIGH, out);
                // Only the opaque WEBP path is retried; a PNG is returned as first encoded,
                // whatever its size.
                if (opaque && out.size() > ICON_MAX_BYTES) {
                    out.reset();
                    bitmap.compress(fmt, ICON_JPEG_QUALITY_LOW, out);
                }
                return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
            } finally {
                // Recycling in finally frees the temporary bitmap after encoding and also when
                // encoding throws. The Base64 string has already been built from the stream bytes,
                // so it does not depend on the bitmap.
                bitmap.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads the stream to its end in 4096-byte chunks and returns all the bytes. A null stream or
     * any read error gives null. The stream is not closed here, so the caller still owns it and
     * must close it.
     */
    public static byte[] readStreamToBytes(InputStream is) {
        if (is == null) return null;
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try {
            byte[] buf = new byte[4096];
            int n;
            while ((n = is.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Decodes Base64 text straight into a full-size bitmap with no sampling. Text that is not
     * valid Base64 gives null through the catch, and BitmapFactory returns null when the bytes are
     * not an image.
     */
    public static Bitmap base64ToBitmap(String url) {
        try {
            byte[] byteArray = Base64.decode(url, Base64.DEFAULT);// 解码得到图片的byte[]数组
            return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);// 通过BitmapFactory解码
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Draws the background at full size and centers the overlay horizontally, with its center a
     * quarter of the way down. It then writes white, centered text with a black shadow, its
     * baseline 80 px below the overlay. Example: a 400×600 background and a 100×100 overlay put
     * the overlay at (150, 100) and the text baseline at x 200, y 280. Both bitmaps and the text
     * must be non-null, and neither input bitmap is recycled.
     */
    public static Bitmap createComposedBitmap(Bitmap backgroundBitmap, Bitmap overlayBitmap, String text) {
        // 获取背景图的尺寸
        int backgroundWidth = backgroundBitmap.getWidth();
        int backgroundHeight = backgroundBitmap.getHeight();

        // 创建一个新的Bitmap来作为合成后的结果
        Bitmap composedBitmap = Bitmap.createBitmap(backgroundWidth, backgroundHeight, Bitmap.Config.ARGB_8888);

        // 创建一个Canvas对象用于在组合图像上绘制
        Canvas canvas = new Canvas(composedBitmap);

        // 绘制背景图
        canvas.drawBitmap(backgroundBitmap, 0, 0, null);

        // 计算叠加图的位置
        int overlayWidth = overlayBitmap.getWidth();
        float overlayHeight = overlayBitmap.getHeight();
        float overlayX = (backgroundWidth - overlayWidth) / 2.0f;
        float overlayY = (backgroundHeight / 4.0f) - (overlayHeight / 2.0f);

        // 绘制叠加图
        canvas.drawBitmap(overlayBitmap, overlayX, overlayY, null);

        // 创建画笔对象
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        // Paint text size is in pixels, matching the 80 px baseline offset below, so the text does
        // not scale with screen density.
        paint.setTextSize(50); // 设置字体大小
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER); // 设置文字居中
        paint.setShadowLayer(5f, 0f, 0f, Color.BLACK); // 设置文字阴影效果

        float textX = backgroundWidth / 2.0f;
        float textY = overlayY + overlayHeight + 80; // 文字基线在叠加图下方80像素处

        canvas.drawText(text, textX, textY, paint);

        return composedBitmap;
    }

    /**
     * base64转为Drawable
     *
     * @param base64
     * @return
     */
    public static Drawable base64ToDrawable(String base64) {
        // Decodes in two passes. The first pass reads only the image size into dimension, and the
        // second decodes with a power-of-two sample size aimed at 192×192, so a large image is
        // never decoded at full size. Empty or null text, bad Base64 and non-image bytes all end
        // in null.
        try {
            if (TextUtils.isEmpty(base64))
                return null;
            byte[] buffer = Base64.decode(base64.getBytes(), Base64.DEFAULT);
            if (buffer != null) {
                BitmapFactory.Options dimension = new BitmapFactory.Options();
                dimension.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(buffer, 0, buffer.length, dimension);

                BitmapFactory.Options options = new BitmapFactory.Options();
                // calculateInSampleSize reads outWidth and outHeight from the bounds-only pass.
                // When the bytes are not an image those sizes are not positive, so the sample size
                // stays 1 and the second decode returns null.
                options.inSampleSize = calculateInSampleSize(dimension, 192, 192);
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                Bitmap bit = BitmapFactory.decodeByteArray(buffer, 0, buffer.length, options);
                if (bit != null)
                    return new BitmapDrawable(BaseApplication.appContext.getResources(), bit);
                else
                    return null;
            } else {
                return null;
            }
        } catch (java.lang.Exception e1) {
            e1.printStackTrace();
            return null;
        }
    }
    /**
     * Returns the largest power of two that keeps both halved sides at or above the requested
     * size. Example: a 1000×800 image with 192×192 gives halves of 500 and 400. Both pass at 1,
     * giving 2; 250 and 200 pass, giving 4; 125 fails, so 4 is returned and the image decodes at
     * 250×200. An image already within the limits returns 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return Math.max(1, inSampleSize);
    }

    /**
     * 获取系统全部应用
     *
     * @return
     */
    public static List<AppInfo> getSystemApps() {
        // Lists every launcher-category activity whose app carries FLAG_SYSTEM, leaving out
        // com.obsaria.gklauncher itself, sorted by display label. An app with several launcher
        // activities appears once for each activity, each with its own label and icon.
        List<AppInfo> list = new ArrayList<>();
        PackageManager pManager = BaseApplication.appContext.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> infocts = pManager.queryIntentActivities(mainIntent, 0);
        // The sort happens before filtering, so the filtered output stays in label order.
        Collections.sort(infocts, new ResolveInfo.DisplayNameComparator(pManager));
        for (ResolveInfo info : infocts) {
            if (info.activityInfo.packageName.equals("com.obsaria.gklauncher")
                    || (info.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                continue;
            }
            AppInfo appInfo = new AppInfo();
            appInfo.setName(info.loadLabel(pManager).toString());
            appInfo.setPackageName(info.activityInfo.packageName);
            appInfo.setIcon(info.loadIcon(pManager));
            list.add(appInfo);
        }
        return list;
    }



    /**
     * 获取视频文件截图
     *
     * @param path 视频文件的路径
     * @return Bitmap 返回获取的Bitmap
     */
    public static Bitmap getVideoFrame(String path) {
        // Returns a frame that MediaMetadataRetriever picks when no time is given. A path that
        // cannot be opened, or a file with no frame, gives null; failures are logged under the
        // image module instead of being thrown.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap bitmap = null;
        try {
            retriever.setDataSource(path);
            bitmap = retriever.getFrameAtTime();
        } catch (Exception e) {
            XLog.w(LogModule.IMG, "VIDEO_THUMB_FAIL", String.valueOf(e.getMessage()));
        } finally {
            // release sits in finally so the retriever is freed on both the success and failure
            // paths. A failure in release is logged on its own and does not discard a bitmap
            // already read.
            try {
                retriever.release();
            } catch (Exception ex) {
                XLog.w(LogModule.IMG, "VIDEO_THUMB_FAIL", String.valueOf(ex.getMessage()));
            }
        }
        return bitmap;
    }

    /**
     * Starts the su binary, sends the id command and reads one line of the reply; a reply
     * containing uid=0 means the shell runs as root. No output, any other reply, or failure to
     * start su all give false, with the reason logged under the system module.
     */
    public static boolean isDeviceRooted() {
        String su = "su";
        String checkRoot = "id\n";
        Process process = null;

        try {
            process = Runtime.getRuntime().exec(su);  //执行su命令
            DataOutputStream out = new DataOutputStream(process.getOutputStream());
            DataInputStream in = new DataInputStream(process.getInputStream());

            out.writeBytes(checkRoot);  //检查当前的用户权限
            out.flush();

            String msg = in.readLine(); //获取检查结果
            boolean isRoot = false;
            boolean isFinished = false;

            if(msg==null){
                XLog.d(LogModule.SYS, "ROOT_CHECK", "denied: no output from su");
            } else {
                // Example: a reply beginning uid=0(root) counts as root, while a reply beginning
                // uid=2000 is logged as rejected with the reply text.
                if(true == msg.contains("uid=0")){
                    isRoot = true;
                    XLog.d(LogModule.SYS, "ROOT_CHECK", "granted");
                } else {
                    XLog.d(LogModule.SYS, "ROOT_CHECK", "rejected: " + msg);
                }
                isFinished = true;
            }

            // exit is written only after a reply has been read, asking the shell to end before
            // destroy in finally stops the process in any case.
            if (isFinished) {
                out.writeBytes("exit\n");
                out.flush();
            }

            return isRoot;
        } catch (Exception e) {
            XLog.d(LogModule.SYS, "ROOT_CHECK", "rejected [" + e.getClass().getName() + "] " + e.getMessage());
            return false;
        } finally {
            // destroy runs on every path, including exceptions, so no su process started here is
            // left running after the check.
            if (process != null) {
                process.destroy();
            }
        }
    }




    /**
     * 裁剪bitmap函数
     *
     * @param src      源位图
     * @param yHalfStr 保留高度
     * @return 裁剪后的位图
     */
    public static Bitmap cropBitmapToHalfHeight(Bitmap src, int yHalfStr) {
        // Keeps the bottom yHalfStr rows of src, or the whole image when yHalfStr is larger than
        // its height. Example: a 300-pixel-tall source with yHalfStr 100 gives startY 200, and
        // drawing at y -200 moves rows 200 to 299 into the new 100-row bitmap. A yHalfStr of zero
        // or less makes createBitmap throw.
        int height = Math.min(yHalfStr, src.getHeight());
        int startY = src.getHeight() - height;
        LogUtils.i("startY=====" + startY);
        Bitmap destBitmap = Bitmap.createBitmap(src.getWidth(), height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(destBitmap);
        canvas.drawBitmap(src, 0, -startY, null);
        return destBitmap;
    }

    /**
     * 从Drawable获取Bitmap
     *
     * @param drawable
     * @return
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        // A BitmapDrawable returns its own bitmap, so the caller must not recycle the result while
        // the drawable is still in use. Any other drawable is drawn into a new ARGB_8888 bitmap at
        // its intrinsic size. A drawable that reports no intrinsic size (-1) makes createBitmap
        // throw.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        // 建立对应 bitmap
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * 把图片的上方两角变成圆角
     *
     * @param bitmap         需要修改的图片
     * @param topLeftPixels  左上角的弧度
     * @param topRightPixels 右上角的弧度
     * @return 圆角图片
     */
    public static Bitmap getCornersRoundedBitmap(Bitmap bitmap, float topLeftPixels, float topRightPixels) {

        // Builds a path whose top two corners are quadratic curves of the given sizes and whose
        // bottom corners stay square, fills it as a mask, and then draws the source with SRC_IN so
        // only pixels inside the mask remain. Example: with topLeftPixels 20 the path starts at
        // (0,20) and curves through the control point (0,0) to (20,0). A size of 0 leaves that
        // corner square.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Path path = new Path();
        path.moveTo(0, topLeftPixels);
        path.quadTo(0, 0, topLeftPixels, 0);
        path.lineTo(bitmap.getWidth() - topRightPixels, 0);
        path.quadTo(bitmap.getWidth(), 0, bitmap.getWidth(), topRightPixels);
        path.lineTo(bitmap.getWidth(), bitmap.getHeight());
        path.lineTo(0, bitmap.getHeight());
        path.close();
        canvas.drawPath(path, paint);
        // The transfer mode is set only after the mask is drawn. Set earlier, SRC_IN would also
        // apply to the mask drawn on the empty canvas, and the output would stay blank.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);

        return output;
    }


    /**
     * 图片圆角效果
     *
     * @param bitmap  图片的bitmap
     * @param roundPx 弧度
     * @return
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
        // Uses the same mask technique as getCornersRoundedBitmap, but with a rounded rectangle
        // that rounds all four corners to radius roundPx.
        Bitmap outbitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outbitmap);
        // Only the alpha of this gray matters. SRC_IN keeps the source colors wherever the mask is
        // opaque, so any fully opaque color gives the same output.
        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Clearing to fully transparent leaves everything outside the rounded rectangle
        // transparent in the result.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return outbitmap;
    }

    /**
     * Reads an APK file, which need not be installed, and returns its icon as a bitmap. It returns
     * null when the archive cannot be parsed, when the icon is neither a BitmapDrawable nor (from
     * API 26) an AdaptiveIconDrawable, or when anything throws.
     */
    public static Bitmap getApkIconBitmap(String apk) {
        try {
            Bitmap bitmap = null;
            PackageManager pm = BaseApplication.appContext.getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(apk, PackageManager.GET_ACTIVITIES);
            if (info != null) {
                ApplicationInfo appInfo = info.applicationInfo;
                // loadIcon resolves the icon from the file these two paths name, so both are
                // pointed at the archive being read.
                appInfo.sourceDir = apk;
                appInfo.publicSourceDir = apk;
                Drawable drawable = appInfo.loadIcon(pm);
                if (drawable instanceof BitmapDrawable) {
                    bitmap = ((BitmapDrawable) drawable).getBitmap();
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        && drawable instanceof AdaptiveIconDrawable) {
                    // An adaptive icon has no backing bitmap, so it is drawn at its intrinsic size
                    // into a new ARGB_8888 bitmap.
                    bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    drawable.draw(canvas);
                }
            }
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Draws the drawable at its intrinsic size and returns lossless PNG bytes as Base64; a null
     * drawable gives null. Unlike createIconBase64 it does not downscale and catches nothing, so a
     * drawable with no intrinsic size makes createBitmap throw to the caller.
     */
    public static String drawableToBase64(Drawable drawable) {
        if (drawable != null) {
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                    drawable.getOpacity() != android.graphics.PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawable.draw(canvas);
            // Width × height × 4 bytes is the size of one uncompressed ARGB_8888 frame, used only
            // as the starting capacity. The quality of 100 on the next line has no effect on PNG.
            java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream(bitmap.getWidth()*bitmap.getHeight()*4);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] imageBytes = baos.toByteArray();
            return Base64.encodeToString(imageBytes, Base64.DEFAULT);
        }
        return null;
    }
    /**
     * Returns the icon drawable of an APK file, pointing the source paths at the archive as
     * getApkIconBitmap does. It returns null when the archive cannot be parsed or when loading the
     * icon runs out of memory; any other exception reaches the caller.
     */
    public static Drawable loadApkIconSafe(Context context, String apk) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(apk, PackageManager.GET_ACTIVITIES);
        if (info != null) {
            ApplicationInfo appInfo = info.applicationInfo;
            appInfo.sourceDir = apk;
            appInfo.publicSourceDir = apk;
            try {
                return appInfo.loadIcon(pm);
            } catch (OutOfMemoryError e) {
                XLog.w(LogModule.IMG, "APK_ICON_OOM", String.valueOf(e));
            }
        }
        return null;
    }

    /**
     * Works like loadApkIcon but converts the icon through drawableToBitmap, so a BitmapDrawable
     * icon comes back as its own bitmap. Nothing is caught, so any failure reaches the caller, and
     * null means the archive could not be parsed.
     */
    public static Bitmap loadApkIconBitmap(String apkPath) {
        PackageManager pm = BaseApplication.appContext.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        if (info != null) {
            ApplicationInfo appInfo = info.applicationInfo;
            appInfo.sourceDir = apkPath;
            appInfo.publicSourceDir = apkPath;
            return drawableToBitmap(appInfo.loadIcon(pm));
        }
        return null;
    }


    /**
     * 获取用户安装的应用
     *
     * @return
     */
    public static List<AppInfo> getUserApps() {
        // Mirror of getSystemApps: keeps only launcher activities whose app lacks FLAG_SYSTEM,
        // again leaving out com.obsaria.gklauncher, in label order.
        List<AppInfo> list = new ArrayList<>();
        PackageManager pManager = BaseApplication.appContext.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> infocts = pManager.queryIntentActivities(mainIntent, 0);
        Collections.sort(infocts, new ResolveInfo.DisplayNameComparator(pManager));
        for (ResolveInfo info : infocts) {
            if (info.activityInfo.packageName.equals("com.obsaria.gklauncher")
                    || (info.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                continue;
            }
            AppInfo appInfo = new AppInfo();
            appInfo.setName(info.loadLabel(pManager).toString());
            appInfo.setPackageName(info.activityInfo.packageName);
            appInfo.setIcon(info.loadIcon(pManager));
            list.add(appInfo);
        }
        return list;
    }



    /**
     * 过滤儿童模式的应用模式
     *
     * @return
     */
    public static List<AppInfo> filterChildModelList2() {
        // The child_app_list preference holds a JSON array of package names. An empty value or
        // JSON that fails to parse leaves childApps empty, and the error is only printed.
        List<String> childApps = new ArrayList<>();
        String childAppsText = PreferencesUtil.getStringOrDefault("child_app_list", "");
        if (!TextUtils.isEmpty(childAppsText)) {
            try {
                List<String> apps = GsonUtils.fromJson(childAppsText, new TypeToken<List<String>>() {
                }.getType());
                if (apps != null) {
                    childApps.addAll(apps);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        List<AppInfo> list = new ArrayList<>();
        PackageManager pManager = BaseApplication.appContext.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> infocts = pManager.queryIntentActivities(mainIntent, 0);
        Collections.sort(infocts, new ResolveInfo.DisplayNameComparator(pManager));
        for (ResolveInfo info : infocts) {
            // Because && binds tighter than ||, an entry is skipped when it is
            // com.obsaria.gklauncher, or when it is neither listed nor a system app. Example: a
            // listed user app is kept, an unlisted user app is skipped, and an unlisted system app
            // is kept. The result therefore holds the system apps plus the listed user apps, in
            // label order.
            if (!childApps.contains(info.activityInfo.packageName)
                    && (info.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0 || info.activityInfo.packageName.equals("com.obsaria.gklauncher")) {
                continue;
            }
            AppInfo appInfo = new AppInfo();
            appInfo.setName(info.loadLabel(pManager).toString());
            appInfo.setPackageName(info.activityInfo.packageName);
            appInfo.setIcon(info.loadIcon(pManager));
            list.add(appInfo);
        }
        return list;
    }

    /**
     * 过滤儿童模式的应用模式
     *
     * @return
     */
    public static List<AppInfo> filterChildModelList() {
        // Parses child_app_list the same way as filterChildModelList2; a missing or broken value
        // leaves the allow-list empty.
        List<String> childApps = new ArrayList<>();
        String childAppsText = PreferencesUtil.getStringOrDefault("child_app_list", "");
        if (!TextUtils.isEmpty(childAppsText)) {
            try {
                List<String> apps = GsonUtils.fromJson(childAppsText, new TypeToken<List<String>>() {
                }.getType());
                if (apps != null) {
                    childApps.addAll(apps);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        List<AppInfo> list = new ArrayList<>();
        PackageManager pManager = BaseApplication.appContext.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> infocts = pManager.queryIntentActivities(mainIntent, 0);
        Collections.sort(infocts, new ResolveInfo.DisplayNameComparator(pManager));
        // System apps and com.obsaria.gklauncher are dropped first. The result holds only user
        // apps named in child_app_list, in label order, and is empty when that list is empty.
        for (ResolveInfo info : infocts) {
            if (info.activityInfo.packageName.equals("com.obsaria.gklauncher")
                    || (info.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                continue;
            }
            if (childApps.contains(info.activityInfo.packageName)) {
                AppInfo appInfo = new AppInfo();
                appInfo.setName(info.loadLabel(pManager).toString());
                appInfo.setPackageName(info.activityInfo.packageName);
                appInfo.setIcon(info.loadIcon(pManager));
                list.add(appInfo);
            }
        }
        return list;
    }


    /**
     * Same steps and outcomes as loadApkIconSafe: null for an unparsable archive or an
     * out-of-memory icon load, and other exceptions propagate.
     */
    public static Drawable loadApkIcon(Context context, String apkPath) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        if (info != null) {
            ApplicationInfo appInfo = info.applicationInfo;
            appInfo.sourceDir = apkPath;
            appInfo.publicSourceDir = apkPath;
            try {
                return appInfo.loadIcon(pm);
            } catch (OutOfMemoryError e) {
                XLog.w(LogModule.IMG, "APK_ICON_OOM", String.valueOf(e));
            }
        }
        return null;
    }


    /**
     * 获取系统应用
     *
     * @return
     */
    public static List<AppInfo> getSystemAppList() {
        // Same selection as getSystemApps: system apps that have a launcher activity, minus
        // com.obsaria.gklauncher, sorted by label.
        List<AppInfo> list = new ArrayList<>();
        PackageManager pManager = BaseApplication.appContext.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> infocts = pManager.queryIntentActivities(mainIntent, 0);
        Collections.sort(infocts, new ResolveInfo.DisplayNameComparator(pManager));
        for (ResolveInfo info : infocts) {
            if (info.activityInfo.packageName.equals("com.obsaria.gklauncher")
                    || (info.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                continue;
            }
            AppInfo appInfo = new AppInfo();
            appInfo.setName(info.loadLabel(pManager).toString());
            appInfo.setPackageName(info.activityInfo.packageName);
            appInfo.setIcon(info.loadIcon(pManager));
            list.add(appInfo);
        }
        return list;
    }

    /**
     * Builds the current local time as a two-digit hour, then defaultStr, then a two-digit minute,
     * on a 24-hour clock. Example: 9:05 with ":" gives 09:05, and 14:30 with an empty separator
     * gives 1430.
     */
    public static String formatHourMinute(String defaultStr) {
        String time;
        Time currentMoment = new Time();
        currentMoment.setToNow();
        if (currentMoment.hour < 10) {
            time = "0" + currentMoment.hour;
        } else {
            time = currentMoment.hour + "";
        }
        time += (defaultStr);
        if (currentMoment.minute < 10) {
            time += ("" + "0" + currentMoment.minute);
        } else {
            time += ("" + currentMoment.minute);
        }
        return time;
    }

    /**
     * Gives the same result as formatHourMinute for the same separator and moment.
     */
    public static String formatHourMinuteWith(String defaultStr) {
        String time;
        Time currentMoment = new Time();
        currentMoment.setToNow();
        if (currentMoment.hour < 10) {
            time = "0" + currentMoment.hour;
        } else {
            time = currentMoment.hour + "";
        }
        time += (defaultStr);
        if (currentMoment.minute < 10) {
            time += ("" + "0" + currentMoment.minute);
        } else {
            time += ("" + currentMoment.minute);
        }
        return time;
    }

    /**
     * Glide target that writes the delivered drawable into appInfo. Because it is a non-static
     * inner class, it can only be created through an AppUtils instance.
     */
    public class AppIconTarget extends CustomTarget<Drawable> {
        /**
         * The item whose icon is replaced each time Glide delivers or clears this load.
         */
        public final AppInfo appInfo;
        /**
         * Used only for its resources, to fetch the fallback icon in onLoadCleared.
         */
        public final Context context;

        public AppIconTarget(AppInfo appInfo, Context context) {
            this.appInfo = appInfo;
            this.context = context;
        }

        @Override
        public void onLoadCleared(@Nullable Drawable placeholder) {
            // When Glide clears the load, the item switches to the bundled mipmap icon instead of
            // the placeholder argument. This way it stops holding the drawable Glide delivered,
            // which Glide expects once a load is cleared.
            appInfo.setIcon(context.getResources().getDrawable(R.mipmap.shangcheng));
        }

        @Override
        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
            // The drawable is stored as delivered and the transition argument is ignored, so no
            // animation runs.
            this.appInfo.setIcon(resource);
        }
    }


    /**
     * Description 获取中文格式的月日和星期
     */
    public static String getChineseDate() {
        // Reads the calendar in a fixed GMT+8 zone, whatever the device zone is, and maps
        // DAY_OF_WEEK (1 for Sunday through 7 for Saturday) to a Chinese weekday character.
        // Calendar months start at 0, hence the + 1. Example: Sunday 5 March gives "3月5日 周日".
        Calendar cal = Calendar.getInstance();
        // Setting the zone after getInstance re-expresses the same instant in GMT+8, so every
        // field read below follows that zone.
        cal.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        String mm = String.valueOf(cal.get(Calendar.MONTH) + 1);
        String day = String.valueOf(cal.get(Calendar.DATE));
        String dayOfWeek = String.valueOf(cal.get(Calendar.DAY_OF_WEEK));
        if ("1".equals(dayOfWeek)) {
            dayOfWeek = "日";
        } else if ("2".equals(dayOfWeek)) {
            dayOfWeek = "一";
        } else if ("3".equals(dayOfWeek)) {
            dayOfWeek = "二";
        } else if ("4".equals(dayOfWeek)) {
            dayOfWeek = "三";
        } else if ("5".equals(dayOfWeek)) {
            dayOfWeek = "四";
        } else if ("6".equals(dayOfWeek)) {
            dayOfWeek = "五";
        } else if ("7".equals(dayOfWeek)) {
            dayOfWeek = "六";
        }
        return mm + "月" + day + "日 " + "周" + dayOfWeek;
    }

    /**
     * Description 获取中文格式的月日和星期
     */
    public static String getChineseDateSpaced() {
        // Same as getChineseDate, except for three spaces between the day and the weekday, for
        // example "3月5日   周日".
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        String mm = String.valueOf(cal.get(Calendar.MONTH) + 1);
        String day = String.valueOf(cal.get(Calendar.DATE));
        String dayOfWeek = String.valueOf(cal.get(Calendar.DAY_OF_WEEK));
        if ("1".equals(dayOfWeek)) {
            dayOfWeek = "日";
        } else if ("2".equals(dayOfWeek)) {
            dayOfWeek = "一";
        } else if ("3".equals(dayOfWeek)) {
            dayOfWeek = "二";
        } else if ("4".equals(dayOfWeek)) {
            dayOfWeek = "三";
        } else if ("5".equals(dayOfWeek)) {
            dayOfWeek = "四";
        } else if ("6".equals(dayOfWeek)) {
            dayOfWeek = "五";
        } else if ("7".equals(dayOfWeek)) {
            dayOfWeek = "六";
        }
        return mm + "月" + day + "日" + "   " + "周" + dayOfWeek;
    }

    /**
     * App版本号
     *
     * @param context
     */
    public static String getVersionName(Context context) {
        // Reads this app's own versionName from the package manager; an empty string is returned
        // if the lookup throws NameNotFoundException.
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Gives the same result as getVersionName for the same context.
     */
    public static String getVersionNameOf(Context ctx) {
        try {
            PackageManager manager = ctx.getPackageManager();
            PackageInfo info = manager.getPackageInfo(ctx.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * App版本号
     *
     * @param context
     */
    public static int getAppVersionCode(Context context, String packageName) {
        // Returns the installed versionCode of packageName, or 0 when no such package is
        // installed. installOrLaunch compares this number with the server's version to decide
        // between opening and downloading.
        int versionCode = 0;
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(packageName, 0);
            if (info != null) {
                versionCode = info.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Same result as getAppVersionCode, written as a single expression.
     */
    public static int getVersionCodeOf(Context ctx, String packageName) {
        try {
            PackageInfo info = ctx.getPackageManager().getPackageInfo(packageName, 0);
            return (info != null) ? info.versionCode : 0;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Makes the file world-readable with chmod 604, then starts the system installer with an
     * ACTION_VIEW intent of the APK MIME type. From API 24 the file is shared as a content URI
     * from the com.obsaria.gklauncher.fileprovider authority, with read permission granted to the
     * receiver; earlier versions pass a plain file URI.
     */
    public static void installApk(Context context, File apk) {
        try {
            // exec starts chmod without waiting for it to finish, so the installer can be launched
            // before the mode change has completed.
            Runtime.getRuntime().exec(new String[]{"chmod", "604", apk.getAbsolutePath()});
        } catch (IOException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a non-activity context,
        // such as the application context that installOrLaunch passes in.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            Uri uri;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(context, "com.obsaria.gklauncher.fileprovider", apk);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(apk);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(intent);
        } catch (RuntimeException e1) {
            e1.printStackTrace();
        } catch (Throwable e1) {
            e1.printStackTrace();
        }
    }

    /**
     * 把文件的权限修改为777
     *
     * @param permission 文件路径
     */
    public static void modifyPermissions(String permission) {
        // Starts chmod 777 on the given path without waiting for it to finish. Failure to start
        // the command is printed and otherwise ignored.
        try {
            String[] command = {"chmod", "777", permission};
            Runtime runtime = Runtime.getRuntime();
            runtime.exec(command);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * 判断文件的APK是否安装
     *
     * @param fileName
     * @return
     */
    public static Boolean isApkPackageInstalled(String fileName) {
        // Reads the package name from an APK file (flag 1 is GET_ACTIVITIES) and reports whether a
        // package of that name is installed. A file that cannot be parsed, or any error, gives
        // false. Versions and signatures are not compared.
        try {
            PackageManager pm = BaseApplication.appContext.getPackageManager();
            PackageInfo packageInfo = pm.getPackageArchiveInfo(fileName, 1);
            if (packageInfo != null) {
                String packageName = packageInfo.applicationInfo.packageName;

                try {
                    pm.getApplicationInfo(packageName, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                } catch (Exception e) {
                    // This branch runs the same lookup again; if it throws again, the outer catch
                    // turns the failure into false.
                    pm.getApplicationInfo(packageName, 0);
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 判断某个包名的应用是否安装
     *
     * @param pkg
     * @return
     */
    public static Boolean isPackageInstalled(String pkg) {
        // A null or empty name gives false; otherwise the package counts as installed when
        // getApplicationInfo finds it without throwing.
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }
        PackageManager pm = BaseApplication.appContext.getPackageManager();
        try {
            pm.getApplicationInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Same steps as installApk, except that the FileProvider URI is built from the application
     * context, while ctx is used only to start the installer.
     */
    public static void installApkReadable(Context ctx, File apk) {
        try {
            Runtime.getRuntime().exec(new String[]{"chmod", "604", apk.getPath()});
        } catch (IOException e) { e.printStackTrace(); }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(
                        BaseApplication.appContext,
                        "com.obsaria.gklauncher.fileprovider",
                        apk);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(apk);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            ctx.startActivity(intent);
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断文件的APK是否安装
     *
     * @param fileName
     * @return
     * @throws PackageManager.NameNotFoundException
     */
    public static Boolean isApkPackageInstalledStrict(String fileName) throws PackageManager.NameNotFoundException {
        // Same check as isApkPackageInstalled, but without the outer catch. A
        // NameNotFoundException thrown by the repeated lookup in the second catch reaches the
        // caller.
        PackageManager pm = BaseApplication.appContext.getPackageManager();
        PackageInfo packageInfo = pm.getPackageArchiveInfo(fileName, 1);
        if (packageInfo != null) {
            String packageName = packageInfo.applicationInfo.packageName;
            try {
                pm.getApplicationInfo(packageName, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            } catch (Exception e) {
                pm.getApplicationInfo(packageName, 0);
                return true;
            }
        }
        return false;
    }

    /**
     * 判断某个应用是不是已经安装
     *
     * @param context
     * @param packageName
     * @return true-已经安装 false-未安装
     */
    public static boolean hasPackage(Context context, String packageName) {
        // A null or empty name gives false. A missing package leaves pi null after the printed
        // exception, so the result is false.
        if (packageName == null) {
            return false;
        }
        if (packageName.isEmpty()) {
            return false;
        }
        PackageInfo pi = null;
        try {
            pi = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pi != null;
    }

    /**
     * 判断某个包名的应用是否安装
     *
     * @param pkg
     * @return
     */
    public static Boolean isPackageInstalledSafe(String pkg) {
        // Gives the same result as isPackageInstalled.
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }
        PackageManager pm = BaseApplication.appContext.getPackageManager();
        try {
            pm.getApplicationInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Loads an entry's icon. On any Throwable, including OutOfMemoryError, it falls back to the
     * system default activity icon, and to null if that also fails. A null manager or entry gives
     * null without loading anything.
     */
    private static Drawable safeLoadResolveIcon(PackageManager pm, ResolveInfo info) {
        try {
            return (pm == null || info == null) ? null : info.loadIcon(pm);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            try {
                return pm.getDefaultActivityIcon();
            } catch (Throwable t) {
                t.printStackTrace();
                return null;
            }
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                return pm.getDefaultActivityIcon();
            } catch (Throwable t2) {
                t2.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Loads an entry's label as a string, using "" when the label is null. If loading throws, the
     * activity's package name is used instead, and "" when even that cannot be read, so a list
     * item never gets a null name.
     */
    private static String safeLoadResolveLabel(PackageManager pm, ResolveInfo info) {
        try {
            CharSequence cs = (pm == null || info == null) ? null : info.loadLabel(pm);
            return cs != null ? cs.toString() : "";
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            try {
                return (info != null && info.activityInfo != null) ? info.activityInfo.packageName : "";
            } catch (Throwable t) {
                t.printStackTrace();
                return "";
            }
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                return (info != null && info.activityInfo != null) ? info.activityInfo.packageName : "";
            } catch (Throwable t2) {
                t2.printStackTrace();
                return "";
            }
        }
    }

    /**
     * Builds the app grid. First come the packages stored in the database, in stored order and
     * marked top. Then come the remaining user apps in the order the query returned them, marked
     * not top. Last is a system-applications entry. When is_open_child_model is true, both groups
     * keep only packages listed in child_app_list.
     */
    public static List<AppInfo> getLaunchableAppList(Context context, DatabaseOperator dbm) {
        List<AppInfo> appList = new ArrayList<>();
        try {
            boolean isChild = PreferencesUtil.getBoolean2("is_open_child_model", false);
            List<String> childApps = null;
            if (isChild) {
                childApps = new ArrayList<>();
                String childAppsText = PreferencesUtil.getStringOrDefault("child_app_list", "");
                if (!TextUtils.isEmpty(childAppsText)) {
                    try {
                        List<String> apps = GsonUtils.fromJson(childAppsText, new com.google.gson.reflect.TypeToken<List<String>>() { }.getType());
                        if (apps != null) {
                            childApps.addAll(apps);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // The stored order from getAllPackageNames sets the order of the top group. A stored
            // name with no launcher activity adds nothing.
            final List<String> packageNameList = dbm.getAllPackageNames();
            Intent intentFilter = new Intent(Intent.ACTION_MAIN);
            intentFilter.addCategory(Intent.CATEGORY_LAUNCHER);
            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intentFilter, 0);
            List<AppInfo> topList = new ArrayList<>();
            List<AppInfo> otherList = new ArrayList<>();
            ResolveInfo resolveInfo = null;
            // For each stored name the inner loop scans every launcher entry. Unlike the second
            // loop, top entries are not filtered by the system flag or by this app's own package
            // name.
            for (String pkgName : packageNameList) {
                for (ResolveInfo info : resolveInfos) {
                    if (info == null || info.activityInfo == null) {
                        continue;
                    }
                    if (isChild) {
                        if (!pkgName.equals(info.activityInfo.packageName)) {
                            continue;
                        }
                        if (childApps.contains(info.activityInfo.packageName)) {
                            AppInfo item = new AppInfo();
                            item.setIcon(safeLoadResolveIcon(pm, info));
                            item.setName(safeLoadResolveLabel(pm, info));
                            item.setPackageName(info.activityInfo.packageName);
                            item.setTop(true);
                            topList.add(item);
                            resolveInfo = info;
                        }
                    } else {
                        if (!pkgName.equals(info.activityInfo.packageName)) {
                            continue;
                        }
                        AppInfo item = new AppInfo();
                        item.setIcon(safeLoadResolveIcon(pm, info));
                        item.setName(safeLoadResolveLabel(pm, info));
                        item.setPackageName(info.activityInfo.packageName);
                        item.setTop(true);
                        topList.add(item);
                        resolveInfo = info;
                    }
                }
                // Removes the last entry matched so far, so the second loop does not list it
                // again. resolveInfo is never reset, so a stored name with no match repeats the
                // removal of an entry already gone, which changes nothing.
                resolveInfos.remove(resolveInfo);
            }
            // Entries still left become the lower group. This app's own package and system apps
            // are skipped, and nothing is re-sorted.
            for (ResolveInfo info : resolveInfos) {
                if (info == null || info.activityInfo == null || info.activityInfo.applicationInfo == null) {
                    continue;
                }
                if (info.activityInfo.packageName.equals("com.obsaria.gklauncher")
                        || (info.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    continue;
                }
                if (isChild) {
                    if (childApps.contains(info.activityInfo.packageName)) {
                        AppInfo item = new AppInfo();
                        item.setIcon(safeLoadResolveIcon(pm, info));
                        item.setName(safeLoadResolveLabel(pm, info));
                        item.setPackageName(info.activityInfo.packageName);
                        item.setTop(false);
                        otherList.add(item);
                    }
                } else {
                    AppInfo item = new AppInfo();
                    item.setIcon(safeLoadResolveIcon(pm, info));
                    item.setName(safeLoadResolveLabel(pm, info));
                    item.setPackageName(info.activityInfo.packageName);
                    item.setTop(false);
                    otherList.add(item);
                }
            }
            // Both groups are added only after both loops finish. An error thrown partway through
            // therefore leaves appList empty, and the result is only the system-applications
            // entry.
            appList.addAll(topList);
            appList.addAll(otherList);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            try {
                // On an out-of-memory error the method only asks for a garbage collection; it
                // still returns normally, with just the trailing entry.
                System.gc();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // The trailing entry has a null icon, an empty package name and the localized
        // system-applications label. Callers can tell it apart from real apps by its empty package
        // name.
        AppInfo systemApp = new AppInfo();
        systemApp.setIcon(null);
        systemApp.setName(context.getString(R.string.system_applications));
        systemApp.setPackageName("");
        // The label check stops a second such entry from being added when the last item already
        // carries the same name.
        if (appList.isEmpty() || !TextUtils.equals(appList.get(appList.size() - 1).getName(), systemApp.getName())) {
            appList.add(systemApp);
        }
        return appList;
    }

    public static boolean hasPackageQuiet(Context ctx, String pkg) {
        // A null or empty name gives false; any lookup that does not throw counts as installed,
        // and nothing is printed for a missing package.
        if (pkg == null || pkg.isEmpty()) return false;
        try {
            return ctx.getPackageManager().getPackageInfo(pkg, 0) != null;
        } catch (PackageManager.NameNotFoundException ignore) {
            return false;
        }
    }

    /**
     * 打开APP
     *
     * @param packageName
     */
    public static void launchApp(Context context, String packageName) {
        try {
            // HuasuTvSdkManager gets the first chance; when tryJump returns true it has handled
            // the launch. Otherwise the package's launch intent is started in a new task. A
            // package with no launcher activity gives a null intent, and the resulting exception
            // is printed and ignored.
            if (HuasuTvSdkManager.tryJump(context, packageName)) return;
            Intent launchIntent = context.getPackageManager()
                    .getLaunchIntentForPackage(packageName);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launchIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static List<AppInfo> getEmptyAppList(Context context) {
        // Always returns a new, empty, mutable list.
        return new ArrayList<>();
    }

    /**
     * 判断某个应用是不是已经安装
     *
     * @param packageName
     * @return true-已经安装 false-未安装
     */
    public static boolean isAppInstalled(String packageName) {
        // Tries the utility library's check first, then falls back to checkAppInstalled; a true
        // result from either one counts.
        if (com.blankj.utilcode.util.AppUtils.isAppInstalled(packageName)) {
            return true;
        }
        return checkAppInstalled(BaseApplication.appContext, packageName);
    }

    public static boolean checkAppInstalled(Context context, String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return false;
        }
        // Scans every installed package for an exact name match, so a null or empty name gives
        // false before the scan.
        List<PackageInfo> appList = context.getPackageManager().getInstalledPackages(0);
        if (appList != null) {
            for (int i = 0; i < appList.size(); i++) {
                PackageInfo applicationInfo = appList.get(i);
                if (pkgName.equals(applicationInfo.packageName)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Maps slots 1 to 5 onto the keys appMenuOne to appMenuFive; every other index, including 0, 6
     * and negative numbers, reads appMenuSix. The stored JSON is parsed into a HomeApplication,
     * and a parse exception is printed and gives null.
     */
    public static HomeApplication findIndexPackageName(int index) {
        try {
            String string = "";
            if (index == 1) {
                string = PreferencesUtil.getStringOrDefault("appMenuOne", "");
            } else if (index == 2) {
                string = PreferencesUtil.getStringOrDefault("appMenuTwo", "");
            } else if (index == 3) {
                string = PreferencesUtil.getStringOrDefault("appMenuThree", "");
            } else if (index == 4) {
                string = PreferencesUtil.getStringOrDefault("appMenuFour", "");
            } else if (index == 5) {
                string = PreferencesUtil.getStringOrDefault("appMenuFive", "");
            } else {
                string = PreferencesUtil.getStringOrDefault("appMenuSix", "");
            }
            return GsonUtils.fromJson(string, HomeApplication.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Uses the same index-to-key mapping as findIndexPackageName, so any index outside 1 to 5
     * clears appMenuSix. The key is set to an empty string, not removed, and that empty string is
     * what findIndexPackageName later parses.
     */
    public static void deleteIndexApp(int i) {
        try {
            if (i == 1) {
                PreferencesUtil.putStringPref("appMenuOne", "");
            } else if (i == 2) {
                PreferencesUtil.putStringPref("appMenuTwo", "");
            } else if (i == 3) {
                PreferencesUtil.putStringPref("appMenuThree", "");
            } else if (i == 4) {
                PreferencesUtil.putStringPref("appMenuFour", "");
            } else if (i == 5) {
                PreferencesUtil.putStringPref("appMenuFive", "");
            } else {
                PreferencesUtil.putStringPref("appMenuSix", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the app when it is installed and current; otherwise downloads its APK with progress
     * shown in the dialog and then starts installation. Steps in order: open if installed; pick a
     * download link; check channel and version for installed packages; require a network
     * connection and a link; install a cached APK if one exists; otherwise download to a .temp
     * file and rename it on success. Every exception is printed and ends the call silently.
     */
    public static void installOrLaunch(Context context, MovieItem itemBean, DownLoadingAppDialog dialog, View view) {
        try {
            if (itemBean != null && isPackageInstalled(itemBean.getPackageName())) {
                ToastUtil.showCleanToast(BaseApplication.appContext);
                openApp(itemBean.getPackageName(), itemBean.getTitle(), itemBean.getPlayUrl());
                return;
            }
            String downloadLink = "";
            // A null itemBean throws here, and the outer catch ends the call. The link is taken
            // from the list at the index that Utils.getNum returns for the list size.
            if (!itemBean.getApkUrl().isEmpty()) {
                downloadLink = itemBean.getApkUrl().get(Utils.getNum(itemBean.getApkUrl().size()));
            }


            if (isPackageInstalled(itemBean.getPackageName())) {
                String channel = AppChannelUtil.getChannel(BaseApplication.appContext, itemBean.getPackageName());

                //渠道与当前安装的渠道不匹配时，删除已下载的安装包并卸载
                if (itemBean.getChannelID() != null && !itemBean.getChannelID().isEmpty() && !itemBean.getChannelID().contains(channel)) {
                    if (!TextUtils.isEmpty(downloadLink)) {
                        File destFileDir = new File(FileUtils.downloadDir);
                        destFileDir.mkdir();
                        // The file name is the text after the last slash in the link, with .apk
                        // appended when it contains no ".apk". Example: a link ending in /player
                        // is saved as player.apk.
                        String apkName = downloadLink.substring(downloadLink.lastIndexOf("/") + 1);
                        if (!apkName.contains(".apk")) {
                            apkName += ".apk";
                        }
                        // Names of 250 or more characters are replaced by their MD5 hex string
                        // plus .apk, which is 36 characters, keeping the name within common file
                        // name limits.
                        if (apkName.length() >= 250) {
                            apkName = EncryptUtils.encryptMD5ToString(apkName) + ".apk";
                        }
                        File apkFile = new File(FileUtils.downloadDir + apkName);
                        if (apkFile.exists()) {
                            apkFile.delete();
                        }
                        com.blankj.utilcode.util.AppUtils.uninstallApp(itemBean.getPackageName());
                    }
                    return;
                }


                int apkVersion = AppUtils.getAppVersionCode(context, itemBean.getPackageName());
                if (TextUtils.isEmpty(itemBean.getVersion())) {
                    ToastUtil.showCleanToast(BaseApplication.appContext);
                    openApp(itemBean.getPackageName(), itemBean.getTitle(), itemBean.getPlayUrl());
                    return;
                }
                // A non-numeric version string makes parseInt throw NumberFormatException, which
                // the outer catch absorbs, so nothing opens and nothing downloads.
                int version = Integer.parseInt(itemBean.getVersion());
                LogUtils.i("apkVersion=====" + apkVersion + "=====version===" + version);
                // A server version greater than the installed version code goes on to download. An
                // equal or lower version opens the installed app. Example: installed 12 against
                // server 15 downloads; installed 15 against server 15 opens.
                if (version > apkVersion) {
                } else {
                    ToastUtil.showCleanToast(BaseApplication.appContext);
                    openApp(itemBean.getPackageName(), itemBean.getTitle(), itemBean.getPlayUrl());
                    return;
                }
            }


            if (!NetworkUtils.isConnected()) {
                ToastUtils.showLong(context.getString(R.string.network_not_connected_check));
                return;
            }
            if (TextUtils.isEmpty(downloadLink)) {
                ToastUtils.showLong(context.getString(R.string.not_find_link));
                return;
            }
            File destFileDir = new File(FileUtils.downloadDir);
            destFileDir.mkdir();
            String apkName = downloadLink.substring(downloadLink.lastIndexOf("/") + 1);
            if (!apkName.contains(".apk")) {
                apkName += ".apk";
            }
            if (apkName.length() >= 250) {
                apkName = EncryptUtils.encryptMD5ToString(apkName) + ".apk";
            }
            File apkFile = new File(FileUtils.downloadDir + apkName);
            // An APK already saved under the derived name is installed directly, with no download.
            if (apkFile.exists()) {
                installApk(BaseApplication.appContext, apkFile);
                return;
            }
            // An existing dialog that is not showing is shown again; a new one is created only
            // when none was passed in.
            if (dialog == null || !dialog.isShow()) {
                if (dialog == null) {
                    dialog = new DownLoadingAppDialog(context, itemBean.getIconUrl());
                }
                dialog.show();
            }
            // The temp path replaces every ".apk" in the absolute path with ".temp". While another
            // download is running (HttpHelper.isDownloading), the path is empty, so both the
            // delete and the download receive an empty string.
            String download = !HttpHelper.isDownloading ? apkFile.getAbsolutePath().replace(".apk", ".temp") : "";
            com.blankj.utilcode.util.FileUtils.delete(download);
            String finalDownload = download;
            DownLoadingAppDialog finalDownLoadingAppDialog = dialog;
            HttpHelper.downloadFile(downloadLink, download, new HttpHelper.HttpCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(String msg) {
                    // Work is posted to the view's thread. There the temp file is renamed to the
                    // final APK name, its path is stored in MainActivity.currentInstallPath, the
                    // dialog is closed and installation starts.
                    view.post(() -> {
                        File apkFile1 = FileUtils.renameFile(finalDownload, apkFile.getAbsolutePath());
                        MainActivity.currentInstallPath = apkFile1.getAbsolutePath();
                        finalDownLoadingAppDialog.closeDialog();
                        installApk(BaseApplication.appContext, apkFile1);
                    });
                }

                @Override
                public void onProgressUpdate(long progress, long total) {
                    // Progress goes to the dialog on whatever thread the callback runs on, without
                    // posting to the view.
                    finalDownLoadingAppDialog.setData(progress, total);
                }

                @Override
                public void onError(String msg) {
                    // On error only the dialog is closed. A partial temp file stays until the next
                    // attempt deletes it before downloading again.
                    view.post(() -> finalDownLoadingAppDialog.closeDialog());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as the MovieItem overload, for App1 items, with one difference in how the progress
     * dialog is handled.
     */
    public static void installOrLaunch(Context context, App1 itemBean, DownLoadingAppDialog dialog, View view) {
        try {
            if (itemBean != null && isPackageInstalled(itemBean.getPackageName())) {
                ToastUtil.showCleanToast(BaseApplication.appContext);
                openApp(itemBean.getPackageName(), itemBean.getTitle(), itemBean.getPlayUrl());
                return;
            }
            String downloadLink = "";
            if (!itemBean.getApkUrl().isEmpty()) {
                downloadLink = itemBean.getApkUrl().get(Utils.getNum(itemBean.getApkUrl().size()));
            }


            if (isPackageInstalled(itemBean.getPackageName())) {
                String channel = AppChannelUtil.getChannel(BaseApplication.appContext, itemBean.getPackageName());

                //渠道与当前安装的渠道不匹配时，删除已下载的安装包并卸载
                if (itemBean.getChannelID() != null && !itemBean.getChannelID().isEmpty() && !itemBean.getChannelID().contains(channel)) {
                    if (!TextUtils.isEmpty(downloadLink)) {
                        File destFileDir = new File(FileUtils.downloadDir);
                        destFileDir.mkdir();
                        String apkName = downloadLink.substring(downloadLink.lastIndexOf("/") + 1);
                        if (!apkName.contains(".apk")) {
                            apkName += ".apk";
                        }
                        if (apkName.length() >= 250) {
                            apkName = EncryptUtils.encryptMD5ToString(apkName) + ".apk";
                        }
                        File apkFile = new File(FileUtils.downloadDir + apkName);
                        if (apkFile.exists()) {
                            apkFile.delete();
                        }
                        com.blankj.utilcode.util.AppUtils.uninstallApp(itemBean.getPackageName());
                    }
                    return;
                }


                int apkVersion = AppUtils.getAppVersionCode(context, itemBean.getPackageName());
                if (TextUtils.isEmpty(itemBean.getVersion())) {
                    ToastUtil.showCleanToast(BaseApplication.appContext);
                    openApp(itemBean.getPackageName(), itemBean.getTitle(), itemBean.getPlayUrl());
                    return;
                }
                int version = Integer.parseInt(itemBean.getVersion());
                LogUtils.i("apkVersion=====" + apkVersion + "=====version===" + version);
                if (version > apkVersion) {
                } else {
                    ToastUtil.showCleanToast(BaseApplication.appContext);
                    openApp(itemBean.getPackageName(), itemBean.getTitle(), itemBean.getPlayUrl());
                    return;
                }
            }


            if (!NetworkUtils.isConnected()) {
                ToastUtils.showLong(context.getString(R.string.network_not_connected_check));
                return;
            }
            if (TextUtils.isEmpty(downloadLink)) {
                ToastUtils.showLong(context.getString(R.string.not_find_link));
                return;
            }
            File destFileDir = new File(FileUtils.downloadDir);
            destFileDir.mkdir();
            String apkName = downloadLink.substring(downloadLink.lastIndexOf("/") + 1);
            if (!apkName.contains(".apk")) {
                apkName += ".apk";
            }
            if (apkName.length() >= 250) {
                apkName = EncryptUtils.encryptMD5ToString(apkName) + ".apk";
            }
            File apkFile = new File(FileUtils.downloadDir + apkName);
            if (apkFile.exists()) {
                installApk(BaseApplication.appContext, apkFile);
                return;
            }
            if (dialog == null || !dialog.isShow()) {
                // Unlike the MovieItem overload, a new dialog is created whenever none is showing,
                // even if a hidden dialog was passed in.
                dialog = new DownLoadingAppDialog(context, itemBean.getIconUrl());
                dialog.show();
            }
            String download = !HttpHelper.isDownloading ? apkFile.getAbsolutePath().replace(".apk", ".temp") : "";
            com.blankj.utilcode.util.FileUtils.delete(download);
            String finalDownload = download;
            DownLoadingAppDialog finalDownLoadingAppDialog = dialog;
            HttpHelper.downloadFile(downloadLink, download, new HttpHelper.HttpCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(String msg) {
                    view.post(() -> {
                        File apkFile1 = FileUtils.renameFile(finalDownload, apkFile.getAbsolutePath());
                        MainActivity.currentInstallPath = apkFile1.getAbsolutePath();
                        finalDownLoadingAppDialog.closeDialog();
                        installApk(BaseApplication.appContext, apkFile1);
                    });
                }

                @Override
                public void onProgressUpdate(long progress, long total) {
                    finalDownLoadingAppDialog.setData(progress, total);
                }

                @Override
                public void onError(String msg) {
                    view.post(() -> finalDownLoadingAppDialog.closeDialog());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts an app in one of two ways. An empty uri goes to
     * AppChannelUtil.openAppWithNameAndPackageName. Otherwise the package is matched in turn
     * against the AppChannelUtil constants, and each match builds its own intent from uri, either
     * used as-is or parsed as JSON. A package that matches none of them starts nothing. Any
     * exception, including a null parse result that is then used, is printed and ignored.
     */
    public static void openApp(String packageName, String name, String uri) {

        try {
            XLog.i(LogModule.APP, "OPEN", "pkg=" + packageName + " name=" + name);
            if (TextUtils.isEmpty(uri)) {
                AppChannelUtil.openAppWithNameAndPackageName(name, packageName);
            } else {
                if (AppChannelUtil.JMAKE_PACKAGE_NAME.contains(packageName)) {
                    // For this group the uri is passed directly as the data of a VIEW intent.
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(uri));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    BaseApplication.appContext.startActivity(intent);
                } else if (AppChannelUtil.ORGBAN_PACKAGE_NAME.contains(packageName)) {
                    LogUtils.i("TAG==== : " + uri);
                    // For this group the uri is JSON parsed into OrgbanModel. Its action becomes
                    // the intent action, and its url, title and tab id become extras.
                    OrgbanModel orgbanModel = GsonUtils.fromJson(uri, OrgbanModel.class);
                    if (orgbanModel != null) {
                        Intent intent = new Intent();
                        intent.setAction(orgbanModel.action);
                        if (!TextUtils.isEmpty(packageName)) {
                            intent.setPackage(packageName);
                        }
                        intent.putExtra("intent_url_key", orgbanModel.intent_url_key);
                        if (!TextUtils.isEmpty(orgbanModel.intent_title_key)) {
                            intent.putExtra("intent_title_key", orgbanModel.intent_title_key);
                            // Only this exact title also sets the waterfall extra to true.
                            if ("生活".equals(orgbanModel.intent_title_key)) {
                                intent.putExtra("intent_waterfall_key", true);
                            }
                        }
                        // A tab id of 0 means none was given, so no tab extra is sent.
                        if (orgbanModel.intent_default_tab_id_key != 0) {
                            intent.putExtra("intent_default_tab_id_key", orgbanModel.intent_default_tab_id_key);
                        }
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        BaseApplication.appContext.startActivity(intent);
                    }
                } else if (AppChannelUtil.TYLAUNCHER_PACKAGE_NAME.equals(packageName)) {
                    // Only this branch matches the package with equals; the launch itself is
                    // handed to TyLauncherJumpHelper with the raw uri.
                    TyLauncherJumpHelper.tryLaunch(BaseApplication.appContext, uri);
                } else if (AppChannelUtil.courseList_Package.contains(packageName)) {
                    Intent intent = new Intent();
                    // Starts a fixed splash activity inside the given package, with the uri passed
                    // as the page_tag extra.
                    intent.setComponent(new android.content.ComponentName(packageName, "cn.icox.classroom.ui.splash.SplashActivity"));
                    intent.putExtra("page_tag", uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    BaseApplication.appContext.startActivity(intent);
                } else if (AppChannelUtil.CZBB_PACKAGE_NAME.contains(packageName)) {
                    OrgbanModel orgbanModel = GsonUtils.fromJson(uri, OrgbanModel.class);
                    if (orgbanModel != null) {
                        Intent intent = new Intent();
                        intent.setAction(orgbanModel.action);
                        // The target class is fixed by AppChannelUtil, and the model's url is sent
                        // as the URL extra.
                        intent.setClassName(AppChannelUtil.CZBB_PACKAGE_NAME, AppChannelUtil.CZBB_APP_CLASS_NAME);
                        intent.putExtra("URL", orgbanModel.intent_url_key);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        BaseApplication.appContext.startActivity(intent);
                    }
                } else if (AppChannelUtil.ORANGEPETAL_PACKAGE_NAME.contains(packageName)) {
                    OrgbanModel orgbanModel = GsonUtils.fromJson(uri, OrgbanModel.class);
                    if (orgbanModel != null) {
                        Intent intent = new Intent();
                        intent.setAction(orgbanModel.action);
                        // Here the model's action string is used both as the intent action and as
                        // the class name of the target activity.
                        intent.setClassName(AppChannelUtil.ORANGEPETAL_PACKAGE_NAME, orgbanModel.action);
                        intent.putExtra("params", orgbanModel.intent_url_key);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        BaseApplication.appContext.startActivity(intent);
                    }
                } else if (AppChannelUtil.YSTEN_PACKAGE_NAME.contains(packageName)) {
                    Intent intent = new Intent();
                    YstenModel ystenModel = GsonUtils.fromJson(uri, YstenModel.class);
                    // When the model gives no class name, a fixed main activity in the package is
                    // used; the action type and action url are always sent.
                    if (TextUtils.isEmpty(ystenModel.className)) {
                        intent.setComponent(new ComponentName(packageName, "tv.ysten.xinba.ui.main.MainActivity"));
                    } else {
                        intent.setComponent(new ComponentName(packageName, ystenModel.className));
                    }
                    intent.putExtra("actionType", ystenModel.actionType);
                    intent.putExtra("actionUrl", ystenModel.actionUrl);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    BaseApplication.appContext.startActivity(intent);
                } else if (AppChannelUtil.TONG_BU_CLASSROOM.contains(packageName)) {
                    LogUtils.i("playUrl====" + uri);
                    Intent intent = new Intent();
                    intent.setClassName(AppChannelUtil.TONG_BU_CLASSROOM, "com.qcode.projector.launcher.MainActivity");
                    // A uri containing APPID_ is sent as the appId extra; any other uri is sent as
                    // eduAgeLevel.
                    if (uri.contains("APPID_")) {
                        intent.putExtra("appId", uri);
                    } else {
                        intent.putExtra("eduAgeLevel", uri);
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    BaseApplication.appContext.startActivity(intent);
                } else if (AppChannelUtil.CHANG_XIANG_PACKAGE_NAME.contains(packageName)) {
                    OpenChangXIangModel orgbanModel = GsonUtils.fromJson(uri, OpenChangXIangModel.class);
                    // Starts from the package's normal launch intent and adds singer, song and a
                    // desktop-start flag taken from the parsed model.
                    Intent intent = BaseApplication.appContext.getPackageManager().getLaunchIntentForPackage(packageName);
                    intent.putExtra("SING_NAME", orgbanModel.singerName);
                    intent.putExtra("SONG_NAME", orgbanModel.songName);
                    intent.putExtra("DESKTOP_START", true);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    BaseApplication.appContext.startActivity(intent);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports whether any process's command line contains processName as a substring, by scanning
     * /proc. Example: "com.example" also matches a process named "com.example:remote". It returns
     * false when /proc cannot be listed or nothing matches.
     */
    public static boolean isProcessRunningByProc(String processName) {
        File procDir = new File("/proc");
        File[] pidDirs = procDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File f) {
                // Only directories with all-digit names are process entries; the other entries in
                // /proc are skipped.
                return f.isDirectory() && f.getName().matches("\\d+");
            }
        });
        if (pidDirs == null) {
            return false;
        }
        for (File pidDir : pidDirs) {
            File cmdlineFile = new File(pidDir, "cmdline");
            // Entries that cannot be read are skipped, not treated as errors.
            if (!cmdlineFile.canRead()) {
                continue;
            }
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(cmdlineFile));
                // cmdline separates arguments with NUL bytes and has no newline, so readLine
                // returns the whole command line as one string, and the contains check also sees
                // the arguments.
                String line = reader.readLine();
                if (line != null && line.trim().contains(processName)) {
                    // Returning from inside try still runs finally, so the reader is closed on the
                    // matching path as well.
                    return true;
                }
            } catch (IOException e) {
                continue;
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return false;
    }

}
