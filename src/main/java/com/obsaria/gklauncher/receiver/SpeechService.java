/*
 * Keeps a receiver for the request action registered while the service runs; each request is
 * answered with a register broadcast carrying this package name and the stored voice_switch value.
 * The receiver is registered in onCreate and removed in onDestroy, so replies stop once the
 * service stops.
 */
package com.obsaria.gklauncher.receiver;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.obsaria.gklauncher.utils.PreferencesUtil;

public class SpeechService extends Service {

    public RequestReceiver requestReceiver;
    @Override
    public void onCreate() {
        //动态注册请求广播
        requestReceiver = new RequestReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.obsaria.desktop.action.request");
        // Registered from code rather than the manifest, so it lives only as long as this service.
        registerReceiver(requestReceiver,intentFilter);
        super.onCreate();
    }

    public SpeechService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service can be started but not bound.
        return null;
    }

    @Override
    public void onDestroy() {
        if (requestReceiver!=null)//销毁广播
            unregisterReceiver(requestReceiver);
        super.onDestroy();
    }


    /**
     * An inner class so it can call the service's sendBroadcast.
     */
    public class RequestReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

                boolean request = intent.getBooleanExtra("request", false);
                String pkgName = intent.getStringExtra("package_name");
                int voiceswitch = PreferencesUtil.getInt2("voice_switch");
                Log.e("广播----------",request+"=="+voiceswitch);
                Intent intent2 = new Intent();
                intent2.setAction("com.obsaria.desktop.action.register");
                Bundle bundle = new Bundle();
                bundle.putString("package_name", "com.obsaria.gklauncher");
                bundle.putInt("voice_switch", voiceswitch);
                intent2.putExtras(bundle);
                sendBroadcast(intent2);
        }
    }
}
