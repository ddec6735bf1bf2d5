/*
 * Reports whether the device has a configured network gateway. hasNetwork first reads the Wi-Fi
 * DHCP gateway through the application context and formats it with intToIp. When that yields
 * nothing, it falls back to getEthGateway, which reads the eth0 gateway system property from a
 * getprop child process. Only a non-zero gateway is checked, not whether any host is reachable.
 */
package com.obsaria.gklauncher.utils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.obsaria.gklauncher.base.BaseApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 网络工具类，提供网络状态检测和网关信息获取功能
 */
public class NetUtil {

    /**
     * 判断当前是否有可用网络（优先使用WiFi获取网关信息，回退使用以太网）
     */
    public static boolean hasNetwork() {
        try {
            WifiManager wifiManager = (WifiManager) BaseApplication.appContext.getSystemService(Context.WIFI_SERVICE);
            // A zero gateway means Wi-Fi holds no DHCP lease; any exception here is printed and
            // the Ethernet check runs instead.
            if (wifiManager != null && wifiManager.getDhcpInfo() != null && wifiManager.getDhcpInfo().gateway != 0) {
                String gateway = intToIp(wifiManager.getDhcpInfo().gateway);
                if (!TextUtils.isEmpty(gateway) && !"0.0.0.0".equals(gateway)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String gateway = getEthGateway();
        // An empty result from getEthGateway, as after a failure, counts as no network.
        return !(TextUtils.isEmpty(gateway) || "0.0.0.0".equals(gateway.trim()));
    }

    /**
     * 通过系统属性获取以太网网关地址
     */
    public static String getEthGateway() {
        String line;
        String result = "";
        Process process = null;
        BufferedReader bufferedReader = null;
        try {
            // This blocks the calling thread until getprop exits, and only the first output line
            // is used.
            process = Runtime.getRuntime().exec("getprop dhcp.eth0.gateway");
            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            // 设置等待 线程等待process进行 获取其值
            line = bufferedReader.readLine();
            try {
                process.waitFor();
            } catch (InterruptedException e) {
                // Restores the interrupt flag for callers; the line already read is still
                // returned.
                Thread.currentThread().interrupt();
            }
            if (line != null) {
                result = line.trim();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (process != null) {
                process.destroy();
            }
        }
        return result;
    }

    /**
     * 将整型IP地址转换为点分十进制字符串
     */
    public static String intToIp(int i) {
        return (i & 0xFF) + "." + ((i >>= 8) & 0xFF) + "." + ((i >>= 8) & 0xFF) + "."
                + (i >> 8 & 0xFF);
    }
}
