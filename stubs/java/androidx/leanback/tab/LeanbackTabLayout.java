/*
 * Stand-in for androidx.leanback:leanback-tab's LeanbackTabLayout (not served by any registry):
 * a material TabLayout that a D-pad can move through; a tab that gains focus becomes the selected
 * tab, so a pager set up with it follows the focus.
 */
package androidx.leanback.tab;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

import com.google.android.material.tabs.TabLayout;

public class LeanbackTabLayout extends TabLayout {
    public LeanbackTabLayout(Context context) {
        super(context);
    }

    public LeanbackTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LeanbackTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @NonNull
    @Override
    public Tab newTab() {
        Tab tab = super.newTab();
        tab.view.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                tab.select();
            }
        });
        return tab;
    }
}
