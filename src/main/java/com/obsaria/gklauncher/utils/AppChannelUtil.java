/*
 * Reads a channel identifier out of the assets of other installed apps and uses it, together with
 * rule lists from the launcher's user config, to decide whether a chosen app is launched or handed
 * to uninstall. Static package lists pick which asset reader applies. Each reader opens the
 * target's package context, loads one asset through getFromAssertFile and cuts the channel out of
 * it, returning "" on any failure. openAppWithNameAndPackageName runs the channel and package
 * checks. openAppWithPackageName then applies the disable list before trying HuasuTvSdkManager and
 * finally the package's launch intent.
 */
package com.obsaria.gklauncher.utils;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.LogUtils;
import com.obsaria.gklauncher.base.BaseApplication;
import com.obsaria.gklauncher.entity.AiqiyiVideo;
import com.obsaria.gklauncher.entity.AppDisableList;
import com.obsaria.gklauncher.entity.AppOpenCheckList;
import com.obsaria.gklauncher.entity.TengxunVideo;
import com.obsaria.gklauncher.sdk.huasu.HuasuTvSdkManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class AppChannelUtil {

    //com.tvcode.chmarket.MainActivity    com.tvcode.czbb
    public static String STAND_ALONE = "com.boll.videoplay.standalone";
    public static String CZBB_APP_CLASS_NAME = "com.tvcode.chmarket.MainActivity";
    public static String CZBB_PACKAGE_NAME = "com.tvcode.czbb";
    public static String ORANGEPETAL_APP_CLASS_NAME ="tv.fun.orangepetal.launcher.activity.MainMPActivity";
    public static String ORANGEPETAL_PACKAGE_NAME = "tv.fun.orangepetal.launcher";
    public static String ORGBAN_PACKAGE_NAME = "tv.fun.orgban";
    public static String TYLAUNCHER_PACKAGE_NAME = "com.bestv.ott";
    public static String JMAKE_PACKAGE_NAME = "cn.jmake.karaoke.box.ott";
    public static String TONG_BU_CLASSROOM = "com.qcode.projector.launcher";
    public static List<String> courseList_Package = new ArrayList<>(Arrays.asList("cn.icox.istudy_class_TV"));
    public static String IEXUE_TANG_PACKAGE_NAME = "com.wyt.iexuetang.tv.zijilexue";
    public static String YSTEN_PACKAGE_NAME = "tv.ysten.xinba.yiban";
    public static List<String> YOU_KU_PACKAGE_NAME = new ArrayList<>(Arrays.asList("com.cibn.tv", "com.youku.taitan.tv"));
    public static String CHANG_XIANG_PACKAGE_NAME = "com.changxiang.ktv";

    public static List<String> JIN_MAI_KE_PACKAGE_NAME = new ArrayList<>(Arrays.asList("cn.jmake.karaoke.box.open", "cn.jmake.karaoke.box.ott"));
    public static String MDDTV_PACKAGE_NAME = "com.tvbc.mddtv";
    public static String sunLiveApkPackageName = "com.kklive.sun";
    public static String vcinemaApkPackageName = "com.vcinema.client.tv";
    public static List<String> chengchengApkPackageName = new ArrayList<>(Arrays.asList("com.chengchengtv.appsj", "com.xingxingshipintv.appsj", "com.gaoqingyingshitv.appsj"));

    public static List<String> aiQiYiNameList = new ArrayList<>(Arrays.asList("爱奇艺", "银河奇异果"));
    public static List<String> aiQiYiPackageNameList = new ArrayList<>(Arrays.asList("com.qiyivideo.shitui", "com.gitvdemo.video"));
    public static List<String> aiQiYiChannelList = new ArrayList<>();


    public static List<String> tenXunNameList = new ArrayList<>(Arrays.asList("云视听极光", "云视听极光极速版"));
    public static List<String> tenXunPackageNameList = new ArrayList<>(Arrays.asList("com.ktcp.video", "com.ktcp.svideo"));
    public static List<String> tenXunChannelList = new ArrayList<>(Arrays.asList("16407"));

    //华数
    public static List<String> huaShuNameList = new ArrayList<>(Arrays.asList("华数鲜时光"));
    public static List<String> huaShuPackageNameList = new ArrayList<>(Arrays.asList("com.ixigua.android.tv.wasu"));
    public static List<String> huaShuChannelList = new ArrayList<>();

    public static List<String> xingxingList = new ArrayList<>(Arrays.asList("com.xingxingshipintv.appsj"));
    public static List<String> feishaList = new ArrayList<>(Arrays.asList("com.vaci.starryskylive"));



    /**
     * Dispatches to the reader of the first list holding packageName, checked in the order tenXun,
     * aiQiYi, huaShu; a package in none of them, or null, yields "".
     */
    public  static String  getChannel(Context context,String packageName){
        if(tenXunPackageNameList.contains(packageName)){
            return getTengXunChannel(context,packageName);
        }else if(aiQiYiPackageNameList.contains(packageName)){
            return  getAiQiYiChannel(context,packageName);
        }else if(huaShuPackageNameList.contains(packageName)){
            return getHUaShuChannel(context,packageName);
        }
        return  "";

    }
    /**
     * True exactly when getChannel would call a reader for packageName, so callers can skip the
     * asset read for other packages.
     */
    public static boolean isLoadChannel(String  packageName){
        if(tenXunPackageNameList.contains(packageName)){
            return  true;
        }else if (aiQiYiPackageNameList.contains(packageName)){
            return  true;
        }else if(huaShuPackageNameList.contains(packageName)){
            return  true;
        }
        return  false;
    }

    /**
     * Same dispatch and result as getChannel.
     */
    public  static String  getSpecifyChannel(Context context,String packageName){
        if(tenXunPackageNameList.contains(packageName)){
            return getTengXunChannel(context,packageName);
        }else if(aiQiYiPackageNameList.contains(packageName)){
            return  getAiQiYiChannel(context,packageName);
        }else if(huaShuPackageNameList.contains(packageName)){
            return getHUaShuChannel(context,packageName);
        }
        return  "";

    }

    public static String  getTengXunChannel(Context context,String packageName){
        return loadTengXunChannel(context,packageName);
    }


    /**
     * Reads the channel.ini asset of the installed package and keeps the text between the first
     * and second '=', with spaces and newlines removed. For content "a = 16407\n" the split gives
     * "a " and " 16407\n", so the result is "16407".
     */
    private static String loadTengXunChannel( Context context,String packageName){
        String result = "";
        try {
            Context otherAppsContext = null;
            try {
                // CONTEXT_IGNORE_SECURITY lets the other package's context load so its assets can
                // be opened; a package that is not installed throws here and the method returns
                // "".
                otherAppsContext = context.createPackageContext( packageName, Context.CONTEXT_IGNORE_SECURITY);
                String fromAssertFile = getFromAssertFile(otherAppsContext, "channel.ini");
                // A missing asset makes getFromAssertFile return "", and content without '=' has
                // no index 1; both throw here and leave result as "".
                result=fromAssertFile.split("=")[1].replace(" ","").replace("\n","");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }catch (Throwable e){
        }
        return  result;
    }

    /**
     * Works like loadTengXunChannel but reads ss.properties and keeps the segment after the second
     * '='. For "a=1\nb= 7\n" the split gives "a", "1\nb" and " 7\n", so the result is "7"; fewer
     * than two '=' make index 2 fail and the method returns "".
     */
    private static String  getHUaShuChannel(Context context,String packageName){
        String result = "";
        try {
            Context otherAppsContext = null;
            try {
                otherAppsContext = context.createPackageContext( packageName, Context.CONTEXT_IGNORE_SECURITY);
                String fromAssertFile = getFromAssertFile(otherAppsContext, "ss.properties");
                result=fromAssertFile.split("=")[2].replace(" ","").replace("\n","");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }catch (Throwable e){
        }
        return  result;
    }

    private static String  getAiQiYiChannel(Context context,String packageName){
        return loadAiQiYiChannel(context,packageName);
    }

    /**
     * Parses the app.cfg asset as JSON and returns the last five characters of its "UUID" value;
     * "ABC-12345" gives "12345".
     */
    private static String loadAiQiYiChannel( Context context,String packageName){
        String result = "";
        try {
            Context otherAppsContext = null;
            try {
                otherAppsContext = context.createPackageContext( packageName, Context.CONTEXT_IGNORE_SECURITY);
                String fromAssertFile = getFromAssertFile(otherAppsContext, "app.cfg");
                JSONObject jsonObject=new JSONObject(fromAssertFile);
                // Invalid JSON throws in the constructor, and optString gives "" for an absent
                // key. A value shorter than five characters makes substring throw, so each of
                // these cases falls back to "".
                String uuid=jsonObject.optString("UUID");
                return uuid.substring(uuid.length()-5);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }catch (Throwable e){
        }
        return  result;
    }




    /**
     * 从assert中读取文件
     */
    public static String getFromAssertFile(Context context, String fileName) {
        // Reads a whole asset of the given context into memory in 4 KB chunks and decodes it as
        // UTF-8. Any failure, such as a missing file, is logged and yields "". The stream is
        // closed in finally whether or not reading succeeded.
        InputStream in = null;
        String string = "";
        try {
            in = context.getResources().getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int b;
            while ((b = in.read(buffer)) != -1) {
                out.write(buffer, 0, b);
            }
            // Decoding happens only after the loop completes, so a read error partway through
            // never returns partial text.
            string = new String(out.toByteArray(), Charset.forName("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return string;
    }

    /**
     * Opens the general system settings screen, but only when packageName is the TV settings
     * package. Returns true once startActivity returns, and false for any other package or when
     * the start throws.
     */
    public static boolean startActivityWithAction(String packageName) {
        try {
            if ("com.android.tv.settings".equals(packageName)) {
                LogUtils.i("TAG===SETTING==4444444444 : " );
                Intent intent = new Intent();
                intent.setAction("android.settings.SETTINGS");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // FLAG_ACTIVITY_NEW_TASK is needed because the start goes through the application
                // context, which has no task of its own.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                BaseApplication.appContext.startActivity(intent);
                return  true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtils.i("TAG===SETTING==55555555 : ");
        return false;
    }
    //这是设置
    public static boolean startNetActivityWithAction(String packageName) {
        // Same rule and return value as startActivityWithAction, but opens the Wi-Fi settings
        // screen.
        try {
            if ("com.android.tv.settings".equals(packageName)) {
                LogUtils.i("TAG===SETTING==4444444444 : "  );
                Intent intent= new Intent();
                intent.setAction(Settings.ACTION_WIFI_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                BaseApplication.appContext.startActivity(intent);
                return  true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtils.i("TAG===SETTING==55555555 : "  );
        return false;
    }

    /**
     * Matches the same package string that the two settings helpers react to.
     */
    public static boolean isSettingPackage(String packageName) {
        if ("com.android.tv.settings".equals(packageName)) {
            return true;
        }
        return false;
    }

    /**
     * The tengxunVideo rules match appName against trigger_appNameList, then packageName against
     * trigger_packageNameList. On a match, the package's channel.ini channel must be in
     * check_channelIDList, or the app is uninstalled instead. The aiqiyiVideo rule matches appName
     * only and requires packageName to be in check_packageName. An app that hits no rule is
     * opened.
     */
    public static void openAppWithNameAndPackageName(String appName, String packageName) {
        try {
            AppOpenCheckList appOpenCheckList = BaseApplication.launchConfigBean.getUserConfig().getAppOpenCheckList();
            TengxunVideo tengxunVideo = appOpenCheckList.getTengxunVideo();
            if (tengxunVideo != null) {
                List<String> trigger_appNameList = tengxunVideo.getTrigger_appNameList();
                for (String nameStr : trigger_appNameList) {
                    // The first matching trigger decides the outcome and returns, so no later rule
                    // is consulted for this call.
                    if (appName.equals(nameStr)){
                        String channel = getTengXunChannel( BaseApplication.appContext,packageName);
                        List<String> check_channelIDList = tengxunVideo.getCheck_channelIDList();
                        for (String channelid : check_channelIDList) {
                            // With check_channelIDList ["16407"], a channel of "16407" launches
                            // the app and any other value falls through to uninstallApp.
                            if (channel.equals(channelid)) {
                                openAppWithPackageName(appName,packageName);
                                return;
                            }
                        }
                        AppUtils.uninstallApp(packageName);
                        return;
                    }
                }

                List<String> trigger_packageNameList = tengxunVideo.getTrigger_packageNameList();
                for (String s : trigger_packageNameList) {
                    if (packageName.equals(s)){
                        String channel = getTengXunChannel( BaseApplication.appContext,packageName);
                        List<String> check_channelIDList = tengxunVideo.getCheck_channelIDList();
                        for (String s1 : check_channelIDList) {
                            if (channel.equals(s1)) {
                                openAppWithPackageName(appName,packageName);
                                return;
                            }
                        }
                        AppUtils.uninstallApp(packageName);
                        return;
                    }
                }

            }

            // Reached only when tengxunVideo is null or none of its triggers matched.
            AiqiyiVideo aiqiyiVideo = appOpenCheckList.getAiqiyiVideo();
            if (aiqiyiVideo != null) {
                List<String> trigger_appNameList = aiqiyiVideo.getTrigger_appNameList();
                for (String nameStr : trigger_appNameList) {
                    if (appName.equals(nameStr)){
                        List<String> check_packageName = aiqiyiVideo.getCheck_packageName();
                        for (String s : check_packageName) {
                            if(s.equals(packageName)){
                                openAppWithPackageName(appName,packageName);
                                return;
                            }

                        }
                        AppUtils.uninstallApp(packageName);
                        return;
                    }
                }

            }
            openAppWithPackageName(appName,packageName);
            return;
        } catch (Exception e) {
            // Any exception during the checks, for example a null config, a null trigger list or a
            // null appName, skips every rule and opens the app.
            openAppWithPackageName(appName,packageName);
            return;
        }
    }
    /**
     * Uninstalls instead of launching when appName or packageName is on the config's disable list.
     * Otherwise it tries HuasuTvSdkManager.tryJump, then the package's launch intent; a package
     * without a launch intent is not opened and nothing is reported.
     */
    private static void openAppWithPackageName(String appName, String packageName) {
        try {
            AppDisableList appDisableList = BaseApplication.launchConfigBean.getUserConfig().getAppDisableList();
            if(appDisableList!=null){
                List<String> list = appDisableList.getAppNameList();
                if(list!=null){
                    for (String disableAppName : list) {
                        if (disableAppName.equals(appName)){
                            AppUtils.uninstallApp(packageName);
                            return;
                        }
                    }
                }
                List<String> list1 = appDisableList.getPackageNameList();
                if(list1!=null){
                    for (String disablePackageName : list1) {
                        if (disablePackageName.equals(packageName)){
                            AppUtils.uninstallApp(packageName);
                            return;
                        }
                    }
                }
            }
            // A true result from tryJump ends the method, so the launch intent is used only when
            // it returns false.
            if (HuasuTvSdkManager.tryJump(BaseApplication.appContext, packageName)) {
                return;
            }
            Intent intent = BaseApplication.appContext.getPackageManager().getLaunchIntentForPackage(packageName);
            if(intent!=null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                BaseApplication.appContext.startActivity(intent);
            }



        } catch (Exception e) {
            e.printStackTrace();
            // Retries the same launch steps without the disable-list check, so a failure reading
            // the config still opens the app.
            try {
                if (HuasuTvSdkManager.tryJump(BaseApplication.appContext, packageName)) {
                    return;
                }
                Intent intent = BaseApplication.appContext.getPackageManager().getLaunchIntentForPackage(packageName);
                if(intent!=null) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    BaseApplication.appContext.startActivity(intent);
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }
}
