/*
 * Tracks the path of a mounted USB drive in preferences under "UsbPath": a mount stores the path
 * from the intent data, and an unmount, eject or removal clears it to an empty string. isMounted
 * checks a path against the kernel mount table, and writeData writes a device-info text file onto
 * a drive on a background thread.
 */
package com.obsaria.gklauncher.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.obsaria.gklauncher.base.BaseApplication;
import com.obsaria.gklauncher.log.LogModule;
import com.obsaria.gklauncher.log.XLog;
import com.obsaria.gklauncher.utils.LogUtils;
import com.obsaria.gklauncher.utils.PreferencesUtil;
import com.obsaria.gklauncher.utils.ThreadManager;
import com.obsaria.gklauncher.utils.Utils;

import org.greenrobot.eventbus.EventBus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class USBReceiver extends BroadcastReceiver {
    /**
     * Scans /proc/mounts line by line for the path as a substring, so "/mnt/usb" also matches a
     * line holding "/mnt/usb1". A read failure is printed and gives false; the reader is closed in
     * finally whether or not a match was found.
     */
    public static boolean isMounted(String mountPoint) {
        boolean mount = false;
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new FileReader("/proc/mounts"));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                if (line.contains(mountPoint)) {
                    mount = true;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if(bufferedReader!=null){
                    bufferedReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return mount;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        XLog.i(LogModule.SYS, "USB", "action=" + action);
        LogUtils.logMessage("action = " + action);
        if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
            // A mount without data or with an empty path leaves the stored path unchanged.
            if (intent.getData() != null){
                String mountPath = intent.getData().getPath();
                LogUtils.logMessage("mountPath = " + mountPath);
                if(TextUtils.isEmpty(mountPath)){
                    return;
                }
                PreferencesUtil.putString2("UsbPath",mountPath);
                EventBus.getDefault().post("ACTION_MEDIA_MOUNTED");
                // The mount check is only logged; its result does not change the stored path.
                LogUtils.logMessage("onReceive: U盘挂载"+isMounted(mountPath));
            }
        }else if (Intent.ACTION_MEDIA_UNMOUNTED.equals(action) ||
                Intent.ACTION_MEDIA_EJECT.equals(action) ||
                Intent.ACTION_MEDIA_REMOVED.equals(action)) {
            // All three removal actions clear the path, so readers see an empty string once the
            // drive is gone.
            LogUtils.logMessage("onReceive: U盘移除了");
            PreferencesUtil.putString2("UsbPath","");
            EventBus.getDefault().post("ACTION_MEDIA_UNMOUNTED");
        }
    }

    /**
     * Runs on a ThreadManager thread so file work stays off the caller's thread. It writes only
     * when the drive already has a deviceInfo directory, then creates deviceInfo/device.txt if
     * needed.
     */
    private void writeData(String usbPath){
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try{
                    com.blankj.utilcode.util.LogUtils.i("path==111==" + usbPath);
                    File filePath = new File(usbPath, "deviceInfo");
                    if (!filePath.exists() || !filePath.isDirectory()) {
                        return;
                    }
                    //写入设备信息文件
                    com.blankj.utilcode.util.LogUtils.i("path==22222==" + usbPath);
                    String filename = usbPath + File.separator + "deviceInfo" + File.separator + "device.txt";
                    File txtFile = new File(filename);
                    try {
                        //赋予777权限
                        String cmd = "chmod 777 " + txtFile.getAbsolutePath();
                        Runtime.getRuntime().exec(cmd);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    com.blankj.utilcode.util.LogUtils.i("path==33333==: " + filename);
                    com.blankj.utilcode.util.LogUtils.i("path==444444==: " + FileUtils.createOrExistsFile(txtFile));
                    // Lines are model, SDK version name, MAC address, Wi-Fi address and user id,
                    // each ended by a newline, with one extra blank line at the end.
                    StringBuilder verName = new StringBuilder();
                    verName.append(Build.MODEL + "\n");
                    verName.append(DeviceUtils.getSDKVersionName() + "\n");
                    verName.append(Utils.getMacAddress() + "\n");
                    verName.append(Utils.getWifiAddress() + "\n");
                    verName.append(BaseApplication.userid + "\n\n");
                    FileIOUtils.writeFileFromString(txtFile, verName.toString());
                }catch(Exception e){
                    e.printStackTrace();
                }

            }
        });


    }
}
