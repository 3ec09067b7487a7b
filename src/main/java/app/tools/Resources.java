/*
 * Groups int constants by the kind of Android call they are passed to. `Layouts` go to `inflate`,
 * `Ids` to `findViewById`, `Drawables` to `setFeatureDrawableResource`, and `Strings` to
 * `getString`, `setTitle`, `Toast` and `a()`. Nothing here is computed; the dialogs read these
 * values directly.
 */
package app.tools;

/**
 * These are `static final` int constants, so Java inlines them into every class that uses them. A
 * changed value only takes effect in classes that are recompiled.
 */
public final class Resources {
    /**
     * `ic_info` is used by `WebDialog` only when `iconType` is 1; every other case in the three
     * dialogs uses `ic_warning`.
     */
    public static final class Drawables {
        public static final int ic_info = 0x7f020005;
        public static final int ic_warning = 0x7f020006;
    }
    /**
     * Each id must exist in the layout that a dialog inflates. `findViewById` returns null for a
     * missing id, and the `setOnClickListener` call that follows would then throw.
     */
    public static final class Ids {
        public static final int scrollView1 = 0x7f0b0024;
        public static final int section_label = 0x7f0b0017;
        public static final int textView1 = 0x7f0b0018;
        /**
         * The only view that `NoInternetDialog` looks up; its press runs the connection check.
         */
        public static final int bCheckInternet = 0x7f0b0019;
        public static final int svCheckInternet = 0x7f0b0000;
        public static final int tvRateTitel = 0x7f0b001a;
        public static final int tvRateMessage = 0x7f0b001b;
        /**
         * `RateDialog` reads this bar's visibility as its step marker: visible means the first
         * step, gone means the store-link step.
         */
        public static final int rbApp = 0x7f0b001c;
        public static final int bRate = 0x7f0b001d;
        public static final int bCancel = 0x7f0b001e;
        /**
         * Shown while a page loads and hidden in `onPageFinished` once there is no load error.
         */
        public static final int pbWedMessageLoading = 0x7f0b0025;
        public static final int wvWebMessage = 0x7f0b0026;
        /**
         * `WebDialog` tells its two buttons apart by comparing `getId()` with `bMessageOk` and
         * `bMessageCancel`. `RateDialog` instead compares the clicked view with a fresh
         * `findViewById` result.
         */
        public static final int bMessageOk = 0x7f0b0027;
        public static final int bMessageCancel = 0x7f0b0028;
    }
    /**
     * Each layout is inflated with `attachToRoot` false by one dialog, which then returns the view
     * itself.
     */
    public static final class Layouts {
        public static final int no_internet_fragment = 0x7f030004;
        public static final int rate_dialog_fragment = 0x7f030005;
        public static final int web_dialog_fragment = 0x7f030008;
    }
    /**
     * Besides display text, the `sp` entries are used as preference keys. For example,
     * `RateDialog` passes `spRate` and `spApplink` through `a()` and reads or writes `tracker`'s
     * prefs with the result.
     */
    public static final class Strings {
        public static final int app_name = 0x7f050000;
        public static final int error = 0x7f050001;
        public static final int errorMessage = 0x7f050002;
        public static final int all = 0x7f050003;
        public static final int back = 0x7f050004;
        public static final int evaluate = 0x7f050005;
        public static final int loading = 0x7f050006;
        public static final int webMessageTitle = 0x7f050007;
        public static final int closing = 0x7f050008;
        public static final int welcome = 0x7f050009;
        public static final int connectToInternet = 0x7f05000a;
        public static final int retry = 0x7f05000b;
        public static final int save = 0x7f05000c;
        public static final int update = 0x7f05000d;
        public static final int delete = 0x7f05000e;
        public static final int internetRequired = 0x7f05000f;
        public static final int noInternetConection = 0x7f050010;
        public static final int ok = 0x7f050011;
        public static final int cancel = 0x7f050012;
        public static final int agree = 0x7f050013;
        public static final int disagree = 0x7f050014;
        public static final int exit = 0x7f050015;
        public static final int exitMessage = 0x7f050016;
        public static final int rateTitel = 0x7f050017;
        public static final int rateTitelShare = 0x7f050018;
        public static final int rateMessage = 0x7f050019;
        public static final int rate = 0x7f05001a;
        public static final int rateOnGoogle = 0x7f05001b;
        public static final int noRate = 0x7f05001c;
        public static final int rateDone = 0x7f05001d;
        public static final int reRtae = 0x7f05001e;
        public static final int shareTitle = 0x7f05001f;
        public static final int shareSubject = 0x7f050020;
        public static final int shareBody = 0x7f050021;
        public static final int otherApps = 0x7f050022;
        public static final int action_exit = 0x7f050023;
        public static final int action_rate = 0x7f050024;
        public static final int inviteFriends = 0x7f050025;
        public static final int shareApp = 0x7f050026;
        public static final int settings = 0x7f050027;
        public static final int textOtherDirection = 0x7f050028;
        public static final int spAllAppData = 0x7f05002a;
        public static final int spAppInstanceID = 0x7f05002b;
        public static final int spInterfaceLangauge = 0x7f05002c;
        public static final int spPhpURL = 0x7f05002d;
        public static final int spPhpExpiryDuration = 0x7f05002e;
        public static final int spPhpLastUpdate = 0x7f05002f;
        /**
         * `RateDialog` reads the stored link under this key and uses `config.appStoreUrl` when
         * nothing is stored.
         */
        public static final int spApplink = 0x7f050030;
        public static final int spOtherAppsUrl = 0x7f050031;
        public static final int spShowOtherApps = 0x7f050032;
        public static final int spSendAnalytics = 0x7f050033;
        public static final int spSendGoogleAnalytics = 0x7f050034;
        public static final int spSendFacebookAnalytics = 0x7f050036;
        public static final int spGoogleAnalyticsID = 0x7f050035;
        public static final int spTrackByGoogleAnalytics = 0x7f050037;
        public static final int spTrackByFacseookAnalytics = 0x7f050038;
        public static final int spTrackingCategories = 0x7f050039;
        public static final int spGoogleAnalyticsCategories = 0x7f05003a;
        public static final int spFacebookAnalyticsCategories = 0x7f05003b;
        public static final int spFacebookAppID = 0x7f05003e;
        public static final int spUseCount = 0x7f05003c;
        public static final int spUseHour = 0x7f05003d;
        /**
         * Both high and low rating branches write the whole-star count under this key.
         */
        public static final int spRate = 0x7f05003f;
        public static final int spAppRated = 0x7f050041;
        public static final int spCurrentFragment = 0x7f050042;
        public static final int spMessageString = 0x7f050043;
        public static final int spMessageNo = 0x7f050044;
        public static final int spMessageType = 0x7f050045;
        public static final int spMessageTitle = 0x7f050046;
        public static final int spWebMessageTitle = 0x7f050047;
        public static final int spWebMessageString = 0x7f050048;
        public static final int spWebMessageType = 0x7f050049;
        public static final int spWebMessageURL = 0x7f05004a;
        public static final int spWebMessageOkURL = 0x7f05004b;
        public static final int spWebMessageNumber = 0x7f05004c;
        public static final int spWebMessageButtons = 0x7f05004d;
        public static final int spUsesBeforeRate = 0x7f050040;
        /**
         * The dialogs compare this string for their icon side. `NoInternetDialog` and `RateDialog`
         * use the right side only on "5". `WebDialog` uses the left side only on "3" and the right
         * otherwise, so for any other value the two groups place the icon on opposite sides.
         */
        public static final int textDirection = 0x7f050029;
        public static final int fb_login_protocol_scheme = 0x7f05004f;
        public static final int spCountry = 0x7f050050;
        public static final int facebook_app_id = 0x7f05004e;
        public static final int spInstallationTime = 0x7f050051;
    }
}
