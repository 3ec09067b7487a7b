package zaltevan.mirrognifier;

import android.content.Context;
import android.content.pm.PackageManager;

import renbezo.ads.AdsDefaults;
import app.tools.BaseConfig;

public class AdsConfig extends AdsDefaults
{

    /**
     * Fills the inherited defaults. It is built in App.onCreate and again in onCreateOptionsMenu
     * just to read showOtherApps.
     */
    AdsConfig(Context ctx)
    {
        appDataUrl = "https://publisher.example/ssl/Mirrognifier/php/10/application_data.php";
        appStoreUrl = "https://play.google.com/store/apps/details?id=zaltevan.mirrognifier";
        otherAppsUrl = "http://publisher.example/AflamNew/php/other_apps.php";
        // Only a fallback: the menu reads spShowOtherApps from preferences first.
        showOtherApps = false;//show other apps
        promotedAppUrl = "https://play.google.com/store/apps/details?id=zaltevan.magiclightpro";
        showInterstitialsAtStart=false;//showInterstitialsAtStart
        extraAdsEnabled =  false;

        analyticsTrackingId="UA--------";
        analyticsTrackingForManyApps=true;//mAnalyticsGATrackerTrackingForManyApps

        allLevelsInterstitialAds=false; //All Levels Interstitial Ads, others start from level one
        skipFirstUniversalLevel=true; //don't Show First Universal App level then showCustomAds in invoked level and so on
        usageEvents="usein-useout";
        reportKeyword = "user"; //if it contains this words show reports else this is marketing
        analyticsCategories="marketing-user-nouse-use-ex";

        // If the package lookup fails, the version falls back to "1".
        try {
            // Concatenating with "" turns a null versionName into the text "null".
            appVersion="" + ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {appVersion= "1" ;}

        // appName is static on BaseConfig, so every construction sets it again.
        BaseConfig.appName="Mirrognifier";
        facebookAppId=ctx.getString(R.string.facebook_app_id);
        testModeLevels= "0-0-0-0-0-0-1";
        toolbarAdsCount=0;//toolbarAdsCount
        this.bannerAdsCount="3-2-3-3-3-3";//bannerAdsCount
        initialDelayShowingAfterLevelsAds="1-1-1-1-1-1";//initialDelayShowingAfterLevelsAds
        internalStartAdsOrder="f-m-s";//internal start
        secondaryAdsOrder="f-m-s";
        tertiaryAdsOrder="f-m-s";
        toolbarActivitiesAdsOrder="f-m-s";//tool bar activities
        additionalAdsOrder="f-m-s";
        fullScreenAdsOrder="no";//full screen
        nativeAdsOrder="f-m-s";//native
        showAds=true;//showAds
        bannerAdConsolidatedLevels="---";//bannerAdConsolidatedLevels
        interstitialAdConsolidatedLevels="---";//interstitialAdConsolidatedLevels
        nativeAdConsolidatedLevels="---";//nativeAdConsolidatedLevels
        stopNativeUntilJson=true;//stopNativeUntillJSON
        largeAdIndicator=false;//largeAdIndicator
        adMobRequiredForExit=false;//adMobRequiredForExit
        adSequence="112213323";
        extraAdLevels="--";
        checkNextAdvertOnDemand=true;//checkNextAdvertOnDemand
        facebookPlacementId="YOUR_FACEBOOK_PLACEMENT_ID_A";
        facebookSecondPlacementId="YOUR_FACEBOOK_PLACEMENT_ID_B";
     }
}
