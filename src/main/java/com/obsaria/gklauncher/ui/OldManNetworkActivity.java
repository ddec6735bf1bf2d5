/*
 * Elderly-mode network page. A WLAN card with an OldManSwitch turns Wi-Fi on or off (the system
 * network settings open when the system refuses). Below, the networks in range are listed by
 * signal, the connected and saved ones marked; a saved network has a "忘记" button that removes it
 * through OldManWifiOps.forget and shows the result. Picking a saved or open network connects at
 * once; a secured one first asks for the password, typed on the in-app keyboard
 * (HycsKeyboardHost) whose D-pad keys this page forwards. An OldManWifiOps.Watcher reports the
 * outcome of each attempt (connected, wrong password, timeout) on the status line; a network added
 * with a wrong password is forgotten again so the next pick asks anew. Enterprise (EAP) networks
 * are left to the system Wi-Fi settings.
 */
package com.obsaria.gklauncher.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obsaria.gklauncher.ime.HycsKeyboardHost;
import com.obsaria.gklauncher.ime.HycsKeyboardView;
import com.obsaria.gklauncher.log.LogModule;
import com.obsaria.gklauncher.log.XLog;
import com.obsaria.gklauncher.view.OldManSwitch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OldManNetworkActivity extends OldManBaseActivity {

    static final int SEC_OPEN = 0;
    static final int SEC_WEP = 1;
    static final int SEC_PSK = 2;
    static final int SEC_EAP = 3;
    /** 安全类型与信号未知（已连接但不在扫描结果里）。 */
    static final int SEC_UNKNOWN = -1;

    WifiManager wifiManager;
    private OldManWifiOps.Watcher watcher;

    final List<Network> networks = new ArrayList<>();
    private final NetworkAdapter adapter = new NetworkAdapter();

    private OldManSwitch wifiSwitch;
    /** 状态行：当前连接、连接结果、忘记结果。 */
    TextView statusText;
    private RecyclerView list;

    private LinearLayout passwordPanel;
    private TextView passwordPrompt;
    EditText passwordEdit;
    HycsKeyboardHost keyboardHost;
    /** 正在输入密码的网络。 */
    Network pendingNetwork;
    /** 本次连接新加的网络 id（密码错误时删掉），没有为 -1。 */
    private int addedNetId = -1;
    private boolean receiverRegistered;

    private final BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshSwitch();
            refreshNetworks();
        }
    };

    @Override
    protected String pageTitle() {
        return "网络设置";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        XLog.i(LogModule.NAV, "OLDMAN_NET_OPEN", "");
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        watcher = new OldManWifiOps.Watcher(getApplicationContext(), wifiManager);
        setContentView(buildRoot());
        refreshSwitch();
        refreshNetworks();
        showCurrentStatus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        try {
            registerReceiver(wifiReceiver, filter);
            receiverRegistered = true;
        } catch (Throwable t) {
            XLog.e(LogModule.NAV, "OLDMAN_NET_REG_FAIL", "", t);
        }
        try {
            if (wifiManager != null && wifiManager.isWifiEnabled()) wifiManager.startScan();
        } catch (Throwable t) {
            XLog.w(LogModule.NAV, "OLDMAN_NET_SCAN_FAIL", "", t);
        }
    }

    @Override
    protected void onPause() {
        if (receiverRegistered) {
            try { unregisterReceiver(wifiReceiver); } catch (Throwable ignored) { }
            receiverRegistered = false;
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (watcher != null) watcher.stop();
        super.onDestroy();
    }

    @Override
    protected View buildContent() {
        LinearLayout body = new LinearLayout(this);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setPadding(dp(60), 0, dp(60), 0);
        noClip(body);

        // WLAN 开关卡片
        LinearLayout switchCard = new LinearLayout(this);
        switchCard.setOrientation(LinearLayout.HORIZONTAL);
        switchCard.setGravity(Gravity.CENTER_VERTICAL);
        switchCard.setPadding(dp(28), 0, dp(28), 0);
        switchCard.setFocusable(true);
        switchCard.setFocusableInTouchMode(true);
        switchCard.setClickable(true);
        switchCard.setBackgroundDrawable(cardBg(false));
        TextView wlan = new TextView(this);
        wlan.setText("WLAN");
        wlan.setTextColor(Color.WHITE);
        wlan.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
        switchCard.addView(wlan, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        wifiSwitch = new OldManSwitch(this);
        switchCard.addView(wifiSwitch, new LinearLayout.LayoutParams(dp(84), dp(46)));
        switchCard.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override public void onFocusChange(View v, boolean hasFocus) {
                v.setBackgroundDrawable(cardBg(hasFocus));
                OldManBaseActivity.focusScale(v, hasFocus, 1.02f);
            }
        });
        switchCard.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                toggleWifi();
            }
        });
        body.addView(switchCard, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(96)));
        final View first = switchCard;
        first.post(new Runnable() { @Override public void run() { first.requestFocus(); } });

        statusText = new TextView(this);
        statusText.setTextColor(0xDDFFFFFF);
        statusText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        statusText.setPadding(dp(8), dp(14), dp(8), dp(10));
        body.addView(statusText);

        list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        list.setClipToPadding(false);
        list.setPadding(dp(8), dp(8), dp(8), dp(8));
        body.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        // 密码输入区：提示 + 输入框，应用内键盘由 HycsKeyboardHost 挂在本区底部
        passwordPanel = new LinearLayout(this);
        passwordPanel.setOrientation(LinearLayout.VERTICAL);
        passwordPanel.setVisibility(View.GONE);
        passwordPrompt = new TextView(this);
        passwordPrompt.setTextColor(Color.WHITE);
        passwordPrompt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
        passwordPrompt.setPadding(0, dp(10), 0, dp(6));
        passwordPanel.addView(passwordPrompt);
        passwordEdit = new EditText(this);
        passwordEdit.setSingleLine(true);
        // 老人模式明文显示，便于核对
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        passwordEdit.setTextColor(Color.WHITE);
        passwordEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        passwordEdit.setBackgroundDrawable(cardBg(true));
        passwordEdit.setPadding(dp(20), dp(10), dp(20), dp(10));
        passwordPanel.addView(passwordEdit, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        body.addView(passwordPanel, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        keyboardHost = HycsKeyboardHost.attach(passwordPanel, passwordEdit, "连接", list, new Runnable() {
            @Override public void run() {
                submitPassword();
            }
        });
        return body;
    }

    // ------------------------------------------------------------------ 开关

    private void refreshSwitch() {
        boolean enabled = false;
        try {
            enabled = wifiManager != null && wifiManager.isWifiEnabled();
        } catch (Throwable ignored) { }
        if (wifiSwitch != null) wifiSwitch.setChecked(enabled, wifiSwitch.isAttachedToWindow());
    }

    void toggleWifi() {
        boolean target = !wifiSwitch.isChecked();
        boolean ok = false;
        try {
            ok = wifiManager != null && wifiManager.setWifiEnabled(target);
        } catch (Throwable t) {
            XLog.e(LogModule.NAV, "OLDMAN_NET_TOGGLE_FAIL", "target=" + target, t);
        }
        XLog.i(LogModule.NAV, "OLDMAN_NET_TOGGLE", "target=" + target + " ok=" + ok);
        if (ok) {
            wifiSwitch.setChecked(target, true);
            statusText.setText(target ? "正在打开WLAN…" : "WLAN已关闭");
            if (!target) {
                networks.clear();
                adapter.notifyDataSetChanged();
            }
        } else {
            // 系统不允许应用开关 Wi-Fi 时交给系统设置
            statusText.setText("请在系统设置中开关WLAN");
            OldManActions.openSystemNetworkSettings(this);
        }
    }

    // ------------------------------------------------------------------ 列表

    /** 扫描结果按 SSID 取最强信号，标出已连接与已保存，按（已连接、信号）排序。 */
    void refreshNetworks() {
        networks.clear();
        if (wifiManager == null) {
            adapter.notifyDataSetChanged();
            return;
        }
        try {
            if (!wifiManager.isWifiEnabled()) {
                adapter.notifyDataSetChanged();
                return;
            }
            String current = currentSsid();
            Map<String, Integer> saved = new HashMap<>();
            List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
            if (configs != null) {
                for (WifiConfiguration c : configs) {
                    String ssid = OldManWifiOps.unquote(c.SSID);
                    if (!TextUtils.isEmpty(ssid)) saved.put(ssid, c.networkId);
                }
            }
            Map<String, Network> bySsid = new HashMap<>();
            List<ScanResult> results = wifiManager.getScanResults();
            if (results != null) {
                for (ScanResult r : results) {
                    if (TextUtils.isEmpty(r.SSID)) continue;
                    Network old = bySsid.get(r.SSID);
                    if (old != null && old.level >= r.level) continue;
                    Integer netId = saved.get(r.SSID);
                    bySsid.put(r.SSID, new Network(r.SSID, r.level, securityOf(r.capabilities),
                            netId == null ? -1 : netId, OldManWifiOps.sameSsid(current, r.SSID)));
                }
            }
            // 已连接但不在扫描结果里的网络也列出
            if (!TextUtils.isEmpty(current) && !bySsid.containsKey(current)) {
                Integer netId = saved.get(current);
                bySsid.put(current, new Network(current, 0, SEC_UNKNOWN, netId == null ? -1 : netId, true));
            }
            networks.addAll(bySsid.values());
            Collections.sort(networks, new Comparator<Network>() {
                @Override public int compare(Network a, Network b) {
                    if (a.connected != b.connected) return a.connected ? -1 : 1;
                    return Integer.compare(b.level, a.level);
                }
            });
        } catch (Throwable t) {
            XLog.e(LogModule.NAV, "OLDMAN_NET_LIST_FAIL", "", t);
        }
        adapter.notifyDataSetChanged();
    }

    static int securityOf(String capabilities) {
        if (capabilities == null) return SEC_OPEN;
        if (capabilities.contains("EAP")) return SEC_EAP;
        if (capabilities.contains("PSK") || capabilities.contains("SAE")) return SEC_PSK;
        if (capabilities.contains("WEP")) return SEC_WEP;
        return SEC_OPEN;
    }

    private String currentSsid() {
        try {
            WifiInfo info = wifiManager.getConnectionInfo();
            return info == null ? "" : OldManWifiOps.unquote(info.getSSID());
        } catch (Throwable t) {
            return "";
        }
    }

    private void showCurrentStatus() {
        if (watcher != null && watcher.isWatching()) return;
        String current = wifiManager == null ? "" : currentSsid();
        statusText.setText(TextUtils.isEmpty(current) ? "未连接网络" : "已连接：" + current);
    }

    // ------------------------------------------------------------------ 连接 / 忘记

    void onNetworkClick(Network network) {
        if (network.connected) {
            statusText.setText("已连接：" + network.ssid);
            return;
        }
        if (network.netId >= 0) {
            connect(network, network.netId, false);
        } else if (network.security == SEC_OPEN) {
            WifiConfiguration config = new WifiConfiguration();
            config.SSID = quote(network.ssid);
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            addAndConnect(network, config);
        } else if (network.security == SEC_EAP) {
            statusText.setText("此网络请在系统设置中连接");
            OldManActions.openSystemNetworkSettings(this);
        } else {
            askPassword(network);
        }
    }

    private void askPassword(Network network) {
        pendingNetwork = network;
        passwordPrompt.setText("请输入“" + network.ssid + "”的密码");
        passwordEdit.setText("");
        passwordPanel.setVisibility(View.VISIBLE);
        passwordEdit.requestFocus();
        keyboardHost.show();
    }

    void hidePasswordPanel() {
        pendingNetwork = null;
        keyboardHost.hide();
        passwordPanel.setVisibility(View.GONE);
        list.requestFocus();
    }

    void submitPassword() {
        Network network = pendingNetwork;
        if (network == null) return;
        String password = passwordEdit.getText().toString();
        // WPA 密码至少 8 位
        if (password.isEmpty() || (network.security == SEC_PSK && password.length() < 8)) {
            passwordPrompt.setText("密码长度不对，请重新输入“" + network.ssid + "”的密码");
            return;
        }
        hidePasswordPanel();
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = quote(network.ssid);
        if (network.security == SEC_WEP) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            config.wepKeys[0] = quote(password);
            config.wepTxKeyIndex = 0;
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            config.preSharedKey = quote(password);
        }
        addAndConnect(network, config);
    }

    private void addAndConnect(Network network, WifiConfiguration config) {
        int netId = -1;
        try {
            netId = wifiManager.addNetwork(config);
        } catch (Throwable t) {
            XLog.e(LogModule.NAV, "OLDMAN_NET_ADD_FAIL", "ssid=" + network.ssid, t);
        }
        if (netId < 0) {
            statusText.setText("无法连接“" + network.ssid + "”，请在系统设置中连接");
            return;
        }
        connect(network, netId, true);
    }

    private void connect(final Network network, int netId, boolean added) {
        boolean ok = false;
        try {
            ok = wifiManager.enableNetwork(netId, true);
        } catch (Throwable t) {
            XLog.e(LogModule.NAV, "OLDMAN_NET_ENABLE_FAIL", "ssid=" + network.ssid, t);
        }
        XLog.i(LogModule.NAV, "OLDMAN_NET_CONNECT", "ssid=" + network.ssid + " netId=" + netId + " ok=" + ok);
        if (!ok) {
            if (added) OldManWifiOps.forget(wifiManager, netId, network.ssid);
            statusText.setText("无法连接“" + network.ssid + "”");
            return;
        }
        addedNetId = added ? netId : -1;
        statusText.setText("正在连接“" + network.ssid + "”…");
        watcher.start(network.ssid, new OldManWifiOps.ResultListener() {
            @Override public void onResult(int reason, String ssid) {
                onConnectResult(reason, ssid);
            }
        });
    }

    void onConnectResult(int reason, String ssid) {
        if (reason == OldManWifiOps.R_CONNECTED) {
            statusText.setText("已连接：" + ssid);
        } else if (reason == OldManWifiOps.R_AUTH_FAIL) {
            // 新加的网络密码错误时删掉，下次点击重新输入密码
            if (addedNetId >= 0) OldManWifiOps.forget(wifiManager, addedNetId, ssid);
            statusText.setText("“" + ssid + "”密码错误，请重试");
        } else {
            statusText.setText("连接“" + ssid + "”超时，请重试");
        }
        addedNetId = -1;
        refreshNetworks();
        if (topBar != null) topBar.refreshNetwork();
    }

    void forget(Network network) {
        int result = OldManWifiOps.forget(wifiManager, network.netId, network.ssid);
        if (result == OldManWifiOps.F_OK) {
            statusText.setText("已忘记“" + network.ssid + "”");
        } else if (result == OldManWifiOps.F_DENIED) {
            statusText.setText("系统不允许忘记“" + network.ssid + "”");
        } else {
            statusText.setText("忘记“" + network.ssid + "”失败");
        }
        refreshNetworks();
    }

    private static String quote(String s) {
        return "\"" + s + "\"";
    }

    // ------------------------------------------------------------------ 按键

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int code = event.getKeyCode();
        // 键盘显示时方向键 / 确认键交给应用内键盘
        if (keyboardHost != null && keyboardHost.isShowing()
                && passwordPanel.getVisibility() == View.VISIBLE && HycsKeyboardView.isPanelKey(code)) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                keyboardHost.handleKey(code);
            }
            return true;
        }
        if (code == KeyEvent.KEYCODE_BACK && passwordPanel != null
                && passwordPanel.getVisibility() == View.VISIBLE) {
            if (event.getAction() == KeyEvent.ACTION_UP) hidePasswordPanel();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    // ------------------------------------------------------------------ 模型 / 适配器

    static final class Network {
        final String ssid;
        final int level;
        final int security;
        /** 已保存网络的 id，未保存为 -1。 */
        final int netId;
        final boolean connected;

        Network(String ssid, int level, int security, int netId, boolean connected) {
            this.ssid = ssid;
            this.level = level;
            this.security = security;
            this.netId = netId;
            this.connected = connected;
        }

        String describe() {
            StringBuilder sb = new StringBuilder();
            if (connected) sb.append("已连接");
            else if (netId >= 0) sb.append("已保存");
            if (security == SEC_UNKNOWN) return sb.toString();
            if (sb.length() > 0) sb.append("  ");
            sb.append(security == SEC_OPEN ? "开放" : "加密");
            int bars = WifiManager.calculateSignalLevel(level, 5);
            sb.append("  信号 ").append(Math.max(0, bars)).append("/4");
            return sb.toString();
        }
    }

    private final class NetworkAdapter extends RecyclerView.Adapter<NetworkAdapter.Holder> {

        final class Holder extends RecyclerView.ViewHolder {
            final View main;
            final TextView name;
            final TextView info;
            final TextView forget;

            Holder(View row, View main, TextView name, TextView info, TextView forget) {
                super(row);
                this.main = main;
                this.name = name;
                this.info = info;
                this.forget = forget;
            }
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LinearLayout row = new LinearLayout(OldManNetworkActivity.this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            noClip(row);
            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, dp(100));
            lp.bottomMargin = dp(12);
            row.setLayoutParams(lp);

            LinearLayout main = new LinearLayout(OldManNetworkActivity.this);
            main.setOrientation(LinearLayout.VERTICAL);
            main.setGravity(Gravity.CENTER_VERTICAL);
            main.setPadding(dp(28), 0, dp(28), 0);
            main.setFocusable(true);
            main.setFocusableInTouchMode(true);
            main.setClickable(true);
            main.setBackgroundDrawable(cardBg(false));
            TextView name = new TextView(OldManNetworkActivity.this);
            name.setTextColor(Color.WHITE);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
            name.setSingleLine(true);
            name.setEllipsize(TextUtils.TruncateAt.END);
            main.addView(name);
            TextView info = new TextView(OldManNetworkActivity.this);
            info.setTextColor(0xCCFFFFFF);
            info.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            main.addView(info);
            row.addView(main, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));

            TextView forget = new TextView(OldManNetworkActivity.this);
            forget.setText("忘记");
            forget.setTextColor(Color.WHITE);
            forget.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
            forget.setGravity(Gravity.CENTER);
            forget.setFocusable(true);
            forget.setFocusableInTouchMode(true);
            forget.setClickable(true);
            forget.setBackgroundDrawable(cardBg(false));
            LinearLayout.LayoutParams forgetLp = new LinearLayout.LayoutParams(dp(150), ViewGroup.LayoutParams.MATCH_PARENT);
            forgetLp.leftMargin = dp(16);
            row.addView(forget, forgetLp);

            View.OnFocusChangeListener focus = new View.OnFocusChangeListener() {
                @Override public void onFocusChange(View v, boolean hasFocus) {
                    v.setBackgroundDrawable(cardBg(hasFocus));
                    OldManBaseActivity.focusScale(v, hasFocus, 1.02f);
                }
            };
            main.setOnFocusChangeListener(focus);
            forget.setOnFocusChangeListener(focus);

            final Holder holder = new Holder(row, main, name, info, forget);
            main.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) onNetworkClick(networks.get(position));
                }
            });
            forget.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) forget(networks.get(position));
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            Network network = networks.get(position);
            holder.name.setText(network.ssid);
            holder.info.setText(network.describe());
            holder.forget.setVisibility(network.netId >= 0 ? View.VISIBLE : View.GONE);
        }

        @Override
        public int getItemCount() {
            return networks.size();
        }
    }
}
