/*
 * Activity that keeps a flag saying whether it is open, and finishes at once if
 * AppToolkit.instance.showPendingMessage returns false.
 */
package app.tools;

import android.os.Bundle;
import android.support.a.a.l;

import app.tools.AppToolkit;

public class TransparentActivity extends l {

    /**
     * Static, so it covers any instance. It is true from onCreate until finish.
     */
    static boolean visible;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        visible = true;
        if (!AppToolkit.instance.showPendingMessage(this, true)) finish();
    }

    @Override
    public void finish() {
        super.finish();
        visible = false;
    }

}
