// Stand-in for the support library's FragmentActivity, in the obfuscated form that the app was
// built against; it hands on to the framework's android.app.Activity.
package android.support.a.a;

import android.app.Activity;

public class l extends Activity {

    /** The fragment manager. */
    public m f() {
        return new m(getFragmentManager());
    }
}
