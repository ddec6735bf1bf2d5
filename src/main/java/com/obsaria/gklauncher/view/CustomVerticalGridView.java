/*
 * Leanback vertical grid that moves focus to the last item when down is pressed on an item that
 * has nothing directly below it. Every constructor installs a selection listener that checks each
 * selected child against the column count captured in setNumColumns. That listener then attaches a
 * key listener to each qualifying item view.
 */
package com.obsaria.gklauncher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

public class CustomVerticalGridView  extends VerticalGridView {

    /**
     * Copied in setNumColumns, and it stays 0 until that is called, which keeps the listener
     * inactive.
     */
    private int columns;
    private int itemCount;
    private View lastItem;


    public CustomVerticalGridView(Context context) {
        super(context);
        setOnChildViewHolderSelectedListener(mListener);

    }

    public CustomVerticalGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnChildViewHolderSelectedListener(mListener);

    }

    public CustomVerticalGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnChildViewHolderSelectedListener(mListener);
    }

    /**
     * Field initializers run after the superclass constructor and before the constructor body, so
     * this is non-null when the constructors install it.
     */
    private OnChildViewHolderSelectedListener mListener = new OnChildViewHolderSelectedListener() {
        @Override
        public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
            super.onChildViewHolderSelected(parent, child, position, subposition);
            RecyclerView.Adapter mAdapter = getAdapter();
            if (child == null || mAdapter == null || getLayoutManager() == null || columns <= 0) {
                return;
            }
            // Stored in a field so the key listener reads the latest count when a key arrives.
            itemCount = mAdapter.getItemCount();
            if(itemCount<=0) return;

            // Only items in the last row that have no item directly below them
            if(position+columns<itemCount || position%columns+1<=itemCount%columns) {
                child.itemView.setOnKeyListener(null);
                return;
            }

            // With 4 columns and 10 items, positions 6 and 7 reach this point, because they are in
            // the row above the short last row and have nothing below them. Positions 0 to 5, 8
            // and 9 return early. With 8 items, all of positions 4 to 7 reach this point because
            // itemCount % columns is 0.
            child.itemView.setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only the key-down half of DPAD_DOWN acts, and returning false still lets the
                    // grid handle the key normally after focus is requested.
                    if(keyCode== KeyEvent.KEYCODE_DPAD_DOWN && event.getAction()==KeyEvent.ACTION_DOWN){
                        RecyclerView.LayoutManager manager = getLayoutManager();
                       // findViewByPosition returns null when the last item is not laid out, and
                       // then nothing is focused.
                       lastItem = manager!=null? manager.findViewByPosition(itemCount - 1):null;
                        if(lastItem!=null) {
                            lastItem.requestFocus();
                        }
                        return false;
                    }
                    return false;
                }
            });

        }


    };

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        // Stored after the super call so the selection listener can work out rows.
        this.columns = numColumns;

    }
}
