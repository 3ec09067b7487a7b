/*
 * Runs a two-step rating flow. The first press of `bRate` with four or five whole stars stores the
 * rating, hides the bar and swaps the texts. A second press then opens a store link with request
 * code 1, and the `a(int, int, Intent)` override logs and closes once that returns. One to three
 * stars are stored and the dialog closes at once. Any rating press first needs
 * `tracker.isNetworkAvailable` to return true.
 */
package app.tools;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.a.a.j;
import android.support.a.a.l;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

public class RateDialog extends j implements View.OnClickListener {
	private View contentView;
	private TextView messageView;
	private TextView titleView;
	private RatingBar ratingBar;
	private AppToolkit tracker;
	BaseConfig config;
	private l activity;
	boolean enabled = true;
	
	public RateDialog(AppToolkit tracker, l activity, BaseConfig config) {
		this.tracker = tracker;
		// The language is applied in the constructor, before the view and its strings are built.
		this.tracker.applyInterfaceLanguage();
		this.activity = activity;
		this.config = config;
	}
	
	@Override
	public View a(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(Resources.Layouts.rate_dialog_fragment, container, false);
		bindViews();
		b().setTitle(Resources.Strings.rateTitel);
		int feature = Window.FEATURE_LEFT_ICON;
		if (activity.getString(Resources.Strings.textDirection).equals("5"))
			feature = Window.FEATURE_RIGHT_ICON;
		b().requestWindowFeature(feature);
		b().setFeatureDrawableResource(feature, Resources.Drawables.ic_warning);
		return contentView;
	}
	private void bindViews() {
		
		Button ret = (Button) contentView.findViewById(Resources.Ids.bRate);
		ret.setOnClickListener(this);
		ret = (Button) contentView.findViewById(Resources.Ids.bCancel);
		ret.setOnClickListener(this);
		ratingBar = ((RatingBar) contentView.findViewById(Resources.Ids.rbApp));
		messageView = ((TextView) contentView.findViewById(Resources.Ids.tvRateMessage));
		titleView = ((TextView) contentView.findViewById(Resources.Ids.tvRateTitel));
	}
	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling shows the same "no rating" toast as an empty rating and logs a cancel event
		// before the superclass runs.
		Toast.makeText(activity, Resources.Strings.noRate, Toast.LENGTH_SHORT).show();
		tracker.logEvent("JCTRate", "Rate", "Rated - canceld " );
		super.onCancel(dialog);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(contentView.findViewById(Resources.Ids.bCancel))) {
			tracker.logEvent("JCTRate", "Rate", "Rated - canceld " );
			a();
		} else if (v.equals(contentView.findViewById(Resources.Ids.bRate))) {
			// If the check returns false, the rate press does nothing at all: no toast, no log and
			// no change.
			if (tracker.isNetworkAvailable(false, true, null, "", null)) {
				// whole stars only
				final float rate = (int) ratingBar.getRating();
				int rat = (int) rate;
				// Zero stars, or anything under one, only shows the toast and leaves the dialog
				// open for another try.
				if (rate < 1) {
					Toast.makeText(activity, Resources.Strings.noRate, Toast.LENGTH_SHORT).show();
				} else {
					// For 4 or 5 stars while the bar is visible, hiding it is what routes the next
					// `bRate` press into the `GONE` branch. The rating is stored under the key
					// from `a(Resources.Strings.spRate)` with `commit`.
					if (ratingBar.getVisibility() == View.VISIBLE && rate > 3) {
						ratingBar.setVisibility(View.GONE);
						titleView.setText(Resources.Strings.rateTitelShare);
						messageView.setText(Resources.Strings.rateOnGoogle);
						tracker.editor.putInt(a(Resources.Strings.spRate), rat).commit();
						tracker.logEvent("JCTRate", "Rate", "Rated - Internal - " + rate );
					} else if (ratingBar.getVisibility() == View.GONE) {
						try {
							// config.appStoreUrl is the fallback when no link is stored. A failing
							// start is caught and only closes.
							String url = tracker.prefs.getString(a(Resources.Strings.spApplink), config.appStoreUrl);
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							a(intent, 1);
						} catch (Exception e) {
							a();
						}
					} else {
						tracker.logEvent("JCTRate", "Rate", "Rated - Internal - " + rate );
						Toast.makeText(activity, a(Resources.Strings.rateDone), Toast.LENGTH_LONG).show();
						tracker.editor.putInt(a(Resources.Strings.spRate), rat).commit();

						a();	
					}
				}
			}
		}
		
	}
	/**
	 * Runs the superclass first, then logs a "Google" rating, shows the `rateDone` toast and calls
	 * `a()`.
	 */
	@Override
	public void a(int requestCode, int resultCode, Intent data) {
		super.a(requestCode, resultCode, data);
		tracker.logEvent("JCTRate", "Rate", "Rated - Google" );
		Toast.makeText(activity, a(Resources.Strings.rateDone), Toast.LENGTH_LONG).show();
		a();
	}
}
