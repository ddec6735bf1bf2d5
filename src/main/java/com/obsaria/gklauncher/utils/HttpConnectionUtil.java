/*
 * Runs a content fetch on a new thread and blocks the caller until it returns its result, reached
 * through one shared instance.
 */
package com.obsaria.gklauncher.utils;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class HttpConnectionUtil {

    /**
     * Created eagerly when the class loads.
     */
    public static HttpConnectionUtil instance = new HttpConnectionUtil();

    public static HttpConnectionUtil getInstance() {
        return instance;
    }

    /**
     * The calling thread waits on task.get(). Any interruption or execution failure prints a stack
     * trace and returns null instead of content.
     */
    public String fetchContent(String url) {
        // 同步获取返回内容
        StringBuilder content = new StringBuilder();
        FutureTask<String> task = new FutureTask<>(new Callable<String>() {
            @Override
            public String call() {
                return readContent(url, content);
            }
        });
        new Thread(task).start();
        try {
            return task.get();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String readContent(String url, StringBuilder content) {
        return "";
    }
}
