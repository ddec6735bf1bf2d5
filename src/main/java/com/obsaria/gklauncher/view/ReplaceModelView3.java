/*
 * Renders an application tile from the replace_model_view3 layout and can be filled from two
 * sources. A HomeApplication supplies its own background and a base64 icon. An App1 comes with a
 * caller-chosen background and an icon URL loaded through Glide.
 */
package com.obsaria.gklauncher.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obsaria.gklauncher.R;
import com.obsaria.gklauncher.entity.App1;
import com.obsaria.gklauncher.entity.HomeApplication;
import com.obsaria.gklauncher.utils.AppUtils;

public class ReplaceModelView3 extends RelativeLayout {

    private ImageView logoImg;
    private TextView logo_name_text;
    private View parent_view;

    public ReplaceModelView3(Context context) {
        this(context, null);
    }

    public ReplaceModelView3(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReplaceModelView3(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.replace_model_view3, this);
        parent_view = findViewById(R.id.parent_view);
        logoImg = findViewById(R.id.logoImg);
        logo_name_text = findViewById(R.id.logo_name_text);
    }

    /**
     * Any exception, including one from a null argument, is printed and swallowed, leaving the
     * earlier steps applied.
     */
    public void setData(HomeApplication homeApplication) {
        try {
            parent_view.setBackground(homeApplication.bg);
            Glide.with(getContext()).clear(logoImg);
            logoImg.setImageDrawable(AppUtils.base64ToDrawable(homeApplication.getIcon()));
            logo_name_text.setText(homeApplication.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null App1 is accepted: the title becomes empty and the icon is cleared, while the given
     * background is still applied.
     */
    public void setData(App1 homeApplication, Drawable drawable) {
        try {
            parent_view.setBackground(drawable);
            logo_name_text.setText(homeApplication == null ? "" : homeApplication.getTitle());
            // Glide loads asynchronously, so the icon appears after this returns; an empty or
            // missing URL clears the image so the previous icon does not remain.
            if (homeApplication != null && !TextUtils.isEmpty(homeApplication.getIconUrl())) {
                Glide.with(getContext()).asDrawable().load(homeApplication.getIconUrl()).dontAnimate().into(logoImg);
            } else {
                Glide.with(getContext()).clear(logoImg);
                logoImg.setImageDrawable(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
