package com.obsaria.gklauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.tabs.TabLayout;

import com.blankj.utilcode.util.SPUtils;
import com.obsaria.gklauncher.ui.MainActivity;
import com.obsaria.gklauncher.utils.FileUtils;
import com.obsaria.gklauncher.utils.PreferencesUtil;
import com.obsaria.gklauncher.view.BlockThemelView;
import com.obsaria.gklauncher.view.EarlyEducationModelView;
import com.obsaria.gklauncher.view.EducationThemelView;
import com.obsaria.gklauncher.view.EntertainmentModelView;
import com.obsaria.gklauncher.view.HotelModelView;
import com.obsaria.gklauncher.view.ReflectionModelView;
import com.obsaria.gklauncher.view.StandardThemelView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/** Each theme of the cached config shows its view with its content; a tile opens or installs its app. */
@RunWith(RobolectricTestRunner.class)
public class HomeThemesJobsTest extends HomeTestSupport {

    @Test
    public void eachStoredThemeShowsItsViewWithItsContent() throws Exception {
        SPUtils.getInstance().put("launchConfigBean", config(0, null));
        for (int theme = 0; theme <= 8; theme++) {
            PreferencesUtil.putInt2("appTheme", theme);
            ActivityController<MainActivity> c = startHome();
            MainActivity home = c.get();
            String at = "theme " + theme;
            assertEquals(at, theme, home.getCurrentAppTheme());
            boolean row = home.findViewById(R.id.main_wallpaper_row).getVisibility() == View.VISIBLE;
            assertEquals(at, theme == 0, row);
            View topBar = ((ViewGroup) home.findViewById(R.id.main_old_man_bar)).getChildAt(0);
            assertEquals(at, theme == 6 || theme == 7, topBar.getVisibility() == View.VISIBLE);
            boolean elderlyMenu = home.findViewById(R.id.main_old_man_menu).getVisibility() == View.VISIBLE;
            assertEquals(at, theme == 7, elderlyMenu);
            switch (theme) {
                case 0: // six slots with the configured titles, the big clock
                    assertEquals("Zeta", label(home, R.id.main_wallpaper_cell6));
                    assertEquals(View.VISIBLE, home.findViewById(R.id.main_wallpaper_clock).getVisibility());
                    break;
                case 1: // the movie posters
                    RecyclerView movies = home.findViewById(R.id.main_movie_grid);
                    assertEquals(View.VISIBLE, movies.getVisibility());
                    assertEquals(3, movies.getAdapter().getItemCount());
                    break;
                case 2: { // the banner starts though its card picture failed; the introduction popup with the hotel's text
                    HotelModelView hotel = shownTheme(home, HotelModelView.class);
                    await(() -> hotel.hotel_banner.getAdapter() != null);
                    hotel.findViewById(R.id.hotel_banner_imageview).performClick();
                    PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
                    assertEquals("Welcome to the hotel", ((TextView) popup.getContentView()
                            .findViewById(R.id.hotel_Introduction_textview)).getText().toString());
                    popup.dismiss();
                    break;
                }
                case 3: { // a failed picture frees its card, so the next bind loads it again
                    EducationThemelView education = shownTheme(home, EducationThemelView.class);
                    education.initData();
                    assertBound(education, R.id.education_imageview1, "com.t.a1");
                    break;
                }
                case 4:
                    assertEquals(3, ((RecyclerView) shownTheme(home, EntertainmentModelView.class)
                            .findViewById(R.id.homeRecyclerView)).getAdapter().getItemCount());
                    break;
                case 5: {
                    StandardThemelView standard = shownTheme(home, StandardThemelView.class);
                    standard.initData();
                    assertBound(standard, R.id.imageview4, "com.t.a4");
                    break;
                }
                case 6:
                    assertEquals(3, ((RecyclerView) shownTheme(home, ReflectionModelView.class)
                            .findViewById(R.id.homeRecyclerView)).getAdapter().getItemCount());
                    break;
                case 7: {
                    BlockThemelView block = shownTheme(home, BlockThemelView.class);
                    block.initData();
                    assertBound(block, R.id.imageview5, "com.t.a5");
                    break;
                }
                case 8: { // pages with sort 1-3 get a tab each; sort 0 is dropped; page 2 has no background
                    EarlyEducationModelView early = shownTheme(home, EarlyEducationModelView.class);
                    ViewPager pager = early.findViewById(R.id.viewPager);
                    assertEquals(3, pager.getAdapter().getCount());
                    // RIGHT along the tabs (the focus search that the window runs) turns the pages; the last tab keeps it
                    TabLayout tabs = early.findViewById(R.id.tabLayout);
                    tabs.getTabAt(0).view.requestFocus();
                    for (int i = 0; i < 3; i++) {
                        tabs.findFocus().focusSearch(View.FOCUS_RIGHT).requestFocus();
                    }
                    assertEquals(2, pager.getCurrentItem());
                    assertTrue(tabs.getTabAt(2).view.hasFocus());
                    break;
                }
                default:
                    break;
            }
            c.pause().stop().destroy();
        }
    }

    @Test
    public void tileOpensInstalledAppElseDownloadsInstallsAndRemovesTheApk() throws Exception {
        // Open or install through the wallpaper row: slot 1 installed, slot 2 missing with a loopback apk link
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        byte[] apk = "PK-not-really-an-apk".getBytes();
        server.createContext("/beta.apk", ex -> {
            ex.sendResponseHeaders(200, apk.length);
            ex.getResponseBody().write(apk);
            ex.close();
        });
        server.start();
        try {
            installApp("com.t.alpha", "Alpha");
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/beta.apk";
            SPUtils.getInstance().put("launchConfigBean", config(0, url));
            MainActivity home = startHome().get();
            drainStarted();

            cell(home, R.id.main_wallpaper_cell1).performClick();
            Intent launch = nextStarted();
            assertEquals("com.t.alpha", launch.getComponent().getPackageName());

            new File(FileUtils.downloadDir).mkdirs(); // the sandbox's storage dir is per test
            cell(home, R.id.main_wallpaper_cell2).performClick();
            long deadline = System.currentTimeMillis() + 15_000;
            while (MainActivity.currentInstallPath.isEmpty() && System.currentTimeMillis() < deadline) {
                Thread.sleep(20);
                idle();
            }
            File file = new File(MainActivity.currentInstallPath);
            assertTrue(file.getName(), file.getName().equals("beta.apk") && file.isFile());
            Intent install = nextStarted();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());

            installApp("com.t.beta", "Beta");
            app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.t.beta")));
            idle();
            assertTrue(!file.exists() && MainActivity.currentInstallPath.isEmpty());
        } finally {
            server.stop(0);
        }
    }

    private static View cell(MainActivity home, int cellId) {
        return home.findViewById(cellId).findViewById(R.id.main_slot_item);
    }

    private static String label(MainActivity home, int cellId) {
        return ((TextView) home.findViewById(cellId).findViewById(R.id.main_slot_label)).getText().toString();
    }

    private static void assertBound(View theme, int imageId, String pkg) {
        assertNotNull(theme);
        ImageView image = theme.findViewById(imageId);
        assertEquals(IMG + pkg + ".png", image.getTag(R.id.tag_home_item_url));
    }
}
