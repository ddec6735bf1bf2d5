/*
 * Shows one application tile: the constructors inflate replace_model_view into this layout and
 * keep its background view, icon image and name text, which setData then fills from a
 * HomeApplication.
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

public class ReplaceModelView extends RelativeLayout {

    private ImageView logoImg;
    private TextView logo_name_text;
    private View parent_view;

    public ReplaceModelView(Context context) {
        this(context, null);
    }

    public ReplaceModelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReplaceModelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.replace_model_view, this);
        parent_view = findViewById(R.id.parent_view);
        logoImg = findViewById(R.id.logoImg);
        logo_name_text = findViewById(R.id.logo_name_text);
    }

    /**
     * The icon arrives as a base64 string decoded by AppUtils. Any exception, including one from a
     * null argument, is printed and swallowed, so steps before the failure stay applied; for
     * example, the background is set but the previous icon remains.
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
