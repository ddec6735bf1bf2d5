/*
 * Renders an application tile from the replace_model_view2 layout, keeping its background view,
 * icon image and name label. setData copies a HomeApplication's background, decoded icon and name
 * into them.
 */
package com.obsaria.gklauncher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obsaria.gklauncher.R;
import com.obsaria.gklauncher.entity.HomeApplication;
import com.obsaria.gklauncher.utils.AppUtils;

public class ReplaceModelView2 extends RelativeLayout {

    private ImageView logoImg;
    private TextView logo_name_text;
    private View parent_view;

    public ReplaceModelView2(Context context) {
        this(context, null);
    }

    public ReplaceModelView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReplaceModelView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.replace_model_view2, this);
        parent_view = findViewById(R.id.parent_view);
        logoImg = findViewById(R.id.logoImg);
        logo_name_text = findViewById(R.id.logo_name_text);
    }

    /**
     * Steps run in order, and an exception is only printed, so a failing icon decode leaves the
     * new background with the previous icon and name.
     */
    public void setData(HomeApplication homeApplication) {
        try {
            parent_view.setBackground(homeApplication.bg);
            logoImg.setImageDrawable(AppUtils.base64ToDrawable(homeApplication.getIcon()));
            logo_name_text.setText(homeApplication.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
