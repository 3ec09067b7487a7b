/*
 * Decides whether a full-screen interstitial should appear for a given ad type, then walks a
 * configured priority list of AdMob, StartApp and Facebook until a network shows an ad or the list
 * runs out. show() checks a static in-progress flag, the exit state, connectivity, the free-use
 * limit and a per-type frequency, all read from dash-separated preference strings, then hands off
 * to tryPriority. tryPriority picks a network by priority index plus rotation, and the matching
 * request method either shows a loaded ad or starts a load with a waiting flag set. That network's
 * SDK listener later shows the ad or falls through to the next priority index. The fields type,
 * priorityIndex, rotation, onlyIfCached and the waiting flags carry one show across these
 * asynchronous callbacks, and resetShowing ends it by clearing the in-progress flag.
 */
package renbezo.ads;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.a.a.l;
import android.util.Log;

import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import java.util.Calendar;

/**
 * The constructor registers each instance as host.fullScreenAdManager, and the SDK listeners below
 * read and write the same instance's fields.
 */
public class FullScreenAdManager {

    /**
     * Type 0- MAIN - shown through the ad activity when it is enabled.
     * Type 1- Start.
     * Type 2- Navigation.
     * Type 3- Functional.
     * type 4- END - when exit ad must shown.
     *
     */
    static boolean sInProgress = false;
    /**
     * These type codes are used as indexes into every dash-separated preference list read below,
     * so they must stay within 0 to 4.
     */
    public final int typeMain = 0, typeStart = 1, typeNavigation = 2, typeFunctional = 3, typeEnd = 4;
    public final int priorityStart = 1, priorityNavigation = 2, priorityFunctional = 3, priorityEnd = 4;
    /**
     * These are the named results returned through show(), and showInternal also returns the bare
     * codes 1, 2, 3 and 4.
     */
    public final int resultSplashShown = 5, resultShareBelowOne = 6, resultLessThanFree = 7, resultEight = 8, resultException = 9, resultInProgress = 10, resultAdActivityOpened = 11 ;
    /**
     * When true, a dismissed ad is reloaded at once so the next show can use a cached ad, and
     * resetShowing turns it off after a main or end ad.
     */
    private boolean autoReload;
    /**
     * An end request sets this flag, and every later show then returns 3 until closeAds clears it.
     */
    boolean exitPending;
    private AdsManager host;
    /**
     * Holds the type of the show in progress, and the listeners read it long after showInternal
     * has returned.
     */
    private int type;
    /**
     * Holds the slot of the priority list being tried now, and each failure path calls tryPriority
     * with this value plus one.
     */
    private int priorityIndex;
    /**
     * Sets how many priority slots one show may try, taken from the per-type max-retry list, and a
     * value of 0 ends the show before any network is asked.
     */
    private int maxRetry;
    /**
     * rotation shifts the first slot tried so successive shows start at different networks, and
     * rotationSize fixes the cycle at three slots.
     */
    private int rotation, rotationSize = 3;


    //StartApp
    private StartAppAd startAppAd;
    /**
     * This flag is set only when a load was started in order to show an ad, so the load listener
     * shows it, and a load made with the flag clear only caches the ad.
     */
    private boolean startAppWaitingToShow;
    /**
     * When set, a network whose ad object is missing or not yet loaded is skipped instead of being
     * created or loaded, and end ads always force this on.
     */
    private boolean onlyIfCached;

    //AdMob
    private InterstitialAd admobAd;
    /**
     * Has the same meaning as startAppWaitingToShow, for AdMob.
     */
    private boolean admobWaitingToShow;
    private AdRequest admobRequest;

    //FaceBook
    private com.facebook.ads.InterstitialAd facebookAd;
    /**
     * Has the same meaning as startAppWaitingToShow, for Facebook.
     */
    private boolean facebookWaitingToShow;
    /**
     * Records when a cache load finished, in epoch milliseconds, and requestFacebook compares
     * against it to reject stale ads.
     */
    private long lastFacebookLoadTime = 0;


    //Activity
    private l activity;

    /**
     * @param preload - True to preload the ads of the networks configured to be prepared.
     */
    public FullScreenAdManager(l owner, AdsManager parent, boolean preload, boolean auto) {
        // A null owner leaves activity unset. host.fullScreenAdManager is set after initAds, and
        // preloading runs last, so the SDKs are initialized first.
        if (owner != null) activity = owner;
        host = parent;
        initAds();
        autoReload = auto;
        host.fullScreenAdManager =this;
        if (preload) preloadAds();
    }

    /**
     * A null argument keeps the current activity, and the SDK setup is rerun in either case.
     */
    public void updateActivity(l newActivity) {
        if(newActivity != null) activity = newActivity;
        initAds();
    }

    /////////////////////////////////////
    ////// Ads Initialize Section //////
    ///////////////////////////////////

    public void initAds() {
        // The SDKs are set up only when the use count, which defaults to 1, is strictly greater
        // than the free limit, whereas showInternal blocks ads only while the count is below it.
        if (host.prefs.getInt(host.context.getString(R.Strings.spUseCount),1) >
                host.prefs.getInt(host.context.getString(R.Strings.spStartFreeLimit), host.adsDefaults.startFreeLimit))  {

            // StartApp setup is handed to the host on every call, with whatever activity is set.
            host.initStartAppSdk(activity);

            // The host-wide flag means MobileAds.initialize runs at most once per AdsManager, and
            // only if AdMob is enabled.
            if (!host.sAdMobInitialized && host.prefs.getBoolean(host.context.getString(R.Strings.spShowAdmobAds),host.adsDefaults.showAdmobAds)) {
                host.sAdMobInitialized = true;
                MobileAds.initialize(host.context);
            }

            // For Facebook only the host flag is set, and no SDK call is made here.
            if (!host.sFacebookInitialized && host.prefs.getBoolean(host.context.getString(R.Strings.spShowFacebookAds),host.adsDefaults.showFacebookAds)) {
                host.sFacebookInitialized = true;
            }
        }
    }

    /**
     * Loads ads ahead of time with the waiting flags left clear, so each listener only logs the ad
     * as cached and does not show it.
     */
    public void preloadAds() {
        if (host.isNetworkAvailable(false, false,activity, "",null)) {
            // The networks list is matched by letter, so a value such as "fm" preloads Facebook
            // and AdMob, and "no" turns preloading off.
            String networks = host.prefs.getString(host.context.getString(R.Strings.spRToBePrepered), host.adsDefaults.toBePrepared);
            if (!networks.equalsIgnoreCase("no")) {
                if (networks.contains("f") && host.prefs.getBoolean(activity.getString(R.Strings.spShowFacebookAds), host.adsDefaults.showFacebookAds)) {
                    if (facebookAd == null) createFacebook();
                    loadFacebook();
                }
                if (networks.contains("m") && host.prefs.getBoolean(host.context.getString(R.Strings.spShowAdmobAds),host.adsDefaults.showAdmobAds)) {
                    if (admobAd == null) createAdmob();
                    // The AdMob request is built in createAdmob, so it is always present by the
                    // time loadAd runs here.
                    admobAd.loadAd(admobRequest);
                }

                if (networks.contains("s") && host.prefs.getBoolean(host.context.getString(R.Strings.spShowStartAppAds),host.adsDefaults.showStartAppAds)) {
                    if(startAppAd == null) createStartApp();
                    loadStartApp();
                }
            }
        }
    }

    ////////////////////////////////////
    ////// Ad Show Network Control ////
    //////////////////////////////////
    /**
     * Show Ads by order and perc.
     *
     * @param adType --- Ad Type that defined above.
     * @return result code, see showInternal.
     */
    public int show(int adType, boolean cashedOnly) {
        // sInProgress is cleared through resetShowing on the exception path, so a failed attempt
        // does not block every later show.
        try {
            // Any exception while deciding or requesting becomes result 9, is logged and ends
            // the show.
            return showInternal(adType, cashedOnly);
        } catch(Exception ae) {
            host.logEvent("jca","Show Full Screen Ad","Full Screen Not Shown-Exception = " + ae.toString());
            resetShowing();
            return resultException;
        }
    }

    private int showInternal(int adType,  boolean cashedOnly) {
        /**
         * return values.
         * 1- count is not a multiple of the share
         * 2- network not available.
         * 3- exit is pending so no ad shown.
         * 4- showing ad steps are started.
         * 5- start ad skipped because the splash flag was set
         * 6- share less than 1.
         * 7- LessThan Free
         * 9- Exception
         * 10- sInProgress
         * 11- ad activity is opened before showing
         */
        int result = 0;
        // sInProgress is static, so a show started by one instance blocks shows from all
        // instances.
        if (sInProgress) {
            // An ordinary request during a show is turned away with 10, while an end request, or
            // any request once exit is pending, ends the current show.
            if (!exitPending && adType != typeEnd) {
                result = resultInProgress;
            } else {
                // Setting the type to end before resetShowing runs makes resetShowing close the
                // ads and finish the activity.
                if (adType == typeEnd) type = adType;
                resetShowing();
                result = 3;
            }
        } else {
            // The flag is claimed before any check runs, so each early return below has to call
            // resetShowing to release it.
            sInProgress = true;
            type = adType;

            // An end ad never waits for a network load, because only ads that are already cached
            // are shown.
            if (type == typeEnd) onlyIfCached = true;
            else onlyIfCached = cashedOnly;

            // After an end request, every later show is refused with 3 until closeAds runs.
            if (exitPending) {
                resetShowing();
                result = 3;
            } else {
                // exitPending is set before the checks, so an end ad that gets skipped still marks
                // the exit as pending.
                if (type == typeEnd) exitPending = true;
                // A start ad is skipped once after the splash screen has shown, and clearing the
                // flag lets the next start ad go through.
                if (type == typeStart && host.splashShown) {
                    host.splashShown = false;
                    resetShowing();
                    result = resultSplashShown;
                } else {
                    // With no connection, no count is incremented and the show ends with 2.
                    if (!host.isNetworkAvailable(false, false, activity, null,null)) {
                        host.logEvent("jca", "Show Full Screen Ad", "Ad Requested while no connection- type - " + type);
                        resetShowing();
                        result = 2;
                    } else {
                        //if use count less than start free. no ad shown.
                        if (host.prefs.getInt(host.context.getString(R.Strings.spUseCount), 1) <
                                host.prefs.getInt(host.context.getString(R.Strings.spStartFreeLimit), host.adsDefaults.startFreeLimit)) {
                            resetShowing();
                            result = resultLessThanFree;
                        } else {
                            //increment the count.
                            // Each dash-separated list is indexed by type, 0 to 4. Slot 5 of the
                            // frequency list is a flag that routes type 0 through AdActivity, and
                            // the counts string keeps six slots to match. A missing slot or a
                            // non-numeric value throws, and show() reports that as 9.
                            String[] allCounts = host.prefs.getString(host.context.getString(R.Strings.sprCounts), "0-0-0-0-0-0").split("-");
                            // This reads the number of earlier requests for this type, before the
                            // current one is counted.
                            int countT = Integer.parseInt(allCounts[type]);
                            //getshare.
                            String[] allFreqs = host.prefs.getString(host.context.getString(R.Strings.sprAllFrequs), host.adsDefaults.allFrequencies).split("-");
                            int share = Integer.parseInt(allFreqs[type]);
                            //set the new count.
                            allCounts[type] = (countT + 1) + "";
                            // The count is committed before the share test, so every request that
                            // reaches this point advances the counter, even when no ad results.
                            host.editor.putString(host.context.getString(R.Strings.sprCounts),allCounts[0] + "-" + allCounts[1] + "-" + allCounts[2] + "-" + allCounts[3] +
                                    "-" + allCounts[4] + "-" + allCounts[5]).commit();
                            // A share of 0 or a negative share turns this type off entirely.
                            if (share < 1) {
                                resetShowing();
                                result = resultShareBelowOne;
                            } else if (share != 1 && (countT + 1) % share != 0) {
                                resetShowing();
                                result = 1;
                            } else {
                                //find the maxRetry
                                String[] allbf = host.prefs.getString(host.context.getString(R.Strings.spRAllBalanceFactors), host.adsDefaults.allBalanceFactors).split("-");
                                int bf = Integer.parseInt(allbf[type]);
                                String[] allMaxRetry = host.prefs.getString(host.context.getString(R.Strings.spRAllMaxRetry), host.adsDefaults.allMaxRetry).split("-");
                                maxRetry = Integer.parseInt(allMaxRetry[type]);

                                // With a count of 6, a share of 3 and a balance factor of 2,
                                // rotation is 6 / 3 = 2 and then 2 % 2 = 0, and a balance factor
                                // of 0 throws, which show() reports as 9.
                                rotation = (countT + 1) / share;
                                rotation = rotation % bf;

                                //Start the Ad Loader activity when the type is Main.
                                if (type != typeMain || AdActivity.active  || !allFreqs[5].equals("1")) {
                                    tryPriority(0, type);
                                    result = 4;
                                } else {
                                    showAdActivity(0, adType);
                                    result = resultAdActivityOpened;
                                }
                            }//end else for all other (start, fun, navi).
                        }
                    }
                }
            }
        }
        return result;
    }


    private void tryPriority(int pIndex, int type) {
        // This stops the priority walk once maxRetry slots have been tried, for example after
        // slots 0, 1 and 2 when maxRetry is 3.
        if (pIndex > maxRetry - 1) resetShowing();
        else {
            priorityIndex = pIndex;
            // Main ads use the default out-priority list, and the switch below replaces it for
            // types 1 to 4.
            String[] allPriorities = host.prefs.getString(host.context.getString(R.Strings.spROutPriority), host.adsDefaults.outPriority).split("-");
            switch (type) {
                case typeStart:
                    allPriorities = host.prefs.getString(host.context.getString(R.Strings.spRStartPriority), host.adsDefaults.startPriority).split("-");
                    break;
                case typeNavigation:
                    allPriorities = host.prefs.getString(host.context.getString(R.Strings.spRNavigationPriority), host.adsDefaults.navigationPriority).split("-");
                    break;
                case typeFunctional:
                    allPriorities = host.prefs.getString(host.context.getString(R.Strings.spRFunctionalPriority), host.adsDefaults.functionalPriority).split("-");
                    break;
                case typeEnd:
                    allPriorities = host.prefs.getString(host.context.getString(R.Strings.spREndPriority), host.adsDefaults.endPriority).split("-");
                    break;
            }
            // With rotation 1 and a list of "m-s-f", slots 0, 1 and 2 map to s, f and m, so each
            // retry moves on to the next network in the cycle.
            int netIndex = (pIndex + rotation) % rotationSize;
            // A list shorter than the computed index ends the show without trying the remaining
            // slots.
            if (netIndex < allPriorities.length) {
                requestNetwork(allPriorities[netIndex], type);
            } else {
                resetShowing();
            }
        }
    }

    private void requestNetwork(String net, int type) {
        Log.e("aaa", "FSC RQ - N = " + net + "- T= " + type);
        // Letters are matched without regard to case, and an unknown letter skips straight to the
        // next slot.
        if (net.equalsIgnoreCase("m")) requestAdmob(type);
        else if (net.equalsIgnoreCase("s")) requestStartApp(type);
        else if (net.equalsIgnoreCase("f")) requestFacebook(type);
        else tryPriority(priorityIndex + 1, type);
    }

    ////////////////////////////////////
    ////// End Ad Show Network Control ////
    //////////////////////////////////

    ////////////////////////////////////
    ////// AdMob Ad Network Request ////
    //////////////////////////////////

    private void requestAdmob(int type) {
        // Each request method below first checks whether its network is enabled, and if not it
        // falls through to the next slot.
        host.logEvent("jca", "Show Full Screen Ad", "Ad Requested - Admob - type - " + this.type);
        if (!host.prefs.getBoolean(host.context.getString(R.Strings.spShowAdmobAds), host.adsDefaults.showAdmobAds)) {
            host.logEvent("jca", "Show Full Screen Ad", "Ad Requested - Admob - While show = false - type - " + this.type);
            tryPriority(priorityIndex + 1, type);
        } else {
            // A missing ad object is created only when loading is allowed, and otherwise the null
            // check below skips AdMob.
            if ((admobAd == null) && !onlyIfCached) {
                createAdmob();
            }
            if (admobAd == null) {
                host.logEvent("jca","Show Full Screen Ad","Ad Show fail because no cash - While OnlyIFCached = true- type = " + this.type);
                tryPriority(priorityIndex + 1, this.type);
            } else {
                // When canShow is false it has already called resetShowing, so nothing more is
                // needed here.
                if (admobAd.isLoaded()) {
                    if (canShow()) {
                        admobAd.show();
                        onAdShown();
                        host.logEvent("jca", "Show Full Screen Ad", "Ad Shown - AdMob - type = " + this.type);
                    }
                } else {
                    // An AdMob ad that exists but is not loaded is loaded here even when
                    // onlyIfCached is set, and the listener then shows it.
                    admobWaitingToShow = true;
                    admobAd.loadAd(admobRequest);
                }
            }//end else of !=null
        }


    }//end requestAdmobAd

    private void createAdmob() {
        AdRequest.Builder adRequestbuilder = new AdRequest.Builder();
        adRequestbuilder.addTestDevice("B7974A7E1365B7F2A65F3CE8015A9C5C");
        // A single AdMob ad object and a single request are reused for every later load by this
        // instance.
        admobAd = new InterstitialAd(host.context);
        admobAd.setAdUnitId(host.prefs.getString(host.context.getString(R.Strings.spAdMobFullScreenAdId), host.adsDefaults.adMobFullScreenAdId));
        admobRequest = adRequestbuilder.build();

        admobAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // onAdLoaded checks isLoaded again, and a false result is only logged.
                if (!admobAd.isLoaded()) {
                    host.logEvent("jca","Show Full Screen Ad","Ad Failed - Admob Load Error");
                } else {
                    if (admobWaitingToShow == true) {
                        try {
                            // The waiting flag is cleared before returning so that a later cache
                            // load does not show the ad.
                            if (!canShow()) {
                                admobWaitingToShow = false;
                                return;
                            }
                            admobAd.show();
                            onAdShown();
                            host.logEvent("jca", "Show Full Screen Ad", "Ad Shown - AdMob - type = " + type);
                        } catch (Exception ae) {
                            host.logEvent("jca","Show Full Screen Ad","AdMob Show Exception - " + ae.getMessage());
                            // The flag is still set at this point, so a failed show moves on to
                            // the next network.
                            if (admobWaitingToShow)
                                tryPriority(priorityIndex + 1, type);
                        }
                        admobWaitingToShow = false;
                    } else {
                        host.logEvent("jca", "Show Full Screen Ad", "Ad Cached - Admob");
                    }
                }
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Dismissing the ad ends the show, and for end ads it also closes the activity.
                resetShowing();
                if (autoReload) {
                    admobWaitingToShow = false;
                    admobAd.loadAd(admobRequest);
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Only a load made for a show falls through to the next network, while a failed
                // preload is only logged.
                if (admobWaitingToShow == true) {
                    host.logEvent("jca","Show Full Screen Ad","Ad Failed - Admob - type = " + type);
                    admobWaitingToShow = false;
                    tryPriority(priorityIndex + 1, type);
                } else {
                    host.logEvent("jca","Show Full Screen Ad","Ad Cach Failed - Admob");
                }
            }
        });//end ad setlistener
    }

    ////////////////////////////////////
    ////// End AdMob Ad Network Request ////
    //////////////////////////////////

    ////////////////////////////////////
    ////// StartApp Ad Network Request ////
    //////////////////////////////////
    private void requestStartApp(int type) {
        // The StartApp path mirrors the AdMob one, except that an unloaded ad is loaded only when
        // onlyIfCached is false.
        if (!host.prefs.getBoolean(host.context.getString(R.Strings.spShowStartAppAds), host.adsDefaults.showStartAppAds)) {
            host.logEvent("jca","Show Full Screen Ad","Ad Requested - StartApp - While show = false - type - " + this.type);
            tryPriority(priorityIndex + 1, type);
        } else {
            host.logEvent("jca", "Show Full Screen Ad", "Ad Requested - StartApp - type - " + this.type);
            if ((startAppAd == null) && !onlyIfCached) {
                createStartApp();
            }
            if (startAppAd == null) {
                host.logEvent("jca","Show Full Screen Ad","Ad Show fail because no cash - startApp  type - " + this.type);
                tryPriority(priorityIndex + 1, type);
            } else {
                if (startAppAd.isReady()) {
                    if (canShow()) {
                        // The show is counted as ended when the ad is hidden, not when showAd
                        // returns.
                        startAppAd.showAd(new AdDisplayListener() {
                            @Override
                            public void adHidden(Ad ad) {
                                resetShowing();
                                if (autoReload) {
                                    loadStartApp();
                                }
                            }

                            @Override
                            public void adDisplayed(Ad ad) {
                            }

                            @Override
                            public void adClicked(Ad ad) {

                            }

                            // If StartApp does not display the ad, the next slot is tried.
                            @Override
                            public void adNotDisplayed(Ad ad) {
                                tryPriority(priorityIndex + 1, type);
                            }
                        });
                        host.logEvent("jca", "Show Full Screen Ad", "Ad Shown - StartApp - type = " + this.type);
                    }
                } else {
                    // A cached-only show does not wait for StartApp to load and moves straight to
                    // the next slot.
                    if (onlyIfCached) {
                        host.logEvent("jca","Show Full Screen Ad","Ad Show fail because no cash - startApp  type - " + this.type);
                        startAppWaitingToShow = false;
                        tryPriority(priorityIndex + 1, this.type);
                    } else {
                        startAppWaitingToShow = true;
                        loadStartApp();
                    }
                }
            }
        }
    }

    private void createStartApp() {
        // Creating the StartApp ad object does not load it, and the callers call loadStartApp when
        // they need an ad loaded.
        startAppAd = new StartAppAd(host.context);
    }

    private void loadStartApp() {
        // Every StartApp load made through this method shares the listener below, and the waiting
        // flag decides whether a loaded ad is shown or kept.
        startAppAd.loadAd(new AdEventListener() {
            @Override
            public void onReceiveAd(Ad ad) {
                // Shows the ad only if the load was made for a show, and otherwise the ad stays
                // cached for the next request.
                if (startAppWaitingToShow == true) {
                    if (canShow()) {
                        startAppAd.showAd(new AdDisplayListener() {
                            @Override
                            public void adHidden(Ad ad) {
                                resetShowing();
                                if (autoReload) {
                                    loadStartApp();
                                }
                            }

                            @Override
                            public void adDisplayed(Ad ad) {
                            }

                            @Override
                            public void adClicked(Ad ad) {

                            }

                            @Override
                            public void adNotDisplayed(Ad ad) {
                                tryPriority(priorityIndex + 1, type);
                            }
                        });
                        host.logEvent("jca", "Show Full Screen Ad", "Ad Shown - StartApp - type = " + type);
                        // With auto reload on, the next ad is fetched right after showing, and the
                        // flag is cleared so that this fetch is not shown.
                        if (autoReload) {
                            startAppWaitingToShow = false;
                            startAppAd.loadAd();
                        }
                    } else startAppWaitingToShow = false;
                } else {
                    host.logEvent("jca", "Show Full Screen Ad", "Ad Cached - StartApp");
                }
            }

            @Override
            public void onFailedToReceiveAd(Ad ad) {
                // A failure falls through to the next network only when a show is waiting on the
                // load.
                if (startAppWaitingToShow == true) {
                    host.logEvent("jca","Show Full Screen Ad","Ad Failed- StartApp - type = " + type);
                    startAppWaitingToShow = false;
                    tryPriority(priorityIndex + 1, type);
                } else {
                    host.logEvent("jca","Show Full Screen Ad","Ad Cach Failed- StartApp");
                }
            }
        });
    }

    ////////////////////////////////////
    ////// End StartApp Ad Network Request ////
    //////////////////////////////////


    ////////////////////////////////////
    ////// Facebook Ad Network Request ////
    //////////////////////////////////

    private void requestFacebook(int type) {
        if (!host.prefs.getBoolean(host.context.getString(R.Strings.spShowFacebookAds), host.adsDefaults.showFacebookAds)) {
            host.logEvent("jca", "Show Full Screen Ad", "Ad Requested - FaceBook - While show = false - type - " + this.type);
            tryPriority(priorityIndex + 1, type);
        } else {
            host.logEvent("jca", "Show Full Screen Ad", "Ad Requested - FaceBook - type - " + this.type);
            // As with the other networks, an ad object is created only when loading is allowed.
            if ((facebookAd == null) && !onlyIfCached) {
                createFacebook();
            }
            if (facebookAd == null) {
                host.logEvent("jca", "Show Full Screen Ad", "Ad Show fail because- Facebook = null -Type = " + this.type);
                facebookWaitingToShow = false;
                tryPriority(priorityIndex + 1, this.type);
            } else {
                // When the loaded ad is stale, the waiting flag is set before reloading so that
                // onAdLoaded shows the fresh ad.
                if (facebookAd.isAdLoaded()) {
                    // A cached ad older than 55 minutes is reloaded before showing.
                    Calendar now = Calendar.getInstance();
                    Calendar test = Calendar.getInstance();
                    test.setTimeInMillis(lastFacebookLoadTime);
                    test.add(Calendar.MINUTE, 55);
                    // If the last cache load finished at 10:00, a show at 10:56 reloads first, and
                    // since the time starts at 0, an ad loaded only through a waiting show is
                    // always treated as stale.
                    if (now.compareTo(test) > 0) {
                        facebookWaitingToShow = true;
                        loadFacebook();
                    } else {
                        try {
                            if (canShow()) {
                                facebookAd.show();
                                onAdShown();
                                host.logEvent("jca", "Show Full Screen Ad", "Ad Shown - FaceBook - type =" + this.type);
                            }
                        } catch (Exception ae) {
                            // A show that throws moves on to the next slot.
                            tryPriority(priorityIndex + 1, this.type);
                            host.logEvent("jca","Exception","FaceBook Ad Exception = " + ae.toString());
                        }
                    }
                } else {
                    if (onlyIfCached) {
                        host.logEvent("jca","Show Full Screen Ad","Ad Show fail because no cash - Facebook -Type = " + this.type);
                        tryPriority(priorityIndex + 1, this.type);
                    } else {
                        facebookWaitingToShow = true;
                        loadFacebook();
                    }
                }

            }
        }
    }

    private void createFacebook() {
        // The ad unit id comes from preferences, with the default from adsDefaults.
        facebookAd = new com.facebook.ads.InterstitialAd(host.context, host.prefs.getString(host.context.getString(R.Strings.spFacebookFullScreenAdId), host.adsDefaults.facebookFullScreenAdId));
        AdSettings.addTestDevice("af2e1ee0-14f9-4c03-bb65-342aa6ad5379");
        AdSettings.addTestDevice("f390d23eaa3e60b747055d7135e4a254");
        facebookAd.setAdListener(new InterstitialAdListener() {

            @Override
            public void onError(com.facebook.ads.Ad ad, AdError adError) {
                // Only a load made for a show moves on to the next network.
                if (facebookWaitingToShow == true) {
                    host.logEvent("jca","Show Full Screen Ad","Ad Failed - FaceBook - type = " + type);
                    facebookWaitingToShow = false;
                    tryPriority(priorityIndex + 1, type);
                } else {
                    host.logEvent("jca","Show Full Screen Ad","Ad Cach Failed - FaceBook");
                }
            }

            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
                // The flag is cleared before showing, so a load finishing later does not show a
                // second ad.
                if (facebookWaitingToShow == true) {
                    facebookWaitingToShow = false;
                    try {
                        if (canShow()) {
                            facebookAd.show();
                            host.logEvent("jca", "Show Full Screen Ad", "Ad Shown - FaceBook - type =" + type);
                            onAdShown();
                        }
                    } catch (Exception ae) {
                        tryPriority(priorityIndex + 1, type);
                        host.logEvent("jca","Exception","FaceBook Ad Exception = " + ae.toString());
                    }
                } else {
                    // Only cache loads are timestamped, which is the time the 55-minute check in
                    // requestFacebook reads.
                    lastFacebookLoadTime = Calendar.getInstance().getTimeInMillis();
                    host.logEvent("jca", "Show Full Screen Ad", "Ad Cached - FaceBook");
                }
            }

            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {
            }

            @Override
            public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(com.facebook.ads.Ad ad) {
                // Dismissing the ad ends the show, and when auto reload is on the next ad is
                // cached at once.
                resetShowing();
                if (autoReload) {
                    loadFacebook();
                }
            }

            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad) {
            }
        });
    }

    /**
     * createFacebook must have run first, because this calls the Facebook ad object directly.
     */
    void loadFacebook() {
        facebookAd.loadAd();
    }

    public void destroyAds() {
        // The Facebook ad is released only if one was created.
        if (facebookAd != null) facebookAd.destroy();
        // The banner is told even when there was no Facebook ad to destroy.
        if (host.bannerAdView != null) host.bannerAdView.destroyAds();
    }

    /////////////////////////////////////////////
    ////// End Facebook Ad Network Request ////
    ///////////////////////////////////////////

    private void resetShowing() {
        // Clearing the static flag lets the next show() call proceed.
        sInProgress = false;
        // After a main or end ad, dismissed ads are no longer reloaded automatically.
        if (type == typeEnd || type == typeMain)
            autoReload = false;
        // Ending an end ad destroys all ads and finishes the activity, and any exception from that
        // is ignored.
        if (type == typeEnd) {
            try {
                closeAds(false, true);
            } catch (Exception r) {}
        }
    }

    private boolean canShow() {
        // The frequency list is read again here because slot 5 decides where a main ad may appear.
        String[] allFreqs = host.prefs.getString(host.context.getString(R.Strings.sprAllFrequs), host.adsDefaults.allFrequencies).split("-");
        // A main ad routed through AdActivity may be shown only while that activity is active.
        if (type == typeMain && allFreqs[5].equals("1")){
            if (!AdActivity.active) {
                resetShowing();
                return false;
            }
        } else {
            // Other types need a live, non-finishing activity, and a main ad without the
            // AdActivity flag is always allowed.
            if (type != typeMain && (activity == null || activity.isFinishing())) {
                resetShowing();
                return false;
            }
        }
        return true;
    }




    private void onAdShown() {
    }


    private void closeAds(boolean tryClose, boolean destroy) {
        // Clearing exitPending lets later show() calls pass the exit check again.
        exitPending = false;
        if (destroy) destroyAds();
        // resetShowing passes false, so the activity is finished rather than the process being
        // exited.
        if (tryClose) {
            System.exit(0);
        } else {
            if (activity != null && !activity.isFinishing()) activity.finish();
        }
    }

    // Opens the ad activity, waits up to four seconds for it to become active, then tries the
    // priorities, or ends the show when it never became active.
    private void showAdActivity(int pi, int type) {
        // doInBackground runs off the main thread so that the waiting loop does not block the UI,
        // and onPostExecute runs back on the main thread.
        new AsyncTask<Boolean, String, Boolean>(){
            @Override
            protected Boolean doInBackground(Boolean... params) {
                Boolean result = false;
                Intent intent = new Intent();
                intent.setClass(host.context, AdActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                                Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                host.context.startActivity(intent);
                int i = 0;
                // The loop checks once a second and counts a miss each time the activity is not
                // active, so it gives up after four misses, about four seconds.
                while (i < 4) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException r) { }
                    // Once the activity is active, the loop waits one more second before reporting
                    // success, and interrupted sleeps are ignored.
                    if (!AdActivity.active) i ++;
                    else {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException r) { }

                        result = true;
                        break;
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // On success the priority walk starts at slot pi, the slot passed in by
                // showInternal, and otherwise the show is ended.
                if (result) {
                    tryPriority(pi, type);
                } else resetShowing();
            }
        }.execute(true);
    }


}
//end class
