/*
 * File helpers of the launcher. It reads the txt set config (JSON of TxtSetModelBean) and the
 * device code from the shitui folder on external storage, returning "" when a file is missing, and
 * it names the one folder that downloaded apks are saved in (under four names that its callers
 * use). It also renames and deletes files, opens or installs a file, lists the files of one kind
 * under a folder (apk, image, video, music, txt) with a cache for the file screen and a shared
 * result list for the file dialog, and hands out apk icons, video thumbnails and the installed
 * state of an apk through AppUtils.
 */
package com.obsaria.gklauncher.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.obsaria.gklauncher.base.BaseApplication;
import com.obsaria.gklauncher.base.Constant;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class FileUtils {

    /** txt 配置文件：TxtSetModelBean 的 JSON（userid、settingApps、isPowerOnAutoStartLauncher 等）。 */
    private static final String txtSetConfigPath = Constant.shituiDirPath + "txt_set_config.txt";

    /** 设备号文件：一行文本，空时 BaseApplication 使用 "10000"。 */
    private static final String deviceCodePath = Constant.shituiDirPath + "device_code.txt";

    /**
     * 安装包下载目录，以分隔符结尾，调用方直接拼接文件名并用 mkdir() 建目录，
     * 所以上一级 shitui 目录在这里先建好。
     */
    public static final String downloadDir = Constant.shituiDirPath + "download" + File.separator;
    public static final String downloadPath = downloadDir;
    public static final String dirPath = downloadDir;
    public static final String apkDir = downloadDir;

    /** 文件页按 "目录|类型" 缓存的扫描结果，重新加载前由调用方清空。 */
    public static final Map<String, List<File>> fileCache = new HashMap<>();

    /** 文件弹窗共用的搜索结果，调用方清空后下一次 searchFiles 重新扫描。 */
    public static final List<File> foundFiles = new ArrayList<>();
    private static String foundKey = "";

    private static final Set<String> IMAGE = new HashSet<>(Arrays.asList(
            "jpg", "jpeg", "png", "gif", "bmp", "webp"));
    private static final Set<String> VIDEO = new HashSet<>(Arrays.asList(
            "mp4", "mkv", "avi", "mov", "wmv", "flv", "3gp", "ts", "rm", "rmvb", "mpg", "mpeg", "m4v", "webm"));
    private static final Set<String> MUSIC = new HashSet<>(Arrays.asList(
            "mp3", "wav", "flac", "aac", "ogg", "wma", "m4a", "ape", "amr"));
    private static final Set<String> TEXT = new HashSet<>(Arrays.asList("txt", "log"));

    static {
        new File(Constant.shituiDirPath).mkdirs();
    }

    /**
     * 读取 txt 配置的 JSON；没有文件或读取失败时返回 ""（不返回 null）。
     * 不依赖 BaseApplication.appContext：它在 BaseApplication.onCreate 里赋值之前就被调用。
     */
    public static String readTxtSetConfig() {
        return readText(new File(txtSetConfigPath)).trim();
    }

    /** 与 readTxtSetConfig 读取同一个文件（开机广播用）。 */
    public static String readTxtSetModelJson() {
        return readTxtSetConfig();
    }

    /** 读取设备号（第一行，去掉空白）；没有文件时返回 ""。 */
    public static String readDeviceCode() {
        String text = readText(new File(deviceCodePath));
        int end = text.indexOf('\n');
        return (end >= 0 ? text.substring(0, end) : text).trim();
    }

    private static String readText(File file) {
        if (!file.isFile()) {
            return "";
        }
        try (InputStream input = new FileInputStream(file)) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
            String text = new String(output.toByteArray(), StandardCharsets.UTF_8);
            // A UTF-8 byte order mark written by some editors would break the JSON parse.
            return text.startsWith("\uFEFF") ? text.substring(1) : text;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 把下载好的临时文件改名为目标文件（已有的同名文件先删除）；成功返回目标文件，失败返回 null。
     */
    public static File renameFile(String oldPath, String newPath) {
        if (TextUtils.isEmpty(oldPath) || TextUtils.isEmpty(newPath)) {
            return null;
        }
        File from = new File(oldPath);
        File to = new File(newPath);
        if (from.getAbsolutePath().equals(to.getAbsolutePath())) {
            return to.exists() ? to : null;
        }
        if (!from.exists()) {
            return null;
        }
        if (to.exists()) {
            to.delete();
        }
        return from.renameTo(to) ? to : null;
    }

    /** 删除文件或整个文件夹。 */
    public static boolean deleteFile(File file) {
        return com.blankj.utilcode.util.FileUtils.delete(file);
    }

    /** 安装 apk（系统安装界面）。 */
    public static void installApk(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        AppUtils.installApk(BaseApplication.appContext, new File(path));
    }

    /**
     * 用系统里能打开它的应用打开文件；apk 交给安装界面。
     */
    public static void openFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        if ("apk".equals(getFileType(path))) {
            AppUtils.installApk(BaseApplication.appContext, file);
            return;
        }
        Context context = BaseApplication.appContext;
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtension(path));
        if (TextUtils.isEmpty(mimeType)) {
            mimeType = mimeTypeOf(getFileType(path));
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(context, "com.obsaria.gklauncher.fileprovider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(file);
            }
            intent.setDataAndType(uri, mimeType);
            context.startActivity(intent);
        } catch (ActivityNotFoundException | IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    private static String mimeTypeOf(String type) {
        switch (type) {
            case "image":
                return "image/*";
            case "video":
                return "video/*";
            case "music":
                return "audio/*";
            case "txt":
                return "text/plain";
            default:
                return "*/*";
        }
    }

    /**
     * 列出 path 下（含子目录，跳过隐藏目录）所有 type 类的文件；结果按 "目录|类型" 存进 fileCache，
     * 再次调用直接返回缓存，直到调用方清空 fileCache。
     */
    public static List<File> getFilesByType(String path, String type) {
        String key = path + "|" + type;
        List<File> cached = fileCache.get(key);
        if (cached != null) {
            return cached;
        }
        List<File> files = new ArrayList<>();
        if (!TextUtils.isEmpty(path)) {
            collectFiles(new File(path), type, files);
        }
        fileCache.put(key, files);
        return files;
    }

    /**
     * 在 folder 下（含子目录）查找 type 类的文件，结果放在 foundFiles 里返回；
     * foundFiles 未清空且查找的是同一目录和类型时直接返回上次的结果。
     */
    public static List<File> searchFiles(String folder, String type) {
        String key = folder + "|" + type;
        if (foundFiles.isEmpty() || !key.equals(foundKey)) {
            foundFiles.clear();
            if (!TextUtils.isEmpty(folder)) {
                collectFiles(new File(folder), type, foundFiles);
            }
            foundKey = key;
        }
        return foundFiles;
    }

    private static void collectFiles(File folder, String type, List<File> out) {
        File[] children = folder.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                if (!child.getName().startsWith(".")) {
                    collectFiles(child, type, out);
                }
            } else if (getFileType(child.getName()).equals(type)) {
                out.add(child);
            }
        }
    }

    /**
     * 按扩展名判断文件类型："apk"、"image"、"video"、"music"、"txt"，其他返回 ""。
     */
    public static String getFileType(String path) {
        String extension = getExtension(path);
        if ("apk".equals(extension)) {
            return "apk";
        } else if (IMAGE.contains(extension)) {
            return "image";
        } else if (VIDEO.contains(extension)) {
            return "video";
        } else if (MUSIC.contains(extension)) {
            return "music";
        } else if (TEXT.contains(extension)) {
            return "txt";
        }
        return "";
    }

    /** 与 getFileType 相同的分类（文件弹窗用）。 */
    public static String getFileCategory(String path) {
        return getFileType(path);
    }

    private static String getExtension(String path) {
        return com.blankj.utilcode.util.FileUtils.getFileExtension(path).toLowerCase(Locale.US);
    }

    /** apk 文件的图标。 */
    public static Bitmap getApkIcon(String path) {
        return AppUtils.getApkIconBitmap(path);
    }

    /** apk 文件的图标（Drawable）。 */
    public static Drawable loadApkIcon(Context context, String path) {
        return AppUtils.loadApkIcon(context, path);
    }

    /** 视频文件的一帧截图。 */
    public static Bitmap getVideoThumbnail(String path) {
        return AppUtils.getVideoFrame(path);
    }

    /** apk 文件里的应用是否已经安装。 */
    public static boolean isApkInstalled(String path) {
        return AppUtils.isApkPackageInstalled(path);
    }
}
