/*
 * Lists search hits in item_search_result3 rows. The name, content and source app are rendered
 * from HTML, and a cover image is loaded into a rounded view at a quarter of the screen width. The
 * row's function view runs ViewUtils.viewChange6 on focus and passes its SearchAppModel to the
 * ClickListener on click. The RequestOptions built once in the constructor are shared by every
 * cover load.
 */
package com.obsaria.gklauncher.adapter;

import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.makeramen.roundedimageview.RoundedImageView;
import com.obsaria.gklauncher.R;
import com.obsaria.gklauncher.movie.model.SearchAppModel;
import com.obsaria.gklauncher.utils.ViewUtils;

public class SearchRankResultAdapter extends BaseQuickAdapter<SearchAppModel, BaseViewHolder> {

    private RequestOptions options;
    private ClickListener clickListener;

    public SearchRankResultAdapter() {
        super(R.layout.item_search_result3);
        // Square decode size of a quarter of the app screen width; for example, 1920 px gives 480
        // by 480. The width is read once, so a later size change keeps the old value.
        int offset = ScreenUtils.getAppScreenWidth() / 4;
        options = new RequestOptions();
        options.skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .override(offset, offset)
                .timeout(120000)
                .format(DecodeFormat.PREFER_RGB_565);
    }

    public void clear() {
        getData().clear();
        notifyDataSetChanged();
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    protected void convert(BaseViewHolder helper, final SearchAppModel searchAppModel) {
        TextView nameTextView = helper.getView(R.id.name_textview);
        TextView contentTextView = helper.getView(R.id.content_textview);
        TextView sourceTextView = helper.getView(R.id.source_textview);
        nameTextView.setText(Html.fromHtml(searchAppModel.name));
        contentTextView.setText(Html.fromHtml(searchAppModel.content));
        // The prefix stays plain text, and only appName is parsed as HTML.
        sourceTextView.setText("该内容来自：" + Html.fromHtml(searchAppModel.appName));

        RoundedImageView coverImageView = helper.getView(R.id.cover_imageview);
        try {
            // One placeholder covers loading, a null image_url and a failed load.
            Glide.with(coverImageView.getContext())
                    .asDrawable()
                    .load(searchAppModel.image_url)
                    .apply(options)
                    .placeholder(R.drawable.search_cover_placeholder)
                    .fallback(R.drawable.search_cover_placeholder)
                    .error(R.drawable.search_cover_placeholder)
                    .dontAnimate()
                    .addListener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // The exception can be null on failure, so only a present one is
                            // logged.
                            if (e != null) {
                                LogUtils.e("加载图片加载失败" + e.getMessage());
                            }
                            // Returning false lets Glide go on to show the error drawable.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Returning false lets Glide set the loaded drawable on the view as
                            // usual.
                            return false;
                        }
                    })
                    .into(coverImageView);
        } catch (Exception e) {
            // Exceptions thrown while starting the request are printed, and the row still binds
            // its listeners below.
            e.printStackTrace();
        }


        View functionItemView = helper.getView(R.id.function_item_view);
        functionItemView.setOnFocusChangeListener((v, hasFocus) -> {
            ViewUtils.viewChange6(v, v, hasFocus);
        });

        functionItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks made before setClickListener is called are ignored.
                if (clickListener != null) {
                    clickListener.click(searchAppModel);
                }
            }
        });
    }


    public interface ClickListener {
        void click(SearchAppModel searchAppModel);
    }
}
