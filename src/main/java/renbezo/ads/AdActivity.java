/*
 * Shows a full screen ad layout with a close button, and closes itself once
 * FullScreenAdManager.sInProgress is false or the wait in startAutoClose runs out. The static
 * active flag is set in onCreate and cleared in finish. finish also clears sInProgress, so both
 * flags are reset however the screen is closed: by the button, by the timer, or by any other
 * finish call.
 */
package renbezo.ads;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.a.a.l;
import android.view.View;
import android.widget.ImageView;

public class AdActivity extends l {
    /**
     * True from onCreate until finish; being static, it is one value shared by every instance.
     */
    static boolean active = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        active = true;
        setContentView(R.Layouts.ads_activity);

        ((ImageView)(findViewById(R.Ids.ivCloseAdActivity))).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a screen resumed twice has two waiting tasks, and each one ends
        // by calling finish.
        startAutoClose();
    }

    @Override
    public void finish() {
        super.finish();
        FullScreenAdManager.sInProgress = false;
        active = false;
    }

    // Waits up to 15 x 500 ms for the full screen ad to finish, then closes this activity
    private void startAutoClose(){
        new AsyncTask<Boolean, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Boolean... params) {
                // The result is true when the flag cleared in time and false after all 15 checks,
                // but finish runs in both cases.
                for (int i=0;i<15;i++){
                    if (!FullScreenAdManager.sInProgress) return true;
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {}
                }
                return false;
            }

            protected void onPostExecute(Boolean success) {
                onWaitFinished(success);
            }

            // Called from onPostExecute, which runs on the UI thread, so closing the activity here
            // happens on that thread.
            protected void onWaitFinished(Boolean result) {
                super.onPostExecute(result);
                AdActivity.this.finish();
            }
        }.execute(true);
    }
}
