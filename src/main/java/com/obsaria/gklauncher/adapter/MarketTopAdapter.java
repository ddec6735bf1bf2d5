/*
 * Binds a list of market app entries into item_market_top cards, loading a rounded banner, an icon
 * and a slogan image for each, and showing an update badge when the installed copy is older than
 * the listed version. Focus and click events on a card go to the ItemActionListener through
 * onItemFocus and onItemClick, so setItemListener must be called before the first card gains focus
 * or is clicked. A click reports whether the badge is showing at that moment, so the listener can
 * choose between updating and installing.
 */
package com.obsaria.gklauncher.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.obsaria.gklauncher.R;
import com.obsaria.gklauncher.entity.ApplicationMarket;
import com.obsaria.gklauncher.utils.AppUtils;
import com.obsaria.gklauncher.utils.ImageLoadUtils;
import com.obsaria.gklauncher.view.MyProgressCircle;

import java.util.ArrayList;
import java.util.List;

public class MarketTopAdapter extends BaseAdapter<MarketTopAdapter.AdapterHolder> {
    public Activity activity;
    public List<ApplicationMarket.DataBean.AppListBean> appList = new ArrayList<>();
    public ItemActionListener itemListener;

    /**
     * The passed list replaces the empty default and is read directly on every bind, so changes to
     * it appear only after a notify call. A null list yields zero items.
     */
    public MarketTopAdapter(Activity activity, List<ApplicationMarket.DataBean.AppListBean> list) {
        super(activity);
        this.appList = list;
        this.activity = activity;
    }

    /**
     * Passes the card's inner itemLayout as well as the focused root v, so the listener can
     * highlight the frame while still knowing which view holds focus.
     */
    public void onItemFocus(AdapterHolder holder, int index, View v, boolean hasFocus) {
        itemListener.onAppFocus(v, holder.itemLayout, index, hasFocus);
    }

    /**
     * Hands the listener the card's progress circle so progress can be drawn on the same card. The
     * hasFocus argument here carries the update flag, not focus state.
     */
    public void onItemClick( ApplicationMarket.DataBean.AppListBean item, AdapterHolder holder, int index, View v, boolean hasFocus) {
        itemListener.onAppClick( item,holder.progressCircle, index, hasFocus);
    }

    @Override
    public AdapterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AdapterHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_market_top, parent, false));
    }

    @Override
    public void onBindViewHolder(AdapterHolder holder, int position) {

        ApplicationMarket.DataBean.AppListBean item = appList.get(position);
        holder.titleText.setText(item.getTitle());

        ImageLoadUtils instance = ImageLoadUtils.INSTANCE();
        // Square size for the icon request, used for both width and height.
        int logoOverrideSize = activity.getResources().getDimensionPixelSize(R.dimen.sm_45);

        //中部图片设置
        int appImgOverrideWidth = activity.getResources().getDimensionPixelSize(R.dimen.sm_360);
        int appImgOverrideHeight = activity.getResources().getDimensionPixelSize(R.dimen.sm_150);
        int appImgRound = activity.getResources().getDimensionPixelSize(R.dimen.sm_8);
        //圆角
        RequestOptions options = new RequestOptions()
            .transform(
                new CenterCrop(),
                new RoundedCorners(appImgRound)
            )
            .override(appImgOverrideWidth,appImgOverrideHeight)
            .skipMemoryCache(false)
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .format(DecodeFormat.PREFER_ARGB_8888);


        Glide.with(holder.appImage.getContext())
            .asDrawable()
            .load(item.getImgUrl())
            .apply(options)
            .dontAnimate()
            .into(holder.appImage);

        instance.loadImageViewCached(holder.logoImage, item.getIconUrl(),logoOverrideSize,logoOverrideSize);
        instance.loadRoundedImageView(holder.sloganImage, item.getWordImg());



        // position is captured at bind time, so a card that moves without being rebound reports
        // its old index.
        holder.itemView.setOnFocusChangeListener((v, hasFocus) -> {
            onItemFocus(holder, position, v, hasFocus);
        });

        holder.itemView.setOnClickListener(v -> {
            // Visibility is read when the click happens, which is after the install check at the
            // end of this bind has run.
            if (holder.updateImage.getVisibility()== View.VISIBLE) {
                onItemClick(item, holder, position, v,true);
            } else {
                onItemClick(item, holder, position, v,false);
            }

        });

        //判断app是否已经安装
        boolean isInstalled  = AppUtils.hasPackage(activity,item.getPackageName());
        //获取已经安装的app版本
        int installedAppVersionCode = AppUtils.getAppVersionCode(activity,item.getPackageName());

        // The badge shows only when the app is installed and the listed version is higher. For
        // example, listed 12 against installed 10 shows it, while listed 10 against installed 10,
        // or an app that is not installed, hides it. Both branches set visibility because recycled
        // holders keep the previous card's state.
        if(isInstalled && item.getVersion() > installedAppVersionCode){
            holder.updateImage.setVisibility(View.VISIBLE);
        }else{
            holder.updateImage.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return appList == null ? 0 : appList.size();
    }

    public class AdapterHolder extends RecyclerView.ViewHolder {

        public ImageView appImage;
        public ImageView sloganImage;
        public ImageView logoImage;
        public ImageView updateImage;
        public TextView titleText;
        public MyProgressCircle progressCircle;
        public RelativeLayout itemLayout;

        public AdapterHolder(View itemView) {
            super(itemView);
            appImage = itemView.findViewById(R.id.applicationImg);
            progressCircle = itemView.findViewById(R.id.circleProgressBar);
            titleText = itemView.findViewById(R.id.titleTv);
            sloganImage = itemView.findViewById(R.id.sloganImg);
            logoImage = itemView.findViewById(R.id.logoImg);
            itemLayout = itemView.findViewById(R.id.oneHightLayout);
            updateImage = itemView.findViewById(R.id.updateImg);

        }
    }


    public void setItemListener(ItemActionListener itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * Callbacks for card events. onAppClick's isUpdate is true when the update badge was showing
     * at click time.
     */
    public interface ItemActionListener {

        void onAppClick(ApplicationMarket.DataBean.AppListBean item, MyProgressCircle cpb, int position, boolean isUpdate);

        void onAppFocus(View parent, View view, int position, boolean b);
    }
}
