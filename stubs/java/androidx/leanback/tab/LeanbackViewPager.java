/*
 * Stand-in for androidx.leanback:leanback-tab's LeanbackViewPager (not served by any registry):
 * a ViewPager used beside LeanbackTabLayout.
 */
package androidx.leanback.tab;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class LeanbackViewPager extends ViewPager {
    public LeanbackViewPager(Context context) {
        super(context);
    }

    public LeanbackViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
