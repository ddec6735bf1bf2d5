/*
 * Lets the user pick one app to start at boot, stored as a single package name under the
 * preference key "poweredUpPackageName". loadApps builds the list: the child-model list when
 * "is_open_child_model" is on, otherwise the user apps. It marks the entry that matches the stored
 * name and binds the list to AppListAdapter in a right-docked, full-height dialog. A click on a
 * row goes through dispatchClick to togglePoweredUp, which updates the preference and the items'
 * marks, reloads poweredUpPackageName from the preference and rebinds every row.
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

import com.blankj.utilcode.util.ToastUtils;
import com.obsaria.gklauncher.R;
import com.obsaria.gklauncher.entity.AppInfo;
import com.obsaria.gklauncher.utils.AppUtils;
import com.obsaria.gklauncher.utils.PreferencesUtil;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class PoweredUpDialog extends AlertDialog implements View.OnClickListener, View.OnFocusChangeListener {
    public Activity activity;
    public RecyclerView recyclerView;
    /**
     * Copy of the stored preference, refreshed by togglePoweredUp after each change; convert and
     * togglePoweredUp compare package names against it.
     */
    public String poweredUpPackageName;
    public List<AppInfo> appList;
    public CommonAdapter<AppInfo> adapter;

    public PoweredUpDialog(Activity activity) {
        super(activity, R.style.DialogCenter);
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }

    public final void loadApps() {
        recyclerView = findViewById(R.id.recyclerView);
        boolean isOpenChildModel = PreferencesUtil.getBoolean2("is_open_child_model", false);
        if (isOpenChildModel) {
            appList = AppUtils.filterChildModelList2();
        } else {
            appList = AppUtils.getUserApps();
        }
        poweredUpPackageName = PreferencesUtil.getStringValue("poweredUpPackageName");
        // An empty or missing stored name leaves every item unmarked. A matching AppInfo gets the
        // name as its mark, and convert reads that mark to pick the indicator image.
        if (!TextUtils.isEmpty(poweredUpPackageName)) {
            for (AppInfo info : appList) {
                if (poweredUpPackageName.equals(info.getPackageName())) {
                    info.setPoweredUpPackageName(poweredUpPackageName);
                }
            }
        }
        // The adapter wraps appList itself, so marks changed in togglePoweredUp show up after
        // notifyDataSetChanged.
        adapter = new AppListAdapter(activity, R.layout.powered_up_item_boot, appList);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_powered_up);

        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        window.setGravity(Gravity.RIGHT);
        window.setBackgroundDrawableResource(R.color.transparent);
        wl.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        wl.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setWindowAnimations(R.style.AnimationMenuFast);
        getWindow().setAttributes(wl);

        loadApps();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        View view = getWindow().getDecorView().findFocus();
        switch (keyCode) {
            // 4 is KeyEvent.KEYCODE_BACK; Back closes the dialog and is consumed.
            case 4:
                dismiss();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public class AppListAdapter extends CommonAdapter<AppInfo> {
        public AppListAdapter(Context context, int layoutId, List<AppInfo> datas) {
            super(context, layoutId, datas);
        }

        @Override
        public void convert(ViewHolder holder, AppInfo appInfo, int position) {
            final LinearLayout linearLayout_ = holder.getView(R.id.ll_powered_up);
            ImageView iv_powered_up = holder.getView(R.id.iv_powered_up);
            ImageView imageView = holder.getView(R.id.iv_app_icon);
            imageView.setImageDrawable(appInfo.getIcon());
            TextView tv_name = holder.getView(R.id.tv_name);
            tv_name.setText(appInfo.getName());

            // The indicator shows R.mipmap.open only when the item carries a mark and its package
            // equals the dialog's current poweredUpPackageName. Every other row gets
            // R.mipmap.close, which also resets views that are reused for another item.
            if (!TextUtils.isEmpty(appInfo.getPoweredUpPackageName())) {
                if (poweredUpPackageName.equals(appInfo.getPackageName())) {
                    iv_powered_up.setBackgroundResource(R.mipmap.open);
                } else {
                    iv_powered_up.setBackgroundResource(R.mipmap.close);
                }
            } else {
                iv_powered_up.setBackgroundResource(R.mipmap.close);
            }

            // Listeners are set again on each bind so a reused row acts on the AppInfo it now
            // shows. Focus switches the highlight drawable on the ll_powered_up container on and
            // off.
            holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    onItemFocusChange(linearLayout_, v, hasFocus);
                }
            });

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dispatchClick(AppListAdapter.this, appInfo, v);
                }
            });

            // The preference is read on every bind. The row of the stored app requests focus, so
            // D-pad focus starts on it when the list appears and returns to it after each
            // notifyDataSetChanged. With nothing stored, no row asks for focus.
            String oldSelectedPackageName = PreferencesUtil.getStringValue("poweredUpPackageName");
            boolean matched = oldSelectedPackageName != null && oldSelectedPackageName.equals(appInfo.getPackageName());
            if (matched) {
                holder.itemView.requestFocus();
                holder.itemView.setFocusable(true);
            }
        }

        public void dispatchClick(AppListAdapter appListAdapter, AppInfo appInfo, View view) {
            appListAdapter.togglePoweredUp(appInfo, view);
        }

        public void onItemFocusChange(LinearLayout linearLayout, View view, boolean isFocused) {
            updateItemFocus(linearLayout, view, isFocused);
        }

        public void updateItemFocus(LinearLayout linearLayout, View view, boolean hasFocus) {
            if (hasFocus) {
                linearLayout.setBackgroundResource(R.drawable.item_file_hight_bg);
            } else {
                linearLayout.setBackground(null);
            }
        }

        public void togglePoweredUp(AppInfo appInfo, View view2) {
            // Three cases, taking "a" as the stored name. Clicking row "b" clears every item's
            // mark, then marks and stores "b" and shows a short toast. Clicking row "a" stores ""
            // and clears its mark, which turns boot start off. With nothing stored, the clicked
            // app is marked and stored. Switching always clears all marks first, so at most one
            // app is marked.
            if (!TextUtils.isEmpty(poweredUpPackageName)) {
                boolean isTheSame = poweredUpPackageName.equals(appInfo.getPackageName());
                if (!isTheSame) {
                    for (AppInfo item : appList) {
                        item.setPoweredUpPackageName("");
                    }
                    appInfo.setPoweredUpPackageName(appInfo.getPackageName());
                    PreferencesUtil.putStringPref("poweredUpPackageName", appInfo.getPackageName());
                    ToastUtils.showShort("开机启动已启动！");
                } else {
                    PreferencesUtil.putStringPref("poweredUpPackageName", "");
                    appInfo.setPoweredUpPackageName("");
                    ToastUtils.showShort("开机启动已关闭！");
                }
            } else {
                appInfo.setPoweredUpPackageName(appInfo.getPackageName());
                PreferencesUtil.putStringPref("poweredUpPackageName", appInfo.getPackageName());
                ToastUtils.showShort("开机启动已启动！");
            }
            // Re-reading the preference keeps the field equal to what was saved, and
            // notifyDataSetChanged rebinds all rows so the indicators and focus follow the new
            // choice.
            poweredUpPackageName = PreferencesUtil.getStringValue("poweredUpPackageName");
            adapter.notifyDataSetChanged();
        }
    }
}
