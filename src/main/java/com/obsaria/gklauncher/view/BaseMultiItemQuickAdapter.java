/*
 * Multi-type adapter: addItemType registers a layout for each view type, getItemTypeAt reads an
 * item's type from its MultiItemEntity, and createTypedViewHolder inflates the layout registered
 * for that type.
 */
package com.obsaria.gklauncher.view;

import android.util.SparseIntArray;
import android.view.ViewGroup;

import com.obsaria.gklauncher.adapter.BaseQuickAdapter;
import com.obsaria.gklauncher.adapter.BaseViewHolder;

import java.util.List;

public abstract class BaseMultiItemQuickAdapter<T extends MultiItemEntity, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {
    public SparseIntArray layoutIdMap;

    public BaseMultiItemQuickAdapter(List<T> data) {
        super(data);
    }

    @Override
    public K createTypedViewHolder(ViewGroup viewGroup, int i) {
        return inflateViewHolder(viewGroup, getLayoutId(i));
    }

    public void addItemType(int type, int layoutResId) {
        // The map is created on the first registration, so addItemType must run before any holder
        // is created, or getLayoutId reads a null map.
        if (layoutIdMap == null) {
            layoutIdMap = new SparseIntArray();
        }
        layoutIdMap.put(type, layoutResId);
    }

    // -404 marks a view type without a registered layout
    public final int getLayoutId(int viewType) {
        return layoutIdMap.get(viewType, -404);
    }

    @Override
    public int getItemTypeAt(int position) {
        T itemType = itemList.get(position);
        if (itemType != null) {
            return itemType.getItemType();
        }
        // A null item yields -255, which has a layout only if that type was registered.
        return -255;
    }
}
