/*
 * Gives subclass fragments shared fields filled in onCreate: the host activity as context, a
 * database operator and a request queue built from BaseApplication.appContext, and the default
 * display's size in pixels. Subclasses should read these fields only after onCreate has run;
 * before that they are null or zero.
 */
package com.obsaria.gklauncher.base;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.RequestQueue;
import com.obsaria.gklauncher.dao.DatabaseOperator;
import com.obsaria.gklauncher.utils.GlobalVolley;

public abstract class BaseFragment extends Fragment {

    public DatabaseOperator databaseOperator;
    public Context context;
    public RequestQueue requestQueue;

    public int screenWidth;
    public int screenHeight;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        databaseOperator = new DatabaseOperator(BaseApplication.appContext);
        requestQueue = GlobalVolley.getRequestQueue(BaseApplication.appContext);

        // The size is read once, so a later rotation leaves the old width and height in place.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Fragment's default returns null unless a layout was passed to its constructor, so
        // subclasses override this to supply a view.
        View rootView = super.onCreateView(inflater,container,savedInstanceState);
        return rootView;
    }
}
