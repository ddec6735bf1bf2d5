/*
 * Stand-in for com.bytedance:boost_multidex (not served by any registry). On the JVM host every
 * class is on one class path already, so there are no secondary dex files to install.
 */
package com.bytedance.boost_multidex;

import android.content.Context;

public class BoostMultiDex {
    public static void install(Context context) {
    }
}
