package com.obsaria.gklauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.obsaria.gklauncher.base.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The manifest's application class is created and its onCreate runs to the end. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void applicationFromManifestRunsOnCreate() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof App);
        assertSame(app, App.context);
        assertSame(app, BaseApplication.getInstance());
        assertSame(app, BaseApplication.appContext);
        assertEquals("10000", BaseApplication.deviceCode);
    }
}
