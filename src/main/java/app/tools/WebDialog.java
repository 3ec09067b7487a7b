/*
 * Shows a remote page in a `WebView` with optional OK and cancel buttons. `loadPage` is the single
 * entry point for loads: it checks the network, resets the error flag and adds `language` and
 * `app_id` query parameters. The `WebViewClient` retries failed loads, reveals the page and
 * buttons on success, and logs link presses. Links on vendor hosts are only logged, while other
 * links are passed to `a()` as `ACTION_VIEW` intents. The buttons and cancel use `closeMode`: 3
 * finishes the host activity, and any other value calls `a()`.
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
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import java.util.Locale;

public class WebDialog extends j implements View.OnClickListener {
	private View contentView;
	private WebView webView;
	private AppToolkit tracker;
	private ProgressBar progressBar;
	private Button okButton, cancelButton;
	private String okUrl, initialUrl, pageTitle, trackLabel;
	/**
	 * `buttonMode` 1 shows only OK, 2 only cancel, 3 both and 4 neither; any other value leaves
	 * the layout's own visibility. `closeMode` 3 makes cancel and OK finish the activity.
	 */
	private int buttonMode, closeMode;
	private l activity;
	private int iconType;
	private boolean loadError = false;
	/**
	 * `loadPage` never resets this counter, so the six retries are shared by every load in this
	 * dialog's life, `okUrl` loads included.
	 */
	private int loadAttempts = 0;
	private String pageUrl;
	
	public WebDialog(AppToolkit tracker, String initialUrl, String title, String okUrl,
			 String trackLabel, int closeMode, int buttonMode, int iconType) {
		this.initialUrl = initialUrl;
		this.okUrl = okUrl;
		this.buttonMode = buttonMode;
		this.tracker = tracker;
		this.pageTitle = title;
		this.closeMode = closeMode;
		this.trackLabel = trackLabel;
		this.iconType = iconType;
	}
	@Override
	public void a(Bundle savedInstanceState) {
		super.a(savedInstanceState);
		// `activity` stays null until this runs. View creation calls `activity.getString`, and
		// `onPageFinished` returns early while it is null.
		activity = tracker.activity;
	}

	@Override
	public View a(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(Resources.Layouts.web_dialog_fragment, container, false);
		bindViews();
		loadPage(initialUrl);
		// The right side is the default here, and only "3" moves the icon to the left.
		int feature = Window.FEATURE_RIGHT_ICON;
		if (activity.getString(Resources.Strings.textDirection).equals("3"))
			feature = Window.FEATURE_LEFT_ICON;
		b().requestWindowFeature(feature);
		if (iconType == 1)
			b().setFeatureDrawableResource(feature, Resources.Drawables.ic_info);
		else 
			b().setFeatureDrawableResource(feature, Resources.Drawables.ic_warning);
		return contentView;
	}
	private void bindViews() {
		okButton = (Button) contentView.findViewById(Resources.Ids.bMessageOk);
		okButton.setOnClickListener(this);
		cancelButton = (Button) contentView.findViewById(Resources.Ids.bMessageCancel);
		cancelButton.setOnClickListener(this);
		progressBar = (ProgressBar) contentView.findViewById(Resources.Ids.pbWedMessageLoading);
		webView = (WebView) contentView.findViewById(Resources.Ids.wvWebMessage);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// After an error, the page last asked for is reloaded up to six times before a()
				// is called.
				if (loadError) {
					// Trace: each failed finish with attempts 0 to 5 raises the count and reloads,
					// which is six reloads in all. The next failed finish, with the count at 6,
					// calls `a()`. A reload goes through `loadPage` again, so it also needs the
					// network check to pass.
					if (loadAttempts < 6) {
						loadAttempts++;
						loadPage(pageUrl);
					} else
						a();
				} else {
					// Skips all view updates once the activity is gone or finishing, so no buttons
					// or title are touched then.
					if (activity == null || activity.isFinishing()) return;
					super.onPageFinished(view, initialUrl);
					progressBar.setVisibility(View.GONE);
					webView.setVisibility(View.VISIBLE);
					switch (buttonMode) {
					case 1:
						okButton.setVisibility(View.VISIBLE);
						cancelButton.setVisibility(View.GONE);
						break;
					case 2:
						okButton.setVisibility(View.GONE);
						cancelButton.setVisibility(View.VISIBLE);
						break;
					case 3:
						okButton.setVisibility(View.VISIBLE);
						cancelButton.setVisibility(View.VISIBLE);
						break;
					case 4: // no visible button
						okButton.setVisibility(View.GONE);
						cancelButton.setVisibility(View.GONE);
						break;
					}
					// The title is only set on a successful load, so a failing page never shows
					// `pageTitle`.
					if (pageTitle != null && b() != null) {
						b().setTitle(pageTitle);
					}
					tracker.logEvent("JCTWebDialog", "Web Dialog Shown", trackLabel);
				}
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// The flag is read in `onPageFinished`, which runs after this callback for the
				// same load.
				loadError = true;
				tracker.logEvent("JCTWebDialog", "Web Dialog Error", "Loading Error - " + loadAttempts);
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every branch returns true, so the `WebView` never follows a link on its own.
				// Vendor links are only logged, and other links are turned into intents.
				if (isVendorUrl(url)) {
					super.shouldOverrideUrlLoading(view, url);
					tracker.logEvent("JCTWebDialog", "Web Dialog Link", "Internal -" + url);
				} else if (url.contains("facebook.com/appvendorpage")){
					try {
						// `getPackageInfo` throws when the package is not installed. The catch
						// then falls through to the external-intent path with the original URL.
						activity.getPackageManager().getPackageInfo("com.facebook.katana", 0);
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + "YOUR_FACEBOOK_PAGE_ID")));
						tracker.logEvent("JCTWebDialog", "Web Dialog Link", "facebook app");
						return true;
					} catch (Exception e) {}
					tracker.logEvent("JCTWebDialog", "Web Dialog Link", "External -" + url);
					Intent i = new Intent(Intent.ACTION_VIEW);
		            i.setData(Uri.parse(url));
		            a(i);
				} else {
					tracker.logEvent("JCTWebDialog", "Web Dialog Link", "External -" + url);
					Intent intent = new Intent(Intent.ACTION_VIEW);
		            intent.setData(Uri.parse(url));
		            a(intent);
				}
				return true;
			}
			
		});
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		// Only `closeMode` 3 acts on cancel; other modes do nothing extra here.
		if (closeMode == 3) activity.finish();
	}
	@Override
	public void a() {
		super.a();
	}
	@Override
	public void onClick(View v) {
		if (v.getId() == Resources.Ids.bMessageCancel) {
			if (closeMode == 3) activity.finish();
			else a();
		} else if (v.getId() == Resources.Ids.bMessageOk) {
			// A null `okUrl` or the literal "no" makes OK behave like cancel.
			if (okUrl == null || okUrl.equals("no")) {
				if (closeMode == 3) activity.finish();
				else a();
			} else {
				// A vendor `okUrl` loads in place and returns early, so neither the close step nor
				// the finish step runs.
				if (isVendorUrl(okUrl)) {
					loadPage(okUrl);
					tracker.logEvent("JCTWebDialog", "Web Dialog Link", "Load on OK - Internal -" + okUrl);
					return;
				} else if (okUrl.contains("facebook.com/appvendorpage")){
					try {
						activity.getPackageManager().getPackageInfo("com.facebook.katana", 0);
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + "YOUR_FACEBOOK_PAGE_ID")));
						tracker.logEvent("JCTWebDialog", "Web Dialog Link", "Load on OK - facebook app");
					} catch (Exception e) {
						tracker.logEvent("JCTWebDialog", "Web Dialog Link", "Load on OK -External -" + okUrl);
						Intent i = new Intent(Intent.ACTION_VIEW);
			            i.setData(Uri.parse(okUrl));
			            a(i);
					}
				} else {
					tracker.logEvent("JCTWebDialog", "Web Dialog Link", "Load on OK -External -" + okUrl);
					Intent intent = new Intent(Intent.ACTION_VIEW);
		            intent.setData(Uri.parse(okUrl));
		            a(intent);
				}
				// This runs for the external okUrl branches; an internal page stays open to be seen.
				if (closeMode == 3) activity.finish();
				else a();
			}
		}
	}
	private static boolean isVendorUrl(String url) {
		if (url == null) return false;
		String host = Uri.parse(url).getHost();
		if (host == null) return false;
		host = host.toLowerCase(Locale.US);
		return host.equals("appvendor.example") || host.endsWith(".appvendor.example");
	}
	private void loadPage(String url) {
		// A failed check calls `a()` without touching the views or `pageUrl`.
		if (!tracker.isNetworkAvailable(true, false, null, null, null)) {
			a();
		} else {
			// This tests `initialUrl` rather than `url`, so with a null `initialUrl` no load
			// happens, including one for `okUrl`.
			if (initialUrl != null) {
				progressBar.setVisibility(View.VISIBLE);
				webView.setVisibility(View.GONE);
				// Each load starts without the error of the one before.
				loadError = false;
				pageUrl = url;
				String lang;
				try {
					// `getISO3Language` gives a three-letter code such as "eng". On any exception,
					// the default locale's two-letter code such as "en" is used instead.
					lang = k().getConfiguration().locale.getISO3Language();
				} catch (Exception e) {
					lang = Locale.getDefault().getLanguage();
				}
				webView.loadUrl(url + "?language=" 
						+ lang + "&app_id=" 
						+ tracker.defaults.facebookAppId);
			}
		}
	}
}
