/*
 * Elderly-mode file manager: a row of large category cards (全部文件/安装包/图片/视频/音乐) that
 * opens FileActivity, the app's file browser, on the storage root with the chosen "type" extra.
 */
package com.obsaria.gklauncher.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsaria.gklauncher.log.LogModule;
import com.obsaria.gklauncher.log.XLog;
import com.obsaria.gklauncher.ui.file.FileActivity;

public class OldManFileActivity extends OldManBaseActivity {

    private static final String[] TYPES = {"all", "apk", "image", "video", "music"};
    private static final String[] TYPE_TITLES = {"全部文件", "安装包", "图片", "视频", "音乐"};

    @Override
    protected String pageTitle() {
        return "文件管理";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        XLog.i(LogModule.NAV, "OLDMAN_FILE_OPEN", "");
        setContentView(buildRoot());
    }

    @Override
    protected View buildContent() {
        LinearLayout types = new LinearLayout(this);
        types.setOrientation(LinearLayout.HORIZONTAL);
        types.setGravity(Gravity.CENTER);
        noClip(types);
        for (int i = 0; i < TYPES.length; i++) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(240), dp(160));
            lp.setMargins(dp(14), 0, dp(14), 0);
            types.addView(buildTypeCard(TYPES[i], TYPE_TITLES[i]), lp);
        }
        final View firstCard = types.getChildAt(0);
        firstCard.post(new Runnable() { @Override public void run() { firstCard.requestFocus(); } });
        return types;
    }

    private View buildTypeCard(final String type, String title) {
        TextView card = new TextView(this);
        card.setText(title);
        card.setTextColor(Color.WHITE);
        card.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        card.setGravity(Gravity.CENTER);
        card.setFocusable(true);
        card.setFocusableInTouchMode(true);
        card.setClickable(true);
        card.setBackgroundDrawable(cardBg(false));
        card.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override public void onFocusChange(View v, boolean hasFocus) {
                v.setBackgroundDrawable(cardBg(hasFocus));
                OldManBaseActivity.focusScale(v, hasFocus, 1.05f);
            }
        });
        card.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent intent = new Intent(OldManFileActivity.this, FileActivity.class);
                intent.putExtra("path", Environment.getExternalStorageDirectory().getAbsolutePath());
                intent.putExtra("type", type);
                startActivity(intent);
            }
        });
        return card;
    }
}
