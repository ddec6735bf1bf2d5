/*
 * Shows MovieItem posters in item_ktv_view cells, loading each item's image URL into the cell's
 * imageView through ImageLoadUtils. The caller supplies an OnItemClick and can set and query a
 * focusIndex, which starts at -1, and a menu flag; both are held as plain state.
 * RoundedImageTarget turns a loaded drawable into a reflected bitmap for a RoundedImageView.
 */
package com.obsaria.gklauncher.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.makeramen.roundedimageview.RoundedImageView;
import com.obsaria.gklauncher.R;
import com.obsaria.gklauncher.entity.MovieItem;
import com.obsaria.gklauncher.utils.AppUtils;
import com.obsaria.gklauncher.utils.GlideUtils;
import com.obsaria.gklauncher.utils.ImageLoadUtils;

public class ReflectionAdapter2 extends BaseQuickAdapter<MovieItem, BaseViewHolder> {

    public Activity activity;
    public OnItemClick onItemClick;
    public int focusIndex = -1;

    private RequestOptions requestOptions;
    private float width, height;
    public boolean isMenu;

    public ReflectionAdapter2(Activity activity) {
        super(R.layout.item_ktv_view);
        this.activity = activity;
        // The override size comes from sm_267 by sm_280, and all data is cached on disk.
        requestOptions = new RequestOptions().transform();
        requestOptions.transform()
                .skipMemoryCache(true);
        requestOptions.override(activity.getResources().getDimensionPixelSize(R.dimen.sm_267),
                activity.getResources().getDimensionPixelSize(R.dimen.sm_280));
        requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
        width = this.activity.getResources().getDimensionPixelSize(R.dimen.sm_290);
        height = this.activity.getResources().getDimensionPixelSize(R.dimen.sm_500);
    }

    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    /**
     * Empties the backing data in place and redraws every cell at once.
     */
    public void clear() {
        getData().clear();
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, MovieItem item) {
        ImageView imageView = helper.getView(R.id.imageView);

        // Each bind issues a fresh load, so a recycled cell is pointed at the new item's image
        // URL.
        ImageLoadUtils.INSTANCE().loadImageView(imageView, item.getImgUrl());
    }

    /**
     * Stays -1 until the caller assigns focusIndex.
     */
    public int getFocusIndex() {
        return focusIndex;
    }

    /**
     * Glide target that converts the loaded drawable to a bitmap, passes it with 80 to
     * GlideUtils.reflectBitmap and shows the returned bitmap on the held view.
     */
    public class RoundedImageTarget extends CustomTarget<Drawable> {
        RoundedImageView imageView;

        public RoundedImageTarget(RoundedImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
            Bitmap bitmap = AppUtils.drawableToBitmap(resource);
            bitmap = GlideUtils.reflectBitmap(bitmap, 80);
            imageView.setImageBitmap(bitmap);
        }

        /**
         * Nothing is released when the load is cleared, so the last bitmap stays on the view.
         */
        @Override
        public void onLoadCleared(@Nullable Drawable placeholder) {

        }
    }

    public interface OnItemClick {
        void itemClick(MovieItem item);
    }

    public void isMenu(boolean menu) {
        isMenu = menu;
    }

    public boolean isShowMenu() {
        return isMenu;
    }
}
