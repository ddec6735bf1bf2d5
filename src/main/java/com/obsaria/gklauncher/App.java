package com.obsaria.gklauncher;

import android.content.Context;

import com.obsaria.gklauncher.base.BaseApplication;

/**
 * 清单中登记的应用类：在 BaseApplication 的基础上保存全局 context，供 DotPollingView 等读取颜色资源。
 */
public class App extends BaseApplication {
    public static Context context;

    @Override
    public void onCreate() {
        context = this;
        super.onCreate();
    }
}
