/*
 * Builds the elderly-mode main menu as a three-column grid of six large focusable cards, each
 * pairing a white-tinted icon with a label underneath. buildContent wraps the grid in a centring
 * LinearLayout, creates one card per Item through buildCell, and posts a focus request to the
 * first card. Each card changes its background and scale as it gains or loses focus. On click it
 * logs the title and runs its Runnable. Three of the actions start an activity through open(), and
 * the other three call static helpers on OldManActions.
 */
package com.obsaria.gklauncher.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsaria.gklauncher.R;
import com.obsaria.gklauncher.log.LogModule;
import com.obsaria.gklauncher.log.XLog;

/**
 * 老人模式主菜单：6 格大卡片，标题在图标下方，整体垂直水平居中。
 * 网络设置 / 蓝牙 / 通用设置 / 文件管理 / 投屏 / 设备信息。
 * 方向键移动焦点，OK 进入。
 */
public class OldManMenuActivity extends OldManBaseActivity {

    /**
     * With six items this gives two rows of three, filled row by row, so the order of the items
     * array decides where each card appears.
     */
    private static final int COLUMNS = 3;

    @Override
    protected String pageTitle() {
        return "菜单";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The menu-open event is logged before the view tree is built, so it is recorded even if
        // building the content fails.
        XLog.i(LogModule.NAV, "OLDMAN_MENU_OPEN", "");
        setContentView(buildRoot());
    }

    @Override
    protected View buildContent() {
        // 外层居中容器，网格作为唯一子项垂直+水平居中
        LinearLayout center = new LinearLayout(this);
        center.setOrientation(LinearLayout.VERTICAL);
        center.setGravity(Gravity.CENTER);

        GridLayout grid = new GridLayout(this);
        grid.setColumnCount(COLUMNS);
        grid.setUseDefaultMargins(false);
        noClip(grid);
        noClip(center);
        // WRAP_CONTENT 的网格由外层 CENTER 负责居中
        center.addView(grid, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        // The array order is the grid order: network, Bluetooth and general settings on the top
        // row, then files, casting and device info.
        Item[] items = new Item[] {
                new Item("网络设置", R.drawable.oldman_ic_network, open(OldManNetworkActivity.class)),
                new Item("蓝牙", R.drawable.oldman_ic_bluetooth, new Runnable() {
                    @Override public void run() { OldManActions.launchBluetooth(OldManMenuActivity.this); }
                }),
                new Item("通用设置", R.drawable.oldman_ic_settings, new Runnable() {
                    @Override public void run() { OldManActions.openGeneralSettings(OldManMenuActivity.this); }
                }),
                new Item("文件管理", R.drawable.oldman_ic_folder, open(OldManFileActivity.class)),
                new Item("投屏", R.drawable.oldman_ic_cast, new Runnable() {
                    @Override public void run() { OldManActions.launchProjection(OldManMenuActivity.this); }
                }),
                new Item("设备信息", R.drawable.oldman_ic_deviceinfo, open(OldManDeviceInfoActivity.class))
        };

        // Holds the first card built, which is the network card, so it can receive initial focus
        // once the loop finishes.
        final View[] first = new View[1];
        for (Item it : items) {
            View card = buildCell(it);
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            // Each cell takes 300×240 dp plus 14 dp on every side, so a column is 328 dp wide and
            // a row is 268 dp tall. The whole grid is therefore 984×536 dp.
            lp.width = dp(300);
            lp.height = dp(240);
            int m = dp(14);
            lp.setMargins(m, m, m, m);
            grid.addView(card, lp);
            if (first[0] == null) first[0] = card;
        }
        if (first[0] != null) {
            final View f = first[0];
            // Focus is requested through post, so it runs in a later message rather than inside
            // buildContent, after the returned view has been handed to onCreate.
            f.post(new Runnable() { @Override public void run() { f.requestFocus(); } });
        }
        return center;
    }

    /**
     * Wraps an activity launch in a Runnable. Any Throwable from startActivity, such as an
     * undeclared activity, is logged with the class name instead of crashing the menu.
     */
    private Runnable open(final Class<?> activityClass) {
        return new Runnable() {
            @Override public void run() {
                try {
                    startActivity(new Intent(OldManMenuActivity.this, activityClass));
                } catch (Throwable t) {
                    XLog.e(LogModule.NAV, "OLDMAN_MENU_OPEN_FAIL", activityClass.getSimpleName(), t);
                }
            }
        };
    }

    private View buildCell(final Item item) {
        final LinearLayout cell = new LinearLayout(this);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER);
        cell.setFocusable(true);
        // Keeping the card focusable in touch mode lets it hold focus, and with it the highlighted
        // background, however it is reached.
        cell.setFocusableInTouchMode(true);
        cell.setClickable(true);
        // Starts with the unfocused background. The focus listener swaps between cardBg(true) and
        // cardBg(false) afterwards.
        cell.setBackgroundDrawable(cardBg(false));

        ImageView icon = new ImageView(this);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        icon.setImageResource(item.iconRes);
        // SRC_IN keeps the icon's alpha shape and replaces its colours with white, so every
        // drawable renders as a white glyph.
        icon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        LinearLayout.LayoutParams ip = new LinearLayout.LayoutParams(dp(96), dp(96));
        ip.bottomMargin = dp(16);
        cell.addView(icon, ip);

        TextView label = new TextView(this);
        label.setText(item.title);
        label.setTextColor(Color.WHITE);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        label.setGravity(Gravity.CENTER);
        cell.addView(label);

        cell.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override public void onFocusChange(View v, boolean hasFocus) {
                cell.setBackgroundDrawable(cardBg(hasFocus));
                // Scales the focused card up to 1.05 and restores it when focus leaves.
                OldManBaseActivity.focusScale(v, hasFocus, 1.05f);
            }
        });
        cell.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                XLog.d(LogModule.NAV, "OLDMAN_MENU_CLICK", item.title);
                // The title is logged before the action runs, so the click is recorded even if the
                // action throws.
                item.action.run();
            }
        });
        return cell;
    }

    /**
     * Immutable description of one card: its label, its icon drawable resource and the action run
     * on click.
     */
    private static final class Item {
        final String title;
        final int iconRes;
        final Runnable action;
        Item(String title, int iconRes, Runnable action) {
            this.title = title;
            this.iconRes = iconRes;
            this.action = action;
        }
    }
}
