/*
 * Base of the launcher's plain RecyclerView adapters. It keeps the Activity the adapter was built
 * for and offers that Activity's LayoutInflater, so subclasses inflate item views with the
 * activity's theme. Subclasses supply the holders, the binding and the item count.
 */
package com.obsaria.gklauncher.adapter;

import android.app.Activity;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private final Activity hostActivity;

    public BaseAdapter(Activity activity) {
        this.hostActivity = activity;
    }

    /**
     * The Activity's own inflater, so inflated items pick up the activity theme.
     */
    public LayoutInflater getLayoutInflater() {
        return hostActivity.getLayoutInflater();
    }
}
