// Stand-in for the support library's ContextCompat, in the obfuscated form that the app was
// built against; it hands on to the framework's Context.checkSelfPermission.
package android.support.a.b;

import android.content.Context;

public class a_2 {

    /** checkSelfPermission */
    public static int a(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
