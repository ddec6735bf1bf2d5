/*
 * TV tab strip that keeps D-pad focus on the last tab instead of letting a right press move focus
 * out of the strip.
 */
package com.obsaria.gklauncher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.leanback.tab.LeanbackTabLayout;

public class TvLeanbackTabLayout extends LeanbackTabLayout {
	  public TvLeanbackTabLayout(Context context,
	      AttributeSet attrs, int defStyleAttr) {
	    super(context, attrs, defStyleAttr);
	  }

	  public TvLeanbackTabLayout(Context context, AttributeSet attrs) {
	    super(context, attrs);
	  }

	  public TvLeanbackTabLayout(Context context) {
	    super(context);
	  }

	  @Override
	  public View focusSearch(View focused, int direction) {
	    // When the last tab is selected, moving right keeps focus where it is
	    if (direction == View.FOCUS_RIGHT
	        && getSelectedTabPosition() == (getTabCount() - 1)) {
	      return focused;
	    }
	    // Every other direction, and any right press from an earlier tab, uses the normal focus
	    // search of LeanbackTabLayout.
	    return super.focusSearch(focused, direction);
	  }
	}
