/*
 * Binds search rows into item_search_result2 cells and renders their text from HTML with a rounded
 * cover, as the rank list does. It adds further listener calls: pressing left on every fourth cell
 * starting at 0 calls leftClick, and focus changes are reported through isFocus before the cell's
 * focus effect runs. Clicks pass the row's SearchAppModel to click.
 */
package com.obsaria.gklauncher.adapter;

import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.makeramen.roundedimageview.RoundedImageView;
import com.obsaria.gklauncher.R;
import com.obsaria.gklauncher.movie.model.SearchAppModel;
import com.obsaria.gklauncher.utils.ViewUtils;

public class SearchResultAdapter extends BaseQuickAdapter<SearchAppModel, BaseViewHolder> {

    private RequestOptions options;
    private ClickListener clickListener;

    public SearchResultAdapter() {
        super(R.layout.item_search_result2);
        options = new RequestOptions();
        // A quarter of the app screen width, for example 480 px on a 1920 px screen, used as a
        // square decode size.
        int offset = ScreenUtils.getAppScreenWidth() / 4;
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

        // The item's index in the adapter data at bind time, used below for the column test. It is
        // not updated if items shift without a rebind.
        final int itemPosition = getItemPosition(searchAppModel);

        TextView nameTextView = helper.getView(R.id.name_textview);
        TextView contentTextView = helper.getView(R.id.content_textview);
        TextView sourceTextView = helper.getView(R.id.source_textview);
        nameTextView.setText(Html.fromHtml(searchAppModel.name));
        contentTextView.setText(Html.fromHtml(searchAppModel.content));
        sourceTextView.setText("该内容来自：" + Html.fromHtml(searchAppModel.appName));

        RoundedImageView coverImageView = helper.getView(R.id.cover_imageview);
        try {
            Glide.with(coverImageView.getContext())
                    .asDrawable()
                    .load(searchAppModel.image_url)
                    .apply(options)
                    .placeholder(R.drawable.search_cover_placeholder)
                    .fallback(R.drawable.search_cover_placeholder)
                    .error(R.drawable.search_cover_placeholder)
                    .dontAnimate()
                    .into(coverImageView);
        } catch (Exception e) {
            e.printStackTrace();
        }

        View functionItemView = helper.getView(R.id.function_item_view);
        functionItemView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of DPAD_LEFT counts, so one press triggers once rather than
                // again on release.
                if ((event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (clickListener != null) {
                        LogUtils.i("tag====222 : " + (itemPosition % 4));
                        // Positions 0, 4, 8 and so on trigger leftClick. For example, position 8
                        // gives 0 and calls it, while 5 gives 1 and does not. An index of -1 gives
                        // -1 and never matches.
                        if (itemPosition % 4 == 0) {
                            clickListener.leftClick();
                        }
                    }
                }
                // Returning false leaves the key to normal focus handling, so focus can still move
                // left.
                return false;
            }
        });
        functionItemView.setOnFocusChangeListener((v, hasFocus) -> {

            // The listener hears the focus change before the visual effect runs. Without a
            // listener, only the effect runs.
            if (clickListener != null) clickListener.isFocus(hasFocus);
            ViewUtils.viewChange6(v, v, hasFocus);
        });

        functionItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.click(searchAppModel);
                }
            }
        });
    }


    public interface ClickListener {
        void click(SearchAppModel searchAppModel);

        void leftClick();

        void isFocus(boolean hasFocus);
    }
}
