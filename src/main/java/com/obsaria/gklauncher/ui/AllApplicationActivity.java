/*
 * Shows a six-column grid of the user's apps with one folder tile at the end that previews system
 * apps and opens them in a full-screen popup. The grid is bound directly to the shared static
 * BaseApplication.appInfoList, which is restored in saved order from the "SystemList" preference
 * JSON; system apps live in BaseApplication.appInfoCache. Focus changes record the focused adapter
 * position in focus, and onKeyDown and the click handler both use it as the index into the shared
 * list. MENU or GRAVE opens an operation overlay on that tile, UP and DOWN pick move-to-top or
 * uninstall, and a click carries out the choice. An uninstall returns through request code 99,
 * which reloads installed apps, saves them and rebuilds the grid.
 */
package com.obsaria.gklauncher.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obsaria.gklauncher.R;
import com.obsaria.gklauncher.base.BaseActivity;
import com.obsaria.gklauncher.base.BaseApplication;
import com.obsaria.gklauncher.entity.AppInfo;
import com.obsaria.gklauncher.utils.ActivityManager;
import com.obsaria.gklauncher.utils.AppChannelUtil;
import com.obsaria.gklauncher.utils.AppUtils;
import com.obsaria.gklauncher.utils.PreferencesUtil;
import com.obsaria.gklauncher.view.CircleProgressBar;
import com.obsaria.gklauncher.view.GridItemDecoration;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;

import net.center.blurview.ShapeBlurView;

import org.greenrobot.eventbus.EventBus;

public class AllApplicationActivity extends BaseActivity {

    @BindView(R.id.recyclerView)
    public RecyclerView recyclerView;
    @BindView(R.id.allAppTitleTv)
    public TextView allAppTitleTv;
    /**
     * Wraps BaseApplication.appInfoList itself, not a copy, so edits to that list followed by a
     * notify call are what refresh the grid.
     */
    public CommonAdapter<AppInfo> appAdapter;
    /**
     * Replaced with a new window each time showSystemAppsPopup runs.
     */
    public PopupWindow popupWindow;
    /**
     * True while the focused tile shows its operation overlay; BACK, MENU, the D-pad and clicks
     * all branch on it.
     */
    public boolean operationMenuActive;
    /**
     * Only meaningful while operationMenuActive is true: true means move-to-top is chosen, false
     * means uninstall.
     */
    public boolean topActionSelected;
    public long lastClickTime = 0L;

    /**
     * Adapter position of the tile that last gained focus, written in
     * AppGridAdapter.applyFocusStyle.
     */
    public int focus = 0;


    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Called from onCreate and again after an uninstall. If the saved JSON is missing or decodes
     * to an empty list, the current contents of the shared list are kept. Either way the folder
     * tile is removed and appended again so it is always last, which onKeyDown relies on to refuse
     * a menu on it. Any exception is printed and swallowed.
     */
    public final void initView() {
        try {
            String cruxSystemList = PreferencesUtil.getStringValue("SystemList");
            if (!TextUtils.isEmpty(cruxSystemList)) {
                Gson gson = new Gson();
                // The TypeToken gives Gson the element type, so the result holds AppInfo objects
                // rather than generic maps.
                List<AppInfo> apps = gson.fromJson(cruxSystemList, new TypeToken<List<AppInfo>>() {}.getType());
                if (apps != null && apps.size() != 0) {
                    // Passing through a LinkedHashSet keeps first-seen order and drops entries
                    // equal under AppInfo's equals.
                    LinkedHashSet<AppInfo> appInfoSet = new LinkedHashSet<>(apps);
                    BaseApplication.appInfoList.clear();
                    BaseApplication.appInfoList.addAll(appInfoSet);
                }
            }
            // The saved JSON also contains the folder tile, so entries with that name are stripped
            // before a fresh one is appended.
            for (int i = 0; i < BaseApplication.appInfoList.size(); i++) {
                if (BaseApplication.appInfoList.get(i).getName().equals(getString(R.string.system_applications))) {
                    BaseApplication.appInfoList.remove(i);
                }
            }
            //添加系统应用目录
            AppInfo systemApps = new AppInfo();
            systemApps.setIcon(null);
            systemApps.setName(getString(R.string.system_applications));
            // An empty package name marks the folder tile; handleItemClick opens the popup for it
            // instead of launching an app.
            systemApps.setPackageName("");
            BaseApplication.appInfoList.add(systemApps);
            appAdapter = new AppGridAdapter(this, R.layout.all_application_item, BaseApplication.appInfoList);

            recyclerView.setLayoutManager(new GridLayoutManager(this, 6));
            if (recyclerView.getItemDecorationCount() == 0) {
                recyclerView.addItemDecoration(new GridItemDecoration(30));
            }
            recyclerView.setAdapter(appAdapter);
            ((SimpleItemAnimator) Objects.requireNonNull(recyclerView.getItemAnimator())).setSupportsChangeAnimations(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void setTitleText() {
        // The string resource is parsed as HTML so any markup in it shows as styled text.
        allAppTitleTv.setText(Html.fromHtml(getString(R.string.remote_control_tips2)));
    }

    /**
     * Re-queries installed apps: user apps go to the grid list and system apps to appInfoCache.
     * The saved order is then overwritten with this fresh list, so any move-to-top order is lost.
     * The folder tile is not added here; initView adds it, and must run afterwards because it
     * reads the JSON written here.
     */
    public final void refreshAppList() {
        BaseApplication.appInfoList.clear();
        BaseApplication.appInfoCache.clear();
        List<AppInfo> userApps = AppUtils.getUserApps();
        List<AppInfo> systemApps = AppUtils.getSystemApps();
        BaseApplication.appInfoList.addAll(userApps);
        BaseApplication.appInfoCache.addAll(systemApps);

        PreferencesUtil.removeKey("SystemList");
        PreferencesUtil.removeNonEmptyKey("SystemList");
        PreferencesUtil.putStringPref("SystemList", new Gson().toJson(BaseApplication.appInfoList));

    }

    /**
     * Builds a full-screen popup with its own six-column grid over appInfoCache, each tile
     * launching its app directly.
     */
    public final void showSystemAppsPopup() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View views = inflater.inflate(R.layout.pop_all_application, null);
        popupWindow = new PopupWindow(views, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // This local grid belongs to the popup and shadows the activity's recyclerView field.
        RecyclerView recyclerView = views.findViewById(R.id.recyclerView);

        CommonAdapter<AppInfo> appAdapter = new PopupAppAdapter(this, R.layout.all_pop_application_item, BaseApplication.appInfoCache);

        recyclerView.setLayoutManager(new GridLayoutManager(this, 6));
        recyclerView.addItemDecoration(new GridItemDecoration(30));
        recyclerView.setAdapter(appAdapter);
        // Being focusable lets the popup take key input, so remote navigation moves inside its
        // grid.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(false);
        popupWindow.setTouchable(true);
        popupWindow.showAtLocation(views, Gravity.CENTER, 0, 0);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 99) {
            String poweredUpPackageName = PreferencesUtil.getStringValue("poweredUpPackageName");
            if (!TextUtils.isEmpty(poweredUpPackageName) && !AppUtils.checkAppInstalled(this, poweredUpPackageName)) {
                PreferencesUtil.putStringPref("poweredUpPackageName", "");
            }
            EventBus.getDefault().post("delete_home_application");
            // 卸载完成后刷新应用列表
            refreshAppList();
            initView();
            operationMenuActive = false;
            topActionSelected = false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_application);
        // Views must be bound before initView, which uses recyclerView straight away.
        ButterKnife.bind(this);

        initView();
        setTitleText();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With the overlay open, BACK only closes it and the key is consumed; a second press
        // finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (operationMenuActive) {
                operationMenuActive = false;
                topActionSelected = false;
                AppInfo appInfo = BaseApplication.appInfoList.get(focus);
                // Clearing the operation icon and menu flag makes the next bind hide the overlay;
                // notifyItemChanged rebinds only that tile.
                appInfo.setIconOperation("");
                appInfo.setMenu(false);
                appAdapter.notifyItemChanged(focus);
                return true;
            }
            finish();
            return true;
        }
        // MENU toggles the overlay. Opening it starts on move-to-top: the top-focus image is
        // encoded to base64 and stored on the AppInfo so convert can decode it when binding.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (operationMenuActive) {
                operationMenuActive = false;
                topActionSelected = false;
                AppInfo appInfo = BaseApplication.appInfoList.get(focus);
                appInfo.setIconOperation("");
                appInfo.setMenu(false);
                appAdapter.notifyItemChanged(focus);
            } else {
                // The last entry is the system applications folder and has no menu
                if (focus == BaseApplication.appInfoList.size() - 1) {
                    return true;
                }
                topActionSelected = true;
                operationMenuActive = true;
                AppInfo appInfo = BaseApplication.appInfoList.get(focus);
                Drawable drawable = getResources().getDrawable(R.mipmap.icon_app_top_focus);
                appInfo.setIconOperation(AppUtils.createIconBase64(drawable));
                appInfo.setMenu(true);
                appAdapter.notifyItemChanged(focus);
            }
        } else if (keyCode == KeyEvent.KEYCODE_GRAVE) {
            if (operationMenuActive) {
                operationMenuActive = false;
                topActionSelected = false;
                AppInfo appInfo = BaseApplication.appInfoList.get(focus);
                appInfo.setIconOperation("");
                appInfo.setMenu(false);
                appAdapter.notifyItemChanged(focus);
            } else {
                if (focus == BaseApplication.appInfoList.size() - 1) {
                    return true;
                }
                topActionSelected = true;
                operationMenuActive = true;
                AppInfo appInfo = BaseApplication.appInfoList.get(focus);
                Drawable drawable = getResources().getDrawable(R.mipmap.icon_app_top_focus);
                appInfo.setIconOperation(AppUtils.createIconBase64(drawable));
                appInfo.setMenu(true);
                appAdapter.notifyItemChanged(focus);
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            // With the overlay open, UP selects move-to-top and is consumed, so focus stays on the
            // tile.
            if (operationMenuActive) {
                topActionSelected = true;
                AppInfo appInfo = BaseApplication.appInfoList.get(focus);
                Drawable drawable = getResources().getDrawable(R.mipmap.icon_app_top_focus);
                appInfo.setIconOperation(AppUtils.createIconBase64(drawable));
                appInfo.setMenu(true);
                appAdapter.notifyItemChanged(focus);
                return true;
            } else {
                // Positions 0 to 5 are the first row of six. For example, focus 7 is in row two,
                // so normal navigation moves up; focus 3 is in the top row, so UP sets RESULT_OK
                // and closes this screen through ActivityManager, then the key still falls through
                // to super.onKeyDown below.
                if (focus > 5) {
                    return super.onKeyDown(keyCode, event);
                } else {
                    setResult(RESULT_OK);
                    ActivityManager.getInstance().finishTopActivity();
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            // With the overlay open, DOWN selects uninstall by swapping in the uninstall image;
            // with it closed, DOWN falls through to default handling.
            if (operationMenuActive) {

                topActionSelected = false;
                AppInfo appInfo = BaseApplication.appInfoList.get(focus);
                Drawable drawable = getResources().getDrawable(R.mipmap.icon_app_uninstall_focus);
                appInfo.setIconOperation(AppUtils.createIconBase64(drawable));
                appInfo.setMenu(true);
                appAdapter.notifyItemChanged(focus);
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            // LEFT and RIGHT are swallowed while the overlay is open, so focus, and with it the
            // index in focus, cannot move to another tile.
            if (operationMenuActive) {
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (operationMenuActive) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);

    }

    /**
     * Binds tiles of the main grid and handles their focus and clicks.
     */
    public class AppGridAdapter extends CommonAdapter<AppInfo> {
        public AppGridAdapter(Context context, int layoutId, List<AppInfo> appInfoList) {
            super(context, layoutId, appInfoList);
        }

        @Override
        public void convert(ViewHolder viewHolder, final AppInfo item, int position) {
            LinearLayout llApplication = viewHolder.getView(R.id.ll_application);
            RelativeLayout rlApplication = viewHolder.getView(R.id.rl_application);
            ImageView ivApplication = viewHolder.getView(R.id.iv_application);
            ShapeBlurView shapeBlurView = viewHolder.getView(R.id.shapeBlurView);
            ImageView iv_application_operation = viewHolder.getView(R.id.iv_application_operation);
            CircleProgressBar circleProgressBar = viewHolder.getView(R.id.circleProgressBar);
            TextView tv_application_name = viewHolder.getView(R.id.tv_application_name);
            RecyclerView rv_application = viewHolder.getView(R.id.rv_application);

            // 判断是否是系统应用目录
            if (item.getName().equals(getString(R.string.system_applications))) {
                // The folder tile is recognised by its name, the same test initView uses. It hides
                // the single icon and shows a three-column preview of system app icons; a new
                // inner adapter is built on every bind.
                rv_application.setVisibility(View.VISIBLE);
                ivApplication.setVisibility(View.GONE);

                // 创建子RecyclerView的适配器并设置数据
                CommonAdapter<AppInfo> systemAppAdapter = new SystemAppAdapter(AllApplicationActivity.this, R.layout.all_application_system_item, BaseApplication.appInfoCache);
                rv_application.setLayoutManager(new NonScrollGridLayoutManager(AllApplicationActivity.this, 3));
                rv_application.setAdapter(systemAppAdapter);
            } else {
                // Holders are recycled, so ordinary tiles must hide a preview grid left over from
                // an earlier folder binding.
                rv_application.setVisibility(View.GONE);
                ivApplication.setVisibility(View.VISIBLE);

                // 设置应用图标
                ivApplication.setImageDrawable(item.getIcon());
            }

            // The overlay image, its background and the blur are set only when isMenu is true, and
            // otherwise cleared explicitly, again because holders are reused.
            if (item.isMenu()){
                iv_application_operation.setImageDrawable(AppUtils.base64ToDrawable(item.getIconOperation()));
                iv_application_operation.setBackgroundResource(R.drawable.cover_bg_shape);
                shapeBlurView.setVisibility(View.VISIBLE);
            } else {
                iv_application_operation.setImageDrawable(null);
                iv_application_operation.setBackground(null);
                shapeBlurView.setVisibility(View.GONE);
            }
            tv_application_name.setText(item.getName());

            // Listeners are set again on every bind, so they capture this bind's position and
            // item.
            llApplication.setOnFocusChangeListener((v, hasFocus) -> {
                applyFocusStyle(position, viewHolder, tv_application_name, v, hasFocus);
            });
            llApplication.setOnClickListener(v -> {
                handleItemClick(item, v);
            });
        }

        // 应用占位焦点发生变化时的 UI 调整
        public void applyFocusStyle(int position, ViewHolder viewHolder, TextView tvAppName, View v, boolean hasFocus) {
            if (hasFocus) {
                focus = position;
                viewHolder.itemView.setBackgroundResource(R.drawable.item_app_true);
                tvAppName.setTextColor(getResources().getColor(R.color.black));
            } else {
                viewHolder.itemView.setBackgroundResource(R.drawable.item_app_false);
                tvAppName.setTextColor(getResources().getColor(R.color.white));
            }
            configTabText(v, hasFocus);
        }

        // 应用卡片点击处理
        public void handleItemClick(AppInfo item, View v) {
            if (!TextUtils.isEmpty(item.getPackageName())) {
                if (operationMenuActive) {
                    if (topActionSelected) {
                        // 移动到第一个位置
                        BaseApplication.appInfoList.remove(focus);
                        AppInfo appInfo = new AppInfo();
                        appInfo.setIcon(item.getIcon());
                        appInfo.setName(item.getName());
                        appInfo.setPackageName(item.getPackageName());
                        item.setMenu(false);
                        BaseApplication.appInfoList.add(0, appInfo);
                        appAdapter.notifyDataSetChanged();
                        operationMenuActive = false;
                        topActionSelected = false;
                        // 保存用户应用列表
                        PreferencesUtil.putStringPref("SystemList", new Gson().toJson(BaseApplication.appInfoList));
                    } else {
                        // 请求卸载应用
                        Intent uninstallIntent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
                        // A package: URI names the app to remove; the result arrives in
                        // onActivityResult under code 99.
                        uninstallIntent.setData(Uri.parse("package:" + BaseApplication.appInfoList.get(focus).getPackageName()));
                        startActivityForResult(uninstallIntent, 99);
                        // If the app saved as poweredUpPackageName is gone once the request
                        // returns, onActivityResult empties that preference.
                    }
                } else {
                    AppChannelUtil.openAppWithNameAndPackageName(item.getName(), item.getPackageName());
                }
            } else {
                showSystemAppsPopup();
            }
        }

        //自定义网格布局管理器，禁用滚动
        public class NonScrollGridLayoutManager extends GridLayoutManager {
            /**
             * Returning false from canScrollVertically keeps the inner grid from scrolling, so it
             * stays a fixed preview inside the tile.
             */
            public NonScrollGridLayoutManager(Context context, int spanCount) {
                super(context, spanCount);
            }

            @Override
            public boolean canScrollVertically() {
                // 禁用垂直滚动
                return false;
            }
        }

        // 子项的适配器
        public class SystemAppAdapter extends CommonAdapter<AppInfo> {

            /**
             * Shows only each system app's icon; names and clicks are handled by the outer tile.
             */
            public SystemAppAdapter(Context context, int layoutId, List<AppInfo> datas) {
                super(context, layoutId, datas);
            }

            @Override
            public void convert(ViewHolder holder, AppInfo innerItem, int innerPosition) {
                ImageView ivApplication = holder.getView(R.id.iv_application);
                ivApplication.setImageDrawable(innerItem.getIcon());
            }
        }
    }

    /**
     * Binds popup tiles: no overlay menu and no focus index tracking, and a click always launches
     * the app.
     */
    public class PopupAppAdapter extends CommonAdapter<AppInfo> {
        public PopupAppAdapter(Context context, int layoutId, List<AppInfo> appInfoList) {
            super(context, layoutId, appInfoList);
        }

        @Override
        public void convert(ViewHolder viewHolder, final AppInfo item, int position) {
            LinearLayout llApplication = viewHolder.getView(R.id.ll_application);
            RelativeLayout rlApplication = viewHolder.getView(R.id.rl_application);
            TextView tvAppName = viewHolder.getView(R.id.tv_application_name);
            ImageView ivApplication = viewHolder.getView(R.id.iv_application);

            // 设置应用图标
            ivApplication.setImageDrawable(item.getIcon());
            tvAppName.setText(item.getName());

            llApplication.setOnFocusChangeListener((v, hasFocus) -> {
                applyFocusStyle(viewHolder, tvAppName, v, hasFocus);
            });
            llApplication.setOnClickListener(v -> {
                openApp(item,v);
            });
        }

        // 应用占位焦点发生变化时的 UI 调整
        public void applyFocusStyle(ViewHolder viewHolder, TextView tvAppName,  View v, boolean hasFocus) {
            // Unlike the main grid, losing focus clears the background entirely instead of setting
            // the unfocused drawable.
            if (hasFocus) {
                viewHolder.itemView.setBackgroundResource(R.drawable.item_app_true);
                tvAppName.setTextColor(getResources().getColor(R.color.black));
            } else {
                viewHolder.itemView.setBackground(null);
                tvAppName.setTextColor(getResources().getColor(R.color.white));
            }
            configTabText(v, hasFocus);
        }

        // 应用卡片点击处理
        public void openApp(AppInfo item,  View v) {
            AppChannelUtil.openAppWithNameAndPackageName(item.getName(), item.getPackageName());
        }
    }
}
