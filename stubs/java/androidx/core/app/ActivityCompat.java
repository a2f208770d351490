// Stand-in for androidx.core's ActivityCompat (Google Maven only, not reachable here): the called
// member only, done through the framework.
package androidx.core.app;

import android.app.Activity;

public class ActivityCompat {
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
