// Stand-in for the support library's Fragment, in the obfuscated form that the app was built
// against. It hands on to the framework's android.app.DialogFragment, which acts as a plain
// fragment when it is placed in a container, so that j (the DialogFragment) can extend it.
package android.support.a.a;

import android.app.DialogFragment;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class k extends DialogFragment {

    /** onCreateView */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    /** onCreate */
    public void a(Bundle savedInstanceState) {
        // Runs android.app.DialogFragment.onCreate, which also decides from the fragment's
        // container whether to show as a dialog; the support Fragment's onCreate makes no such
        // choice.
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        a(savedInstanceState);
    }

    /** onResume */
    public void r() {
        super.onResume();
    }

    @Override
    public final void onResume() {
        r();
    }

    /** onPause */
    public void s() {
        super.onPause();
    }

    @Override
    public final void onPause() {
        s();
    }

    /** onDestroy */
    public void t() {
        super.onDestroy();
    }

    @Override
    public final void onDestroy() {
        t();
    }

    /** onActivityResult */
    public void a(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        a(requestCode, resultCode, data);
    }

    /** getActivity */
    public l j() {
        return (l) getActivity();
    }

    /** getString */
    public String a(int resId) {
        return getString(resId);
    }

    /** getResources */
    public Resources k() {
        return getResources();
    }

    /** getTag */
    public String i() {
        return getTag();
    }

    /** startActivity */
    public void a(Intent intent) {
        startActivity(intent);
    }

    /** startActivityForResult */
    public void a(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }
}
