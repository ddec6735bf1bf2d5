/*
 * Resolves the app's version name and code for the context's package. It first reads the public
 * static VERSION_NAME and VERSION_CODE fields of the class named package + ".BuildConfig" by
 * reflection, then falls back to PackageManager, and finally returns ("", 0). A null name becomes
 * "" on every path.
 */
package app.jump;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/** Reads versionName/versionCode without a static BuildConfig reference. */
public final class AppVersion {
    public final String versionName;
    public final int versionCode;

    public AppVersion(String versionName, int versionCode) {
        this.versionName = versionName;
        this.versionCode = versionCode;
    }

    public static AppVersion fromContext(Context context) {
        Context appContext = context.getApplicationContext();
        String packageName = appContext.getPackageName();

        // Read the generated BuildConfig reflectively first.
        try {
            // A missing class or field, or a field of another type, throws here and sends control
            // to the PackageManager lookup.
            Class<?> buildConfig = Class.forName(packageName + ".BuildConfig");
            String versionName = (String) buildConfig.getField("VERSION_NAME").get(null);
            int versionCode = buildConfig.getField("VERSION_CODE").getInt(null);
            return new AppVersion(versionName == null ? "" : versionName, versionCode);
        } catch (Exception ignored) {
            // Fall through to PackageManager lookup.
        }

        try {
            PackageManager pm = appContext.getPackageManager();
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            int code;

            if (Build.VERSION.SDK_INT >= 28) {
                // getLongVersionCode exists from API 28. The int cast keeps only the low 32 bits,
                // so 0x100000005 becomes 5.
                code = (int) info.getLongVersionCode();
            } else {
                code = info.versionCode;
            }

            return new AppVersion(info.versionName == null ? "" : info.versionName, code);
        } catch (Exception e) {
            return new AppVersion("", 0);
        }
    }
}
