/*
 * Adds ad-network configuration to the app toolkit's settings handling. Settings fetched as JSON
 * are copied into shared preferences, and the banner is refreshed afterwards. Activity changes are
 * passed on to the banner and full-screen ad holders. StartApp is initialised at most once per
 * process, using stored preferences that fall back to the values in adsDefaults. The constructor
 * loads settings only as its last step, so every override runs with this class's fields already
 * assigned.
 */
package renbezo.ads;

import android.content.ContentValues;
import android.content.Context;
import android.support.a.a.l;

import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import org.json.JSONException;
import org.json.JSONObject;

import app.tools.AppToolkit;
import app.tools.Callback;

public class AdsManager extends AppToolkit
{
	AdsDefaults adsDefaults;
	BannerAdView bannerAdView;
	FullScreenAdManager fullScreenAdManager;
	/**
	 * Set only when StartApp is initialised with a live activity and splash ads are enabled.
	 */
	boolean splashShown = false;
	
	/**
	 * Static, so these flags are shared by every instance in the process; the StartApp flag turns
	 * true the first time initStartAppSdk passes its check.
	 */
	static boolean sStartAppReady = false;
	static boolean sFacebookInitialized = false;
	static boolean sAdMobInitialized = false;

	public final String adsLogTag = "jca";

	public AdsManager(Context context, AdsDefaults defaults, boolean appToolkit,
			boolean loadSettings, boolean useAnalytics)
	{
		// Passes false for loading settings so the overridden loadAppSettings cannot run from the
		// super constructor, before adsDefaults and the subclass fields are assigned; loading
		// happens at the end of this constructor instead.
		super(context, defaults, appToolkit, false, useAnalytics);
		
		this.context = context;
		adsDefaults = defaults;
		
		try
		{
			// The cast throws if the context is not an activity of that type; the exception is
			// swallowed so the manager still works without one. The ad holders are still null
			// here, so only the super call has any effect.
			setActivity((l) this.context);
		}
		catch (Exception e)
		{
		}
		
		if (loadSettings)
			loadAppSettings(null, null, false);
	}

	@Override
	public boolean loadAppSettings(ContentValues searchContext, Callback callback, boolean force_load)
	{
		// Allows null, which the constructor passes, by starting an empty context.
		if (searchContext == null)
			searchContext = new ContentValues();
		// Sends the stored counts string, or "0-0-0-0-0-0" if none has been saved yet, with the
		// settings request.
		searchContext.put(context.getString(R.Strings.sprCounts), ""
				+ prefs.getString(context.getString(R.Strings.sprCounts), "0-0-0-0-0-0"));
		return super.loadAppSettings(searchContext, callback, force_load);
	}

	@Override
	public void setActivity(l activity)
	{
		super.setActivity(activity);	
		if (activity != null)
		{
			// Each holder may not exist yet, as during construction, so each is updated only when
			// present.
			if(fullScreenAdManager != null)
				fullScreenAdManager.updateActivity(activity);

			if (bannerAdView != null)
				bannerAdView.updateActivity(activity);
		}
	}

	@Override
	protected void storeAppSettings(JSONObject json) throws JSONException
	{
		// Each getter throws JSONException when its key is missing or has the wrong type. One bad
		// key stops the method before the super call and the banner refresh.
		editor.putString(context.getString(R.Strings.spStopAdsLink),
				json.getString(context.getString(R.Strings.spStopAdsLink)));
		editor.putBoolean(context.getString(R.Strings.spShowStopAds),
				json.getBoolean(context.getString(R.Strings.spShowStopAds)));
		editor.putString(context.getString(R.Strings.sprAllFrequs),
				json.getString(context.getString(R.Strings.sprAllFrequs)));
		editor.putString(context.getString(R.Strings.spRAllMaxRetry),
				json.getString(context.getString(R.Strings.spRAllMaxRetry)));
		editor.putString(context.getString(R.Strings.spRAllBalanceFactors),
				json.getString(context.getString(R.Strings.spRAllBalanceFactors)));
		editor.putInt(context.getString(R.Strings.spStartFreeLimit),
				json.getInt(context.getString(R.Strings.spStartFreeLimit)));
		editor.putString(context.getString(R.Strings.spROutPriority),
				json.getString(context.getString(R.Strings.spROutPriority)));
		editor.putString(context.getString(R.Strings.spRStartPriority),
				json.getString(context.getString(R.Strings.spRStartPriority)));
		editor.putString(context.getString(R.Strings.spRNavigationPriority),
				json.getString(context.getString(R.Strings.spRNavigationPriority)));
		editor.putString(context.getString(R.Strings.spRFunctionalPriority),
				json.getString(context.getString(R.Strings.spRFunctionalPriority)));
		editor.putString(context.getString(R.Strings.spREndPriority),
				json.getString(context.getString(R.Strings.spREndPriority)));
		editor.putString(context.getString(R.Strings.spRBanPriority),
				json.getString(context.getString(R.Strings.spRBanPriority)));
		editor.putString(context.getString(R.Strings.spRToBePrepered),
				json.getString(context.getString(R.Strings.spRToBePrepered)));
		editor.putBoolean(context.getString(R.Strings.spShowAdmobAds),
				json.getBoolean(context.getString(R.Strings.spShowAdmobAds)));
		editor.putString(context.getString(R.Strings.spAdMobAppID),
				json.getString(context.getString(R.Strings.spAdMobAppID)));
		editor.putString(context.getString(R.Strings.spAdMobFullScreenAdId),
				json.getString(context.getString(R.Strings.spAdMobFullScreenAdId)));
		editor.putString(context.getString(R.Strings.spAdMobBannerAdId),
				json.getString(context.getString(R.Strings.spAdMobBannerAdId)));

		editor.putBoolean(context.getString(R.Strings.spShowStartAppAds),
				json.getBoolean(context.getString(R.Strings.spShowStartAppAds)));
		editor.putBoolean(context.getString(R.Strings.spShowStartAppReturnAd),
				json.getBoolean(context.getString(R.Strings.spShowStartAppReturnAd)));
		editor.putBoolean(context.getString(R.Strings.spShowStartAppSplash),
				json.getBoolean(context.getString(R.Strings.spShowStartAppSplash)));
		editor.putString(context.getString(R.Strings.spStartAppDeveloperId),
				json.getString(context.getString(R.Strings.spStartAppDeveloperId)));
		editor.putString(context.getString(R.Strings.spStartAppAppID),
				json.getString(context.getString(R.Strings.spStartAppAppID)));
		editor.putString(context.getString(R.Strings.spStartAppConsentedCountries),
				json.getString(context.getString(R.Strings.spStartAppConsentedCountries)));

		editor.putBoolean(context.getString(R.Strings.spShowFacebookAds),
				json.getBoolean(context.getString(R.Strings.spShowFacebookAds)));
		editor.putString(context.getString(R.Strings.spFacebookFullScreenAdId),
				json.getString(context.getString(R.Strings.spFacebookFullScreenAdId)));
		editor.putString(context.getString(R.Strings.spFacebookBannerAdId),
				json.getString(context.getString(R.Strings.spFacebookBannerAdId)));
		super.storeAppSettings(json);

		// Runs after the super call so the banner reloads using the settings just written.
		if (bannerAdView != null)
			bannerAdView.refreshAds();
	}

	// Initialises the StartApp SDK once per process, if StartApp ads are enabled.
	protected boolean initStartAppSdk(l activity)
	{
		boolean result = false;
		// Once the flag is set, later calls do nothing and return false. The flag is set before
		// any SDK call, so a failed init is not retried.
		if (sStartAppReady == false && prefs.
				getBoolean(context.getString(R.Strings.spShowStartAppAds), adsDefaults.showStartAppAds))
		{
			result = sStartAppReady = true;
			Boolean showReturnAd = prefs.
					getBoolean(context.getString(R.Strings.spShowStartAppReturnAd), adsDefaults.showStartAppReturnAd);
			// A live activity allows init with the developer id and control over the splash ad.
			// Otherwise the plain context and app id are used, and the splash setting is not
			// consulted.
			if (activity != null && !activity.isFinishing())
			{ 
				StartAppSDK.init(activity,
						prefs.getString(context.getString(R.Strings.spStartAppDeveloperId), adsDefaults.startAppDeveloperId),
						prefs.getString(context.getString(R.Strings.spStartAppAppID), adsDefaults.startAppAppId),
						showReturnAd); 
				if (prefs.
						getBoolean(context.getString(R.Strings.spShowStartAppSplash), adsDefaults.showStartAppSplash))
				{
					logEvent(adsLogTag, "Show Full Screen Ad","StartApp Splash Shown");
					splashShown = true;
				}
				else
					StartAppAd.disableSplash();
			}
			else 
			{ 
				StartAppSDK.init(context,
					prefs.getString(context.getString(R.Strings.spStartAppAppID), adsDefaults.startAppAppId),
					showReturnAd);
			}
			// Consent is a substring test of the stored country within the consented-countries
			// string. For example, with "DE,FR" a country of "FR" gives true and "IT" gives false.
			boolean consented = prefs
					.getString(context.getString(R.Strings.spStartAppConsentedCountries), adsDefaults.defaultCountry)
					.contains(prefs.getString(context.getString(R.Strings.spCountry), "no"));
			// The installation time defaults to 0 when it was never stored.
			if (consented)
				StartAppSDK.setUserConsent(context, "pas",
						prefs.getLong(context.getString(R.Strings.spInstallationTime), 0),
						true);
			else
				StartAppSDK.setUserConsent(context, "pas",
						prefs.getLong(context.getString(R.Strings.spInstallationTime), 0),
						false);
		}
		// True only for the call that actually performed the initialisation.
		return result;
	}
}
