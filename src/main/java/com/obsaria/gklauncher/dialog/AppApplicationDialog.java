/*
 * Builds and shows, in its constructor, a right-side panel that lists app categories in a
 * two-column grid. It is a plain wrapper that keeps the Dialog in a public field, not a Dialog
 * subclass. The categories are the distinct type values of the app market's all-app list, in order
 * of first appearance, and each cell gets a fixed icon for known category names. Clicking a
 * category reads the app list again, turns the matching apps into SharedBean list entries, and
 * starts TypeAllContentActivity with the category name and those entries as JSON.
 */
package com.obsaria.gklauncher.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.GsonUtils;
import com.obsaria.gklauncher.R;
import com.obsaria.gklauncher.base.BaseApplication;
import com.obsaria.gklauncher.entity.AllApp;
import com.obsaria.gklauncher.entity.SharedBean;
import com.obsaria.gklauncher.ui.setting.TypeAllContentActivity;
import com.obsaria.gklauncher.utils.LogUtils;
import com.obsaria.gklauncher.utils.Utils;
import com.obsaria.gklauncher.utils.ViewUtils;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class AppApplicationDialog {
    public Activity activity;
    public Dialog dialog;
    public RecyclerView recyclerView;
    public String title;

    /**
     * Creating an instance is enough to show the panel; the title goes into the header text.
     */
    public AppApplicationDialog(Activity activity1,String title) {
        this.activity=activity1;
        this.title=title;
        View inflate = LayoutInflater.from(activity1).inflate(R.layout.dialog_all_application, null);

        dialog = new Dialog(activity, R.style.DialogCenter);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(inflate);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The same right-anchored, full-height, transparent side-panel setup as the other launcher
        // dialogs.
        window.setGravity(Gravity.RIGHT);
        window.setBackgroundDrawableResource(R.color.transparent);
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setWindowAnimations(R.style.AnimationMenuFast);
        window.setAttributes(lp);
        // 标题
        TextView tv_dialog_title = inflate.findViewById(R.id.tv_dialog_title);
        tv_dialog_title.setText(title);

        recyclerView = inflate.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
        initData();
        dialog.show();
    }


    /**
     * If reading the config throws, the exception is printed and the grid is left without an
     * adapter, so the panel shows only its title.
     */
    private void initData() {
        try {
            List<AllApp> allAppsList = BaseApplication.appMarketConfigBean.getAppMarketConfig().getAllApps();


            List<String> typeList = new ArrayList<>();

            for (AllApp allApp : allAppsList) {
                // Removes duplicates while keeping the first-seen order; for example, types A, B,
                // A, C give the list A, B, C.
                if(!typeList.contains(allApp.getType())){
                    typeList.add(allApp.getType());
                }
            }

            recyclerView.setAdapter(new AllAppAdapter(activity,R.layout.item_all_application,typeList));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public class AllAppAdapter extends CommonAdapter<String> {

        public AllAppAdapter(Context context, int layoutId, List<String> datas) {
            super(context, layoutId, datas);
        }

        /**
         * Picks the icon by exact match on the category text. A name outside the listed cases
         * leaves the image view untouched.
         */
        @Override
        protected void convert(ViewHolder holder, final String appInfoBean, int position) {
            // 分类名称
            holder.setText(R.id.tv_name, appInfoBean);
            LinearLayout itemImgLayout = holder.getView(R.id.itemImgLayout);
            ImageView typeImageView = holder.getView(R.id.type_image_view);
            // The row itself cannot take focus, so D-pad focus goes to itemImgLayout, whose focus
            // listener drives the highlight.
            holder.itemView.setFocusable(false);
            holder.itemView.setFocusableInTouchMode(false);

             switch (appInfoBean){
                 case "影视":
                     typeImageView.setImageResource(R.drawable.icon_movie);
                     break;
                 case "音乐":
                     typeImageView.setImageResource(R.drawable.icon_music);
                     break;
                 case "游戏":
                     typeImageView.setImageResource(R.drawable.icon_game);
                     break;
                 case "购物":
                     typeImageView.setImageResource(R.drawable.icon_shop);
                     break;
                 case "工具":
                     typeImageView.setImageResource(R.drawable.icon_tool);
                     break;
                 case "生活":
                     typeImageView.setImageResource(R.drawable.icon_life);
                     break;
                 case "体育":
                     typeImageView.setImageResource(R.drawable.icon_physical);
                     break;
                 case "教育":
                     typeImageView.setImageResource(R.drawable.icon_edu);
                     break;
                 case "娱乐":
                     typeImageView.setImageResource(R.drawable.icon_entertainment);
                     break;
                 case "其他":
                     typeImageView.setImageResource(R.drawable.icon_other);
                     break;
             }

            // 普通菜单焦点监听
            itemImgLayout.setOnFocusChangeListener((v, hasFocus) -> ViewUtils.viewChange4(itemImgLayout, hasFocus));
            // 菜单点击事件
            itemImgLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    LogUtils.logMessage(  "tag====11111" );
                    // Built at click time from the current config, so apps added after binding are
                    // included.
                    List<SharedBean.DataBean.ListBean> list_all=new ArrayList<>();
                    // 按分类筛选应用
                    List<AllApp> allAppsList = BaseApplication.appMarketConfigBean.getAppMarketConfig().getAllApps();
                    if (allAppsList != null) {
                        LogUtils.logMessage(  "tag====222222 ; "+appInfoBean );
                        for (AllApp allApp : allAppsList) {
                            if(appInfoBean.equals(allApp.getType())){
                                SharedBean.DataBean.ListBean bean = new SharedBean.DataBean.ListBean();
                                bean.setApkPackageName(allApp.getPackageName());
                                if(allApp.getApkUrl()!=null && !allApp.getApkUrl().isEmpty()){
                                    // When the app has download URLs, one is chosen at the index
                                    // Utils.getNum returns for the list size; a null or empty list
                                    // leaves the URL unset.
                                    bean.setApkUrl(allApp.getApkUrl().get(Utils.getNum(allApp.getApkUrl().size())));
                                }
                                bean.setIcon(allApp.getIconUrl());
                                bean.setType("0");
                                bean.setName(allApp.getTitle());
                                bean.setApkVersion(""+allApp.getVersion());
                                list_all.add(bean);
                            }
                        }
                    }

                    LogUtils.logMessage(  "tag====333333" );
                    Intent intent = new Intent(activity, TypeAllContentActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("userName", appInfoBean);
                    // The receiver gets the category under "userName" and the matching apps as a
                    // JSON array under "shared", so it must parse the same ListBean shape.
                    bundle.putString("shared", GsonUtils.toJson(list_all));
                    intent.putExtras(bundle);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                }
            });
            // A click on the row is passed to itemImgLayout, so both paths run the same handler.
            holder.itemView.setOnClickListener(view -> {
            itemImgLayout.performClick();
            });
        }
    }
}
