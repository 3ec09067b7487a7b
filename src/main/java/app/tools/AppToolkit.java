/*
 * Keeps per-install state in SharedPreferences and uses it to drive use counting, a periodic HTTPS
 * settings fetch, analytics events, pending message dialogs, sharing, and the rate and other-apps
 * dialogs. The constructor registers itself in the static instance field, opens prefs, applies any
 * saved interface language, and then optionally tracks, fetches settings, captures the context as
 * the activity and counts a use. loadAppSettings posts a form built by addDeviceInfo and
 * encodeForm, and storeAppSettings saves the reply. Values saved that way take precedence over
 * BaseConfig defaults in later reads. Every write goes through one shared editor, so prefs must
 * exist before any other method runs.
 */
package app.tools;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.a.a.l;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.a.h;
import com.google.android.gms.a.k;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppToolkit {
    /**
     * Category tags passed to logEvent; each is matched against dash-separated category lists read
     * from prefs. trackIfEnabled accepts trackAllTag without consulting its list.
     */
    public final String logTag = "JCT";
    public final String trackAllTag = "TrackAll";
    final String dataTag = "JCTGetData";
    final String shareTag = "JCTShare";
    final String facebookTag = "JCTFacebook";
    final String messageTag = "JCTMessage";
    final String rateTag = "JCTRate";
    final String webDialogTag = "JCTWebDialog";
    final String countryTag = "JCTCountry";

    /**
     * Used for prefs, resources, system services and starting activities; the constructor also
     * tries to use it as the activity.
     */
    public Context context;
    /**
     * Fallback values, read whenever the matching pref key has not yet been written by
     * storeAppSettings.
     */
    BaseConfig defaults;
    /**
     * Set by the constructor only when context is of type l, or later through setActivity. It
     * hosts dialogs when the caller's own activity is null or finishing.
     */
    l activity;
    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;
    /**
     * Created lazily by trackIfEnabled or logEventWithValue from the tracking ID in prefs or
     * defaults, then reused.
     */
    k analytics;
    /**
     * Created on the first Facebook event and reused for later events.
     */
    AppEventsLogger facebookLogger;

    /**
     * Reassigned by each constructor call, so it points at the most recently built toolkit.
     */
    static AppToolkit instance;

    /**
     * Order matters: initPrefs must run first because every later step reads prefs or writes
     * through editor, and the language is applied before any dialog or toast can be built.
     */
    public AppToolkit(Context context, BaseConfig configClass, boolean sendStart, boolean getWebData, boolean appOpened) {
        instance = this;
        this.context = context;
        this.defaults=configClass;

        initPrefs();
        applyInterfaceLanguage();

        if(sendStart)trackIfEnabled(trackAllTag);
        // Not forced, so a request goes out only when the stored expiry window has elapsed.
        if(getWebData)loadAppSettings(null,null,false);

        // When context is not of type l, the ClassCastException is swallowed and activity stays
        // null until setActivity supplies one.
        try { activity = (l) this.context; }
        catch (Exception e){}

        if(appOpened)addUseCount(1);
    }


    /**
     * Returns the new total after adding numberPlus, records the install time on the first call,
     * and updates the stored average hour of use.
     */
    public int addUseCount(int numberPlus){
        int oldUse = prefs.getInt(context.getString(Resources.Strings.spUseCount),0);
        int newUse = oldUse + numberPlus;
        editor.putInt(context.getString(Resources.Strings.spUseCount), newUse).commit();

        Calendar calendar = Calendar.getInstance();
        long last = prefs.getLong(context.getString(Resources.Strings.spInstallationTime),0);
        // The installation time is written only while the stored value is 0, so it keeps the
        // timestamp of the first call.
        if(last == 0) editor.putLong(context.getString(Resources.Strings.spInstallationTime),
                calendar.getTimeInMillis() ).commit();

        // running average of the hour of day the app is used
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // With nothing stored, the current hour is the default, so the first use saves that hour
        // unchanged. When the stored average already equals the hour, the formula would return the
        // same value, so it is skipped.
        float oldHourSum = prefs.getFloat(context.getString(Resources.Strings.spUseHour),hour);
        if(oldHourSum != hour){
            // Weights the new hour as one sample among newUse. Example: an average of 10.0 after 3
            // uses and a 4th use at 14 gives (10*3+14)/4 = 11.0.
            oldHourSum = (oldHourSum*(newUse-1) + hour)/newUse;
        }
        editor.putFloat(context.getString(Resources.Strings.spUseHour),oldHourSum).commit();

        return newUse;
    }


    /**
     * Returns true when a background fetch was started and false while cached settings are still
     * fresh. The result is not awaited; callback receives the data later, on success only. force
     * skips the expiry check.
     */
    public boolean loadAppSettings(final ContentValues otherData, final Callback callback, boolean force){
        long lastUpdateTime = prefs.getLong(context.getString(Resources.Strings.spPhpLastUpdate),0);
        // The expiry is stored in minutes and is converted below. Example: last update at T with a
        // 60-minute expiry makes the next fetch due at T + 3,600,000 ms.
        long delay = prefs.getInt(context.getString(Resources.Strings.spPhpExpiryDuration), defaults.phpExpiryDuration);
        delay = TimeUnit.MINUTES.toMillis(delay);

        // lastUpdateTime defaults to 0, so a first fetch is due once the current time passes the
        // expiry length.
        if(force || System.currentTimeMillis()>= lastUpdateTime+delay){
            new AsyncTask(){
                @Override
                protected Object doInBackground(Object... params) {
                    // Runs on a background thread; the connectivity check and the HTTPS POST both
                    // happen here.
                    return fetchSettings((String[]) params);
                }

                protected String fetchSettings(String... urls) {

                    try{
                        Boolean isConected = isNetworkAvailable(false,false,null,null,null);
                        // Without a connection, null is returned. handleResult ignores it and
                        // leaves the last-update time alone, so the next call tries again.
                        if(isConected){
                            String url = prefs.getString(context.getString(Resources.Strings.spPhpURL),defaults.appDataUrl);
                            // The URL stored in prefs takes precedence over defaults.appDataUrl.
                            return postToServer(url, otherData, callback);
                        }
                        return null;
                    }
                    catch (Exception e){
                        // Any exception is reported through logEvent, and null is returned.
                        logEvent(dataTag, "Getting Application Data", "Fialed 0- " + e.getMessage());
                        return null; }
                }

                @Override
                protected void onPostExecute(Object result) {
                    // Runs on the main thread, so callback.onDataLoaded is invoked on the main
                    // thread too.
                    handleResult((String) result );
                }

                protected void handleResult(String result) {
                    super.onPostExecute(result);

                    // postToServer returns "no" on a non-200 status or an exception, so only real
                    // bodies are parsed. The body must be a JSON array whose first element holds
                    // the settings; the callback receives the whole array.
                    if (result != null && !result.equals("no")) {
                        try{
                            JSONArray jObjectArray = new JSONArray(result);
                            JSONObject jData = jObjectArray.getJSONObject(0);
                            // If a required key is missing, a JSONException skips the timestamp
                            // below. Any values already put stay staged in the shared editor and
                            // are written by the next commit anywhere in the class.
                            storeAppSettings(jData);

                            if(callback!=null)callback.onDataLoaded(jObjectArray);

                            // Written only after storing succeeds, so a failed parse leaves the
                            // settings due for a refetch.
                            editor.putLong(context.getString(Resources.Strings.spPhpLastUpdate),System.currentTimeMillis()).commit();
                            Log.e("aaa","load App Settings - end");
                        }
                        catch (JSONException e) {
                            Log.e("aaa","JCTools\ngetAppSettingsFromPHP\n onPostExecute\n "+e.toString());
                        }
                    }else Log.e("aaa","result= no-"+result);
                }
            }.execute(new String[]{""});

            return true;
        }
        return false;
    }

    /**
     * Sends the form-encoded device info with a 15 s connect timeout and a 10 s read timeout.
     * Returns the response body on HTTP 200, with a newline after every line, and "no" for any
     * other status or exception.
     */
    private String postToServer(String MyURL, final ContentValues otherData
            , final Callback callback) {
        HttpsURLConnection conn = null;
        try {
            Log.e("aaa","load App Settings - start");
            URL url = new URL(MyURL);
            conn = (HttpsURLConnection) url.openConnection();
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);

            // Obtaining the output stream already opens the connection, so the later connect()
            // call has nothing left to do.
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            // A non-String value in otherData makes encodeForm throw ClassCastException, which the
            // catch below turns into "no".
            writer.write(encodeForm(addDeviceInfo(otherData)));
            writer.flush();
            writer.close();
            os.close();
            conn.connect();


            int responseCode = conn.getResponseCode();

            // Other status codes return "no" without reading the error stream.
            if (responseCode == HttpsURLConnection.HTTP_OK) {
                InputStream inputStream = conn.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null) sb.append(line + "\n");
                br.close();

                conn.disconnect();
                return sb.toString();
            } else {
                Log.e("aaa","PHP error- staus code = "+responseCode);
                return "no"; }
        }
    catch(Exception e){ Log.e("aaa", "jcTools\nloadGeneralAppSettings\nconnection exception\n" + e.toString());
        if (conn != null) conn.disconnect();
        return "no"; }
    }

    /**
     * Does nothing unless the object contains the applink key. Once it does, every listed key is
     * required, because getInt, getBoolean and getString throw JSONException when a key is absent.
     */
    protected void storeAppSettings(JSONObject jData) throws JSONException {
        if (jData.has(context.getString(Resources.Strings.spApplink))) {
            editor.putInt(context.getString(Resources.Strings.spPhpExpiryDuration), jData.getInt(context.getString(Resources.Strings.spPhpExpiryDuration)));
            editor.putString(context.getString(Resources.Strings.spApplink), jData.getString(context.getString(Resources.Strings.spApplink)));
            editor.putInt(context.getString(Resources.Strings.spUsesBeforeRate), jData.getInt(context.getString(Resources.Strings.spUsesBeforeRate)));
            editor.putBoolean(context.getString(Resources.Strings.spSendGoogleAnalytics), jData.getBoolean(context.getString(Resources.Strings.spSendGoogleAnalytics)));
            editor.putString(context.getString(Resources.Strings.spGoogleAnalyticsID), jData.getString(context.getString(Resources.Strings.spGoogleAnalyticsID)));
            editor.putBoolean(context.getString(Resources.Strings.spSendFacebookAnalytics), jData.getBoolean(context.getString(Resources.Strings.spSendFacebookAnalytics)));
            editor.putBoolean(context.getString(Resources.Strings.spTrackByGoogleAnalytics), jData.getBoolean(context.getString(Resources.Strings.spTrackByGoogleAnalytics)));
            editor.putBoolean(context.getString(Resources.Strings.spTrackByFacseookAnalytics), jData.getBoolean(context.getString(Resources.Strings.spTrackByFacseookAnalytics)));
            editor.putString(context.getString(Resources.Strings.spTrackingCategories), jData.getString(context.getString(Resources.Strings.spTrackingCategories)));
            editor.putString(context.getString(Resources.Strings.spGoogleAnalyticsCategories), jData.getString(context.getString(Resources.Strings.spGoogleAnalyticsCategories)));
            editor.putString(context.getString(Resources.Strings.spFacebookAnalyticsCategories), jData.getString(context.getString(Resources.Strings.spFacebookAnalyticsCategories)));
            editor.putString(context.getString(Resources.Strings.spFacebookAppID), jData.getString(context.getString(Resources.Strings.spFacebookAppID)));
            editor.putString(context.getString(Resources.Strings.spOtherAppsUrl), jData.getString(context.getString(Resources.Strings.spOtherAppsUrl)));
            editor.putBoolean(context.getString(Resources.Strings.spShowOtherApps), jData.getBoolean(context.getString(Resources.Strings.spShowOtherApps)));

            // The whole object is also kept as a string, so fields not copied above remain
            // available.
            editor.putString(context.getString(Resources.Strings.spAllAppData),jData.toString());


            // Presence is tested with the literal keys "message" and "messageNo", while the stored
            // values are read with resource-string keys. A message replaces the stored one only
            // when its number is strictly greater. Example: stored 4 and server 5 stores it;
            // server 4 skips it.
            if(jData.has("message")
                    && prefs.getInt(context.getString(Resources.Strings.spMessageNo),0) < jData.getInt("messageNo")){
                editor.putString(context.getString(Resources.Strings.spMessageTitle), jData.getString(context.getString(Resources.Strings.spMessageTitle)));
                editor.putString(context.getString(Resources.Strings.spMessageString), jData.getString(context.getString(Resources.Strings.spMessageString)));
                editor.putInt(context.getString(Resources.Strings.spMessageNo), jData.getInt(context.getString(Resources.Strings.spMessageNo)));
                // Storing a type of 0 or more makes showPendingMessage treat the message as
                // pending.
                editor.putInt(context.getString(Resources.Strings.spMessageType), jData.getInt(context.getString(Resources.Strings.spMessageType)));
            }


            // Same rule as plain messages: the web message is copied only when its number exceeds
            // the stored one, so an already received message is not re-armed.
            if(jData.has(context.getString(Resources.Strings.spWebMessageURL))
                    && prefs.getInt(context.getString(Resources.Strings.spWebMessageNumber),0) <
                    jData.getInt(context.getString(Resources.Strings.spWebMessageNumber))){

                editor.putInt(context.getString(Resources.Strings.spWebMessageNumber),
                        jData.getInt(context.getString(Resources.Strings.spWebMessageNumber)));
                editor.putInt(context.getString(Resources.Strings.spWebMessageType),
                        jData.getInt(context.getString(Resources.Strings.spWebMessageType)));
                editor.putString(context.getString(Resources.Strings.spWebMessageURL),
                        jData.getString(context.getString(Resources.Strings.spWebMessageURL)));
                editor.putString(context.getString(Resources.Strings.spWebMessageOkURL),
                        jData.getString(context.getString(Resources.Strings.spWebMessageOkURL)));
                editor.putString(context.getString(Resources.Strings.spWebMessageTitle),
                        jData.getString(context.getString(Resources.Strings.spWebMessageTitle)));
                editor.putString(context.getString(Resources.Strings.spWebMessageString),
                        jData.getString(context.getString(Resources.Strings.spWebMessageString)));
                editor.putInt(context.getString(Resources.Strings.spWebMessageButtons),
                        jData.getInt(context.getString(Resources.Strings.spWebMessageButtons)));

            }
            // One commit writes this whole batch together with anything else staged in the shared
            // editor.
            editor.commit();
        }
    }


    /**
     * Adds the stored counters and message numbers to the caller's values, or to a new set when
     * otherData is null. Every value is added as a String because encodeForm casts each value to
     * String.
     */
    private ContentValues addDeviceInfo(ContentValues otherData) {
        if(otherData == null)otherData=new ContentValues();
        otherData.put(context.getString(Resources.Strings.spUseCount), ""+prefs.getInt(context.getString(Resources.Strings.spUseCount), 0));
        otherData.put(context.getString(Resources.Strings.spUseHour), ""+prefs.getFloat(context.getString(Resources.Strings.spUseHour), 0));
        otherData.put(context.getString(Resources.Strings.spMessageNo), ""+prefs.getInt(context.getString(Resources.Strings.spMessageNo), 0));
        otherData.put(context.getString(Resources.Strings.spWebMessageNumber), ""+prefs.getInt(context.getString(Resources.Strings.spWebMessageNumber), 0));
        otherData.put("database_password", "DATABASE_PASSWORD");

        try{
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            otherData.put("verssionCode", ""+pInfo.versionCode);

            String installer = context.getPackageManager().getInstallerPackageName(pInfo.packageName);
            // A null installer, as returned for sideloaded installs, is sent as "no".
            if(installer == null)installer="no";
            otherData.put("store",installer);

        } catch (PackageManager.NameNotFoundException e)
        {otherData.put("verssionCode", "0");    otherData.put("store","no");}

        // Sends the three-letter ISO language of the current configuration, falling back to the
        // two-letter default language on any exception.
        try {otherData.put("language", context.getResources().getConfiguration().locale.getISO3Language());}
        catch (Exception e) {otherData.put("language", Locale.getDefault().getLanguage());}

        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if(telephonyManager != null){
                otherData.put("country", telephonyManager.getNetworkCountryIso());
                // Each request also overwrites the stored country and logs it under countryTag.
                editor.putString(context.getString(Resources.Strings.spCountry),telephonyManager.getNetworkCountryIso()).commit();
                logEvent(countryTag,"country", telephonyManager.getNetworkCountryIso());
            }
            else otherData.put("country","no");
        } catch (Exception e) {
            otherData.put("country","no");
        }

        String instanceID = prefs.getString(context.getString(Resources.Strings.spAppInstanceID),"no");
        // The first request generates and persists a random UUID. Manufacturer, brand and model
        // are sent only with that request, because later requests find the stored ID.
        if(instanceID.equals("no")){
            instanceID = UUID.randomUUID().toString();
            editor.putString(context.getString(Resources.Strings.spAppInstanceID), instanceID).commit();

            otherData.put("manufactur", Build.MANUFACTURER);
            otherData.put("brand", Build.BRAND);
            otherData.put("model", Build.MODEL);
        }
        otherData.put("appInstanceID", instanceID);



        return otherData;
    }

    /**
     * Joins URL-encoded key=value pairs with "&" in valueSet iteration order. Example: a key "q"
     * with the value "a b" becomes q=a+b.
     */
    private String encodeForm(ContentValues otherData) {
        StringBuilder result = new StringBuilder();

        Set<Map.Entry<String, Object>> keySet = otherData.valueSet();
        Iterator<Map.Entry<String, Object>> iterator = keySet.iterator();

        while(iterator.hasNext())
        {
            Map.Entry<String, Object> entry = iterator.next();

            String key = entry.getKey();
            Object value = entry.getValue();

            try {

                result.append( URLEncoder.encode(key,"UTF-8") );
                result.append( "=" );
                result.append( URLEncoder.encode( (String) value, "UTF-8" ) );
                // The separator is added only when another entry follows, so the result never ends
                // with "&".
                if( iterator.hasNext() ) result.append( "&" );
            }
            catch (UnsupportedEncodingException e) { }
        }
        return result.toString();
    }



    /**
     * Shows a stored plain message and/or web message. Type -1 means none, 1 shows once then
     * clears, 2 shows on every call, and 3 shows with finishToCallingActivity true. Returns true
     * when something was shown or TransparentActivity was started.
     */
    public boolean showPendingMessage(l callingActivity, boolean sendMessageDialog) {
        boolean didShow = false;

        int messageType = prefs.getInt(context.getString(Resources.Strings.spMessageType),-1);
        int webMessageType = prefs.getInt(context.getString(Resources.Strings.spWebMessageType),-1);


        if(messageType >=0 || webMessageType >=0) {
            // Falls back to the stored activity when the caller's activity is null or finishing.
            if ( (callingActivity == null|| callingActivity.isFinishing()) && activity != null && !activity.isFinishing() )callingActivity=activity;
            // With no usable activity, showing is deferred to TransparentActivity, started as a
            // new task because context may not be an activity. When sendMessageDialog is false,
            // nothing happens and false is returned.
            if ( callingActivity == null || callingActivity.isFinishing() ) {
                if (sendMessageDialog) {
                    Intent intent = new Intent();
                    intent.setClass(context, TransparentActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    didShow = true;
                }
            }
            else {


                // A stored type of 0 passes the pending check above but matches no case here, yet
                // didShow still ends up true.
                if (messageType > 0) {
                    switch (messageType) {
                        case 1://last time but don't reshow
                            showMessageDialog(callingActivity,
                                    prefs.getString(context.getString(Resources.Strings.spMessageTitle),""),
                                    prefs.getString(context.getString(Resources.Strings.spMessageString),""),
                                    TransparentActivity.visible);

                            editor.putInt(context.getString(Resources.Strings.spMessageType), -1).commit();
                            break;
                        case 2://last time but reshow
                            showMessageDialog(callingActivity,
                                    prefs.getString(context.getString(Resources.Strings.spMessageTitle),""),
                                    prefs.getString(context.getString(Resources.Strings.spMessageString),""),
                                    TransparentActivity.visible);

                            break;
                        case 3://important
                            showMessageDialog(callingActivity,
                                    prefs.getString(context.getString(Resources.Strings.spMessageTitle),""),
                                    prefs.getString(context.getString(Resources.Strings.spMessageString),""),
                                    true);

                            break;
                    }
                }

                if (webMessageType > 0) {


                    // without a connection the web message is shown as a plain dialog
                    if (!isNetworkAvailable(false, false, null, null,null)) {
                        switch (webMessageType) {
                            case 1:
                                showMessageDialog(callingActivity,
                                        prefs.getString(context.getString(Resources.Strings.spWebMessageTitle),""),
                                        prefs.getString(context.getString(Resources.Strings.spWebMessageString),""),
                                        TransparentActivity.visible);

                                editor.putInt(context.getString(Resources.Strings.spWebMessageType), -1).commit();
                                break;
                            case 2:
                                showMessageDialog(callingActivity,
                                        prefs.getString(context.getString(Resources.Strings.spWebMessageTitle),""),
                                        prefs.getString(context.getString(Resources.Strings.spWebMessageString),""),
                                        TransparentActivity.visible);

                                break;
                            case 3:
                                showMessageDialog(callingActivity,
                                        prefs.getString(context.getString(Resources.Strings.spWebMessageTitle),""),
                                        prefs.getString(context.getString(Resources.Strings.spWebMessageString),""),
                                        true);

                                break;
                        }
                        // Returns right away, so the online WebDialog path is skipped; a type-1
                        // web message was cleared in its case above.
                        return true;
                    }


                    // Reads the message number with a default of -1, so -1 in the event label
                    // means none was stored.
                    logEvent(messageTag, "Web Message Recived", "Web Message Recived No. " +
                            prefs.getInt(context.getString(Resources.Strings.spWebMessageNumber), -1));

                    int tWebType= webMessageType;
                    // While TransparentActivity.visible is set, the dialog is created with type 3
                    // instead of the stored type.
                    if(TransparentActivity.visible)tWebType=3;

                    new WebDialog(AppToolkit.this,
            prefs.getString(context.getString(Resources.Strings.spWebMessageURL),null),
            prefs.getString(context.getString(Resources.Strings.spWebMessageTitle),null),
            prefs.getString(context.getString(Resources.Strings.spWebMessageOkURL),null),
                                 "Web Messamge Shown No." +
                                         prefs.getInt(context.getString(Resources.Strings.spWebMessageNumber),-1),
                                 tWebType,
            prefs.getInt(context.getString(Resources.Strings.spWebMessageButtons),1),
                                 0)
                                .a(callingActivity.f(), "WebMessageDialogFragment");


                    // Rereads the stored type (default 1), so a type-1 web message is cleared
                    // after being shown, while types 2 and 3 stay for the next call.
                    if( prefs.getInt(context.getString(Resources.Strings.spWebMessageType),1)==1)
                        editor.putInt(context.getString(Resources.Strings.spWebMessageType), -1).commit();
                }

                didShow = true;
            }
        }


return didShow;
    }


    /**
     * MODE_PRIVATE, named by BaseConfig.appName. The single editor is shared by every write in
     * this class, so any commit writes everything staged so far.
     */
    private void initPrefs() {
        // The null checks make repeated calls keep the existing prefs and editor instead of
        // creating new ones.
        if (prefs == null) prefs = context.getSharedPreferences(BaseConfig.appName, Context.MODE_PRIVATE);
        if (editor == null) editor = prefs.edit();
    }


    /**
     * Enables the tracker when category is trackAllTag or appears in the dash-separated tracking
     * list, and trackByGoogleAnalytics is on. Example: "JCTShare-JCTRate" splits into two entries,
     * so JCTRate passes and JCTFacebook does not.
     */
    public void trackIfEnabled(String category){

        List<String> categoriesList= Arrays.asList(prefs.getString(context.getString(Resources.Strings.spTrackingCategories), defaults.trackingCategories).split("-"));
        if(category.equals(trackAllTag) || categoriesList.contains(category) ){

            // Setup runs only when no tracker exists yet or its C() check returns false; an
            // existing instance is reused, not recreated.
            if(analytics == null || !analytics.C())
                if( prefs.getBoolean(context.getString(Resources.Strings.spTrackByGoogleAnalytics),defaults.trackByGoogleAnalytics) ){
                    if(analytics == null) 	    analytics = com.google.android.gms.a.g.a(context).a(prefs.getString(context.getString(Resources.Strings.spGoogleAnalyticsID),defaults.analyticsTrackingId));

                    analytics.b(true);
                    analytics.a(true);
                }
        }
    }




    /**
     * Sends a value of 1 as the event value.
     */
    public void logEvent(String category, String action, String label){
        logEventWithValue(category, action, label, 1);

    }
    /**
     * Nothing is sent unless the spSendAnalytics switch is on. Google and Facebook are then
     * checked separately, each with its own enable flag and dash-separated category list, so one
     * event can reach both, one, or neither.
     */
    public void logEventWithValue(String category, String action, String label, long intValue){

        if( prefs.getBoolean(context.getString(Resources.Strings.spSendAnalytics),defaults.sendAnalytics)){
            // Null action and label are replaced with placeholder text, so the builder below and
            // label.length() never see null.
            if(action == null)action="null actionSource";
            if(label == null)label="null action";

            if(prefs.getBoolean(context.getString(Resources.Strings.spSendGoogleAnalytics),defaults.sendGoogleAnalytics) ) {
                List<String> categoriesList= Arrays.asList(prefs.getString(context.getString(Resources.Strings.spGoogleAnalyticsCategories),defaults.googleAnalyticsCategories).split("-"));

                if( categoriesList.contains(category) ) {
                    // A tracker created here gets the same two setup calls that trackIfEnabled
                    // makes.
                    if(analytics == null) {
                        analytics = com.google.android.gms.a.g.a(context).a(prefs.getString(context.getString(Resources.Strings.spGoogleAnalyticsID),defaults.analyticsTrackingId));
                        analytics.b(true);
                        analytics.a(true);
                    }
                    // defaults.appVersion, action, label and intValue are handed to the event
                    // builder, and the built event is sent through the tracker.
                    analytics.a(new h.a_2()
                            .a(defaults.appVersion)
                            .b(action)
                            .c(label)
                            .a(intValue)
                            .a());
                }
            }



            // The Facebook branch is limited to API 15 (ICE_CREAM_SANDWICH_MR1) and above.
            if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && prefs.getBoolean(context.getString(Resources.Strings.spSendFacebookAnalytics),defaults.sendFacebookAnalytics)){
                List<String> categoriesList= Arrays.asList(prefs.getString(context.getString(Resources.Strings.spFacebookAnalyticsCategories),defaults.facebookAnalyticsCategories).split("-"));
                if( categoriesList.contains(category) ) {
                    // The SDK is initialized on first use. If initialization throws, the failure
                    // is logged under category "ex" and this call sends no Facebook event.
                    if(!FacebookSdk.isInitialized())
                    try{FacebookSdk.sdkInitialize(context);}    catch (Exception e)
                    {logEvent("ex", "JCTools", "Facebook Initializ Exception" + e.toString());
                        return; }
                    if(facebookLogger == null)facebookLogger = AppEventsLogger.newLogger(context);
                    Bundle parameters = new Bundle();
                    parameters.putString("Category", defaults.appVersion);
                    parameters.putString("Action Sorce", action );

                    String nLabel = label;
                    // The event name is cut to 38 characters. Example: a 50-character label is
                    // sent as its first 38 characters.
                    if(label.length()>38)nLabel = label.substring(0,38);
                    facebookLogger.logEvent(nLabel,intValue,parameters);

                }
            }

        }

    }

    /**
     * Returns true when the active network reports connected. Otherwise it can show a
     * NoInternetDialog, but only when none is already flagged as shown and a host activity is
     * usable, and/or a long toast. Then it returns false.
     */
    public boolean isNetworkAvailable(boolean showToastIfNo, boolean showDiologIfNo,
                                      l callingActivity, String tag, Callback callback){

        if ( (callingActivity == null|| callingActivity.isFinishing()) && activity != null && !activity.isFinishing() )callingActivity=activity;


        ConnectivityManager connectivityManager  = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, which leads to the
        // false branch.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if(activeNetworkInfo != null && activeNetworkInfo.isConnected()) return true;

        if(!NoInternetDialog.dialogShown && showDiologIfNo &&  callingActivity != null && !callingActivity.isFinishing() )
            new NoInternetDialog(this, callingActivity, callback).a(callingActivity.f(), tag);

        if(showToastIfNo)Toast.makeText(context, Resources.Strings.noInternetConection, Toast.LENGTH_LONG).show();
        return false;
    }

    /**
     * Uses the OK and Cancel resource labels with no web page and no onCancel action.
     */
    public void showMessageDialog(final l callingActivity, String title, String text,
                                  boolean finishToCallingActivity) {
        showMessageDialogWithOptions(callingActivity,title,text,
                finishToCallingActivity,false);
    }
    public void showMessageDialogWithOptions(final l callingActivity, String title, String text,
                                             boolean finishToCallingActivity, boolean rateChoices) {
        // rateChoices is passed as showCancel, so it only adds a Cancel button that closes the
        // dialog.
        buildAlertDialog(callingActivity,title,text,
                finishToCallingActivity,rateChoices,context.getString(Resources.Strings.ok),
                context.getString(Resources.Strings.cancel),null,null);
    }



    /**
     * Shows an alert on callingActivity only. OK opens webPage when given, then finishes the
     * stored activity, or callingActivity when none is stored, if finishToCallingActivity is set.
     * onCancel equal to "Exit" makes the Cancel button and cancelling the dialog close the
     * activity.
     */
    public void buildAlertDialog(final l callingActivity, String title, String text,
                                  final boolean finishToCallingActivity, boolean showCancel,
                                  String okText, String cancelText, final String webPage
            , final String onCancel) {

        if (callingActivity == null || callingActivity.isFinishing()) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(callingActivity);
        builder.setTitle(title);
        builder.setMessage(text);
        builder.setIcon(Resources.Drawables.ic_warning);

        builder.setPositiveButton(okText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (webPage != null) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webPage));
                        callingActivity.startActivity(intent);
                    } catch (Exception e) { }
                }
                if (finishToCallingActivity){
                    if(AppToolkit.this.activity!=null) AppToolkit.this.activity.finish();
                    else if (callingActivity != null) callingActivity.finish();
                }
            }
        });

        if (showCancel) {
            builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (onCancel != null && onCancel.equals("Exit")) {
                        if(AppToolkit.this.activity!=null) AppToolkit.this.activity.finish();
                        else if (callingActivity != null) callingActivity.finish();
                    }
                }
            });
        } else builder.setCancelable(false);

        // Fires only when the dialog is cancelable, which is the case only when showCancel is
        // true. Unlike the Cancel button, it finishes only the stored activity.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (onCancel != null && onCancel.equals("Exit") && AppToolkit.this.activity != null) {
                    AppToolkit.this.activity.finish();
                }
            }
        });


        if (callingActivity != null && !callingActivity.isFinishing()) builder.show();

    }

/**
 * Does nothing when no language is stored ("no"). Otherwise it sets the JVM default locale and
 * updates the application resources' configuration to that locale.
 */
public void applyInterfaceLanguage(){
    String interfaceLanguage = prefs.getString(context.getString(Resources.Strings.spInterfaceLangauge),"no");
    if (!interfaceLanguage.equals("no")) {
     Locale locale = new Locale(interfaceLanguage);
     Locale.setDefault(locale);
     Configuration config = new Configuration();
     config.locale = locale;
     context.getApplicationContext().getResources().updateConfiguration(config, null);
 }
}


    public void shareApp(){shareText(null,null,null);}
     /**
      * Null arguments fall back to resource strings. The default body has "xx" replaced by the
      * stored app link, or defaults.appStoreUrl when none is stored.
      */
     public void shareText(String title, String subject, String body) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        if(title==null)title=context.getString(Resources.Strings.shareTitle);
        if(subject==null)subject=context.getString(Resources.Strings.shareSubject);
        if(body==null)body=context.getString(Resources.Strings.shareBody).replace("xx",
                prefs.getString(context.getString(Resources.Strings.spApplink), defaults.appStoreUrl) );
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            shareIntent.putExtra(Intent.EXTRA_TEXT, body);
            shareIntent.putExtra(Intent.EXTRA_TITLE, title);
            // NEW_TASK is needed because context may not be an activity.
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(shareIntent);
        logEvent(shareTag, "Share", "Shared");
    }



    /**
     * Does nothing when showing other apps is switched off. The host is the caller's activity when
     * usable, else the stored activity, else nothing is shown.
     */
    public void showOtherApps(final l callingActivity) {
        if(!prefs.getBoolean(context.getString(Resources.Strings.spShowOtherApps),defaults.showOtherApps))return;
        // This local shadows the activity field; the field is reached through AppToolkit.this.
        l activity;
        if ( (callingActivity == null || callingActivity.isFinishing()) && AppToolkit.this.activity != null &&
                !AppToolkit.this.activity.isFinishing() )activity=AppToolkit.this.activity;
        else if (callingActivity == null || callingActivity.isFinishing())return;
        else activity=callingActivity;

        // A missing connection shows a toast and no dialog.
        if(isNetworkAvailable(true, false, null, null, null )){
            new WebDialog(AppToolkit.this,
                    prefs.getString(context.getString(Resources.Strings.spOtherAppsUrl),defaults.otherAppsUrl),"","","Stop Ads Web Shown",1,4,0)
                    .a(activity.f(), "WebMessageDialogFragment");
        }
    }


    /**
     * Chooses the host the same way as showOtherApps and needs a network connection, shown as a
     * toast when absent. justShow is not read here.
     */
    public void showRateDialog(final l callingActivity, boolean justShow) {

        l activity;
        if ( (callingActivity == null || callingActivity.isFinishing()) && AppToolkit.this.activity != null &&
                !AppToolkit.this.activity.isFinishing() )activity=AppToolkit.this.activity;
        else if (callingActivity == null || callingActivity.isFinishing())return;
        else activity=callingActivity;

        if(isNetworkAvailable(true,false,null,null,null))
            new RateDialog(AppToolkit.this, activity,defaults).a(activity.f(), "rate");
    }

    /**
     * Null is ignored, so the previously stored activity stays in place.
     */
    public void setActivity(l activity) {
        if( activity !=null) this.activity=activity;
    }


}
