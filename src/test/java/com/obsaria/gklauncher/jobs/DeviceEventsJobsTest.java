/*
 * Jobs started by the device or the system rather than by a menu: file manager, USB mount, home
 * key, network loss, privacy consent, self-update.
 */
package com.obsaria.gklauncher.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;

import com.blankj.utilcode.util.SPUtils;
import com.obsaria.gklauncher.HomeTestSupport;
import com.obsaria.gklauncher.R;
import com.obsaria.gklauncher.dialog.ConnectWifiDialog;
import com.obsaria.gklauncher.dialog.FileDialog;
import com.obsaria.gklauncher.dialog.UpdateAppDialog;
import com.obsaria.gklauncher.ui.GuideActivity;
import com.obsaria.gklauncher.ui.MainActivity;
import com.obsaria.gklauncher.ui.file.ApkOperationActivity;
import com.obsaria.gklauncher.ui.file.FileActivity;
import com.obsaria.gklauncher.ui.setting.ChildModelActivity;
import com.obsaria.gklauncher.utils.FileUtils;
import com.obsaria.gklauncher.utils.PreferencesUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

public class DeviceEventsJobsTest extends HomeTestSupport {
    private static final String FILE_MANAGER_ON = "{\"userConfig\":{\"otherModelSetting\":{\"bizhiModel\":"
            + "{\"isShowFileManager\":true}}}}";

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private Dialog openFileManager() {
        SPUtils.getInstance().put("launchConfigBean", FILE_MANAGER_ON);
        MainActivity home = startHome().get();
        View button = home.findViewById(R.id.main_file_manager);
        assertEquals(View.VISIBLE, button.getVisibility());
        click(button);
        return ShadowDialog.getLatestDialog();
    }

    /** The home's file manager opens the category menu, a category opens its file list. */
    @Test
    public void fileManagerOpensTheInstallPackageList() {
        Dialog menu = openFileManager();
        assertEquals(View.INVISIBLE, menu.findViewById(R.id.uPanLayout).getVisibility());
        click(menu.findViewById(R.id.apkLayout));
        FileDialog list = (FileDialog) ShadowDialog.getLatestDialog();
        assertTrue(list.isShowing());
        assertEquals("apk", list.fileType);
        assertEquals(list.activity.getString(R.string.installation_package), list.fileTypeText.getText().toString());
    }

    /** The file page lists the apks of a folder; one opens the apk page, which installs it. */
    @Test
    public void filePageInstallsAnApk() throws Exception {
        File apk = temp.newFile("game.apk");
        temp.newFile("notes.txt");
        FileActivity files = start(FileActivity.class, new Intent(app, FileActivity.class)
                .putExtra("path", temp.getRoot().getPath()).putExtra("type", "apk"));
        assertEquals(1, files.fileList.size());
        files.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        ApkOperationActivity page = follow(shadowOf(app).getNextStartedActivity(), ApkOperationActivity.class);
        assertEquals(apk.getPath(), page.apkPath);
        click(page.ivOperationOne);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    /** Delete removes only the marked files: not the parent behind a folder's back entry, not apks installed before. */
    @Test
    public void deleteRemovesOnlyTheMarkedFiles() throws Exception {
        File keep = temp.newFile("keep.txt");
        File inside = new File(temp.newFolder("photos"), "a.txt");
        assertTrue(inside.createNewFile());
        FileDialog drive = new FileDialog(startHome().get(), temp.getRoot().getPath(), "all");
        drive.show();
        drive.loadFiles(inside.getParent()); // as a click on the folder does
        drive.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        click(drive.findViewById(R.id.allItemTv));
        click(drive.findViewById(R.id.deleteTv));
        assertFalse(inside.exists());
        assertTrue(keep.exists());

        File apks = temp.newFolder("apks");
        File installed = new File(apks, "a.apk");
        assertTrue(installed.createNewFile() && new File(apks, "b.apk").createNewFile());
        FileActivity files = start(FileActivity.class, new Intent(app, FileActivity.class)
                .putExtra("path", apks.getPath()).putExtra("type", "apk"));
        click(files.ivInstall);
        int at = files.fileList.get(0).getFilePath().equals(installed.getPath()) ? 0 : 1;
        files.recyclerView.findViewHolderForAdapterPosition(at).itemView.performClick();
        click(files.ivInstallOk);
        click(files.ivDelete);
        click(files.ivDeleteOk);
        assertTrue(installed.exists());
    }

    /** A drive mounted while the file menu is open is kept and offered; unmounting hides it. */
    @Test
    public void usbMountOffersTheDriveInTheFileManager() throws Exception {
        Dialog menu = openFileManager();
        View drive = menu.findViewById(R.id.uPanLayout);
        assertEquals(View.INVISIBLE, drive.getVisibility());
        deliver(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///mnt/sda/sda1")));
        assertEquals("/mnt/sda/sda1", PreferencesUtil.getStringValue("UsbPath"));
        assertEquals(View.VISIBLE, drive.getVisibility());
        click(drive);
        FileDialog list = (FileDialog) ShadowDialog.getLatestDialog();
        assertEquals("all", list.fileType);
        assertEquals("/mnt/sda", list.rootPath);

        deliver(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.parse("file:///mnt/sda/sda1")));
        assertEquals("", PreferencesUtil.getStringValue("UsbPath"));
        assertEquals(View.INVISIBLE, drive.getVisibility());
        // Once the menu is closed it hears no more drive events.
        menu.dismiss();
        idle();
        deliver(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///mnt/sda/sda1")));
        assertEquals(View.INVISIBLE, drive.getVisibility());
    }

    /**
     * Hands the intent to the manifest receivers that resolve it, as Android does (Robolectric's
     * sendBroadcast drops the manifest filters' data schemes, so it would not reach USBReceiver).
     */
    private void deliver(Intent intent) throws Exception {
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        assertEquals(1, receivers.size());
        for (ResolveInfo info : receivers) {
            ((BroadcastReceiver) Class.forName(info.activityInfo.name).getDeclaredConstructor().newInstance())
                    .onReceive(app, intent);
        }
        idle();
    }

    /** HOME closes the screens above the launcher and leaves its edit mode. */
    @Test
    public void homeKeyReturnsToTheHome() {
        SPUtils.getInstance().put("launchConfigBean", "{}");
        MainActivity home = startHome().get();
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertTrue(MainActivity.isMenu);
        ChildModelActivity above = start(ChildModelActivity.class, new Intent(app, ChildModelActivity.class));

        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle();
        assertTrue(above.isFinishing());
        assertFalse(home.isFinishing());
        assertFalse(MainActivity.isMenu);
        assertEquals(View.VISIBLE, home.findViewById(R.id.main_top_menu).getVisibility());
    }

    /** Losing the network shows the Wi-Fi prompt, whose button opens the network settings. */
    @Test
    public void networkLossPromptsForWifiSettings() {
        startHome();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt instanceof ConnectWifiDialog && prompt.isShowing());
        click(prompt.findViewById(R.id.setTv));
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    /** A required agreement puts the guide first; declining brings it back, agreeing ends it. */
    @Test
    public void privacyConsentIsAskedUntilAgreed() {
        SPUtils.getInstance().put("launchConfigBean", "{}");
        SPUtils.getInstance().put("userConfig", "{\"userConfig\":{\"agreement\":{\"isforce\":true}}}");
        startHome();
        Intent first = shadowOf(app).getNextStartedActivity();
        GuideActivity guide = follow(first, GuideActivity.class);
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the home asks again once the (failed) remote load ends
        }
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_temporarily_update));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.setTv));
        Intent again = shadowOf(app).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), again.getComponent().getClassName());
        newIntent(guide, again);

        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_update_now));
        assertTrue(SPUtils.getInstance().getBoolean("is_init", false));
        assertTrue(guide.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** A newer version in userConfig.update is offered; "update now" downloads and installs it. */
    @Test
    public void selfUpdateDownloadsAndInstalls() throws Exception {
        served.put("/gk.apk", "new-launcher-apk".getBytes());
        new File(FileUtils.downloadDir).mkdirs();
        String url = base() + "/gk.apk";
        SPUtils.getInstance().put("launchConfigBean", "{}");
        SPUtils.getInstance().put("userConfig", "{\"userConfig\":{\"update\":{\"codeNumber\":99,\"downloadUrls\":[\""
                + url + "\"],\"isforce\":false,\"onOff\":true,\"versionExplain\":\"fixes\"}}}");
        startHome();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer instanceof UpdateAppDialog && offer.isShowing());
        click(offer.findViewById(R.id.tv_update_now));

        File apk = new File(FileUtils.downloadDir, "gk.apk");
        Intent install = null;
        long deadline = System.currentTimeMillis() + 10_000;
        while (install == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            idle();
            install = shadowOf(app).getNextStartedActivity();
        }
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("new-launcher-apk", new String(Files.readAllBytes(apk.toPath())));
    }
}
