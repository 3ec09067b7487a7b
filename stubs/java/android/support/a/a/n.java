// Stand-in for the support library's FragmentTransaction, in the obfuscated form that the app was
// built against; it hands on to the framework's android.app.FragmentTransaction.
package android.support.a.a;

import android.app.FragmentTransaction;

public class n {
    private final FragmentTransaction transaction;

    n(FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    /** addToBackStack */
    public n a(String name) {
        transaction.addToBackStack(name);
        return this;
    }

    /** replace */
    public n a(int containerViewId, k fragment) {
        transaction.replace(containerViewId, fragment);
        return this;
    }

    /** commit */
    public int a() {
        return transaction.commit();
    }
}
