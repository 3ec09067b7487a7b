/*
 * Shows a no-connection screen whose single button asks `checker.isNetworkAvailable` again. A
 * successful check notifies `callback.onDialogClosed(i())` and calls `a()`. A cancel instead runs
 * a passive check and finishes the host activity if it fails. The static `dialogShown` flag is
 * shared by every instance: it is raised when the view is built and lowered on cancel or on a
 * successful check.
 */
package app.tools;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.a.a.j;
import android.support.a.a.l;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

public class NoInternetDialog extends j implements View.OnClickListener {
	private View contentView;
	
	private AppToolkit checker;
	private l activity;
	Callback callback;
	/**
	 * Static, so it is one flag for all instances rather than per dialog; it stays true while a
	 * built dialog is neither cancelled nor passed by a successful check.
	 */
	static boolean dialogShown = false;
	public NoInternetDialog(AppToolkit checker, l activity,
			Callback callback) {
		this.callback = callback;
		this.checker = checker;
		this.activity = activity;
	}

	@Override
	public View a(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The background is set and the button is bound before the title and icon are applied.
		contentView = inflater.inflate(Resources.Layouts.no_internet_fragment, container, false);
		b().getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.BLACK));
		bindViews();
		b().setTitle(Resources.Strings.internetRequired);
		dialogShown = true;
		// The icon side comes from the `textDirection` string: "5" puts it on the right, and any
		// other value keeps it on the left.
		int feature = Window.FEATURE_LEFT_ICON;
		if (activity.getString(Resources.Strings.textDirection).equals("5"))
			feature = Window.FEATURE_RIGHT_ICON;
		b().requestWindowFeature(feature);
		b().setFeatureDrawableResource(feature, Resources.Drawables.ic_warning);
		return contentView;
	}
	
	private void bindViews() {
		Button ret = (Button) contentView.findViewById(Resources.Ids.bCheckInternet);
		ret.setOnClickListener(this);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		dialogShown = false;
		// `super.onCancel` runs first. This check passes false as its first argument, unlike the
		// button's true. A failing check finishes the activity, and the callback is still notified
		// afterwards if both `i()` and `callback` are non-null.
		if (!checker.isNetworkAvailable(false, false, null, i(), callback)) {
			activity.finish();
		}
		if (i() != null && callback != null) callback.onDialogClosed(i());	
	}

	@Override
	public void onClick(View v) {
		// There is no else branch: when the check returns false the dialog stays as it is, and the
		// user can press again.
		if (checker.isNetworkAvailable(true, false, null, i(), callback)) {
			if (i() != null && callback != null) callback.onDialogClosed(i());

			dialogShown = false;
			a();
		}
		
	}


	
	
}
