/*
 * A right-side panel for choosing which installed user apps are allowed in child mode. initList
 * loads the saved package names, stored as JSON under "child_app_list", into childModelAppList,
 * then lists AppUtils.getUserApps with an open or close icon for each app. Clicking a row toggles
 * that package in the list and swaps its icon; the change is kept in memory only. Every dismiss,
 * including the one from the back key, writes the list back and then posts "update_child_app_list"
 * on EventBus.
 */
package com.obsaria.gklauncher.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.reflect.TypeToken;
import com.obsaria.gklauncher.R;
import com.obsaria.gklauncher.entity.AppInfo;
import com.obsaria.gklauncher.utils.AppUtils;
import com.obsaria.gklauncher.utils.PreferencesUtil;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ChildModelAppDialog extends AlertDialog implements View.OnClickListener, View.OnFocusChangeListener {
    public Activity activity;
    public RecyclerView appRecyclerView;
    public CommonAdapter<AppInfo> appAdapter;
    public List<AppInfo> appList;

    /**
     * Package names of allowed apps, shared by the adapter's toggles and dismiss. A toggle adds a
     * package only when it is absent, so a package never appears twice.
     */
    public List<String> childModelAppList = new ArrayList<>();     // 儿童模式可使用的应用

    public ChildModelAppDialog(Activity activity) {
        super(activity, R.style.DialogCenter);
        this.activity = activity;
    }

    /**
     * Saved names are appended to childModelAppList. An empty pref, a null parse result or
     * malformed JSON leaves the list without saved entries, and a parse error is only printed.
     */
    public final void initList() {
        // 初始化儿童模式已开启应用
        String stringOrDefault = PreferencesUtil.getStringOrDefault("child_app_list", "");
        if (!TextUtils.isEmpty(stringOrDefault)){
            try {
                List list = GsonUtils.fromJson(stringOrDefault, new TypeToken<List<String>>() {
                }.getType());
                if (list!=null)  {childModelAppList.addAll(list); }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Needs the content view to be set, so it runs from onCreate after setContentView.
        appRecyclerView = findViewById(R.id.recyclerView);
        //获取所有APP
        appList = AppUtils.getUserApps();

        appAdapter = new ChildAppAdapter(activity, R.layout.powered_up_item, appList);
        appRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        appRecyclerView.setAdapter(appAdapter);
    }

     public class ChildAppAdapter extends CommonAdapter<AppInfo> {

        public ChildAppAdapter(Context context, int layoutId, List<AppInfo> datas) {
            super(context, layoutId, datas);
        }

         public void onItemFocusChange(LinearLayout itemLinearLayout, View itemView, boolean hasFocus) {

             updateItemBackground(itemLinearLayout, itemView, hasFocus);
         }
         // 更新 LinearLayout 的背景
         public void updateItemBackground(LinearLayout itemLinearLayout, View itemView, boolean hasFocus) {
             if (hasFocus) {
                 // item 获得焦点时，为包含 itemView 的 LinearLayout 设置高亮背景
                 itemLinearLayout.setBackgroundResource(R.drawable.item_file_hight_bg);
             } else {
                 // item 失去焦点时，清除背景
                 itemLinearLayout.setBackground(null);
             }
         }

        @Override
        public void convert(ViewHolder holder, final AppInfo appInfoBean, int position) {
            LinearLayout linearLayout = holder.getView(R.id.ll_powered_up);
            ImageView openImageView = holder.getView(R.id.iv_powered_up);
            ImageView iconImageView = holder.getView(R.id.iv_app_icon);

            iconImageView.setImageDrawable(appInfoBean.getIcon());

            // 名称
            TextView nameTextView = holder.getView(R.id.tv_name);
            nameTextView.setText(appInfoBean.getName());

            // The icon is read from the list every time a row is bound, so recycled rows show the
            // right state after toggles.
            if (childModelAppList.contains(appInfoBean.getPackageName())) {
                openImageView.setBackgroundResource(R.mipmap.open);
            } else {
                openImageView.setBackgroundResource(R.mipmap.close);
            }

            holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    onItemFocusChange(linearLayout, view, hasFocus);
                }
            });

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removes the package if present and adds it otherwise, updating the icon to
                    // match. Nothing is saved until dismiss.
                    if (childModelAppList.contains(appInfoBean.getPackageName())) {
                        openImageView.setBackgroundResource(R.mipmap.close);
                         childModelAppList.remove(appInfoBean.getPackageName());
                    } else {
                        openImageView.setBackgroundResource(R.mipmap.open);
                         childModelAppList.add(appInfoBean.getPackageName());
                    }
                }
            });
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_child_model_app);

        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.RIGHT);
        window.setBackgroundDrawableResource(R.color.transparent);
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setWindowAnimations(R.style.AnimationMenuFast);
        getWindow().setAttributes(lp);

        initList();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        getWindow().getDecorView().findFocus();

        // Android 点击遥控器返回按钮
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onFocusChange(View view, boolean b) {
    }

    /**
     * All closes go through this method, which saves the list as JSON first, then notifies
     * subscribers, then closes. An empty selection is saved as an empty JSON array.
     */
    @Override
    public void dismiss() {
        PreferencesUtil.putStringPref("child_app_list", GsonUtils.toJson(childModelAppList));
        EventBus.getDefault().post("update_child_app_list");
        super.dismiss();
    }
}
