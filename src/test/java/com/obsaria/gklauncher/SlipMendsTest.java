package com.obsaria.gklauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.obsaria.gklauncher.base.BaseApplication;
import com.obsaria.gklauncher.dialog.CleanDialog;
import com.obsaria.gklauncher.dialog.DownloadAppApplicationDialog;
import com.obsaria.gklauncher.entity.AppMarketConfigBean;
import com.obsaria.gklauncher.entity.LaunchConfigBean;
import com.obsaria.gklauncher.ui.ApplicationMarketActivity;
import com.obsaria.gklauncher.ui.file.ApkOperationActivity;
import com.obsaria.gklauncher.ui.file.FileActivity;
import com.obsaria.gklauncher.ui.setting.SharedActivity;
import com.obsaria.gklauncher.view.FlowView;
import com.obsaria.gklauncher.view.HotelModelView;
import com.obsaria.gklauncher.view.ReflectionViewContainer;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Collections;

/** Slips mended in place: each case fails on the line the mend replaced. */
@RunWith(RobolectricTestRunner.class)
public class SlipMendsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void dropConfigs() {
        BaseApplication.launchConfigBean = null;
        BaseApplication.appMarketConfigBean = null;
    }

    private static PackageInfo pkg(String name, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        return info;
    }

    private static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void apkOfInstalledPackageOpensAsInstalled() throws Exception {
        File apk = tmp.newFile("demo.apk");
        Context app = BaseApplication.appContext;
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), pkg("com.example.demo", 1));
        shadowOf(app.getPackageManager()).installPackage(pkg("com.example.demo", 1));
        Intent start = new Intent(app, FileActivity.class)
                .putExtra("path", tmp.getRoot().getPath()).putExtra("type", "apk");
        FileActivity files = Robolectric.buildActivity(FileActivity.class, start).setup().get();
        RecyclerView grid = files.recyclerView;
        grid.measure(1920, 1080);
        grid.layout(0, 0, 1920, 1080);
        grid.getChildAt(0).performClick();
        Intent next = shadowOf(files).getNextStartedActivity();
        assertEquals(ApkOperationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(apk.getPath(), next.getStringExtra("path"));
        assertTrue(next.getBooleanExtra("isInstall", false));
    }

    @Test
    public void viewAttributesAndBannerIndicatorColoursApply() {
        Activity a = activity();
        FlowView flow = new FlowView(a, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.flowStrokeWidth, "@dimen/sm_3").build());
        assertEquals(a.getResources().getDimension(R.dimen.sm_3), flow.shapeView.strokeWidth, 0.001f);

        ReflectionViewContainer reflection = new ReflectionViewContainer(a, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.relativeDepth, "0.3").build());
        assertEquals(0.3f, reflection.mRelativeDepth, 0.0001f);

        BaseApplication.launchConfigBean = GsonUtils.fromJson("{\"hotelMode\":{\"isOpen\":true,\"hotelConfig\":{},"
                + "\"rotatingImage\":[{\"sort\":1,\"pic\":\"\"},{\"sort\":2,\"pic\":\"\"}]}}", LaunchConfigBean.class);
        HotelModelView hotel = new HotelModelView(a);
        hotel.initData(true); // as MainActivity binds a fresh hotel view
        assertNotNull(hotel.hotel_banner.getIndicatorConfig());
        assertEquals(Color.WHITE, hotel.hotel_banner.getIndicatorConfig().getNormalColor());
        assertEquals(Color.BLACK, hotel.hotel_banner.getIndicatorConfig().getSelectedColor());
    }

    @Test
    public void recycledCellOfMissingAppHidesBadge() {
        Activity a = activity();
        shadowOf(a.getPackageManager()).installPackage(pkg("com.example.installed", 3));
        BaseApplication.appMarketConfigBean = GsonUtils.fromJson("{\"appMarketConfig\":{\"allApps\":["
                + "{\"packageName\":\"com.example.installed\",\"title\":\"A\",\"iconUrl\":\"\",\"version\":3},"
                + "{\"packageName\":\"com.example.absent\",\"title\":\"B\",\"iconUrl\":\"\",\"version\":1}]}}",
                AppMarketConfigBean.class);
        DownloadAppApplicationDialog dialog = new DownloadAppApplicationDialog(a, "");
        ViewHolder cell = dialog.allAppAdapter.onCreateViewHolder(dialog.recyclerView, 0);
        TextView badge = cell.itemView.findViewById(R.id.updateImg);
        dialog.allAppAdapter.onBindViewHolder(cell, 0);
        assertEquals(View.VISIBLE, badge.getVisibility());
        dialog.allAppAdapter.onBindViewHolder(cell, 1);
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void cleanToastReportsMemoryMeasuredAfterTheWait() {
        Activity a = activity();
        ActivityManager am = (ActivityManager) a.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo bg = new ActivityManager.RunningAppProcessInfo(
                "com.example.bg", 4321, new String[]{"com.example.bg"});
        bg.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(am).setProcesses(Collections.singletonList(bg));
        setAvailMb(am, 100);
        CleanDialog clean = new CleanDialog(a);
        clean.show();
        clean.findViewById(R.id.cleanTv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        setAvailMb(am, 300); // memory comes back while the animation runs
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6300));
        assertEquals(a.getString(R.string.released) + "200M内存", ShadowToast.getTextOfLatestToast());
    }

    private static void setAvailMb(ActivityManager am, long mb) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.availMem = mb * 1024 * 1024;
        shadowOf(am).setMemoryInfo(info);
    }

    @Test
    public void marketHeaderEntriesOpenSharedScreenAndMoreApps() {
        SPUtils.getInstance().put("appMarketConfigBean", "{}"); // cached: no config fetch on entry
        ApplicationMarketActivity market = Robolectric.buildActivity(ApplicationMarketActivity.class).setup().get();
        market.findViewById(R.id.sharedLayout).performClick();
        Intent next = shadowOf(market).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(SharedActivity.class.getName(), next.getComponent().getClassName());

        market.findViewById(R.id.appApplicationLayout).performClick();
        Dialog more = ShadowDialog.getLatestDialog();
        assertNotNull(more);
        assertTrue(more.isShowing());
        assertEquals(market.getString(R.string.more_applications),
                ((TextView) more.findViewById(R.id.tv_dialog_title)).getText().toString());
    }
}
