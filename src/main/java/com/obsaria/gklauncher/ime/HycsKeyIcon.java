/*
 * Draws the glyph of one function key of the in-app keyboard (HycsKeyboardView) in code, as the
 * keyboard uses no resources. Glyph numbers: 0 backspace, 1 system keyboard, 2 done (check),
 * 3 hide (chevron down), 4 clear (crossed circle), 5 to symbols (#), 6 to letters (A), 7 shift
 * (up arrow, filled while active), 8 space (open bracket). Lines are stroked in the given colour
 * inside a square of sizePx, which is also the intrinsic size.
 */
package com.obsaria.gklauncher.ime;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class HycsKeyIcon extends Drawable {

    private final int glyph;
    private final int sizePx;
    private final boolean active;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF rect = new RectF();

    public HycsKeyIcon(int glyph, int sizePx, int color, boolean active) {
        this.glyph = glyph;
        this.sizePx = Math.max(1, sizePx);
        this.active = active;
        paint.setColor(color);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float s = Math.min(b.width(), b.height());
        if (s <= 0) return;
        // Glyphs are laid out on a 0..1 square centred in the bounds.
        float ox = b.left + (b.width() - s) / 2f;
        float oy = b.top + (b.height() - s) / 2f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Math.max(1.5f, s * 0.08f));
        path.reset();
        switch (glyph) {
            case 0: // 退格：向左的键帽轮廓 + 叉
                path.moveTo(ox + s * 0.05f, oy + s * 0.5f);
                path.lineTo(ox + s * 0.3f, oy + s * 0.2f);
                path.lineTo(ox + s * 0.95f, oy + s * 0.2f);
                path.lineTo(ox + s * 0.95f, oy + s * 0.8f);
                path.lineTo(ox + s * 0.3f, oy + s * 0.8f);
                path.close();
                line(canvas, ox, oy, s, 0.48f, 0.37f, 0.74f, 0.63f);
                line(canvas, ox, oy, s, 0.74f, 0.37f, 0.48f, 0.63f);
                break;
            case 1: // 系统键盘：键盘外框 + 两排键点 + 空格条
                rect.set(ox + s * 0.05f, oy + s * 0.22f, ox + s * 0.95f, oy + s * 0.78f);
                canvas.drawRoundRect(rect, s * 0.08f, s * 0.08f, paint);
                for (int i = 0; i < 4; i++) {
                    float x = 0.23f + i * 0.18f;
                    line(canvas, ox, oy, s, x, 0.38f, x + 0.01f, 0.38f);
                    line(canvas, ox, oy, s, x, 0.51f, x + 0.01f, 0.51f);
                }
                line(canvas, ox, oy, s, 0.32f, 0.65f, 0.68f, 0.65f);
                break;
            case 2: // 确认：对勾
                path.moveTo(ox + s * 0.12f, oy + s * 0.52f);
                path.lineTo(ox + s * 0.4f, oy + s * 0.78f);
                path.lineTo(ox + s * 0.88f, oy + s * 0.25f);
                break;
            case 3: // 收起：向下的折角
                path.moveTo(ox + s * 0.15f, oy + s * 0.35f);
                path.lineTo(ox + s * 0.5f, oy + s * 0.7f);
                path.lineTo(ox + s * 0.85f, oy + s * 0.35f);
                break;
            case 4: // 清空：圆圈 + 叉
                canvas.drawCircle(ox + s * 0.5f, oy + s * 0.5f, s * 0.42f, paint);
                line(canvas, ox, oy, s, 0.35f, 0.35f, 0.65f, 0.65f);
                line(canvas, ox, oy, s, 0.65f, 0.35f, 0.35f, 0.65f);
                break;
            case 5: // 切到符号页：#
                line(canvas, ox, oy, s, 0.4f, 0.12f, 0.32f, 0.88f);
                line(canvas, ox, oy, s, 0.68f, 0.12f, 0.6f, 0.88f);
                line(canvas, ox, oy, s, 0.15f, 0.36f, 0.88f, 0.36f);
                line(canvas, ox, oy, s, 0.12f, 0.64f, 0.85f, 0.64f);
                break;
            case 6: // 切回字母页：A
                path.moveTo(ox + s * 0.15f, oy + s * 0.88f);
                path.lineTo(ox + s * 0.5f, oy + s * 0.12f);
                path.lineTo(ox + s * 0.85f, oy + s * 0.88f);
                line(canvas, ox, oy, s, 0.3f, 0.6f, 0.7f, 0.6f);
                break;
            case 7: // 大写：向上的箭头轮廓，大写开启时实心
                path.moveTo(ox + s * 0.5f, oy + s * 0.08f);
                path.lineTo(ox + s * 0.92f, oy + s * 0.5f);
                path.lineTo(ox + s * 0.68f, oy + s * 0.5f);
                path.lineTo(ox + s * 0.68f, oy + s * 0.9f);
                path.lineTo(ox + s * 0.32f, oy + s * 0.9f);
                path.lineTo(ox + s * 0.32f, oy + s * 0.5f);
                path.lineTo(ox + s * 0.08f, oy + s * 0.5f);
                path.close();
                if (active) {
                    paint.setStyle(Paint.Style.FILL_AND_STROKE);
                }
                break;
            case 8: // 空格：开口向上的方括号
                path.moveTo(ox + s * 0.08f, oy + s * 0.45f);
                path.lineTo(ox + s * 0.08f, oy + s * 0.7f);
                path.lineTo(ox + s * 0.92f, oy + s * 0.7f);
                path.lineTo(ox + s * 0.92f, oy + s * 0.45f);
                break;
            default:
                return;
        }
        canvas.drawPath(path, paint);
    }

    private void line(Canvas canvas, float ox, float oy, float s, float x1, float y1, float x2, float y2) {
        canvas.drawLine(ox + s * x1, oy + s * y1, ox + s * x2, oy + s * y2, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return sizePx;
    }

    @Override
    public int getIntrinsicHeight() {
        return sizePx;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
