/*
 * Elderly-mode file manager: the job of FileActivity with large rows. A row of category cards
 * picks what is listed from the storage root: 全部文件 browses the folder tree (folders first, a
 * "返回上一级" row below the root), 安装包/图片/视频/音乐 list every file of that kind found under
 * the root (FileUtils.getFilesByType, run off the main thread). Clicking a folder opens it; an
 * APK goes to ApkOperationActivity with its installed state, as in FileActivity; any other file is
 * opened through FileUtils.openFile. BACK goes up one folder while below the root, else closes.
 */
package com.obsaria.gklauncher.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obsaria.gklauncher.R;
import com.obsaria.gklauncher.log.LogModule;
import com.obsaria.gklauncher.log.XLog;
import com.obsaria.gklauncher.ui.file.ApkOperationActivity;
import com.obsaria.gklauncher.utils.AppUtils;
import com.obsaria.gklauncher.utils.FileUtils;
import com.obsaria.gklauncher.utils.ThreadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class OldManFileActivity extends OldManBaseActivity {

    static final String TYPE_ALL = "all";

    private static final String[] TYPES = {TYPE_ALL, "apk", "image", "video", "music"};
    private static final String[] TYPE_TITLES = {"全部文件", "安装包", "图片", "视频", "音乐"};

    /** 列表根目录（外部存储根）。 */
    String rootPath;
    /** 当前类别与当前目录（只在"全部文件"下有意义）。 */
    String fileType = TYPE_ALL;
    String currentPath;

    final List<Entry> entries = new ArrayList<>();
    private final EntryAdapter adapter = new EntryAdapter();
    private TextView pathText;
    private TextView emptyText;
    private RecyclerView list;
    private final List<View> typeCards = new ArrayList<>();
    /** 每次加载加一；后台结果只在编号仍是最新时才显示。 */
    private int loadSerial;

    @Override
    protected String pageTitle() {
        return "文件管理";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        XLog.i(LogModule.NAV, "OLDMAN_FILE_OPEN", "");
        rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        setContentView(buildRoot());
        showType(TYPE_ALL);
    }

    @Override
    protected View buildContent() {
        LinearLayout body = new LinearLayout(this);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setPadding(dp(60), 0, dp(60), dp(20));
        noClip(body);

        LinearLayout types = new LinearLayout(this);
        types.setOrientation(LinearLayout.HORIZONTAL);
        noClip(types);
        for (int i = 0; i < TYPES.length; i++) {
            View card = buildTypeCard(TYPES[i], TYPE_TITLES[i]);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(200), dp(80));
            lp.rightMargin = dp(20);
            types.addView(card, lp);
            typeCards.add(card);
        }
        body.addView(types, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        final View firstCard = typeCards.get(0);
        firstCard.post(new Runnable() { @Override public void run() { firstCard.requestFocus(); } });

        pathText = new TextView(this);
        pathText.setTextColor(0xCCFFFFFF);
        pathText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        pathText.setSingleLine(true);
        pathText.setPadding(0, dp(16), 0, dp(8));
        body.addView(pathText);

        FrameLayout listFrame = new FrameLayout(this);
        noClip(listFrame);
        list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        list.setClipToPadding(false);
        list.setPadding(dp(8), dp(8), dp(8), dp(8));
        listFrame.addView(list, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        emptyText = new TextView(this);
        emptyText.setText("没有文件");
        emptyText.setTextColor(Color.WHITE);
        emptyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
        emptyText.setGravity(Gravity.CENTER);
        emptyText.setVisibility(View.GONE);
        listFrame.addView(emptyText, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        body.addView(listFrame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return body;
    }

    private View buildTypeCard(final String type, String title) {
        final TextView card = new TextView(this);
        card.setText(title);
        card.setTag(type);
        card.setTextColor(Color.WHITE);
        card.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        card.setGravity(Gravity.CENTER);
        card.setFocusable(true);
        card.setFocusableInTouchMode(true);
        card.setClickable(true);
        card.setBackgroundDrawable(cardBg(false));
        card.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override public void onFocusChange(View v, boolean hasFocus) {
                v.setBackgroundDrawable(cardBg(hasFocus || type.equals(fileType)));
                OldManBaseActivity.focusScale(v, hasFocus, 1.05f);
            }
        });
        card.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                showType(type);
            }
        });
        return card;
    }

    /** 切换类别：全部文件从根目录开始浏览，其余类别列出根目录下该类文件。 */
    void showType(String type) {
        fileType = type;
        for (View card : typeCards) {
            card.setBackgroundDrawable(cardBg(card.hasFocus() || type.equals(card.getTag())));
        }
        if (TYPE_ALL.equals(type)) {
            loadDirectory(rootPath);
        } else {
            loadByType(type);
        }
    }

    /** 列出 path 的直接子项；根目录以下首行为"返回上一级"。 */
    void loadDirectory(String path) {
        loadSerial++;
        currentPath = path;
        List<Entry> result = new ArrayList<>();
        if (!path.equals(rootPath)) {
            result.add(new Entry("返回上一级", new File(path).getParent(), true, true));
        }
        File[] files = new File(path).listFiles();
        if (files != null) {
            List<File> sorted = new ArrayList<>(Arrays.asList(files));
            Collections.sort(sorted, FOLDERS_FIRST);
            for (File f : sorted) {
                if (f.getName().startsWith(".")) continue;
                result.add(new Entry(f.getName(), f.getAbsolutePath(), f.isDirectory(), false));
            }
        }
        pathText.setText(path);
        show(result);
    }

    private void loadByType(final String type) {
        final int serial = ++loadSerial;
        currentPath = rootPath;
        pathText.setText("正在查找…");
        show(new ArrayList<Entry>());
        emptyText.setVisibility(View.GONE);
        ThreadManager.getInstance().execute(new Runnable() {
            @Override public void run() {
                final List<Entry> result = new ArrayList<>();
                try {
                    List<File> files = FileUtils.getFilesByType(rootPath, type);
                    if (files != null) {
                        List<File> sorted = new ArrayList<>(files);
                        Collections.sort(sorted, FOLDERS_FIRST);
                        for (File f : sorted) {
                            result.add(new Entry(f.getName(), f.getAbsolutePath(), f.isDirectory(), false));
                        }
                    }
                } catch (Throwable t) {
                    XLog.e(LogModule.NAV, "OLDMAN_FILE_SEARCH_FAIL", "type=" + type, t);
                }
                runOnUiThread(new Runnable() {
                    @Override public void run() {
                        if (serial != loadSerial || isFinishing()) return;
                        pathText.setText(titleOf(type) + "  " + result.size() + "个");
                        show(result);
                    }
                });
            }
        });
    }

    private void show(List<Entry> result) {
        entries.clear();
        entries.addAll(result);
        adapter.notifyDataSetChanged();
        emptyText.setVisibility(entries.isEmpty() ? View.VISIBLE : View.GONE);
        if (!entries.isEmpty()) {
            list.scrollToPosition(0);
        }
    }

    void onEntryClick(Entry entry) {
        if (entry.folder) {
            if (entry.path != null) loadDirectory(entry.path);
            return;
        }
        if ("apk".equals(FileUtils.getFileType(entry.path))) {
            // 与 FileActivity 相同：安装状态随路径一起交给安装包操作页
            Intent intent = new Intent(this, ApkOperationActivity.class);
            intent.putExtra("path", entry.path);
            intent.putExtra("isInstall", Boolean.TRUE.equals(AppUtils.isApkPackageInstalled(entry.path)));
            startActivity(intent);
        } else {
            FileUtils.openFile(entry.path);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 在子目录里返回键回到上一级，到根目录或其他类别时关闭页面
        if (keyCode == KeyEvent.KEYCODE_BACK && TYPE_ALL.equals(fileType)
                && currentPath != null && !currentPath.equals(rootPath)) {
            String parent = new File(currentPath).getParent();
            if (parent != null) {
                loadDirectory(parent);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private static String titleOf(String type) {
        for (int i = 0; i < TYPES.length; i++) {
            if (TYPES[i].equals(type)) return TYPE_TITLES[i];
        }
        return type;
    }

    /** 行内类型角标。 */
    private static String badgeOf(String path) {
        String type = FileUtils.getFileType(path);
        if ("apk".equals(type)) return "APK";
        if ("image".equals(type)) return "图片";
        if ("video".equals(type)) return "视频";
        if ("music".equals(type)) return "音乐";
        if ("txt".equals(type)) return "文本";
        return "文件";
    }

    private static final Comparator<File> FOLDERS_FIRST = new Comparator<File>() {
        @Override public int compare(File a, File b) {
            if (a.isDirectory() != b.isDirectory()) return a.isDirectory() ? -1 : 1;
            return a.getName().toLowerCase(Locale.ROOT).compareTo(b.getName().toLowerCase(Locale.ROOT));
        }
    };

    /** 列表中的一行。 */
    static final class Entry {
        final String name;
        final String path;
        final boolean folder;
        /** "返回上一级"行。 */
        final boolean up;

        Entry(String name, String path, boolean folder, boolean up) {
            this.name = name;
            this.path = path;
            this.folder = folder;
            this.up = up;
        }
    }

    private final class EntryAdapter extends RecyclerView.Adapter<EntryAdapter.Holder> {

        final class Holder extends RecyclerView.ViewHolder {
            final ImageView icon;
            final TextView badge;
            final TextView name;

            Holder(LinearLayout row, ImageView icon, TextView badge, TextView name) {
                super(row);
                this.icon = icon;
                this.badge = badge;
                this.name = name;
            }
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LinearLayout row = new LinearLayout(OldManFileActivity.this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(dp(28), 0, dp(28), 0);
            row.setFocusable(true);
            row.setFocusableInTouchMode(true);
            row.setClickable(true);
            row.setBackgroundDrawable(cardBg(false));
            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, dp(96));
            lp.bottomMargin = dp(12);
            row.setLayoutParams(lp);

            ImageView icon = new ImageView(OldManFileActivity.this);
            icon.setImageResource(R.drawable.oldman_ic_folder);
            icon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            row.addView(icon, new LinearLayout.LayoutParams(dp(56), dp(56)));

            TextView badge = new TextView(OldManFileActivity.this);
            badge.setTextColor(Color.WHITE);
            badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            badge.setGravity(Gravity.CENTER);
            GradientDrawable badgeBg = new GradientDrawable();
            badgeBg.setCornerRadius(dp(8));
            badgeBg.setStroke(dp(2), Color.WHITE);
            badge.setBackgroundDrawable(badgeBg);
            row.addView(badge, new LinearLayout.LayoutParams(dp(56), dp(56)));

            TextView name = new TextView(OldManFileActivity.this);
            name.setTextColor(Color.WHITE);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
            name.setSingleLine(true);
            name.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            LinearLayout.LayoutParams nameLp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            nameLp.leftMargin = dp(24);
            row.addView(name, nameLp);

            row.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override public void onFocusChange(View v, boolean hasFocus) {
                    v.setBackgroundDrawable(cardBg(hasFocus));
                    OldManBaseActivity.focusScale(v, hasFocus, 1.02f);
                }
            });
            final Holder holder = new Holder(row, icon, badge, name);
            row.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) onEntryClick(entries.get(position));
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            Entry entry = entries.get(position);
            holder.name.setText(entry.name);
            holder.icon.setVisibility(entry.folder ? View.VISIBLE : View.GONE);
            holder.badge.setVisibility(entry.folder ? View.GONE : View.VISIBLE);
            if (!entry.folder) holder.badge.setText(badgeOf(entry.path));
        }

        @Override
        public int getItemCount() {
            return entries.size();
        }
    }
}
