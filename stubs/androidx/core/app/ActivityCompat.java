/*
 * Stand-in for androidx ActivityCompat, which no package registry here serves. Callers reach it
 * only from API 23 on, where the framework asks for the permissions itself.
 */
package androidx.core.app;

import android.app.Activity;

public class ActivityCompat {

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
