/*
 * Fills the ad and analytics settings inherited from AdsDefaults with this app's fixed values,
 * reading only the installed version name and the Facebook app id from the Context given to the
 * constructor. Each construction also writes the shared static app name in BaseConfig.
 */
package zaltevan.mirrognifier;

import android.content.Context;
import android.content.pm.PackageManager;

import renbezo.ads.AdsDefaults;
import app.tools.BaseConfig;

public class AdsConfig extends AdsDefaults
{

    AdsConfig(Context ctx)
    {
        appDataUrl = "https://publisher.example/ssl/Mirrognifier/php/10/application_data.php";
        appStoreUrl = "https://play.google.com/store/apps/details?id=zaltevan.mirrognifier";
        otherAppsUrl = "http://publisher.example/AflamNew/php/other_apps.php";
        showOtherApps = false;//show other apps
        stopAdsLink = "https://play.google.com/store/apps/details?id=zaltevan.magiclightpro";
        showStopAds=false;//showStopAds
        sendGoogleAnalytics =  false;

        analyticsTrackingId="UA--------";
        sendFacebookAnalytics=true;

        trackByGoogleAnalytics=false;
        dismissable=true;
        trackingCategories="usein-useout";
        googleAnalyticsCategories = "user";
        facebookAnalyticsCategories="marketing-user-nouse-use-ex";

        try {
            // Concatenating with an empty string turns a null versionName into the text "null",
            // while a package that cannot be found falls back to "1".
            appVersion="" + ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {appVersion= "1" ;}

        // This is a static field, so every construction overwrites the one name seen by all users
        // of BaseConfig.
        BaseConfig.appName="Mirrognifier";
        facebookAppId=ctx.getString(R.string.facebook_app_id);
        allFrequencies= "0-0-0-0-0-0-1";
        startFreeLimit=0;//startFreeLimit
        // These are dash-separated lists: this one and the balance factors hold six values each,
        // and the frequency list holds seven.
        this.allMaxRetry="3-2-3-3-3-3";//allMaxRetry
        allBalanceFactors="1-1-1-1-1-1";//allBalanceFactors
        startPriority="f-m-s";//internal start
        navigationPriority="f-m-s";
        functionalPriority="f-m-s";
        outPriority="f-m-s";
        endPriority="f-m-s";
        toBePrepared="no";
        bannerPriority="f-m-s";//banner
        showAdmobAds=true;//showAdmobAds
        admobBannerId="---";//admobBannerId
        adMobFullScreenAdId="---";//adMobFullScreenAdId
        startAppDeveloperId="---";//startAppDeveloperId
        showStartAppAds=true;//showStartAppAds
        showStartAppReturnAd=false;//showStartAppReturnAd
        showStartAppSplash=false;//showStartAppSplash
        startAppAppId="112213323";
        defaultCountry="--";
        showFacebookAds=true;//showFacebookAds
        facebookFullScreenAdId="YOUR_FACEBOOK_PLACEMENT_ID_A";
        facebookBannerId="YOUR_FACEBOOK_PLACEMENT_ID_B";
     }
}
