/*
 * Shows theme choices, each with a title and drawable, in item_select_app cells and reports the
 * chosen theme id through AppItemClickInterface. During binding, the cell matching the stored
 * theme requests focus, so the list opens on the current choice. The child-mode flag that
 * overrides this is read from preferences only in setAppItemClickInterface, so that setter must
 * run before items are bound for child mode to apply.
 */
package com.obsaria.gklauncher.adapter;

import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obsaria.gklauncher.R;
import com.obsaria.gklauncher.entity.ThemeModel;
import com.obsaria.gklauncher.utils.PreferencesUtil;
import com.obsaria.gklauncher.utils.ViewUtils;
import com.youth.banner.util.LogUtils;

public class SelectThemeAdapter extends BaseQuickAdapter<ThemeModel, BaseViewHolder> {



    private AppItemClickInterface mAppItemClickInterface;
    /**
     * Stays false until setAppItemClickInterface reads the preference.
     */
    private boolean isOpenChildModel;


    public SelectThemeAdapter() {
        super(R.layout.item_select_app);
    }

    public void setAppItemClickInterface(AppItemClickInterface appItemClickInterface) {
        this.mAppItemClickInterface = appItemClickInterface;
        // Read once here, so a later change to the preference is not seen until the setter is
        // called again.
        isOpenChildModel = PreferencesUtil.getBoolean2("is_open_child_model", false);
    }


    @Override
    protected void convert(BaseViewHolder helper, ThemeModel appItemModel) {

        helper.setText(R.id.movie_textview, appItemModel.title);
        ImageView itemImageView = helper.getView(R.id.movie_image_view);
        itemImageView.setImageResource(appItemModel.drawable);

        View movieLayoutView = helper.getView(R.id.movieLayout);
        movieLayoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAppItemClickInterface != null) {
                    // Reports the model's id, not its list position.
                    mAppItemClickInterface.click(appItemModel.id);
                }
            }
        });
        movieLayoutView.setOnFocusChangeListener((v, hasFocus) -> {
            ViewUtils.viewChange10(v, hasFocus);
        });
        // In child mode, only the theme with id 3 takes focus, whatever appTheme holds.
        if (isOpenChildModel) {
            if (appItemModel.id == 3) {
                movieLayoutView.requestFocus();
            }
        } else {
            // An unset appTheme reads as 1, which the switch maps to id 0.
            int selectTheme = PreferencesUtil.getIntOrDefault("appTheme", 1);
            LogUtils.i("selectTheme===" + selectTheme);
            // A stored 1 focuses id 0 and a stored 0 focuses id 1. Values 2 to 8 focus the item
            // with the same id, and any other value requests no focus. Because each matching bind
            // calls requestFocus, a rebind moves focus back to that cell.
            switch (selectTheme) {
                case 1:
                    if (appItemModel.id == 0) {
                        movieLayoutView.requestFocus();
                    }
                    break;
                case 0:
                    if (appItemModel.id == 1) {
                        movieLayoutView.requestFocus();
                    }
                    break;
                case 2:
                    if (appItemModel.id == 2) {
                        movieLayoutView.requestFocus();
                    }
                    break;
                case 3:
                    if (appItemModel.id == 3) {
                        movieLayoutView.requestFocus();
                    }
                    break;
                case 4:
                    if (appItemModel.id == 4) {
                        movieLayoutView.requestFocus();
                    }
                    break;
                case 5:
                    if (appItemModel.id == 5) {
                        movieLayoutView.requestFocus();
                    }
                    break;
                case 6:
                    if (appItemModel.id == 6) {
                        movieLayoutView.requestFocus();
                    }
                    break;
                case 7:
                    if (appItemModel.id == 7) {
                        movieLayoutView.requestFocus();
                    }
                    break;
                case 8:
                    if (appItemModel.id == 8) {
                        movieLayoutView.requestFocus();
                    }
                    break;
            }
        }

    }


    public interface AppItemClickInterface {
        void click(int type);
    }
}
