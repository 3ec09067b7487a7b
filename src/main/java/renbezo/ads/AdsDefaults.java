/*
 * Gathers the values the ads library falls back on, as public fields of a BaseConfig subclass: a
 * switch for each ad network, their ids, a stop-ads link, and strings for frequencies, balance
 * factors, retries and priorities. Being abstract, it gets its values from a concrete subclass.
 */
package renbezo.ads;

import app.tools.BaseConfig;

/**
 * The ads defaults that the app fills in; each is used while its preference is not stored.
 */
public abstract class AdsDefaults extends BaseConfig {

    public boolean showStartAppAds;
    public boolean showStartAppReturnAd;
    public boolean showStartAppSplash;
    public String startAppDeveloperId;
    public String startAppAppId;
    public String defaultCountry;

    public boolean showStopAds;
    public String stopAdsLink;

    public boolean showAdmobAds;
    public boolean showFacebookAds;

    /**
     * The stored forms of these strings, as the tests write them, join one number per ad type with
     * dashes, such as 0-0-0-0-0-0-2.
     */
    public String allFrequencies;
    public String allBalanceFactors;
    public String allMaxRetry;

    public String bannerPriority;
    public String admobBannerId;
    public String facebookBannerId;

    public int startFreeLimit;
    /**
     * The tests store this as network letters without dashes, such as fm, while the priority
     * strings are dash-joined, such as m-f-s.
     */
    public String toBePrepared;
    public String outPriority;
    public String startPriority;
    public String navigationPriority;
    public String functionalPriority;
    public String endPriority;
    public String adMobFullScreenAdId;
    public String facebookFullScreenAdId;
}
