/*
 * Small BRVAH-2-shaped list adapter for the local multi-type adapters (view/BaseMultiItemQuickAdapter
 * and the search keyboard). The items live in the public list data, which callers may replace;
 * itemList is the name subclasses read, and getItemViewType points it at data again before each
 * type lookup, so both always name the current list. Holders come from createTypedViewHolder,
 * which a subclass implements, usually through inflateViewHolder; binding goes to convert. An
 * item click reports the adapter position to the OnItemClickListener set at that moment, and on a
 * GridLayoutManager each item takes the span that the SpanSizeLookup gives (1 when none is set).
 */
package com.obsaria.gklauncher.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    /**
     * The items shown; replaced by callers followed by a notify call.
     */
    public List<T> data;
    /**
     * The same list as data, under the name the subclasses read.
     */
    protected List<T> itemList;

    private OnItemClickListener onItemClickListener;
    private SpanSizeLookup spanSizeLookup;

    public BaseQuickAdapter(List<T> data) {
        this.data = data == null ? new ArrayList<T>() : data;
        this.itemList = this.data;
    }

    /**
     * Creates the holder for one view type.
     */
    public abstract K createTypedViewHolder(ViewGroup viewGroup, int viewType);

    /**
     * Binds one item to its holder.
     */
    protected abstract void convert(@NonNull K holder, T item);

    /**
     * View type of the item at position; 0 unless a subclass says otherwise.
     */
    public int getItemTypeAt(int position) {
        return 0;
    }

    /**
     * Inflates layoutResId into parent (not attached) and wraps it in a BaseViewHolder, the holder
     * class every subclass uses.
     */
    @SuppressWarnings("unchecked")
    public K inflateViewHolder(ViewGroup parent, int layoutResId) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        return (K) new BaseViewHolder(view);
    }

    @NonNull
    @Override
    public K onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final K holder = createTypedViewHolder(parent, viewType);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after setAdapter still works.
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION && onItemClickListener != null) {
                    onItemClickListener.onItemClick(BaseQuickAdapter.this, v, position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull K holder, int position) {
        convert(holder, data.get(position));
    }

    @Override
    public int getItemViewType(int position) {
        itemList = data;
        return getItemTypeAt(position);
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    /**
     * The item at position, or null when position is outside the list.
     */
    public T getItem(int position) {
        if (data != null && position >= 0 && position < data.size()) {
            return data.get(position);
        }
        return null;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setSpanSizeLookup(SpanSizeLookup lookup) {
        this.spanSizeLookup = lookup;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) manager;
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Read at layout time, so a lookup set after setAdapter applies.
                    return spanSizeLookup == null ? 1 : spanSizeLookup.getSpanSize(grid, position);
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface SpanSizeLookup {
        int getSpanSize(GridLayoutManager gridLayoutManager, int position);
    }
}
