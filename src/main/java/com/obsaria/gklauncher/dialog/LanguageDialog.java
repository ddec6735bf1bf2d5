/*
 * Shows a right-docked AlertDialog listing the languages read from the assets file language.json.
 * onCreate sets the layout and window, then loadLanguages works out the current language and binds
 * the list. The current code comes from the "language" preference, falling back to the mark of the
 * entry whose name matches the JSON default language, or to "zh". Each row shows an open or close
 * icon depending on whether it is the current language. Clicking a row asks for confirmation in a
 * TipsDialog; on confirm the app stores the mark, applies the locale and relaunches itself 300 ms
 * later.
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

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ResourceUtils;
import com.obsaria.gklauncher.R;
import com.obsaria.gklauncher.entity.Language;
import com.obsaria.gklauncher.entity.LanguageModel;
import com.obsaria.gklauncher.utils.LogUtils;
import com.obsaria.gklauncher.utils.PreferencesUtil;
import com.obsaria.gklauncher.utils.Utils;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class LanguageDialog extends AlertDialog implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * The model's own list, or null when the JSON could not be parsed.
     */
    public List<Language> languageList;
    public Activity activity;
    public CommonAdapter<Language> adapter;
    public RecyclerView recyclerView;
    /**
     * Normalized language code; set by loadLanguages, updated on confirm, and compared with each
     * row's mark when rows are bound.
     */
    public String currentLanguage;

    public LanguageDialog(Activity activity) {
        super(activity, R.style.DialogCenter);
        this.activity = activity;
    }

    /**
     * Needs the content view already set, because it looks up the RecyclerView. Any exception is
     * only printed, which leaves the adapter unset. The default is matched by name, not by mark:
     * for example, if the default language is "English" and the entry named "English" has mark
     * "en", the default becomes "en".
     */
    public final void loadLanguages() {
        try {
            recyclerView = findViewById(R.id.recyclerView);
            String json = ResourceUtils.readAssets2String("language.json");
            LanguageModel languageModel = GsonUtils.fromJson(json, LanguageModel.class);
            String defaultLanguage = "zh";

            if (languageModel != null && languageModel.getLanguageList() != null) {
                for (Language language : languageModel.getLanguageList()) {
                    if (language != null && TextUtils.equals(language.getName(), languageModel.getDefaultLanguage())
                            && !TextUtils.isEmpty(language.getMark())) {
                        defaultLanguage = language.getMark();
                        break;
                    }
                }
            }

            // A stored empty string also falls back to the default on the next line, not only a
            // missing key.
            String currentLanguage = PreferencesUtil.getStringOrDefault("language", defaultLanguage);
            if (TextUtils.isEmpty(currentLanguage)) {
                currentLanguage = defaultLanguage;
            }

            // Stored codes are compared with marks only after passing through
            // Utils.normalizeLanguageCode.
            currentLanguage = Utils.normalizeLanguageCode(currentLanguage);
            this.currentLanguage = currentLanguage;
            languageList = languageModel != null ? languageModel.getLanguageList() : null;
            if (!TextUtils.isEmpty(this.currentLanguage) && languageList != null) {
                for (Language language : languageList) {
                    if (language != null && TextUtils.equals(this.currentLanguage, language.getMark())) {
                        language.setMark(this.currentLanguage);
                    }
                }
            }
            adapter = new LanguageAdapter(activity, R.layout.language_item, languageList);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            recyclerView.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * loadLanguages must come after setContentView so that findViewById can see the RecyclerView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_language);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.RIGHT);
        window.setBackgroundDrawableResource(R.color.transparent);
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setWindowAnimations(R.style.AnimationMenu);
        getWindow().setAttributes(lp);
        loadLanguages();

    }

    /**
     * Back closes the dialog and consumes the key. All other keys get default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        View view = getWindow().getDecorView().findFocus();
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {

    }
    public class LanguageAdapter extends CommonAdapter<Language> {


        public LanguageAdapter(Context context, int layoutId, List datas) {
            super(context, layoutId, datas);

        }

        /**
         * Sends a row click to confirmLanguage on the given adapter.
         */
        public void handleItemClick(LanguageAdapter adapter, Language appInfo, View view) {
            adapter.confirmLanguage(appInfo, view);
        }

        public void onItemFocus(LinearLayout downLayout, View view, boolean hasFocus) {
            highlightItem(downLayout, view, hasFocus);
        }

        /**
         * Shows the highlight drawable on the row's inner layout while the row has focus and
         * clears it when focus leaves.
         */
        public void highlightItem(LinearLayout downLayout, View view, boolean hasFocus) {
            if (hasFocus) {
                downLayout.setBackgroundResource(R.drawable.item_file_hight_bg);
            } else {
                downLayout.setBackground(null);
            }
        }

        /**
         * Nothing changes until the user confirms in the TipsDialog. The raw mark is stored
         * without normalizing and then read back into currentLanguage. The relaunch is posted 300
         * ms later on the RecyclerView, after the locale has been applied.
         */
        public void confirmLanguage(Language appInfo, View view) {
            new TipsDialog(activity, new TipsDialog.OnViewClick() {
                @Override
                public void onClick() {
                    PreferencesUtil.putStringPref("language", appInfo.getMark());
                    currentLanguage = PreferencesUtil.getStringValue("language");
                    LogUtils.logMessage("currentLanguage :" + currentLanguage);
                    Utils.setAppLocale(currentLanguage);
                    recyclerView.postDelayed(() -> {
                        AppUtils.relaunchApp();
                    }, 300);
                }
            }).show();
        }

        /**
         * The icon is found by resource name through Utils.getTypeId. The toggle shows open only
         * when the row's non-empty mark equals the currentLanguage field, so a row with an empty
         * mark always shows close.
         */
        @Override
        public void convert(ViewHolder holder, Language appInfo, final int position) {
            LinearLayout downLayout = holder.getView(R.id.ll_powered_up);
            ImageView iv_open = holder.getView(R.id.iv_powered_up);
            ImageView iv_head = holder.getView(R.id.iv_app_icon);
            iv_head.setImageDrawable(ContextCompat.getDrawable(activity, Utils.getTypeId(activity, appInfo.getIcon())));
            TextView name = holder.getView(R.id.tv_name);
            name.setText(appInfo.getName());
            if (!TextUtils.isEmpty(appInfo.getMark())) {
                if (TextUtils.equals(currentLanguage, appInfo.getMark())) {
                    iv_open.setBackgroundResource(R.mipmap.open);
                } else {
                    iv_open.setBackgroundResource(R.mipmap.close);
                }
            } else {
                iv_open.setBackgroundResource(R.mipmap.close);
            }
            holder.itemView.setOnFocusChangeListener((view, hasFocus) -> onItemFocus(downLayout, view, hasFocus));
            holder.itemView.setOnClickListener(view -> handleItemClick(this, appInfo, view));
            // Reads the preference again and normalizes it, separately from the field. The
            // matching row requests focus, so D-pad focus starts on the current language when the
            // list binds.
            String currentLanguage = PreferencesUtil.getStringValue("language");
            currentLanguage = Utils.normalizeLanguageCode(currentLanguage);
            if (!TextUtils.isEmpty(currentLanguage) && currentLanguage.equals(appInfo.getMark())) {
                holder.itemView.requestFocus();
                holder.itemView.setFocusable(true);
            }

        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

    }
}
