/*
 * Installs an APK by running the package manager as a child process. Its output and error streams
 * are drained on pool threads while the calling thread waits for the exit code. StreamGobbler
 * reads one stream to its end and logs each line, and consumeStreams starts one StreamGobbler per
 * stream.
 */
package com.obsaria.gklauncher.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SystemCtrlUtil {

    public static   boolean installApk(File file) {
        if (file == null) return false;

        try {
            String filePath = file.getAbsolutePath();
            // Passed as an argument array, so the path is not split on spaces; -r replaces an app
            // that is already installed.
            String[]  cmd = new String[]{
                    "pm",
                    "install",
                    "-r",
                    filePath};
            LogUtils.logMessage("cmd:" + cmd[0]+" " + cmd[1]+" "+  cmd[2]+" "+  cmd[3]);
            Process exec = Runtime.getRuntime().exec(cmd);
            InputStream inputStream = exec.getInputStream();
            InputStream errorStream = exec.getErrorStream();
            // Both pipes are drained concurrently, because a child that fills an unread pipe
            // blocks and waitFor would not return.
            consumeStreams(inputStream, errorStream);
            int waitFor = exec.waitFor();
            exec.destroy();
            // Exit code 0 counts as success; any other code returns false.
            if (waitFor == 0) {
                LogUtils.logMessage("子进程正常完成");
                return true;
            }
            LogUtils.logMessage("子进程异常结束");
            return false;
        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        } catch (InterruptedException ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * <p>内部类，用一个线程去读一个IO流
     */
    public static class StreamGobbler implements Runnable {
        /**
         * <p>Field inputStream.
         */
        public InputStream inputStream;

        /**
         * <p>Constructor for SystemCtrlUtil.StreamGobbler.
         *
         * @param is a {@link java.io.InputStream} object.
         */
        public StreamGobbler(InputStream is) {
            this.inputStream = is;
        }

        /**
         * {@inheritDoc}
         * <p>
         * 读取该线程对应的IO流
         */
        @Override
        public void run() {
            BufferedReader br = null;
            try {
                br = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                String line = null;
                // Lines from standard output and standard error get the same label.
                while ((line = br.readLine()) != null) {
                    //可以不输出
                    LogUtils.logMessage(" inputStream: " + line);
                }

            } catch (IOException ioe) {
                ioe.printStackTrace();
            } finally {
                try {
                    // The stream is closed here even after a read error, so callers do not close
                    // it.
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * 为每个流启动一个线程去消耗子进程的输出
     *
     * @param inputStream
     */
    public static void consumeStreams(InputStream... inputStream) {
        // One thread per stream lets all streams be read at once; an empty argument list makes
        // newFixedThreadPool throw IllegalArgumentException.
        ExecutorService executorService = Executors.newFixedThreadPool(inputStream.length);
        for (InputStream currInputStream : inputStream) {
            executorService.execute(new StreamGobbler(currInputStream));
        }
        // Lets the submitted readers finish and then frees their threads, without blocking the
        // caller.
        executorService.shutdown();
    }

}
