/*
 * Gives launcher items a focus effect. Each public method takes a focus flag. On gain it grows a
 * view's scale with an overshooting 300 ms animation; on loss it shrinks the view back to 1.0 with
 * the default easing. Variants differ only in the peak scale and, for most of those taking a
 * second view, in which frame drawable is put on that view while focused and removed on blur.
 * Every animator passes its per-frame value through applyScale, which writes the same factor to X
 * and Y. No state is kept between calls, so callers must use the same variant for gain and loss or
 * the shrink will start from a different peak than the grow reached.
 */
package com.obsaria.gklauncher.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import com.obsaria.gklauncher.R;

public class ViewUtils {

    /**
     * Focus effect with a 1.1 peak. On gain the view is scaled up and frameView gets the
     * market_item_frame background; on loss the view returns to 1.0 and frameView's background
     * is set to null. Scale and background are applied separately, so view and frameView may be
     * the same object or different ones.
     */
    public static void viewChange(final View view, View frameView, boolean hasFocus) {
        if (hasFocus) {
            // setDuration returns the same ValueAnimator, so the chain yields the animator itself.
            // Values run from 1.0 to 1.1 over 300 ms, so a 200 px wide view ends up drawn 220 px
            // wide around its pivot.
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.0f, 1.1f).setDuration(300);
            valueAnimator.addUpdateListener(animation -> applyScale(view, animation));
            // OvershootInterpolator briefly carries the value past 1.1 before it settles there.
            // The shrink branch sets no interpolator, so it uses the ValueAnimator default easing
            // and lands on 1.0 without overshoot.
            valueAnimator.setInterpolator(new OvershootInterpolator());
            valueAnimator.start();
            // The frame appears at once, while the scale still takes 300 ms to grow.
            frameView.setBackgroundResource(R.drawable.market_item_frame);
        } else {
            // The shrink always starts from 1.1, not from the view's current scale. If a loss
            // arrives while the grow is still running, the view jumps to 1.1 before easing down.
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.1f, 1.0f).setDuration(300);
            valueAnimator.addUpdateListener(animation -> applyScale(view, animation));
            valueAnimator.start();
            // Setting null removes whatever background frameView had, not only the frame set on
            // focus.
            frameView.setBackground(null);
        }
    }

    /**
     * Same 1.1 scale effect with no second view and no frame, so only the view itself reacts.
     */
    public static void viewChange4(final View view, boolean hasFocus) {
        if (hasFocus) {
            // clearAnimation stops any View Animation attached to the view before the property
            // animator starts writing scale.
            view.clearAnimation();
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.0f, 1.1f).setDuration(300);
            valueAnimator.addUpdateListener(animation -> applyScale(view, animation));
            valueAnimator.setInterpolator(new OvershootInterpolator());
            valueAnimator.start();
        } else {
            view.clearAnimation();
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.1f, 1.0f).setDuration(300);
            valueAnimator.addUpdateListener(animation -> applyScale(view, animation));
            // The end listener pins both scales to exactly 1.0 and calls invalidate to request a
            // redraw, so the resting size does not depend on the last frame value. ValueAnimator
            // also calls onAnimationEnd after a cancel, so the view ends at 1.0 in that case too.
            valueAnimator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setScaleX(1.0f);
                    view.setScaleY(1.0f);
                    view.invalidate();
                }
            });
            valueAnimator.start();
        }
    }

    /**
     * Larger frameless effect: scale goes from 1.0 to 1.3 on gain, so a 100 px tile grows to 130
     * px, and back to 1.0 on loss.
     */
    public static void viewChange5(final View view, boolean hasFocus) {
        if (hasFocus) {
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.0f, 1.3f).setDuration(300);
            valueAnimator.addUpdateListener(animation -> applyScale(view, animation));
            valueAnimator.setInterpolator(new OvershootInterpolator());
            valueAnimator.start();
        } else {
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.3f, 1.0f).setDuration(300);
            valueAnimator.addUpdateListener(animation -> applyScale(view, animation));
            valueAnimator.start();
        }
    }

    /**
     * Both branches animate from 1.0 to 1.0, so the listener keeps writing 1.0 for 300 ms. The
     * only visible change is the market_item_frame2 background on frameView, added on gain and
     * cleared on loss.
     */
    public static void viewChange2(final View view, View frameView, boolean hasFocus) {
        if (hasFocus) {
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.0f, 1.0f).setDuration(300);
            valueAnimator.addUpdateListener(animation -> applyScale(view, animation));
            valueAnimator.setInterpolator(new OvershootInterpolator());
            valueAnimator.start();
            frameView.setBackgroundResource(R.drawable.market_item_frame2);
        } else {
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.0f, 1.0f).setDuration(300);
            valueAnimator.addUpdateListener(animation -> applyScale(view, animation));
            valueAnimator.start();
            frameView.setBackground(null);
        }
    }
    /**
     * Java picks this overload over the two-argument viewChange5 by its extra View argument. Here
     * the peak is 1.03 rather than 1.3, so a 100 px tile grows only to 103 px.
     */
    public static void viewChange5(final View view, View frameView, boolean hasFocus) {
        if (hasFocus) {
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.0f, 1.03f).setDuration(300);
            valueAnimator.addUpdateListener(animation -> applyScale(view, animation));
            valueAnimator.setInterpolator(new OvershootInterpolator());
            valueAnimator.start();
        } else {
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.03f, 1.0f).setDuration(300);
            valueAnimator.addUpdateListener(animation -> applyScale(view, animation));
            valueAnimator.start();
        }
    }

    /**
     * Same 1.0 to 1.1 scale as viewChange4 but without clearAnimation or the end listener, so the
     * resting scale is whatever the last animation frame wrote.
     */
    public static void viewChange3(final View view, boolean hasFocus) {
        if (hasFocus) {
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.0f, 1.1f).setDuration(300);
            valueAnimator.addUpdateListener(animation -> applyScale(view, animation));
            valueAnimator.setInterpolator(new OvershootInterpolator());
            valueAnimator.start();
        } else {
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.1f, 1.0f).setDuration(300);
            valueAnimator.addUpdateListener(animation -> applyScale(view, animation));
            valueAnimator.start();
        }
    }

    /**
     * Peak 1.05 with market_item_fram3 on frameView; a 300 px wide card grows to 315 px.
     */
    public static void viewChange6(final View view, View frameView, boolean hasFocus) {
        if (hasFocus) {
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.0f, 1.05f).setDuration(300);
            valueAnimator.addUpdateListener(animation -> applyScale(view, animation));
            valueAnimator.setInterpolator(new OvershootInterpolator());
            valueAnimator.start();
            frameView.setBackgroundResource(R.drawable.market_item_fram3);
        } else {
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.05f, 1.0f).setDuration(300);
            valueAnimator.addUpdateListener(animation -> applyScale(view, animation));
            valueAnimator.start();
            frameView.setBackground(null);
        }
    }

    /**
     * Peak 1.05 as in viewChange6, but with market_item_fram7 as the focus frame.
     */
    public static void viewChange7(final View view, View frameView, boolean hasFocus) {
        if (hasFocus) {
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.0f, 1.05f).setDuration(300);
            valueAnimator.addUpdateListener(animation -> applyScale(view, animation));
            valueAnimator.setInterpolator(new OvershootInterpolator());
            valueAnimator.start();
            frameView.setBackgroundResource(R.drawable.market_item_fram7);
        } else {
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.05f, 1.0f).setDuration(300);
            valueAnimator.addUpdateListener(animation -> applyScale(view, animation));
            valueAnimator.start();
            frameView.setBackground(null);
        }
    }

    /**
     * Peak 1.045 with market_item_fram7; a 400 px card ends at 418 px.
     */
    public static void viewChange8(final View view, View frameView, boolean hasFocus) {
        if (hasFocus) {
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.0f, 1.045f).setDuration(300);
            valueAnimator.addUpdateListener(animation -> applyScale(view, animation));
            valueAnimator.setInterpolator(new OvershootInterpolator());
            valueAnimator.start();
            frameView.setBackgroundResource(R.drawable.market_item_fram7);
        } else {
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.045f, 1.0f).setDuration(300);
            valueAnimator.addUpdateListener(animation -> applyScale(view, animation));
            valueAnimator.start();
            frameView.setBackground(null);
        }
    }

    /**
     * Peak 1.02 with market_item_fram7, so a 500 px item grows by only 10 px.
     */
    public static void viewChange9(final View view, View frameView, boolean hasFocus) {
        if (hasFocus) {
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.0f, 1.02f).setDuration(300);
            valueAnimator.addUpdateListener(animation -> applyScale(view, animation));
            valueAnimator.setInterpolator(new OvershootInterpolator());
            valueAnimator.start();
            frameView.setBackgroundResource(R.drawable.market_item_fram7);
        } else {
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.02f, 1.0f).setDuration(300);
            valueAnimator.addUpdateListener(animation -> applyScale(view, animation));
            valueAnimator.start();
            frameView.setBackground(null);
        }
    }
    /**
     * Peak 1.03 with market_item_fram7_cipian_switchmode as the focus frame; a 300 px item grows
     * to 309 px.
     */
    public static void viewChange8Cipian(final View view, View frameView, boolean hasFocus) {
        if (hasFocus) {
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.0f, 1.03f).setDuration(300);
            valueAnimator.addUpdateListener(animation -> applyScale(view, animation));
            valueAnimator.setInterpolator(new OvershootInterpolator());
            valueAnimator.start();
            frameView.setBackgroundResource(R.drawable.market_item_fram7_cipian_switchmode);
        } else {
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.03f, 1.0f).setDuration(300);
            valueAnimator.addUpdateListener(animation -> applyScale(view, animation));
            valueAnimator.start();
            frameView.setBackground(null);
        }
    }
    /**
     * Peak 1.015 with the same frame as viewChange8Cipian; a 600 px item grows by 9 px.
     */
    public static void viewChange9Cipian(final View view, View frameView, boolean hasFocus) {
        if (hasFocus) {
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.0f, 1.015f).setDuration(300);
            valueAnimator.addUpdateListener(animation -> applyScale(view, animation));
            valueAnimator.setInterpolator(new OvershootInterpolator());
            valueAnimator.start();
            frameView.setBackgroundResource(R.drawable.market_item_fram7_cipian_switchmode);
        } else {
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.015f, 1.0f).setDuration(300);
            valueAnimator.addUpdateListener(animation -> applyScale(view, animation));
            valueAnimator.start();
            frameView.setBackground(null);
        }
    }


    // Applies the animator's current value as both horizontal and vertical scale
    static void applyScale(final View view, ValueAnimator animation) {
        // getAnimatedValue returns a boxed Float for an ofFloat animator, and the cast unboxes it.
        // Any animator passed here must therefore be float-valued, or the cast throws
        // ClassCastException. Both reads happen within one update and return the same value, which
        // keeps X and Y scale equal.
        view.setScaleX((float) animation.getAnimatedValue());
        view.setScaleY((float) animation.getAnimatedValue());
    }

    /**
     * Frameless effect with peak 1.08; a 250 px tile grows to 270 px.
     */
    public static void viewChange10(final View view, boolean hasFocus) {
        if (hasFocus) {
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.0f, 1.08f).setDuration(300);
            valueAnimator.addUpdateListener(animation -> applyScale(view, animation));
            valueAnimator.setInterpolator(new OvershootInterpolator());
            valueAnimator.start();
        } else {
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.08f, 1.0f).setDuration(300);
            valueAnimator.addUpdateListener(animation -> applyScale(view, animation));
            valueAnimator.start();
        }
    }

    /**
     * Peak 1.03 with market_item_fram3, the same frame as viewChange6 but with less growth.
     */
    public static void viewChange11(final View view, View frameView, boolean hasFocus) {
        if (hasFocus) {
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.0f, 1.03f).setDuration(300);
            valueAnimator.addUpdateListener(animation -> applyScale(view, animation));
            valueAnimator.setInterpolator(new OvershootInterpolator());
            valueAnimator.start();
            frameView.setBackgroundResource(R.drawable.market_item_fram3);
        } else {
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.03f, 1.0f).setDuration(300);
            valueAnimator.addUpdateListener(animation -> applyScale(view, animation));
            valueAnimator.start();
            frameView.setBackground(null);
        }
    }

    /**
     * Peak 1.05 with market_item_fram3_standard_sm2; the loss branch clears frameView's
     * background like the other framed variants.
     */
    public static void viewChange6Standard(final View view, View frameView, boolean hasFocus) {
        if (hasFocus) {
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.0f, 1.05f).setDuration(300);
            valueAnimator.addUpdateListener(animation -> applyScale(view, animation));
            valueAnimator.setInterpolator(new OvershootInterpolator());
            valueAnimator.start();
            frameView.setBackgroundResource(R.drawable.market_item_fram3_standard_sm2);
        } else {
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.05f, 1.0f).setDuration(300);
            valueAnimator.addUpdateListener(animation -> applyScale(view, animation));
            valueAnimator.start();
            frameView.setBackground(null);
        }
    }

    /**
     * Peak 1.05 with market_item_fram3_hotel_sm2 as the focus frame.
     */
    public static void viewChange6Hotel(final View view, View frameView, boolean hasFocus) {
        if (hasFocus) {
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.0f, 1.05f).setDuration(300);
            valueAnimator.addUpdateListener(animation -> applyScale(view, animation));
            valueAnimator.setInterpolator(new OvershootInterpolator());
            valueAnimator.start();
            frameView.setBackgroundResource(R.drawable.market_item_fram3_hotel_sm2);
        } else {
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.05f, 1.0f).setDuration(300);
            valueAnimator.addUpdateListener(animation -> applyScale(view, animation));
            valueAnimator.start();
            frameView.setBackground(null);
        }
    }

    /**
     * Peak 1.03 with market_item_fram3_standard_sm2, the same frame as viewChange6Standard but
     * with less growth.
     */
    public static void viewChange11Standard(final View view, View frameView, boolean hasFocus) {
        if (hasFocus) {
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.0f, 1.03f).setDuration(300);
            valueAnimator.addUpdateListener(animation -> applyScale(view, animation));
            valueAnimator.setInterpolator(new OvershootInterpolator());
            valueAnimator.start();
            frameView.setBackgroundResource(R.drawable.market_item_fram3_standard_sm2);
        } else {
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.03f, 1.0f).setDuration(300);
            valueAnimator.addUpdateListener(animation -> applyScale(view, animation));
            valueAnimator.start();
            frameView.setBackground(null);
        }
    }

    /**
     * Peak 1.05 with market_item_fram3_education_sm2 as the focus frame.
     */
    public static void viewChange6Education(final View view, View frameView, boolean hasFocus) {
        if (hasFocus) {
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.0f, 1.05f).setDuration(300);
            valueAnimator.addUpdateListener(animation -> applyScale(view, animation));
            valueAnimator.setInterpolator(new OvershootInterpolator());
            valueAnimator.start();
            frameView.setBackgroundResource(R.drawable.market_item_fram3_education_sm2);
        } else {
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.05f, 1.0f).setDuration(300);
            valueAnimator.addUpdateListener(animation -> applyScale(view, animation));
            valueAnimator.start();
            frameView.setBackground(null);
        }
    }

    /**
     * Peak 1.03 with market_item_fram3_education_sm2, pairing with viewChange6Education as
     * viewChange11 pairs with viewChange6.
     */
    public static void viewChange11Education(final View view, View frameView, boolean hasFocus) {
        if (hasFocus) {
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.0f, 1.03f).setDuration(300);
            valueAnimator.addUpdateListener(animation -> applyScale(view, animation));
            valueAnimator.setInterpolator(new OvershootInterpolator());
            valueAnimator.start();
            frameView.setBackgroundResource(R.drawable.market_item_fram3_education_sm2);
        } else {
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.03f, 1.0f).setDuration(300);
            valueAnimator.addUpdateListener(animation -> applyScale(view, animation));
            valueAnimator.start();
            frameView.setBackground(null);
        }
    }

    /**
     * Peak 1.05 with market_item_fram3_block_sm2 as the focus frame.
     */
    public static void viewChange6Block(final View view, View frameView, boolean hasFocus) {
        if (hasFocus) {
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.0f, 1.05f).setDuration(300);
            valueAnimator.addUpdateListener(animation -> applyScale(view, animation));
            valueAnimator.setInterpolator(new OvershootInterpolator());
            valueAnimator.start();
            frameView.setBackgroundResource(R.drawable.market_item_fram3_block_sm2);
        } else {
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.05f, 1.0f).setDuration(300);
            valueAnimator.addUpdateListener(animation -> applyScale(view, animation));
            valueAnimator.start();
            frameView.setBackground(null);
        }
    }
    /**
     * Peak 1.04 with market_item_fram7_block_sm2; a 350 px card grows to 364 px.
     */
    public static void viewChange12Block(final View view, View frameView, boolean hasFocus) {
        if (hasFocus) {
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.0f, 1.04f).setDuration(300);
            valueAnimator.addUpdateListener(animation -> applyScale(view, animation));
            valueAnimator.setInterpolator(new OvershootInterpolator());
            valueAnimator.start();
            frameView.setBackgroundResource(R.drawable.market_item_fram7_block_sm2);
        } else {
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.04f, 1.0f).setDuration(300);
            valueAnimator.addUpdateListener(animation -> applyScale(view, animation));
            valueAnimator.start();
            frameView.setBackground(null);
        }
    }

    /**
     * Peak 1.04 with market_item_fram7, the drawable shared with viewChange7, viewChange8 and
     * viewChange9.
     */
    public static void viewChange12(final View view, View frameView, boolean hasFocus) {
        if (hasFocus) {
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.0f, 1.04f).setDuration(300);
            valueAnimator.addUpdateListener(animation -> applyScale(view, animation));
            valueAnimator.setInterpolator(new OvershootInterpolator());
            valueAnimator.start();
            frameView.setBackgroundResource(R.drawable.market_item_fram7);
        } else {
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.04f, 1.0f).setDuration(300);
            valueAnimator.addUpdateListener(animation -> applyScale(view, animation));
            valueAnimator.start();
            frameView.setBackground(null);
        }
    }
}
