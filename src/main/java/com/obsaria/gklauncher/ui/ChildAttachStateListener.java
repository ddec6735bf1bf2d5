/*
 * Child attach and detach listener that attachRecyclerChildTrace adds to a RecyclerView only while
 * the activity's FOCUS_DEBUG is true. For each child view entering or leaving the window, it looks
 * up the containing holder and asks for its adapter position, holding the activity, list and label
 * passed in.
 */
package com.obsaria.gklauncher.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

class ChildAttachStateListener implements RecyclerView.OnChildAttachStateChangeListener {
        final ApplicationMarketActivity activity;
        final RecyclerView rv;
        final String label;

        ChildAttachStateListener(ApplicationMarketActivity activity, RecyclerView rv, String label) {
            this.activity = activity;
            this.rv = rv;
            this.label = label;
        }

        @Override
        public void onChildViewAttachedToWindow(View view) {
            RecyclerView.ViewHolder holder = rv.findContainingViewHolder(view);
            if (holder != null) {
                holder.getAdapterPosition();
            }
        }

        @Override
        public void onChildViewDetachedFromWindow(View view) {
            RecyclerView.ViewHolder holder = rv.findContainingViewHolder(view);
            if (holder != null) {
                holder.getAdapterPosition();
            }
        }
    }
