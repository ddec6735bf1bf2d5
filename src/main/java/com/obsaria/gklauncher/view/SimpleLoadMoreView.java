package com.obsaria.gklauncher.view;

import com.obsaria.gklauncher.R;

/**
 * Maps the load-more footer to the brvah_quick_view_load_more layout and to the ids of its
 * loading, load-end and load-failed views.
 */
public final class SimpleLoadMoreView extends LoadMoreView {

    @Override
    public int getLayoutId() {
        return R.layout.brvah_quick_view_load_more;
    }

    @Override
    public int getLoadingViewId() {
        return R.id.load_more_loading_view;
    }

    @Override
    public int getLoadEndViewId() {
        return R.id.load_more_load_end_view;
    }

    @Override
    public int getLoadFailViewId() {
        return R.id.load_more_load_fail_view;
    }

}
