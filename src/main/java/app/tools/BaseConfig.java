/*
 * Holds public, mutable app settings that subclasses fill in. Fields default to false, null or
 * zero, except sendAnalytics, which starts true.
 */
package app.tools;

public abstract class BaseConfig {

    public boolean showOtherApps;
    public boolean sendAnalytics = true;

    /**
     * Static, so one value is shared by every instance and can be read without one.
     */
    public static String appName;

    public String facebookAppId;
    public String appDataUrl;
    public String appStoreUrl;
    public String facebookAnalyticsCategories;
    public int phpExpiryDuration;

    public String otherAppsUrl;
    public String trackingCategories;
    public String googleAnalyticsCategories;
    public boolean trackByGoogleAnalytics;
    public boolean dismissable;
    public boolean sendFacebookAnalytics;
    public boolean sendGoogleAnalytics;

    public String analyticsTrackingId;
    public String appVersion;

}
