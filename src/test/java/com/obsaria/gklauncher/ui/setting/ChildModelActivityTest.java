package com.obsaria.gklauncher.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obsaria.gklauncher.utils.PreferencesUtil;
import com.obsaria.gklauncher.view.SearchKeyboard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The four-cell code field reports completion only when every cell is filled. */
@RunWith(RobolectricTestRunner.class)
public class ChildModelActivityTest {

    @Test
    public void codeIsSubmittedOnlyWhenEveryCellIsFilled() {
        ChildModelActivity activity = Robolectric.buildActivity(ChildModelActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        press(activity.keyboard, "1");
        press(activity.keyboard, "2");
        press(activity.keyboard, "3");
        assertEquals("***", activity.passwordEdit.getText());
        assertFalse(activity.isFinishing());
        assertEquals("", PreferencesUtil.getStringOrDefault("child_password", ""));

        press(activity.keyboard, "4");
        // No password yet: the completed entry becomes the child password and child mode turns on.
        assertEquals("1234", PreferencesUtil.getStringOrDefault("child_password", ""));
        assertTrue(PreferencesUtil.getBoolean2("is_open_child_model", false));
        assertTrue(activity.isFinishing());
    }

    /** Clicks the on-screen key showing {@code key}. */
    public static void press(SearchKeyboard keyboard, String key) {
        keyboard.mRecyclerView.findViewHolderForAdapterPosition(keyboard.keys.indexOf(key)).itemView.performClick();
    }
}
