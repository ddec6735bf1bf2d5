/*
 * Watches for package-added and package-replaced broadcasts and hands the installed package name
 * to an InstallListener. Call register to attach the inner receiver to the stored context and
 * unregister to detach it; unregister clears the receiver field, so the next register builds a new
 * one.
 */
package com.obsaria.gklauncher.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInstaller;
import android.net.Uri;

import com.blankj.utilcode.util.ToastUtils;

public class InstallReceiverManager {

    public Context context;
    public InstallListener listener;
    public InstallReceiver receiver;

    public interface InstallListener {
        void onPackageInstalled(String packageName);
    }

    public InstallReceiverManager(Context context, InstallListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void register() {
        if (receiver == null) {
            receiver = new InstallReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry a "package:" data URI, and a filter with no data scheme would
        // not match them.
        filter.addDataScheme("package");
        context.registerReceiver(receiver, filter);
    }

    public void unregister() {
        if (receiver != null) {
            try {
                // IllegalArgumentException is thrown when the receiver is not currently
                // registered, so it is ignored here.
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException ignored) {
            }
            receiver = null;
        }
    }

    public class InstallReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;

            String action = intent.getAction();
            if (Intent.ACTION_PACKAGE_ADDED.equals(action) ||
                Intent.ACTION_PACKAGE_REPLACED.equals(action)) {

                Uri data = intent.getData();
                if (data == null) {
                    return;
                }
                // A missing extra defaults to success, so ordinary package broadcasts always reach
                // the listener.
                int status = intent.getIntExtra(
                        PackageInstaller.EXTRA_STATUS,
                        PackageInstaller.STATUS_SUCCESS
                );
                if (status == PackageInstaller.STATUS_FAILURE) {
                    ToastUtils.showLong("安装失败，请检查存储空间是否足够");
                } else {
                    // For "package:com.example.app", the scheme-specific part is
                    // "com.example.app".
                    String packageName = data.getSchemeSpecificPart();
                    if (listener != null) {
                        listener.onPackageInstalled(packageName);
                    }
                }
            }
        }
    }
}
