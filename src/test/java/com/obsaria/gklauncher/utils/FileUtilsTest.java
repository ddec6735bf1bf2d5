package com.obsaria.gklauncher.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obsaria.gklauncher.base.BaseApplication;
import com.obsaria.gklauncher.base.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {
    /** BaseApplication.onCreate feeds readTxtSetConfig() to restoreUserConfig: "" without a file, the JSON with one. */
    @Test
    public void txtSetConfigMissingAndPresent() throws Exception {
        File config = new File(Constant.shituiDirPath, "txt_set_config.txt");
        config.delete();
        assertEquals("", FileUtils.readTxtSetConfig());
        BaseApplication.getInstance().restoreUserConfig(FileUtils.readTxtSetConfig());

        config.getParentFile().mkdirs();
        Files.write(config.toPath(), "\uFEFF{\"userid\":\"u42\",\"settingApps\":[\"com.a.set\"]}\n"
                .getBytes(StandardCharsets.UTF_8));
        BaseApplication.getInstance().restoreUserConfig(FileUtils.readTxtSetConfig());
        assertEquals("u42", BaseApplication.userid);
        assertEquals(Collections.singletonList("com.a.set"), BaseApplication.settingApps);
        config.delete();
        BaseApplication.userid = "";
        BaseApplication.settingApps = new ArrayList<>();
    }

    /** The download callers append a file name to downloadDir, then rename the finished temp file. */
    @Test
    public void downloadDirAndRename() throws Exception {
        assertTrue(FileUtils.downloadDir.startsWith(Constant.shituiDirPath));
        assertTrue(FileUtils.downloadDir.endsWith(File.separator));
        new File(FileUtils.downloadDir).mkdirs();
        File temp = new File(FileUtils.downloadDir + "a.apk.tmp");
        File apk = new File(FileUtils.downloadDir + "a.apk");
        Files.write(temp.toPath(), "new".getBytes(StandardCharsets.UTF_8));
        Files.write(apk.toPath(), "old".getBytes(StandardCharsets.UTF_8));

        File renamed = FileUtils.renameFile(temp.getAbsolutePath(), apk.getAbsolutePath());
        assertEquals(apk.getAbsolutePath(), renamed.getAbsolutePath());
        assertFalse(temp.exists());
        assertEquals("new", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
        assertNull(FileUtils.renameFile(temp.getAbsolutePath(), apk.getAbsolutePath())); // source gone
        apk.delete();
    }
}
