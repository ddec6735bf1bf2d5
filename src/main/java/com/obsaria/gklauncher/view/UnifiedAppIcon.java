/*
 * Redraws any app icon drawable offscreen into a fixed-size squircle bitmap and caches the result
 * for each source drawable. icon() works out the output size and hands off to render(), which
 * draws the source into a square scratch bitmap and finds the box of visible pixels. It then picks
 * one of two layouts: a full-bleed image on a sampled border colour, or a centred image on a light
 * or dark plate. The finished square is clipped through the shared squircle() path.
 * SquircleDrawable uses the same path for the focus border and for solid plates, so all three
 * shapes match.
 */
package com.obsaria.gklauncher.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import com.obsaria.gklauncher.R;
import com.obsaria.gklauncher.log.LogModule;
import com.obsaria.gklauncher.log.XLog;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * 应用图标统一处理：不改原 {@link Drawable}，而是离屏重绘成统一的 squircle 外观。
 *
 * <ul>
 *   <li><b>近乎实心的方形图标</b>（高 alpha 覆盖率 ≥ 0.8 且包围盒近方形）
 *       → 取主体四边中部带的平均色铺底，主体按中心裁切铺满。</li>
 *   <li><b>其他图标</b> → 白底容器（主体很亮时换深色底），主体长边按固定比例缩放后居中。</li>
 * </ul>
 *
 * <p>最后统一裁成 squircle。结果按原 drawable 引用缓存（{@link WeakHashMap}），引用释放即回收。</p>
 */
public final class UnifiedAppIcon {

    private UnifiedAppIcon() {}

    /** 输出画布相对 {@code sm_90} 尺寸的放大倍率。 */
    private static final float RENDER_SCALE = 1.4f;

    /**
     * Maps each source drawable to its rendered copy. Weak keys let an entry disappear once the
     * source is no longer referenced elsewhere.
     */
    private static final Map<Drawable, Drawable> CACHE = new WeakHashMap<>();

    /** squircle 顶点数。 */
    private static final int SQUIRCLE_POINTS = 96;
    /** squircle 超椭圆指数（介于圆与方之间）。 */
    private static final float SQUIRCLE_N = 5f;
    /** 容器版中主体长边占画布的比例。 */
    private static final float PLATE_CONTENT_RATIO = 0.72f;
    /**
     * 实心判定阈值：alpha≥200 的像素数 / 可见主体包围盒面积。
     * 达到该值视为"近乎实心图标"，否则走容器版。
     */
    private static final float SOLID_COVERAGE = 0.80f;

    /**
     * 给一个 drawable 返回统一画法的版本（结果缓存）。失败 / 空 原样返回。
     * @param name 日志用的标签，不影响渲染。
     */
    public static Drawable icon(Context ctx, Drawable src, String name) {
        // A null source or context skips all work and returns the input unchanged.
        if (src == null || ctx == null) return src;
        Drawable hit = CACHE.get(src);
        if (hit != null) return hit;
        long t0 = SystemClock.uptimeMillis();
        try {
            // The output side is sm_90 scaled by RENDER_SCALE and never below 48 px, so the bitmap
            // keeps a usable size even if the dimension resolves small.
            int px = Math.max(48, Math.round(
                    ctx.getResources().getDimensionPixelSize(R.dimen.sm_90) * RENDER_SCALE));
            // A one-element array used as an out parameter: render() writes a label for the chosen
            // layout, which is used only in the log line.
            String[] kind = new String[1];
            Bitmap bmp = render(src, px, kind);
            BitmapDrawable result = new BitmapDrawable(ctx.getResources(), bmp);
            result.setFilterBitmap(true);
            result.setAntiAlias(true);
            // Only successful renders are cached. A throw leaves no entry, so the same drawable is
            // tried again on the next call.
            CACHE.put(src, result);
            long ms = SystemClock.uptimeMillis() - t0;
            XLog.d(LogModule.IMG, "ALLAPP_ICON_UNIFY",
                    "label=" + name + " kind=" + kind[0] + " px=" + px + " ms=" + ms);
            return result;
        } catch (Throwable t) {
            XLog.w(LogModule.IMG, "ALLAPP_ICON_UNIFY_FAIL", "label=" + name + " err=" + t);
            // Any Throwable, including running out of memory for the bitmaps, falls back to the
            // original drawable, so the caller always gets something to show.
            return src;
        }
    }

    /** 把 drawable 渲染进 S×S squircle：先扫描可见主体范围，再按规则落位。 */
    private static Bitmap render(Drawable src, int S, String[] kindOut) {
        // 离屏绘制尺寸：取原图长边，但不小于 S、不大于 2S
        int intrW = src.getIntrinsicWidth();
        int intrH = src.getIntrinsicHeight();
        // Example with S = 100: a 432×432 icon renders at min(432, 200) = 200. A drawable with no
        // intrinsic size (-1) gives max(100, -1) = 100, so the scratch square always stays between
        // S and 2S.
        int renderSz = Math.max(S, Math.min(Math.max(intrW, intrH), S * 2));
        // setBounds 会改到共享实例上：能复制就用副本，否则画完复原原 bounds
        Drawable work = src;
        if (src.getConstantState() != null) {
            // A fresh mutated copy has its own bounds, so the setBounds call below cannot move the
            // drawable wherever else it is displayed.
            work = src.getConstantState().newDrawable().mutate();
        }
        boolean isSame = (work == src);
        Rect savedBounds = isSame ? new Rect(src.getBounds()) : null;
        Bitmap content = Bitmap.createBitmap(renderSz, renderSz, Bitmap.Config.ARGB_8888);
        Canvas cc = new Canvas(content);
        if (intrW > 0 && intrH > 0) {
            float boxW = renderSz, boxH = renderSz;
            // Fits the drawable inside the square and keeps its aspect ratio. For a 200 px square
            // and a 100×50 source, scale is 2, giving 200×100 placed at top 50.
            float scale = Math.min(boxW / intrW, boxH / intrH);
            int cw = Math.round(intrW * scale), ch = Math.round(intrH * scale);
            int lb = (renderSz - cw) / 2, tb = (renderSz - ch) / 2;
            work.setBounds(lb, tb, lb + cw, tb + ch);
        } else {
            // Drawables without an intrinsic size simply fill the whole scratch square.
            work.setBounds(0, 0, renderSz, renderSz);
        }
        work.draw(cc);
        if (savedBounds != null) src.setBounds(savedBounds);  // 复原共享实例 bounds

        // ---- 可见主体 scan（alpha > 24）----
        int[] px = new int[renderSz * renderSz];
        content.getPixels(px, 0, renderSz, 0, 0, renderSz, renderSz);
        // The box starts inverted. If no pixel passes the alpha test, maxX stays -1 and the empty
        // branch below is taken.
        int minX = renderSz, minY = renderSz, maxX = -1, maxY = -1;
        for (int y = 0; y < renderSz; y++) {
            for (int x = 0; x < renderSz; x++) {
                int a = px[y * renderSz + x] >>> 24;
                // Pixels with alpha of 24 or less count as invisible, so faint shadows and
                // antialiased fringes do not widen the content box.
                if (a <= 24) continue;
                if (x < minX) minX = x;
                if (x > maxX) maxX = x;
                if (y < minY) minY = y;
                if (y > maxY) maxY = y;
            }
        }

        // 先画到 S×S 的中间位图，最后再裁成 squircle
        Bitmap contentBitmap = Bitmap.createBitmap(S, S, Bitmap.Config.ARGB_8888);
        Canvas cbmp = new Canvas(contentBitmap);
        Paint picPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        if (maxX < minX || maxY < minY) {
            // 完全透明：只铺白底
            kindOut[0] = "empty";
            cbmp.drawColor(Color.WHITE);
        } else {
            int cX = maxX - minX + 1;
            int cY = maxY - minY + 1;
            // 高 alpha 像素数及其亮度和
            int highAlpha = 0;
            long sumLuma = 0;
            for (int y = minY; y <= maxY; y++) {
                for (int x = minX; x <= maxX; x++) {
                    int p = px[y * renderSz + x];
                    if ((p >>> 24) >= 200) {
                        sumLuma += luminance255(p);
                        highAlpha++;
                    }
                }
            }
            // The product is computed as a long. Coverage counts only pixels with alpha ≥ 200
            // against the full box area, so transparent holes or rounded corners lower it.
            float coverage = highAlpha / (float) ((long) cX * cY);
            float bboxAspect = cX / (float) cY;
            // solid：覆盖率足够高且包围盒近方形
            boolean isSolid = (coverage >= SOLID_COVERAGE)
                    && bboxAspect >= 0.85f && bboxAspect <= 1.18f;
            // Right and bottom are exclusive in Rect, hence the +1 to include the last visible
            // column and row.
            Rect srcRect = new Rect(minX, minY, maxX + 1, maxY + 1);

            if (isSolid) {
                // 近乎实心图标：背景色取主体四边中部带的平均色，主体按中心裁切铺满
                kindOut[0] = "solid cov=" + round2(coverage) + " asp=" + round2(bboxAspect);
                int brd = Math.max(1, Math.round(Math.min(cX, cY) * 0.04f));
                // For a 100 px box, brd is 4 and brdBand is 12, so samples come from pixels 4 to
                // 11 in from each edge. brdBand is forced above brd so the band is never empty.
                int brdBand = Math.max(brd + 1, Math.round(Math.min(cX, cY) * 0.12f));
                // 只采四边中部带，避开角部
                long rSum = 0, gSum = 0, bSum = 0;
                int npx = 0;
                for (int y = minY; y <= maxY; y++) {
                    for (int x = minX; x <= maxX; x++) {
                        int dx = Math.min(x - minX, maxX - x);
                        int dy = Math.min(y - minY, maxY - y);
                        boolean inLeftRight = dx >= brd && dx < brdBand
                                && Math.abs(y - (minY + maxY) / 2f) < cY * 0.25f;
                        boolean inTopBot = dy >= brd && dy < brdBand
                                && Math.abs(x - (minX + maxX) / 2f) < cX * 0.25f;
                        if (!inLeftRight && !inTopBot) continue;
                        int p = px[y * renderSz + x];
                        if ((p >>> 24) < 200) continue;
                        rSum += Color.red(p); gSum += Color.green(p); bSum += Color.blue(p);
                        npx++;
                    }
                }
                // With fewer than 20 opaque samples the average is not used, and the background
                // falls back to white.
                int bgColor = npx >= 20 ? Color.rgb((int) (rSum / npx), (int) (gSum / npx), (int) (bSum / npx))
                        : Color.WHITE;
                cbmp.drawColor(bgColor);
                // 中心裁切填满
                float sc = Math.max((float) S / cX, (float) S / cY);
                float ew = cX * sc, eh = cY * sc;
                RectF dst = new RectF((S - ew) / 2f, (S - eh) / 2f,
                        (S + ew) / 2f, (S + eh) / 2f);
                cbmp.drawBitmap(content, srcRect, dst, picPaint);
            } else {
                // 容器版：白底，主体很亮时换深色底
                boolean darkPlate = (highAlpha > 0) && (sumLuma / (float) highAlpha / 255f) > 0.86f;
                cbmp.drawColor(darkPlate ? 0xFF2B2B2B : Color.WHITE);
                // 主体长边按 PLATE_CONTENT_RATIO 缩放后居中
                float scale = PLATE_CONTENT_RATIO * S / Math.max(cX, cY);
                float ew = cX * scale, eh = cY * scale;
                RectF dst = new RectF((S - ew) / 2f, (S - eh) / 2f,
                        (S + ew) / 2f, (S + eh) / 2f);
                cbmp.drawBitmap(content, srcRect, dst, picPaint);
                kindOut[0] = "plate cov=" + round2(coverage) + " asp=" + round2(bboxAspect)
                        + (darkPlate ? " dark" : " white");
            }
        }
        // 把 contentBitmap 通过 squircle 裁切画到输出位图
        content.recycle();
        Bitmap out = Bitmap.createBitmap(S, S, Bitmap.Config.ARGB_8888);
        Canvas oc = new Canvas(out);
        Paint pp = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // The CLAMP shader maps contentBitmap one to one onto the S×S output. Only pixels inside
        // the squircle path are painted; the rest stay transparent.
        pp.setShader(new BitmapShader(contentBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        oc.drawPath(squircle(new RectF(0, 0, S, S)), pp);
        // drawPath has already written the pixels into out, so contentBitmap can be released here.
        contentBitmap.recycle();
        return out;
    }

    private static int luminance255(int p) {
        // Integer luma using 0.299/0.587/0.114 weights, giving a value from 0 to 255; pure white
        // yields 255.
        return (Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114) / 1000;
    }

    private static String round2(float v) {
        // Rounds to two decimals for the log text: 0.8567 becomes 0.86.
        return String.valueOf(Math.round(v * 100f) / 100f);
    }

    /** 超椭圆 squircle 路径（n=SQUIRCLE_N），中心 = rect 中心。 */
    static Path squircle(RectF r) {
        Path p = new Path();
        float cx = r.centerX(), cy = r.centerY();
        float a = r.width() / 2f, b = r.height() / 2f;
        double p2 = 2.0 / SQUIRCLE_N;
        for (int i = 0; i < SQUIRCLE_POINTS; i++) {
            double th = 2.0 * Math.PI * i / SQUIRCLE_POINTS;
            double ct = Math.cos(th), st = Math.sin(th);
            float x = (float) (cx + a * Math.signum(ct) * Math.pow(Math.abs(ct), p2));
            float y = (float) (cy + b * Math.signum(st) * Math.pow(Math.abs(st), p2));
            if (i == 0) p.moveTo(x, y); else p.lineTo(x, y);
        }
        p.close();
        return p;
    }

    /**
     * 焦点描边 drawable：白色 squircle 线框（无填充），线宽取 {@code sm_3}（至少 1px）。
     *
     * @param context 取尺寸资源的 Context
     */
    public static Drawable focusBorder(Context context) {
        int px = context.getResources().getDimensionPixelSize(R.dimen.sm_3);
        // The stroke width is at least 1 px, so a dimension that rounds to zero still draws an
        // outline.
        return new SquircleDrawable(Color.WHITE, Math.max(1, px));
    }

    /**
     * 返回一个 squircle 形状的填充 drawable（任意色）。
     */
    public static Drawable plate(int color) {
        // A zero stroke selects the filled style in SquircleDrawable.
        return new SquircleDrawable(color, 0f);
    }

    /** squircle 形的 Drawable：stroke=0 填充、> 0 描边（stroke 为描边粗细 px）。 */
    private static final class SquircleDrawable extends Drawable {
        /**
         * One paint draws the shared squircle path; the path is rebuilt whenever the bounds
         * change.
         */
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float stroke;
        private Path path;

        SquircleDrawable(int color, float stroke) {
            this.stroke = stroke;
            paint.setColor(color);
            if (stroke > 0) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(stroke);
            } else {
                paint.setStyle(Paint.Style.FILL);
            }
        }

        @Override protected void onBoundsChange(Rect b) {
            super.onBoundsChange(b);
            // Insets by half the stroke because a stroke is centred on its path. A 4 px border
            // with bounds 0..100 traces 2..98, which keeps the whole line inside the bounds.
            float inset = stroke / 2f;
            RectF rf = new RectF(b.left + inset, b.top + inset, b.right - inset, b.bottom - inset);
            path = squircle(rf);
        }

        @Override public void draw(Canvas canvas) {
            // Builds the path lazily if draw runs before any bounds change has been delivered.
            if (path == null) onBoundsChange(getBounds());
            canvas.drawPath(path, paint);
        }

        @Override public void setAlpha(int alpha) {
            paint.setAlpha(alpha); invalidateSelf();
        }

        @Override public void setColorFilter(ColorFilter cf) {
            paint.setColorFilter(cf); invalidateSelf();
        }

        /**
         * Reported as translucent because the area outside the squircle is always transparent.
         */
        @Override public int getOpacity() { return PixelFormat.TRANSLUCENT; }
    }
}
