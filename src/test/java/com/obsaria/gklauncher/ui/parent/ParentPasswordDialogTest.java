package com.obsaria.gklauncher.ui.parent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.obsaria.gklauncher.R;
import com.obsaria.gklauncher.ui.setting.ChildModelActivityTest;
import com.obsaria.gklauncher.view.SearchKeyboard;
import com.obsaria.gklauncher.view.SplitEditTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** OK on the block page asks for the six-digit parent password; only a full, matching entry unlocks. */
@RunWith(RobolectricTestRunner.class)
public class ParentPasswordDialogTest {

    @Test
    public void sixDigitEntryVerifiesThePassword() {
        ParentBlockActivity activity = Robolectric.buildActivity(ParentBlockActivity.class).create().start().get();
        ParentGuardManager.get(activity).setPassword("135790");
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        SearchKeyboard keyboard = dialog.findViewById(R.id.pgKeyBoardRoot);
        SplitEditTextView split = dialog.findViewById(R.id.pgSplitEdit);
        TextView tip = dialog.findViewById(R.id.pgTipTv);

        type(keyboard, "135791");
        assertEquals(activity.getString(R.string.pg_password_wrong), tip.getText().toString());
        assertEquals("", split.getText());

        type(keyboard, "13579");
        assertEquals("*****", split.getText());
        assertTrue(dialog.isShowing());

        type(keyboard, "0");
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
    }

    private static void type(SearchKeyboard keyboard, String digits) {
        for (char c : digits.toCharArray()) {
            ChildModelActivityTest.press(keyboard, String.valueOf(c));
        }
    }
}
