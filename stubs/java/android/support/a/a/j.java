// Stand-in for the support library's DialogFragment, in the obfuscated form that the app was
// built against; it hands on to the framework's android.app.DialogFragment (see k).
package android.support.a.a;

import android.app.Dialog;

public class j extends k {

    /** dismiss */
    public void a() {
        dismiss();
    }

    /** getDialog */
    public Dialog b() {
        return getDialog();
    }

    /** show */
    public void a(m manager, String tag) {
        show(manager.manager, tag);
    }
}
