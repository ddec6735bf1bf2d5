/*
 * Shows the activity_test layout and nothing else; it holds no state or logic.
 */
package com.obsaria.gklauncher.ui;

import android.app.Activity;
import android.os.Bundle;

import com.obsaria.gklauncher.R;

public class TestActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
    }
}
