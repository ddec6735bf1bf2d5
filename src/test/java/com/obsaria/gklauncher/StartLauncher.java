/*
 * The launcher's start under Robolectric (a start, not a test: it asserts nothing). It starts the
 * stand-in for the outside servers (StubServerProcess), lets Robolectric create the application
 * class the manifest names, resolves the HOME intent to the activity the manifest declares for it
 * (MainActivity) and starts that activity as the system would, lets it load the config from the
 * stand-in, then prints what the home screen shows (theme, the theme's tiles and their apps, the
 * views and texts on screen, any dialog or activity it opened) and saves a PNG of the window to
 * target/start/home-theme-N.png (the same text to home-theme-N.txt).
 *
 * Run: mvn test -Dtest=StartLauncher [-Dgk.theme=N] [-Dgk.qualifiers=...]
 * -Dgk.theme=N stores theme N before the home starts, the way the theme picker stores it
 * (pref appTheme; 3, education, is the child-mode flag is_open_child_model). Without it the home
 * shows the stored theme, else the config's setupMode. The screen is a 1920x1080 TV
 * (1920x1080, mdpi, as the layouts are sized); -Dgk.qualifiers=... sets other Robolectric qualifiers.
 */
package com.obsaria.gklauncher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obsaria.gklauncher.base.BaseApplication;
import com.obsaria.gklauncher.download.HttpHelper;
import com.obsaria.gklauncher.entity.App1;
import com.obsaria.gklauncher.entity.BackgroundImg;
import com.obsaria.gklauncher.entity.CiPianModel;
import com.obsaria.gklauncher.entity.FivePlusApp;
import com.obsaria.gklauncher.entity.LaunchConfigBean;
import com.obsaria.gklauncher.entity.MovieItem;
import com.obsaria.gklauncher.entity.Page1;
import com.obsaria.gklauncher.entity.RotatingImage;
import com.obsaria.gklauncher.utils.PreferencesUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-television-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartLauncher {

    private static final String[] THEME_NAMES = {"wallpaper", "movie", "hotel", "education", "recreation",
            "standard", "reflection", "block", "early education"};

    private final StringBuilder report = new StringBuilder();

    @BeforeClass
    public static void startStandIn() {
        StubServerProcess.ensureStarted();
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        line("application: " + app.getClass().getName());

        String theme = System.getProperty("gk.theme");
        if (theme != null && !theme.isEmpty()) {
            int stored = Integer.parseInt(theme.trim());
            if (stored == 3) {
                PreferencesUtil.putBooleanPref("is_open_child_model", true);
            } else {
                PreferencesUtil.putInt2("appTheme", stored);
            }
            line("stored theme: " + stored);
        }

        // The simulated box's network: Robolectric's WifiManager has no DHCP lease by default,
        // which a real box on Wi-Fi has (NetworkUtils.getIpAddressByWifi reads it). Its address is
        // this machine's loopback, where the stand-in answers.
        DhcpInfo lease = new DhcpInfo();
        lease.ipAddress = 0x0100007f;
        lease.gateway = 0x0100007f;
        lease.netmask = 0x000000ff;
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(lease);
        String qualifiers = System.getProperty("gk.qualifiers");
        if (qualifiers != null && !qualifiers.isEmpty()) {
            RuntimeEnvironment.setQualifiers(qualifiers);
        }

        Intent home = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_HOME)
                .setPackage(app.getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ResolveInfo resolved = app.getPackageManager().resolveActivity(home, 0);
        if (resolved == null || resolved.activityInfo == null) {
            throw new IllegalStateException("the manifest declares no HOME activity");
        }
        line("HOME intent -> " + resolved.activityInfo.name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> homeClass = (Class<? extends Activity>) Class.forName(resolved.activityInfo.name);
        home.setClassName(app, resolved.activityInfo.name);
        Activity activity = Robolectric.buildActivity(homeClass, home).setup().get();

        // Let the config load from the stand-in: the loaders run on worker threads and Volley
        // answers on the main looper, so keep the main looper going while waiting.
        long deadline = System.currentTimeMillis() + 60_000;
        while (!HttpHelper.isRemoteConfigLoaded() && System.currentTimeMillis() < deadline) {
            HomeTestSupport.settle(100);
        }
        line("remote config loaded: " + HttpHelper.isRemoteConfigLoaded());
        HomeTestSupport.settle(4000);

        printHome(activity);
        File dir = new File(System.getProperty("basedir", "."), "target/start");
        dir.mkdirs();
        int shown = currentTheme();
        File png = new File(dir, "home-theme-" + shown + ".png");
        savePng(activity.getWindow().getDecorView(), png);
        line("window saved: " + png.getAbsolutePath());
        Files.write(new File(dir, "home-theme-" + shown + ".txt").toPath(),
                report.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The theme shown: child mode shows education (3), else pref appTheme, else setupMode, else 0. */
    private static int currentTheme() {
        if (PreferencesUtil.getBoolean2("is_open_child_model", false)) {
            return 3;
        }
        return PreferencesUtil.getIntOrDefault("appTheme", PreferencesUtil.getIntOrDefault("setupMode", 0));
    }

    private void printHome(Activity activity) {
        int theme = currentTheme();
        line("theme: " + theme + " (" + (theme >= 0 && theme < THEME_NAMES.length ? THEME_NAMES[theme] : "?") + ")");
        LaunchConfigBean config = BaseApplication.launchConfigBean;
        if (config == null) {
            line("config: none");
        } else {
            line("tiles of this theme in the config (title -> app, installed or not):");
            for (String[] tile : tiles(config, theme)) {
                line("  " + tile[0] + " -> " + tile[1] + (tile[1].isEmpty() ? "" : installed(activity, tile[1]) ? " (installed)" : " (not installed)"));
            }
        }
        line("home activity: " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
        Set<String> views = new LinkedHashSet<>();
        List<String> texts = new ArrayList<>();
        walk(activity.getWindow().getDecorView(), views, texts);
        line("own views on screen: " + String.join(", ", views));
        line("texts on screen: " + String.join(" | ", texts));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                line("dialog showing: " + dialog.getClass().getName());
            }
        }
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            line("activity started by the home: " + started.getComponent());
        }
    }

    private static List<String[]> tiles(LaunchConfigBean c, int theme) {
        List<String[]> out = new ArrayList<>();
        try {
            switch (theme) {
                case 0:
                    for (FivePlusApp a : c.getLauncherConfig().getFivePlusApps()) {
                        out.add(new String[]{a.getTitle(), a.getPackageName()});
                    }
                    for (BackgroundImg b : c.getWallpaperModel().getBackgroundImgs()) {
                        out.add(new String[]{"background " + b.getTitle(), ""});
                    }
                    break;
                case 1:
                    addItems(out, c.getMovieMode().getMovies());
                    break;
                case 2:
                    out.add(new String[]{"hotel info: " + c.getHotelMode().getHotelConfig().getInfo(), ""});
                    for (RotatingImage r : c.getHotelMode().getRotatingImage()) {
                        out.add(new String[]{"banner " + r.getName(), ""});
                    }
                    break;
                case 3:
                    addItems(out, Arrays.asList(c.getJiaoYuModel().getApp1(), c.getJiaoYuModel().getApp2(),
                            c.getJiaoYuModel().getApp3(), c.getJiaoYuModel().getApp4()));
                    break;
                case 4:
                    addItems(out, c.getRecreationModel().getAppsList());
                    break;
                case 5:
                    addItems(out, Arrays.asList(c.getStandardModel().getApp1(), c.getStandardModel().getApp2(),
                            c.getStandardModel().getApp3(), c.getStandardModel().getApp4()));
                    break;
                case 6:
                    addItems(out, c.getDaoyingModel().getAppsList());
                    break;
                case 7:
                    addItems(out, Arrays.asList(c.getBlockModel().getApp1(), c.getBlockModel().getApp2(),
                            c.getBlockModel().getApp3(), c.getBlockModel().getApp4(), c.getBlockModel().getApp5()));
                    break;
                case 8:
                    CiPianModel early = c.getZaojiaoModel();
                    for (Page1 p : Arrays.asList(early.getPage1(), early.getPage2(), early.getPage3(),
                            early.getPage4(), early.getPage5(), early.getPage6())) {
                        for (App1 a : Arrays.asList(p.getApp1(), p.getApp2(), p.getApp3(), p.getApp4(),
                                p.getApp5(), p.getApp6(), p.getApp7(), p.getApp8())) {
                            out.add(new String[]{p.getName() + ": " + a.getTitle(), a.getPackageName()});
                        }
                    }
                    break;
                default:
                    break;
            }
        } catch (RuntimeException e) {
            out.add(new String[]{"(this theme's part of the config is missing: " + e + ")", ""});
        }
        return out;
    }

    private static void addItems(List<String[]> out, List<MovieItem> items) {
        for (MovieItem m : items) {
            if (m != null) {
                out.add(new String[]{m.getTitle(), m.getPackageName()});
            }
        }
    }

    private static boolean installed(Activity activity, String packageName) {
        try {
            activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The launcher's own views that are shown (outermost first) and the texts shown. */
    private static void walk(View view, Set<String> views, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view.getClass().getName().startsWith("com.obsaria.gklauncher.")) {
            views.add(view.getClass().getSimpleName());
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                walk(group.getChildAt(i), views, texts);
            }
        }
    }

    private static void savePng(View root, File file) throws IOException {
        int width = root.getWidth();
        int height = root.getHeight();
        if (width == 0 || height == 0) {
            width = root.getResources().getDisplayMetrics().widthPixels;
            height = root.getResources().getDisplayMetrics().heightPixels;
            root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private void line(String text) {
        System.out.println("[start] " + text);
        report.append(text).append('\n');
    }
}
