/*
 * Prints the laid-out view tree of the launched main screen and of every dialog still showing, for
 * reading by eye. start fills the device with cameras, makes async tasks run inline, launches
 * through AppRun and then hands the content view and each dialog's decor view to print, which
 * walks them depth first.
 */
package zaltevan.mirrognifier;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts the app under Robolectric as a user does (README: mvn test -Dtest=Launch), on a device
 * with a back and a front camera (AppRun.addCameras): the permissions granted, MainScreenActivity built through the manifest after App.onCreate, then
 * prints every view that the screen and its dialogs show, with its size in pixels, laid out at a
 * phone size (360 x 640 dp, xhdpi). -DsettingsUrl=… points the settings fetch
 * (by default at localhost port 1, where nothing answers). Not a test: surefire runs it only by name.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void start() {
        String url = System.getProperty("settingsUrl", AppRun.NOWHERE);
        // the settings fetch runs to its end before the screen is read
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AppRun.addCameras();
        Activity activity = AppRun.start(url).get();
        System.out.println("Screen of " + activity.getClass().getSimpleName() + " (" + activity.getTitle() + "):");
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
        // A dialog in this list may already be closed, so only those still showing are printed.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!dialog.isShowing()) continue;
            System.out.println("Dialog over it:");
            print(dialog.getWindow().getDecorView(), "  ");
        }
    }

    /**
     * Prints one line for a visible view: class, size in pixels, then its id name and one label,
     * and recurses into children.
     */
    private static void print(View view, String indent) {
        // A hidden or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        String line = indent + view.getClass().getSimpleName() + " " + view.getWidth() + "x" + view.getHeight();
        // Ids of 0 or below, such as View.NO_ID (-1), carry no resource name.
        if (view.getId() > 0) {
            try {
                // An id made at run time has no resource entry and getResourceEntryName throws, so
                // the bare number is printed instead.
                line += " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (Exception e) {
                line += " #" + view.getId();
            }
        }
        // Only one label is added: text first, else the content description, else the name of the
        // image's drawable resource.
        if (view instanceof TextView) line += " \"" + ((TextView) view).getText() + "\"";
        else if (view.getContentDescription() != null) line += " [" + view.getContentDescription() + "]";
        else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            // The shadow reports the resource the drawable was inflated from; a drawable built in
            // code gives 0 and adds nothing.
            int image = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
            if (image > 0) line += " <" + view.getResources().getResourceEntryName(image) + ">";
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Each level of children is indented two spaces more than its parent.
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }
}
