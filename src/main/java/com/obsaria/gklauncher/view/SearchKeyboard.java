/*
 * Shows an on-screen search keyboard as a RecyclerView grid with mSpanCount columns. refreshKeys
 * turns the keys list into KeyItem rows for KeyboardAdapter, creating the adapter on the first
 * call and renotifying it afterwards. Clicks are forwarded to the SearchKeyListener with the
 * position and key text. An attach listener gives each focusable key a focus listener that mirrors
 * focus into the selected state.
 */
package com.obsaria.gklauncher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obsaria.gklauncher.R;
import com.obsaria.gklauncher.adapter.BaseQuickAdapter;
import com.obsaria.gklauncher.adapter.BaseViewHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchKeyboard extends FrameLayout {


    public RecyclerView mRecyclerView;
    public GridLayoutManager mGridLayoutManager;
    /**
     * With the default 36 keys and 12 columns, the grid has three rows.
     */
    public int mSpanCount = 12;
    public KeyboardAdapter mKeyboardAdapter;
    public SearchKeyListener onSearchKeyListener;

    public List<String> keys = Arrays.asList(
            "1", "2", "3", "4", "5", "6", "7", "8", "9", "0",
            "A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R",
            "S", "T", "U", "V", "W", "X", "Y", "Z");

    public List<KeyItem> mData = new ArrayList<>();

    /**
     * One instance is shared by every key view.
     */
    public OnFocusChangeListener mOnFocusChangeListener = new FocusChangeListener();

    public SearchKeyboard(@NonNull Context context) {
        this(context, null);
    }

    public SearchKeyboard(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public SearchKeyboard(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public final void initView() {
        LayoutInflater mLayoutInflater = LayoutInflater.from(getContext());
        View view = mLayoutInflater.inflate(R.layout.layout_keyborad, this);
        mRecyclerView = view.findViewById(R.id.mRecyclerView);
        mGridLayoutManager = new GridLayoutManager(getContext(), mSpanCount);
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        // Needed because key views are created and recycled by the RecyclerView, so focus handling
        // is attached as each one appears.
        mRecyclerView.addOnChildAttachStateChangeListener(new AttachStateListener());
        refreshKeys();
    }

    public void setOnSearchKeyListener(SearchKeyListener onSearchKeyListener) {
        this.onSearchKeyListener = onSearchKeyListener;
    }

    /**
     * The list is copied, so later changes to the caller's list do not affect the keyboard.
     */
    public void setKeys(List<String> keys, int spanCount) {
        this.keys = new ArrayList<>(keys);
        // A zero or negative count becomes 1, giving a single column.
        this.mSpanCount = Math.max(1, spanCount);

        if (mGridLayoutManager != null) {
            mGridLayoutManager.setSpanCount(mSpanCount);
        }

        refreshKeys();
    }

    /**
     * Called from initView, so mRecyclerView is already set when the first adapter is attached.
     */
    public final void refreshKeys() {
        mData.clear();
        int size = keys.size();
        for (int i = 0; i < size; i++) {
            KeyItem keyItem = new KeyItem(KeyboardAdapter.ITEM_TYPE_COMMON, keys.get(i));
            mData.add(keyItem);
        }

        if (mKeyboardAdapter == null) {
            mKeyboardAdapter = new KeyboardAdapter(mData);
            mRecyclerView.setAdapter(mKeyboardAdapter);

            mKeyboardAdapter.setSpanSizeLookup(new SpanSizeProvider());
            mKeyboardAdapter.setOnItemClickListener(new KeyClickListener());
        } else {
            // Later calls reuse the same adapter, replacing its data and redrawing every key.
            mKeyboardAdapter.data = mData;
            mKeyboardAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Every key takes exactly one column.
     */
    public class SpanSizeProvider implements BaseQuickAdapter.SpanSizeLookup {

        @Override
        public int getSpanSize(GridLayoutManager gridLayoutManager, int position) {
            return 1;
        }
    }

    public class KeyClickListener implements BaseQuickAdapter.OnItemClickListener {


        @Override
        public void onItemClick(@NonNull BaseQuickAdapter baseQuickAdapter, @NonNull View view, int i) {
            KeyItem keyItem = (KeyItem) baseQuickAdapter.getItem(i);
            if (onSearchKeyListener != null) {
                // The first argument is the adapter position rather than a character code; with
                // the default keys, "A" reports 10.
                onSearchKeyListener.onKeySelected(i, keyItem.getKeyText());
            }
        }
    }

    /**
     * Only one view type is registered, so every key uses the item_keyboard layout.
     */
    public static class KeyboardAdapter extends BaseMultiItemQuickAdapter<KeyItem, BaseViewHolder> {

        public static final int ITEM_TYPE_COMMON = 1;


        public KeyboardAdapter(List<KeyItem> data) {
            super(data);
            addItemType(ITEM_TYPE_COMMON, R.layout.item_keyboard);
        }

        /**
         * Any other view type is left unbound.
         */
        @Override
        public void convert(@NonNull BaseViewHolder baseViewHolder, KeyItem keyItem) {
            switch (baseViewHolder.getItemViewType()) {
                case ITEM_TYPE_COMMON:
                    baseViewHolder.setText(R.id.keyName, keyItem.keyText);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * itemType selects the layout registered with addItemType; refreshKeys always uses
     * ITEM_TYPE_COMMON.
     */
    public static class KeyItem implements MultiItemEntity {
        public int itemType;
        public String keyText;


        public KeyItem(int itemType, String keyText) {
            this.itemType = itemType;
            this.keyText = keyText;
        }

        @Override
        public int getItemType() {
            return itemType;
        }

        public String getKeyText() {
            return keyText;
        }

    }

    /**
     * Skips the RecyclerView itself so that only key views change their selected state.
     */
    public class FocusChangeListener implements OnFocusChangeListener {

        @Override
        public void onFocusChange(View view, boolean b) {
            if (view != null && view != mRecyclerView) {
                view.setSelected(b);
            }
        }
    }

    public class AttachStateListener implements RecyclerView.OnChildAttachStateChangeListener {

        @Override
        public void onChildViewAttachedToWindow(@NonNull View view) {
            if (view.isFocusable()) {
                // A listener already set elsewhere is kept, not replaced.
                if (view.getOnFocusChangeListener() == null) {
                    view.setOnFocusChangeListener(mOnFocusChangeListener);
                }
            }
        }

        @Override
        public void onChildViewDetachedFromWindow(@NonNull View view) {

        }
    }


    /**
     * Receives the key's adapter position and its label text.
     */
    public interface SearchKeyListener {
        void onKeySelected(int keyCode, String keyText);
    }
}
