/*
 * Launches third-party video apps at a given title. openMovieApk picks a launcher by the model's
 * package name. Each launcher builds a deep-link URI, restricts the intent to that package and
 * starts it from the application context. Launch failures, such as no matching activity being
 * installed, are printed and otherwise ignored.
 */
package com.obsaria.gklauncher.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.obsaria.gklauncher.base.BaseApplication;
import com.obsaria.gklauncher.movie.model.SearchAppModel;

import java.util.List;

/**
 * 第三方app 的工具类
 */
public class OpenApkUtils {

    /**
     * 打开电影下载的APP
     * @param searchAppModel
     */
    public static void openMovieApk(SearchAppModel searchAppModel){
        // A null model or blank package name does nothing, as does a package that matches none of
        // the three branches. The Tencent list is checked first, so a package present in more than
        // one group goes there.
        if(searchAppModel != null && searchAppModel.packageName != null && !searchAppModel.packageName.isEmpty()){
            if(AppChannelUtil.tenXunPackageNameList.contains(searchAppModel.packageName)){
                openTengxunApp(searchAppModel.packageName,searchAppModel.name, searchAppModel.cover_id);
            }else if(AppChannelUtil.YOU_KU_PACKAGE_NAME.contains(searchAppModel.packageName)){
                openYouKuApp(searchAppModel.packageName,searchAppModel.show_id, searchAppModel.cover_id);
            }else if(AppChannelUtil.MDDTV_PACKAGE_NAME.equals(searchAppModel.packageName)){
                // cover_id is passed here as the whole URI, not as a parameter of a fixed scheme.
                openMddApp(searchAppModel.packageName, searchAppModel.cover_id);
            }

        }
    }

    /**
     * 打开MDD TV的APP
     * @param packageName
     * @param url
     */
    public static void openMddApp(String packageName, String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            // Needed because the activity is started from the application context rather than from
            // an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Limits resolution to the named package, so another app handling the same URI cannot
            // be chosen.
            intent.setPackage(packageName);
            BaseApplication.appContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开优酷的APP
     * @param packageName
     * @param showId
     * @param coverId
     */
    public static void openYouKuApp(String packageName, String showId, String coverId){
        // The ids are concatenated without URL encoding, so they must already be valid inside a
        // URI.
        String url = "cibntv_yingshi://yingshi_detail?id="+ coverId +"&from_out=a74fb7a4ffd095e6_yuyin_0_0_"+showId;
        try {
            Uri uri = Uri.parse(url);
            // No action is set, so matching relies on the data URI and the package.
            Intent intent = new Intent();
            intent.setData(uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage(packageName);
            BaseApplication.appContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Returns true only when the top activity of the most recent task belongs to packageName;
     * getRunningTasks(1) asks for at most one task.
     */
    private static boolean isStartApp(String packageName){
        ActivityManager am = (ActivityManager) BaseApplication.appContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
        if (!runningTaskInfos.isEmpty()) {
            ComponentName topActivity = runningTaskInfos.get(0).topActivity;
            String currentPackageName = topActivity.getPackageName();
            if (currentPackageName.equals(packageName)){
                return true;
            }
        }
        return false;
    }

    /**
     * 打开腾讯的APP
     * @param packageName
     * @param coverId
     */
    public static void openTengxunApp(String packageName,String name, String coverId){
            // coverId is appended without encoding.
            String url = "tenvideo2://?action=1&is_child_mode=0&cover_id=" + coverId;
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent();
            intent.setData(uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage(packageName);
            BaseApplication.appContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
