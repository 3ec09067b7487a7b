// Stand-in for the support library's ActivityCompat, in the obfuscated form that the app was
// built against; it hands on to the framework's Activity.requestPermissions.
package android.support.a.a;

import android.app.Activity;

public class a_2 {

    /** requestPermissions */
    public static void a(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
