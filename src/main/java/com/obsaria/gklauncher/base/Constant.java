package com.obsaria.gklauncher.base;

import android.os.Environment;

import java.io.File;

/**
 * 定义常量
 * 
 */

public class Constant {

	/** 用户设置是否开启app调试模式 */
	public static boolean debugEnabled = false;

	/** 用户登录成功后的cookie */
	public static String cookie = "";
	/** 用户登录成功后的userToken */
	public static String token = "";

	/** 用户设置的服务器地址 */
	public static String serverAddress = "";
	/** 服务器地址截取的服务器IP地址 */
	public static String serverHost = "";
	/** 用户访问服务器时apipath的地址 */
	public static String apiHomePath = "/apiHome/";

	/** 网络状态检测的地址 */
	public static String networkCheckUrl = "http://www.baidu.com";
	/** SD卡下 shitui 目录的路径 */
	public static String shituiDirPath = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator + "shitui" + File.separator;

}
