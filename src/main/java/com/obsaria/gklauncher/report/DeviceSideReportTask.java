/*
 * Runnable that performs one report through DeviceSideReportClient.runOnceSafely with its stored
 * context, controller and config, then clears DISPATCH_IN_FLIGHT so a later dispatch can start.
 */
package com.obsaria.gklauncher.report;

import android.content.Context;

/**
 * 在 Executor 中执行一次上报，结束后清除在途标志。
 */
class DeviceSideReportTask implements Runnable {
    final Context appContext;
    final DeviceSideReportPolicy.Controller controller;
    final DeviceSideReportPolicy.Config config;

    DeviceSideReportTask(Context appContext,
                          DeviceSideReportPolicy.Controller controller,
                          DeviceSideReportPolicy.Config config) {
        this.appContext = appContext;
        this.controller = controller;
        this.config = config;
    }

    @Override
    public void run() {
        try {
            DeviceSideReportClient.runOnceSafely(appContext, controller, config);
        } finally {
            // Clearing in finally resets the flag on every exit path, so it cannot stay set and
            // block later dispatches.
            DeviceSideReportClient.DISPATCH_IN_FLIGHT.set(false);
        }
    }
}
