/*
 * View holder of the local BRVAH-2-shaped adapters (view/BaseMultiItemQuickAdapter, the search
 * keyboard, LoadMoreView). It is BRVAH 3's holder, which already caches child views and offers
 * setText(id, text) and setVisible(id, visible) (VISIBLE or INVISIBLE).
 */
package com.obsaria.gklauncher.adapter;

import android.view.View;

public class BaseViewHolder extends com.chad.library.adapter.base.viewholder.BaseViewHolder {

    public BaseViewHolder(View view) {
        super(view);
    }
}
