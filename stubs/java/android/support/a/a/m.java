// Stand-in for the support library's FragmentManager, in the obfuscated form that the app was
// built against; it hands on to the framework's android.app.FragmentManager.
package android.support.a.a;

import android.app.FragmentManager;

public class m {
    final FragmentManager manager;

    m(FragmentManager manager) {
        this.manager = manager;
    }

    /** beginTransaction */
    public n a() {
        return new n(manager.beginTransaction());
    }

    /** popBackStack */
    public void c() {
        manager.popBackStack();
    }

    /** getBackStackEntryCount */
    public int e() {
        return manager.getBackStackEntryCount();
    }
}
