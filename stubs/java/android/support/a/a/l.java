// Stand-in for the support library's FragmentActivity, in the obfuscated form that the app was
// built against; it hands on to the framework's android.app.Activity.
package android.support.a.a;

import android.app.Activity;

public class l extends Activity {

    /** The fragment manager. */
    public m f() {
        // Wraps the manager anew on each call, unlike FragmentActivity's single manager.
        return new m(getFragmentManager());
    }

    /** Back pops the fragment back stack first, as FragmentActivity's does. */
    @Override
    public void onBackPressed() {
        if (!getFragmentManager().popBackStackImmediate()) super.onBackPressed();
    }
}
