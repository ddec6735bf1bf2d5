/*
 * Fades pages for ViewPager or ViewPager2: alpha is 1 - |position| between -1 and 1, and 0 beyond.
 */
package com.obsaria.gklauncher.view;

import android.view.View;

import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

public class NGGuidePageTransformer implements ViewPager.PageTransformer, ViewPager2.PageTransformer {
    @Override
    public void transformPage(View page, float position) {
        //获取视图页面的宽度
        int width = page.getWidth();
        //分别处理不同的三种情况。
        if (position < -1) {
            page.setAlpha(0f);
        } else if (position <= 1) {
            if (position < 0) {
                // Shifting by -width * position cancels the page's scroll offset, so pages fade in
                // place instead of sliding.
                page.setTranslationX(-width * position);
            } else {
                page.setTranslationX(width);
                page.setTranslationX(-width * position);
            }
            //越远离中间越透明
            page.setAlpha(Math.max(0f,1 - Math.abs(position)));
        }else{
            page.setAlpha(0f);
        }
    }
}
