/*
 * Contract for an animation that returns the animators to run on a given view.
 */
package com.obsaria.gklauncher.view;

import android.animation.Animator;
import android.view.View;

public interface BaseAnimation {
    Animator[] getAnimators(View view);
}
