/*
 * Builds a banner strip that shows one ad from AdMob, StartApp or Facebook, chosen from a stored
 * priority list. It moves on to the next network whenever one is disabled or fails to load.
 * Settings are read from the controller's shared preferences as dash-separated strings, with the
 * controller's defaults as fallback: index 6 of the frequency string, and index 5 of the counts,
 * balance factor and max-retry strings, are the banner's. requestAd checks the connection and the
 * frequency, increases the stored banner count, derives a rotation offset and calls tryNetwork(0).
 * Each requestX method then either fills adContainer or calls tryNetwork with the next attempt
 * number, and the chain ends by clearing the container once maxRetry is passed.
 */
package renbezo.ads;

import android.content.Context;
import android.graphics.Color;
import android.support.a.a.l;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.BannerListener;

import app.tools.WebDialog;

public class BannerAdView extends LinearLayout implements View.OnClickListener{
    private l activity;
    private AdsManager controller;
    private AdsDefaults settings;

    /**
     * Number of priority entries used in the rotation; tryNetwork wraps its index modulo this
     * value.
     */
    private final int networkCount = 3;
    /**
     * Rotation applied to the priority list, set by requestAd from the banner count.
     */
    private int networkOffset;

    /**
     * Attempt number of the running request; the ad callbacks read it to move on to the next
     * network.
     */
    private int currentNetworkIndex;
    /**
     * Highest attempt number tried before giving up: with 2, attempts 0, 1 and 2 are made, and
     * attempt 3 stops the chain.
     */
    private int maxRetry;

    /**
     * Each network view is created on first use and reused by later requests; destroyAds releases
     * the AdMob and Facebook ones.
     */
    private com.facebook.ads.AdView facebookBanner;
    private Banner startAppBanner;
    private AdView adMobView;
    private AdRequest.Builder adRequestBuilder;

    /**
     * Holds the one ad view on show; each requestX method empties it before adding its own view.
     */
    private LinearLayout adContainer;

    public BannerAdView(l activity, AdsManager controller) {
        super(activity);

        this.activity = activity;
        this.controller = controller;
        // This replaces any banner the controller held before.
        controller.bannerAdView = this;

        settings = controller.adsDefaults;

        LayoutInflater mInflater = (LayoutInflater)
                this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = mInflater.inflate(R.Layouts.ads_banner, null);
        v.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(v);

        TextView stopAds = (TextView) findViewById(R.Ids.tvStopAds);
        // The stop-ads link is shown only when the stored flag is true. Its colours cycle through
        // four schemes by the stored use count: a count of 6 gives 6 % 4 = 2, which is black with
        // red text.
        if (controller.prefs.getBoolean(this.activity.getString(R.Strings.spShowStopAds),settings.showStopAds)) {
            if (stopAds.getVisibility() == GONE) stopAds.setVisibility(VISIBLE);
            stopAds.setOnClickListener(this);
            int counterI = controller.prefs.getInt(this.activity.getString(R.Strings.spUseCount), 0);
            if (counterI%4 == 0){
                stopAds.setBackgroundColor(this.activity.getResources().getColor(R.Colors.wRed));
                stopAds.setTextColor(Color.WHITE);
            } else if (counterI%4 == 1){
                stopAds.setBackgroundColor(Color.BLACK);
                stopAds.setTextColor(Color.WHITE);
            } else if (counterI%4 == 2){
                stopAds.setBackgroundColor(Color.BLACK);
                stopAds.setTextColor(this.activity.getResources().getColor(R.Colors.wRed));
            } else if (counterI%4 == 3){
                stopAds.setBackgroundColor(this.activity.getResources().getColor(R.Colors.wRed));
                stopAds.setTextColor(Color.BLACK);
            }
        }
        else if (stopAds.getVisibility() == VISIBLE) stopAds.setVisibility(GONE);


        adContainer = (LinearLayout) findViewById(R.Ids.lLAds);

        // The layout and link are set up in every case, but SDK setup and the first request happen
        // only for an activity that is not finishing.
        if(this.activity != null && !this.activity.isFinishing()){

            initAdSdks();

            requestAd();
        }
    }

    /**
     * A null argument keeps the previous activity; SDK setup runs again either way, and its flags
     * keep AdMob from being initialised twice.
     */
    public void updateActivity(l activity){
        if (activity != null) this.activity = activity;
        initAdSdks();
    }

    /**
     * StartApp setup is left to the controller. MobileAds.initialize runs only while
     * sAdMobInitialized is false and AdMob ads are enabled, and the flag is set first. For
     * Facebook only the flag is set here.
     */
    private void initAdSdks(){
        controller.initStartAppSdk(activity);

        //init admob
        if (!AdsManager.sAdMobInitialized &&
                controller.prefs.getBoolean(controller.context.getString(R.Strings.spShowAdmobAds)
                ,controller.adsDefaults.showAdmobAds))
        {
            AdsManager.sAdMobInitialized = true;
            MobileAds.initialize(controller.context);
        }

        //init facebook
        if (!AdsManager.sFacebookInitialized &&
                controller.prefs.getBoolean(controller.context.getString(R.Strings.spShowFacebookAds)
                ,controller.adsDefaults.showFacebookAds))
        {
            AdsManager.sFacebookInitialized = true;
        }
    }

    @Override
    public void onClick(View view) {
        // The dialog opens only when the network check passes; the controller is first pointed at
        // this view's activity, and the link comes from prefs with the settings value as fallback.
        if(controller.isNetworkAvailable(true,false,activity,null,null)) {
            controller.setActivity(activity);
            WebDialog stopAdsDialog = new WebDialog(controller,
                    controller.prefs.getString(activity.getString(R.Strings.spStopAdsLink)
                            , settings.stopAdsLink),
                    activity.getString(R.Strings.stopAds), null, "Stop Ads Web Shown", 1, 4, 0);
            stopAdsDialog.a(activity.f(), "WebMessageDialogFragment");
        }
    }

    public void refreshAds() {
        if(activity != null && !activity.isFinishing()){
            // Index 6 of the dash-separated frequency string is the banner frequency, so the
            // string needs at least seven parts.
            String[] bannerIntervals =controller.prefs
                    .getString(controller.context.getString(R.Strings.sprAllFrequs),controller.adsDefaults.allFrequencies).split("-");
            // A frequency of 0 hides the container, and any other shows it again. Then a request
            // is made only when the container is empty, so a banner already shown is kept.
            if(Integer.parseInt(bannerIntervals[6]) == 0){
                adContainer.setVisibility(GONE);
            }
            else {
                adContainer.setVisibility(VISIBLE);
                if(adContainer.getChildAt(0)==null) requestAd();
            }
            TextView stopAdsv = (TextView) findViewById(R.Ids.tvStopAds);
            // Unlike the constructor, this sets the click listener only when the link goes from
            // hidden to shown, and it leaves the colours as they are.
            if (controller.prefs.getBoolean(activity.getString(R.Strings.spShowStopAds),settings.showStopAds)) {
                if (stopAdsv.getVisibility() == GONE) {
                    stopAdsv.setVisibility(VISIBLE);
                    stopAdsv.setOnClickListener(this);
                }
            }
            else stopAdsv.setVisibility(GONE);
        }
    }

    private void requestAd() {
        // With no connection the request is only logged, and nothing else changes.
        if (!controller.isNetworkAvailable(false,false,activity,null,null)) {
            controller.logEvent("jca","Show Banner Ad","Ad Requested while no connection");
        }
        else {
            int freq = Integer.parseInt(controller.prefs
                    .getString(controller.context.getString(R.Strings.sprAllFrequs),controller.adsDefaults.allFrequencies).split("-")[6]);
            // A frequency of 0 returns before the count is touched.
            if (freq == 0){
                controller.logEvent("jca","Show Full Screen Ad","Full Screen Ad Requested- while ShowAds = false");
                return;
            }
            // index 5 of the stored counts holds the banner request count
            String[] counts = controller.prefs
                    .getString(controller.context.getString(R.Strings.sprCounts),"0-0-0-0-0-0").split("-");
            // The count is increased and saved on every call that passes the checks above, whether
            // or not an ad is then requested.
            int bannerCount = Integer.parseInt(counts[5])+1;
            counts[5] = ""+bannerCount;
            // commit writes the counts at once; only the six fields are written back.
            controller.editor.putString(controller.context.getString(R.Strings.sprCounts)
                    ,counts[0]+"-"+counts[1]+"-"+counts[2]+"-"+counts[3]+"-"+counts[4]+"-"+counts[5]).commit();
            // A network is tried only when freq is 1 or the new count is a multiple of freq: with
            // freq 3, counts 3, 6 and 9 request an ad and the rest are skipped.
            if (freq == 1 || (bannerCount%freq==0)){
                int mod = Integer.parseInt(controller.prefs
                        .getString(controller.context.getString(R.Strings.spRAllBalanceFactors),controller.adsDefaults.allBalanceFactors)
                        .split("-")[5]);
                maxRetry = Integer.parseInt(controller.prefs
                        .getString(controller.context.getString(R.Strings.spRAllMaxRetry),controller.adsDefaults.allMaxRetry)
                        .split("-")[5]);
                // The offset moves by one every freq requests and wraps at the balance factor:
                // freq 3, mod 2 and count 9 give (9/3)%2 = 1, so the second priority entry is
                // tried first.
                networkOffset = (bannerCount/freq)%mod;
                tryNetwork(0);
            }
            else {
                controller.logEvent("jca","Show Full Screen Ad","Full Screen Ad Requested- while ShowAds = false");
            }
        }
    }
    // Picks the next network from the banner priority list, rotated by the balance offset
    private void tryNetwork(int i) {
        currentNetworkIndex = i;
        // Past maxRetry the container is emptied, so no old ad stays on screen.
        if(i>maxRetry) {
            controller.logEvent("jca","Show Banner Ad","All Ad Networks fail");
            adContainer.removeAllViews();
        }
        else {
            // With offset 1, attempts 0, 1 and 2 map to entries 1, 2 and 0, so the priority string
            // needs at least three parts.
            int c = (currentNetworkIndex+networkOffset)%networkCount;
            String[] banner = controller.prefs
                    .getString(activity.getString(R.Strings.spRBanPriority), settings.bannerPriority).split("-");
            requestNetwork(banner[c]);
        }

    }
    private void requestNetwork(String s) {
        Log.e("aaa","B RQ- N = "+s);
        // Codes m, s and f choose AdMob, StartApp and Facebook, in any case. Any other code does
        // nothing, so the chain ends there without trying a further attempt.
        if(s.equalsIgnoreCase("m")) {
            requestAdMob();
        }
        else if(s.equalsIgnoreCase("s")) {
            requestStartApp();
        }
        else if(s.equalsIgnoreCase("f")) {
            requestFacebook();
        }
    }
    private void requestAdMob() {
        if (!controller.prefs.getBoolean(activity.getString(R.Strings.spShowAdmobAds), settings.showAdmobAds)) {
            controller.logEvent("jca","Show Banner Ad","Ad Failed- AdMob - show=false");
            // A disabled network goes straight on to the next attempt by calling tryNetwork again.
            tryNetwork(currentNetworkIndex+1);
        }
        else {
            controller.logEvent("jca","Show Banner Ad","Ad Requested- AdMob");

            // The view, request builder and listener are made once, and later requests only build
            // and load a new request.
            if (adMobView == null){
                adRequestBuilder = new AdRequest.Builder().addTestDevice("B7974A7E1365B7F2A65F3CE8015A9C5C");
                adMobView = new AdView(activity);
                adMobView.setAdUnitId(controller.prefs.getString(activity.getString(R.Strings.spAdMobBannerAdId), settings.admobBannerId));
                adMobView.setAdSize(AdSize.SMART_BANNER);
                adMobView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        controller.logEvent("jca","Show Banner Ad","Ad Shown- AdMob");
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        // A load failure moves on using the attempt number current when the
                        // callback arrives.
                        tryNetwork(currentNetworkIndex + 1);
                        controller.logEvent("jca","Show Banner Ad","Ad Failed- AdMob");
                        super.onAdFailedToLoad(i);
                    }
                });
            }

            AdRequest adRequest = adRequestBuilder.build();
            adMobView.loadAd(adRequest);

            // The view is put in the container at once, before the load completes.
            adContainer.removeAllViews();
            adContainer.addView(adMobView);
        }
    }
    private void requestStartApp() {
        controller.logEvent("jca","Show Banner Ad","Ad Requested- StartApp");

        // The request is logged before the enabled check, so a disabled StartApp is logged both as
        // requested and as failed.
        if (!controller.prefs.getBoolean(activity.getString(R.Strings.spShowStartAppAds), settings.showStartAppAds)) {
            controller.logEvent("jca","Show Banner Ad","Ad Failed- StartApp - show=false");
            tryNetwork(currentNetworkIndex+1);
        }
        else {
            if (startAppBanner == null) {
                startAppBanner = new Banner(activity,new BannerListener() {
                    @Override
                    public void onReceiveAd(View banner) {
                        controller.logEvent("jca","Show Banner Ad","Ad Shown- StartApp");
                    }

                    @Override
                    public void onFailedToReceiveAd(View banner) {
                        tryNetwork(currentNetworkIndex + 1);
                        controller.logEvent("jca","Show Banner Ad","Ad Failed- StartApp");
                    }

                    @Override
                    public void onClick(View view) {}
                });
            }
            else {
                // A reused banner is detached by emptying its old parent, because a view can have
                // only one parent.
                ViewParent p = startAppBanner.getParent();
                if (p != null) {
                    ((ViewGroup)p).removeAllViews();
                }
            }

            // Rules that centre the banner and align it to the bottom, passed with it to the
            // wrapper's addView below.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            // A full-width wrapper 100 pixels high holds the banner inside the container.
            LinearLayout ll = new LinearLayout(activity);
            ll.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 100));

            adContainer.removeAllViews();
            adContainer.addView(ll);
            ll.addView(startAppBanner, layoutParams);
        }
    }
    private void requestFacebook() {
        controller.logEvent("jca","Show Banner Ad","Ad Requested- FaceBook");

        if (!controller.prefs.getBoolean(activity.getString(R.Strings.spShowFacebookAds), settings.showFacebookAds)) {
            controller.logEvent("jca","Show Banner Ad","Ad Failed- Facebook - show=false");
            tryNetwork(currentNetworkIndex+1);
        }
        else {
            if (facebookBanner == null) {
                // Made once with the stored banner id and the BANNER_HEIGHT_50 size; later
                // requests reuse it.
                facebookBanner = new com.facebook.ads.AdView(activity
                        , controller.prefs.getString(activity.getString(R.Strings.spFacebookBannerAdId), settings.facebookBannerId)
                        , com.facebook.ads.AdSize.BANNER_HEIGHT_50);
                AdSettings.addTestDevice("da62f54878dec21c03f2a29840fbd2a7");
                facebookBanner.setAdListener(new com.facebook.ads.AdListener() {
                    @Override
                    public void onAdClicked(Ad ad) {
                    }
                    @Override
                    public void onAdLoaded(Ad ad) {
                        controller.logEvent("jca","Show Banner Ad","Ad Shown- FaceBook");
                    }
                    @Override
                    public void onError(Ad ad, AdError error) {
                        controller.logEvent("jca","Show Banner Ad","Ad Failed- Facebook - error");
                        // An error moves on to the next attempt, the same way as a disabled
                        // network.
                        tryNetwork(currentNetworkIndex + 1);
                    }
                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }
                });
            }
            // The view is added to the container first and loaded after.
            adContainer.removeAllViews();
            adContainer.addView(facebookBanner);
            facebookBanner.loadAd();
        }
    }


    /**
     * Releases the AdMob and Facebook views and ignores any exception they throw; the StartApp
     * banner is not touched, and the fields keep their references.
     */
    void destroyAds() {
        if (adMobView != null) {
            try{adMobView.destroy(); } catch (Exception ignored){}
        }

        if (facebookBanner != null) {
            try{facebookBanner.destroy();} catch (Exception ignored){}
        }
    }
}
