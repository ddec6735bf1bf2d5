/*
 * Answers any broadcast that has extras with a register broadcast naming this package and the
 * stored voice_switch value, so the current voice setting is announced each time one arrives.
 */
package com.obsaria.gklauncher.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.obsaria.gklauncher.utils.PreferencesUtil;

public class SpeechReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Without a context or extras the broadcast is dropped and nothing is sent.
        if (context == null || intent ==null) return;
        Bundle bundle = intent.getExtras();
        if (bundle == null) return;

        boolean request = bundle.getBoolean("request", false);
        String pkgName = bundle.getString("package_name");
        int voiceswitch = PreferencesUtil.getInt2("voice_switch");
        Log.e("广播-->语音",request+"=="+voiceswitch);
        Intent intent2 = new Intent();
        intent2.setAction("com.obsaria.desktop.action.register");
        Bundle bundl = new Bundle();
        bundl.putString("package_name", "com.obsaria.gklauncher");
        bundl.putInt("voice_switch", voiceswitch);
        intent2.putExtras(bundl);
        context.sendBroadcast(intent2);
    }
}
