package com.obsaria.gklauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;

/**
 * Every layout of the app inflates in an Activity with the app's theme. R.layout also holds
 * the AARs' layouts (aapt merges them); only those with a file in src/main/res/layout are the app's.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutInflateTest {
    @Test
    public void everyLayoutInflates() throws Exception {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        AppCompatActivity activity = controller.setup().get();
        LayoutInflater inflater = LayoutInflater.from(activity);
        File dir = new File(System.getProperty("basedir", "."), "src/main/res/layout");
        int count = 0;
        for (Field field : R.layout.class.getFields()) {
            if (!new File(dir, field.getName() + ".xml").isFile()) {
                continue;
            }
            count++;
            try {
                // attached to a parent so that <merge> roots inflate too
                inflater.inflate(field.getInt(null), new FrameLayout(activity), true);
            } catch (Throwable e) {
                e.printStackTrace();
                fail("layout " + field.getName() + " does not inflate: " + e);
            }
        }
        assertEquals(dir.list().length, count);
    }
}
