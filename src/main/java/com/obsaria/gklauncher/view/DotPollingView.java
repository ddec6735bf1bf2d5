/*
 * Draws a row of dots in which one active dot grows and shrinks, then hands that role to the next
 * dot, looping forever. Attributes read from XML set the colors, radii, spacing, count and step
 * size. onMeasure sizes the view to fit the row plus the room the active dot needs to grow. onDraw
 * both paints and advances the animation state on every frame and ends by calling invalidate, so
 * animation speed is tied to the frame rate and runs for as long as the view is drawn.
 */
package com.obsaria.gklauncher.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.ConvertUtils;
import com.obsaria.gklauncher.App;
import com.obsaria.gklauncher.R;

public class DotPollingView extends View {

    /**
     * Paint for the active dot. Its color comes from selectedColor, and onDraw overwrites its
     * alpha every frame.
     */
    public Paint selectedPaint = new Paint();
    public Paint dotPaint = new Paint();

    /**
     * 默认圆点的颜色
     */
    public int dotColor;
    /**
     * 选中后圆点的颜色
     */
    public int selectedColor;
    /**
     * 正常情况下的圆点的半径
     */
    public int dotRadius;
    /**
     * 选中后的圆点变大，这是选中后圆点的半径
     */
    public int dotMaxRadius;
    /**
     * 圆点与圆点之间的间距
     */
    public int dotSpacing;
    /**
     * 干接连续放置的圆点总数
     */
    public int dotTotalCount = 3;
    /**
     * 圆点在变大变小的变换中的半径变化的速率
     */
    public float radiusChangeRate;
    /**
     * 圆点状态的标识
     */
    public int animationState;
    /**
     * 执行变大的动作的状态
     */
    public final int STATE_EXPANDING = 0x101;
    /**
     * 执行变小动作的状态
     */
    public final int STATE_SHRINKING = 0x102;

    /**
     * 默认圆点的变化半径
     */
    public float currentRadiusOffset;
    /**
     * Index of the dot that is currently growing or shrinking. It wraps back to 0 after the last
     * dot.
     */
    public int activeIndex = 0;

    /**
     * Alpha subtracted from the active dot and from the dot two places before it. It rises by 12
     * on each expanding frame and falls by 12 on each shrinking frame, capped at maxFadeAlpha.
     */
    public int fadeAlphaStep = 0;
    public int maxFadeAlpha = 220;

    public DotPollingView(Context context) {
        this(context, null);
    }

    public DotPollingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DotPollingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        animationState = STATE_EXPANDING;

        // Attributes must be read before initPaints, which copies dotColor and selectedColor into
        // the paints.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DotPollingView, defStyle, 0);
        readStyledAttributes(a);
        a.recycle();

        // Init paint
        initPaints();
    }


    /**
     * 初始化画笔
     */
    public final void initPaints() {
        //进来的时候就需要变大
        currentRadiusOffset = 0;
        selectedPaint.setColor(selectedColor);
        selectedPaint.setAntiAlias(true);
        selectedPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor(dotColor);
        dotPaint.setAntiAlias(true);
        dotPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * 初始化数据
     *
     * @param a Xml里面定义的属性
     */
    public final void readStyledAttributes(TypedArray a) {

        // The numeric indices are positions inside the R.styleable.DotPollingView array, so they
        // must match the order of that generated array.
        dotColor = a.getColor(0, ContextCompat.getColor(App.context, R.color.progress_white_two));



        selectedColor = a.getColor(4, ContextCompat.getColor(App.context, R.color.white));


        dotRadius = a.getDimensionPixelSize(3, ConvertUtils.dp2px(3));

        dotMaxRadius = a.getDimensionPixelSize(2, ConvertUtils.dp2px(5));

        dotSpacing = a.getDimensionPixelSize(6, ConvertUtils.dp2px(6));
        // Defaults to 5 when the attribute is not set in XML, replacing the field's initial value
        // of 3.
        dotTotalCount = a.getInteger(1, 5);


        // Pixels added to or removed from the radius offset on each frame.
        radiusChangeRate = a.getFloat(5, 0.5f);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //自动切换的时候，还是按原来的样式
        dotPaint.setAlpha(255);
        selectedPaint.setAlpha(255);
        //状态为变大的动作，需要把圆点的半径偏移量增加相应的值来实现变大动画
        if (animationState == STATE_EXPANDING) {
            // Example with dotRadius 6px, dotMaxRadius 10px and rate 0.5: eight expanding frames
            // take the offset to 4.0 and fadeAlphaStep to 96. The check below then flips to
            // shrinking, eight shrinking frames bring both back to 0, and the next dot becomes
            // active.
            currentRadiusOffset += radiusChangeRate;
            fadeAlphaStep += 12;
        } else {//否则需要 减小少相应的偏移量刚好和变大的动作相反
            currentRadiusOffset -= radiusChangeRate;
            fadeAlphaStep -= 12;
        }
        // Only the upper bound is clamped here. The lower end is reset to 0 when the active dot
        // advances.
        if (fadeAlphaStep >= maxFadeAlpha) {
            fadeAlphaStep = maxFadeAlpha;
        }

        //View的整体宽度
        int totalWidth = (dotTotalCount - 1) * dotSpacing + 2 * dotRadius * dotTotalCount;
        // startX is the first dot's center, chosen to center the row. Example: 5 dots with spacing
        // 12 and radius 6 give totalWidth 4*12 + 2*6*5 = 108, so in a 200px-wide view startX is
        // 100 - 54 + 6 = 52.
        int startX = getWidth() / 2 - totalWidth / 2 + dotRadius;
        //计算Y坐标
        int startY = getHeight() / 2;

        // Neighbouring dot centers are dotSpacing plus one dot diameter apart.
        for (int i = 0; i < dotTotalCount; i++) {
            // The active dot is checked first and gets the selected paint, the grown radius and
            // the fading alpha.
            if (activeIndex == i) {
                int space = 2 * dotRadius;
                selectedPaint.setAlpha(255 - fadeAlphaStep);
                canvas.drawCircle(startX + (dotSpacing + space) * activeIndex, startY, currentRadiusOffset + dotRadius, selectedPaint);
            } else if (activeIndex > 1 && activeIndex - 2 == i) {
                //disappear index
                int space = 2 * dotRadius;
                // The dot two positions behind the active one fades with the same alpha. This case
                // exists only from activeIndex 2 on, so while the index is 0 or 1 no trailing dot
                // fades.
                dotPaint.setAlpha(255 - fadeAlphaStep);
                canvas.drawCircle(startX + (dotSpacing + space) * (activeIndex - 2), startY, dotRadius, dotPaint);
            } else {
                int space = 2 * dotRadius;
                dotPaint.setAlpha(255);
                canvas.drawCircle(startX + (dotSpacing + space) * i, startY, dotRadius, dotPaint);
            }
        }

        //判断状态
        if (currentRadiusOffset >= dotMaxRadius - dotRadius && animationState == STATE_EXPANDING) {
            //执行变大，如果此时偏移量已经大于了分割值，就可以切换为执行变小动作

            currentRadiusOffset = dotMaxRadius - dotRadius;
            // The offset was clamped to exactly dotMaxRadius - dotRadius, so the drawn radius
            // never goes past dotMaxRadius.
            animationState = STATE_SHRINKING;

        } else if (currentRadiusOffset <= 0 && animationState == STATE_SHRINKING) {
            //执行变小，如果此时偏移量已经小于了0，就可以切换为执行变大动作

            animationState = STATE_EXPANDING;
            currentRadiusOffset = 0;
            // The active dot advances only after a full shrink and wraps from the last dot to 0.
            // The fade is reset so the next dot starts opaque.
            activeIndex = activeIndex == dotTotalCount - 1 ? 0 : activeIndex + 1;
            fadeAlphaStep = 0;
        }

        //循环调用该方法保证圆一直执行放大缩小动作。
        invalidate();

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Wrap-content size is the dot diameters, plus the gaps between them, plus twice the
        // growth room. Example: 5 dots with radius 6, spacing 12 and max radius 10 give 60 + 48 +
        // 8 = 116px wide and 20px tall. Under AT_MOST each side is cut to the parent's limit.
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int width;
        int height;

        if (widthMode == MeasureSpec.EXACTLY) {
            //指定了准确值或match_parent，就使用测量得到的宽度
            width = widthSize;

        } else {
            //d的宽度=默认小圆的个数*直径之和 + 默认小圆的间距之和 + 大圆半径 * 2
            width = dotTotalCount * dotRadius * 2 + (dotTotalCount - 1) * dotSpacing + (dotMaxRadius - dotRadius) * 2;
            if (widthMode == MeasureSpec.AT_MOST) {
                //AT_MOST时不超过父布局给定的宽度
                width = Math.min(width, widthSize);
            }
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            height = dotMaxRadius * 2;
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, heightSize);
            }
        }

        setMeasuredDimension(width, height);
    }

    /**
     * 设置未选中时的圆圈颜色
     *
     * @param color
     */
    public void setColor(int color) {
        // onDraw resets only the alpha, so the new color appears from the next frame.
        this.dotColor = color;
        dotPaint.setColor(color);
    }

    /**
     * 设置选中时原型的最大半径
     *
     * @param maxRadius
     */
    public void setDotMaxRadius(int maxRadius) {
        // The size and count setters neither request layout nor redraw. The new values are used by
        // the next onMeasure and onDraw.
        this.dotMaxRadius = maxRadius;
    }

    /**
     * 设置默认小圆的半径
     *
     * @param radius
     */
    public void setDotRadius(int radius) {
        this.dotRadius = radius;
    }

    /**
     * 设置圆圈之间的间距
     *
     * @param spacing 间距
     */
    public void setDotSpacing(int spacing) {
        this.dotSpacing = spacing;
    }

    /**
     * 设置总共小圆的数量
     *
     * @param totalCount 设置总的圆点
     */
    public void setDotTotalCount(int totalCount) {
        this.dotTotalCount = totalCount;
    }

    /**
     * 设置半径变化速率
     *
     * @param rate 速率
     */
    public void setRadiusChangeRate(float rate) {
        this.radiusChangeRate = rate;
    }

    /**
     * 设置选中时圆圈的颜色
     *
     * @param color 颜色
     */
    public void setSelectedColor(int color) {
        this.selectedColor = color;
        selectedPaint.setColor(color);
    }
}
