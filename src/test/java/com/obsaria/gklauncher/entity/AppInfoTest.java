package com.obsaria.gklauncher.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

/** The "SystemList" round trip of AllApplicationActivity: Gson out, Gson in, LinkedHashSet de-duplication. */
@RunWith(RobolectricTestRunner.class)
public class AppInfoTest {
    private static AppInfo app(String name, String pkg, Drawable icon) {
        AppInfo info = new AppInfo();
        info.setName(name);
        info.setPackageName(pkg);
        info.setIcon(icon);
        return info;
    }

    @Test
    public void iconAndPackageSurviveGsonAndDuplicatesDrop() {
        Bitmap bitmap = Bitmap.createBitmap(48, 32, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        Drawable icon = new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), bitmap);
        List<AppInfo> saved = Arrays.asList(app("A", "pkg.a", icon), app("A2", "pkg.a", icon),
                app("B", "pkg.b", icon), app("folder", "", null));

        String json = new Gson().toJson(saved);
        List<AppInfo> apps = new Gson().fromJson(json, new TypeToken<List<AppInfo>>() {}.getType());
        List<AppInfo> list = new ArrayList<>(new LinkedHashSet<>(apps));

        assertEquals(3, list.size());
        assertEquals("A", list.get(0).getName());
        assertEquals("pkg.b", list.get(1).getPackageName());
        Drawable back = list.get(1).getIcon();
        assertNotNull(back);
        assertEquals(48, back.getIntrinsicWidth());
        assertEquals(32, back.getIntrinsicHeight());
        assertEquals(Color.RED, ((BitmapDrawable) back).getBitmap().getPixel(10, 10));
        assertNull(list.get(2).getIcon());
    }
}
