/*
 * Keeps the app's session, account and settings state in one private SharedPreferences file
 * (PREF_NAME), and adds Gson conversion, date and number formatting, map distance, marker icon and
 * start-screen navigation helpers. Every stored value goes through getPreferences or getEditor, so
 * all keys share that one file, and clearAllData or clear wipe every key at once. Accounts live as
 * one JSON object under "accounts", keyed by api token: updateUserAccount writes entries,
 * getAccountList and getUserObject read them, and removeAccount deletes one and then lets
 * checkAccountContain either log out or make the first remaining account active. updateDeviceInfo
 * stores the FCM token after a four-second delay and sends it once a token, api token and base url
 * are all present.
 */
package com.veltarel.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.veltarel.activities.LiveTrackingActivity;
import com.veltarel.activities.MainActivity;
import com.veltarel.activities.MyDeviceListActivity;
import com.veltarel.activities.MyDeviceListDetailActivity;
import com.veltarel.common.Utility.Utility;
import com.veltarel.model.Account;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class Util
{
    /**
     * Reassigned by each createFileOnDevice call, which closes it after writing its two lines.
     */
    public static BufferedWriter out;
    /**
     * Name of the single preferences file that every accessor below reads and writes.
     */
    public static final String PREF_NAME = "ENUMERATOR_PREFERENCES";
    public static final int MODE = Context.MODE_PRIVATE;
    private static final String KEY_IS_LOGGED_IN = "isLoggedIn";
    private static final String KEY_MOBILE_NUMBER = "mobile_number";
    private static final String KEY_MOBILE = "mobile";
    private static final String KEY_IS_WAITING_FOR_SMS = "IsWaitingForSms";
    /**
     * Earth's equatorial radius in kilometres; getDistance multiplies its central angle by this,
     * so distances come out in kilometres.
     */
    private static double EARTH_RADIUS = 6378.137;
    private static String baseUrl;
    /**
     * Returns null until setBaseUrl has stored a value, and again after clearAllData.
     */
    public static String getBaseUrl(Context mContext){
        SharedPreferences preferences = getPreferences(mContext);
        return preferences.getString("base_url", null);
    }

    /**
     * Runs the work once, four seconds later, on the Timer's own background thread rather than the
     * calling thread. show_dialog is passed unchanged to Utility.hitFcm.
     */
    public static void updateDeviceInfo(final Context mContext, final boolean show_dialog) {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The one task is the last: its thread ends after it.
                timer.cancel();
                final String api_token = getApiKey(mContext);
                final String base_url = Util.getBaseUrl(mContext);
                // The token can still be null here if it has not been issued yet; the send below
                // is then skipped.
                String fcm = FirebaseInstanceId.getInstance().getToken();
                // The token is stored even when null, and putting a null string removes the "fcm"
                // key.
                setFcm(mContext, fcm);
                // All three values are needed for the request, so a missing one means nothing is
                // sent on this run.
                if (fcm != null && api_token != null && base_url != null) {
                    Utility.hitFcm(mContext, api_token, fcm, show_dialog);
                }
            }
        }, 4 * 1000);

    }

    public static void setBaseUrl(String base_url, Context mContext){
        SharedPreferences.Editor editor = getEditor(mContext);
        editor.putString("base_url", base_url).commit();
    }

    /**
     * Synchronized on the Util class, so two logouts never overlap. Only reads the token and
     * device id and hands them to Utility.logout; no local preference is cleared here.
     */
    public static synchronized void logout(final Context mContext) {
        String api_token = getApiKey(mContext);
        String mobile_id = getMobileId(mContext);
        Utility.logout(mContext, api_token, mobile_id);

    }
    /**
     * Text that is only whitespace counts as empty. Shows error_msg as a short toast and returns
     * false in that case, otherwise returns true.
     */
    public static boolean checkTextViewMandatory(TextView textView, Context context, String error_msg){
        boolean flag = true;
        if(TextUtils.isEmpty(textView.getText().toString().trim())){
            Toast.makeText(context, error_msg, Toast.LENGTH_SHORT).show();
            flag = false;
        }else{
            flag = true;
        }
        return  flag;
    }
    /**
     * True only when "status" is present and reads as the integer 1; a missing status gives false.
     * A status that is JSON null or not numeric makes getAsInt throw instead of returning false.
     */
    public static boolean validateResponseStatus(JsonObject responseJSON, Context mContext){
        if(responseJSON != null && !responseJSON.isJsonNull() && responseJSON.has("status") && responseJSON.get("status") != null && responseJSON.get("status").getAsInt() == 1){
            return true;
        }else{
            return  false;
        }
    }
    /**
     * Removes every key in the shared file, including accounts, base_url, api_token and map
     * settings.
     */
    public static void clearAllData(Context mContext){
        SharedPreferences.Editor editor = getEditor(mContext);
        editor.clear().commit(); //clear all stored data
    }
    public static void writeInteger(Context context,String key,int integer )
    {
        SharedPreferences.Editor editor = Util.getEditor(context);
        // commit writes synchronously and returns only after the value is saved, so a later read
        // sees it.
        editor.putInt(key, integer).commit();
    }
    public static int readInteger(Context context,String key,int defaultValue)
    {
        SharedPreferences preference =  Util.getPreferences(context);
        return preference.getInt(key,defaultValue);
    }
    /**
     * Gson turns a null object into the text "null", which readObject maps back to null.
     */
    public static void writeObject(Context context,String key,Object object )
    {
        Gson gson = new Gson();
        String jsonObject = gson.toJson(object);
        SharedPreferences.Editor editor = Util.getEditor(context);
        editor.putString(key, jsonObject).commit();
    }
    /**
     * Returns null both for a stored "null" and for a missing key when defaultValue is null;
     * otherwise parses the stored text as c. Text that is not valid JSON for c makes Gson throw.
     */
    public static <T> T readObject(Class<T> c,Context context,String key,String defaultValue)
    {
        SharedPreferences preference =  Util.getPreferences(context);
        String jsonObjectString = preference.getString(key, defaultValue);

        Gson gson = new Gson();

        if(jsonObjectString == null || jsonObjectString.equals("null"))
        {
            return null;
        }
        else
        {
            return gson.fromJson(jsonObjectString, c);
        }
    }
    /**
     * Stored as a long under "index"; checkAccountContain resets it to 0 when it switches
     * accounts.
     */
    public static void setAccountIndex(Context mContext, Long accountIndex){
        SharedPreferences.Editor editor = getEditor(mContext);
        editor.putLong("index", accountIndex).commit();
    }
    /**
     * Gives 0 when no index was ever stored.
     */
    public static Long getAccountIndex(Context mContext){
        SharedPreferences preferences = getPreferences(mContext);
        return preferences.getLong("index", 0);
    }


    /**
     * True when the key exists and its value is not JSON null; the value can be of any JSON type.
     */
    public static boolean validateResponseKey(JsonObject responseJSON,String key){
        if(responseJSON != null && !responseJSON.isJsonNull() && responseJSON.has(key) && responseJSON.get(key) != null && !responseJSON.get(key).isJsonNull())
        {
            return true;
        }else
        {
            return  false;
        }
    }

    public static boolean isLoggedIn(Context mContext) {
        SharedPreferences preferences = getPreferences(mContext);
        return preferences.getBoolean(KEY_IS_LOGGED_IN, false);
    }
    /**
     * Sets the logged-in flag, then api_token, then tracking_code, each with its own synchronous
     * commit through a fresh editor.
     */
    public static void createLogin(Context mContext,
                                   String api_token,
                                   String tracking_code,
                                   int map_refresh) {
        SharedPreferences.Editor editor = getEditor(mContext);
        editor.putBoolean(KEY_IS_LOGGED_IN, true).commit();
        SharedPreferences.Editor editor_api_token = getEditor(mContext);
        editor_api_token.putString("api_token", api_token).commit();
        SharedPreferences.Editor editor_tracking_code = getEditor(mContext);
        editor_tracking_code.putString("tracking_code", tracking_code).commit();
    }
    /**
     * Same as the longer overload but leaves tracking_code as it was.
     */
    public static void createLogin(Context mContext,
                                   String api_token) {
        SharedPreferences.Editor editor = getEditor(mContext);
        editor.putBoolean(KEY_IS_LOGGED_IN, true).commit();
        SharedPreferences.Editor editor_api_token = getEditor(mContext);
        editor_api_token.putString("api_token", api_token).commit();
    }

    public static String getFcm(Context mContext){
        SharedPreferences preferences = getPreferences(mContext);
        return preferences.getString("fcm", null);
    }
    public static void setFcm(Context mContext, String fcm){
        SharedPreferences.Editor editor = getEditor(mContext);
        editor.putString("fcm", fcm).commit();
    }
    public static void setMapType(Context context, int type)
    {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putInt("map_type", type).commit();
    }
    /**
     * Falls back to Constants.MAP_TYPE_NORMAL until setMapType has been called.
     */
    public static int getMapType(Context context)
    {
        SharedPreferences preferences = getPreferences(context);
        return preferences.getInt("map_type", Constants.MAP_TYPE_NORMAL);
    }
    /**
     * Reads "api_key", a key no setter in this class writes, so it returns null unless something
     * else stored it.
     */
    public static String getOldApiKey(Context context)
    {
        SharedPreferences preferences = getPreferences(context);
        return preferences.getString("api_key", null);
    }
    public static void setApiKey(Context context,String api_key)
    {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString("api_token", api_key).commit();
    }
    /**
     * The active account's token; setApiKey and checkAccountContain change which account this is.
     */
    public static String getApiKey(Context context)
    {
        SharedPreferences preferences = getPreferences(context);
        return preferences.getString("api_token", null);

    }
    /**
     * Returns a new editor on each call, so changes made on it are saved only by its own commit or
     * apply.
     */
    public static SharedPreferences.Editor getEditor(Context context)
    {
        SharedPreferences pref = getPreferences(context);
        return pref.edit();
    }

    public static SharedPreferences getPreferences(Context context)
    {
        return context.getSharedPreferences(PREF_NAME, MODE);
    }
    /**
     * A null json string gives null; text that does not match target makes Gson throw.
     */
    public static <T> T convert(String json, Class<T> target){
        Gson gson = new Gson();
        return gson.fromJson(json, target);
    }
    public static String json(Object o)
    {
        Gson gson = new Gson();
        return gson.toJson(o);
    }
    /**
     * False when there is no active network at all, as well as when one exists but is not
     * connected.
     */
    public static boolean isConnected(Context context) {
        NetworkInfo networkInfo = getNetworkInfo(context);
        return (networkInfo != null && networkInfo.isConnected());
    }
    public static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }
    /**
     * Blank or null input returns an empty string, while text that does not match inputFormat
     * returns null. Both formats use the device's default locale, and the replace calls turn the
     * "a.m."/"p.m." some locales print for the "a" pattern into AM and PM.
     */
    public static String formatDate(String strDate, String inputFormat,String outputFormat) {

        try {
            String formattedDate = "";
            if (strDate != null && strDate.trim().length() > 0) {
                SimpleDateFormat inputDateFormat = new SimpleDateFormat(inputFormat);
                Date date = inputDateFormat.parse(strDate);
                formattedDate = new SimpleDateFormat(outputFormat).format(date);
                if (formattedDate != null && formattedDate.trim().length() > 0) {
                    formattedDate = formattedDate.replace("a.m.", "AM").replace("p.m.", "PM");
                }
            }
            return formattedDate;
        } catch (ParseException e) {
            System.out.println("Exception :" + e);
            return null;
        }
    }
    /**
     * Same steps as the three-argument version with fixed formats, but a parse failure returns an
     * empty string instead of null. For example, an input hour of 14 is printed as 02 followed by
     * PM.
     */
    public static String formatDate(String strDate) {

        String formattedDate = "";
        String inputFormat = "yyyy-MM-dd HH:mm:ss";
        String outputFormat = "dd-MMM-yy hh:mm:ss a";

        try {
            if (strDate != null && strDate.trim().length() > 0) {
                SimpleDateFormat inputDateFormat = new SimpleDateFormat(inputFormat);
                Date date = inputDateFormat.parse(strDate);
                formattedDate = new SimpleDateFormat(outputFormat).format(date);
                if (formattedDate != null && formattedDate.trim().length() > 0) {
                    formattedDate = formattedDate.replace("a.m.", "AM").replace("p.m.", "PM");
                }
            }
        } catch (ParseException e) {
            System.out.println("Exception :" + e);
        }
        return formattedDate;

    }


    /**
     * Only the first character is upper-cased and the rest are left as given, so "hello world"
     * becomes "Hello world". Null or blank input returns null, and a leading space stays first
     * unchanged.
     */
    public static String toCamelCase(String string) {
        if(string == null || string.trim().length() == 0)
        {
            return null;
        }
        else
        {
            string = string.substring(0,1).toUpperCase() +string.substring(1);
            return string;
        }
    }
    public static void  writeString(Context context,String key,String value)
    {
        SharedPreferences.Editor editor = Util.getEditor(context);
        editor.putString(key, value).commit();
    }
    /**
     * Same effect as clearAllData: every key in the shared file is removed.
     */
    public static void clear(Context context)
    {
        SharedPreferences.Editor editor = Util.getEditor(context);
        editor.clear().commit();
    }

    public static String readString(Context context,String key,String defaultValue)
    {
        SharedPreferences preference =  Util.getPreferences(context);
        return preference.getString(key,defaultValue);
    }
    /**
     * A missing store reads as "{}", so an unknown apiKey returns null. An entry that is not a
     * JSON object makes getAsJsonObject throw.
     */
    public static JsonObject getUserObject(Context context,String apiKey)
    {
        JsonObject accounts = Util.readObject(JsonObject.class,context,"accounts","{}");
        JsonElement element = accounts.get(apiKey);
        if (null == element) return null;
        JsonObject userObject = element.getAsJsonObject();
        if (null == userObject) return null;
        return userObject;
    }

    /**
     * After the entry is removed and the map is rewritten, checkAccountContain either logs out,
     * when nothing is left, or makes the first remaining account active.
     */
    public static boolean removeAccount(Context context,String apiKey)
    {
        JsonObject accounts = Util.readObject(JsonObject.class,context,"accounts","{}");
        if(accounts.has(apiKey))
        {
            accounts.remove(apiKey);
            writeObject(context,"accounts",accounts);
            checkAccountContain(context);
            return true;
        }else{
            return  false;
        }
    }

    /**
     * Gson's JsonObject keeps insertion order, so "first" is the earliest-added account still
     * stored. The token and index are written in two separate commits.
     */
    public static void checkAccountContain(Context context)
    {
        List<Account> accounts = Util.getAccountList(context);
        if (null == accounts || accounts.size() <= 0 ) {
            Util.logout(context);
        } else {
            if (accounts.size() > 0) {
                Util.setApiKey(context, accounts.get(0).getApi_token());
                Util.setAccountIndex(context, 0L);
            }
        }
    }
    /**
     * data must carry "api_token", or get(...) returns null and getAsString throws. With flag true
     * every stored account is dropped and only this one remains.
     */
    public static void  updateUserAccount(Context context,JsonObject data,boolean flag)
    {
        String api_token = data.get("api_token").getAsString();
        JsonObject preaviousAccounts = readObject(JsonObject.class,context,"accounts",null);
        if (null == preaviousAccounts || flag) preaviousAccounts = new JsonObject();
        // The existing entry is removed before add, so an updated account moves to the end of the
        // insertion order that checkAccountContain relies on.
        if(preaviousAccounts.has(api_token)) preaviousAccounts.remove(api_token);
        preaviousAccounts.add(api_token,data);

        writeObject(context,"accounts",preaviousAccounts);
    }

    public static List<Account> getAccountList(Context context) {
        // Nothing stored yet gives an empty list.
        JsonObject objects = Util.readObject(JsonObject.class,context,"accounts","{}");
        List<Account> accounts = new ArrayList<>();
        for (Map.Entry<String,JsonElement> entry : objects.entrySet()){
            JsonObject userobject = entry.getValue().getAsJsonObject();
            // Each entry goes through a JSON string into Account; a value that is not a JSON
            // object makes getAsJsonObject throw.
            Account account = Util.convert(Util.json(userobject),Account.class);
            accounts.add(account);
        }
        return accounts;
    }
    public static String getMobileId(Context context)
    {
        // The per-device id from Settings.Secure; logout sends it along with the api token.
        return   Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
    /**
     * Both arguments are "year-month-day" strings. The loop steps one calendar day at a time from
     * midnight to midnight, so day 1 to day 4 of the same month gives 3, and an end date on or
     * before the start date gives 0.
     */
    public static long daysBetween(String inputDate,String outputDate)
    {
        Calendar startCalendar = getDatePart(convertToDate(inputDate));
        Calendar endCalendar = getDatePart(convertToDate(outputDate));

        long diffDays = 0;
        while (startCalendar.before(endCalendar)) {
            startCalendar.add(Calendar.DATE, 1);
            diffDays++;
        }
        return diffDays;
    }
    /**
     * Truncates to midnight in the device's default time zone, so two times on the same local day
     * compare equal.
     */
    public static Calendar getDatePart(Date date){

        Calendar cal = Calendar.getInstance();       // get calendar instance
        cal.setTime(date);                           // set cal to date
        cal.set(Calendar.HOUR_OF_DAY, 0);            // set hour to midnight
        cal.set(Calendar.MINUTE, 0);                 // set minute in hour
        cal.set(Calendar.SECOND, 0);                 // set second in minute
        cal.set(Calendar.MILLISECOND, 0);            // set millis in second

        return cal;                                  // return the date part
    }
    /**
     * Expects three dash-separated numbers: year, month from 1 to 12, and day. Fewer parts or a
     * non-number throw. Calendar is lenient, so a day of 32 rolls into the next month.
     */
    public static Date convertToDate(String date){
        String[] dateParts = date.split("-");

        Calendar cal = Calendar.getInstance();
        // set(year, month, day, h, m, s) leaves milliseconds from getInstance untouched, so they
        // are cleared here to keep equal dates equal.
        cal.set(Calendar.MILLISECOND, 0);            // set millis in second
        // Calendar months are zero-based, hence the minus one.
        cal.set(Integer.valueOf(dateParts[0]), Integer.valueOf(dateParts[1]) - 1, Integer.valueOf(dateParts[2]), 0, 0, 0);
        return cal.getTime();
    }
    /**
     * Lower-cases everything, then upper-cases the first letter after the start or after each
     * space; only a space starts a new word. For example, "4x4 CAR" becomes "4X4 Car", because '4'
     * is skipped and 'x' is the first letter. Null or blank input gives "".
     */
    public static String capitalizeAllWords(final String str)
    {
        StringBuilder sb = new StringBuilder("");
        if ( null != str && str.trim().length() > 0)
        {
            final char[] chars = str.toLowerCase().toCharArray();
            boolean found = false;
            for (int i = 0; i < chars.length; i++) {
                if (!found && Character.isLetter(chars[i])) {
                    sb.append(Character.toUpperCase(chars[i]));
                    found = true;
                } else {
                    if (chars[i] == ' ') {
                        found = false;
                    }
                    sb.append(chars[i]);
                }
            }
        }
        return sb.toString();
    }
    /**
     * Keys use bracketed form-field names, ready to be sent as request parameters; the platform is
     * always "ANDROID".
     */
    public static Map<String,Object> getDevice(Context context)
    {
        Map<String,Object> device = new HashMap<String,Object>();
        device.put("device[name]",Build.DEVICE);
        device.put("device[model]",Build.MODEL);
        device.put("device[company]",Build.MANUFACTURER);
        device.put("device[brand]",Build.BRAND);
        device.put("device[version]",Build.VERSION.RELEASE);
        device.put("device[platform]","ANDROID");
        return device;
    }
    /**
     * Picks the drawable-loading and background-setting calls by SDK level; it sets the view's
     * background, not its image source.
     */
    public static void setDrawable(Context context, ImageView view, int drawableId){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.setBackground(context.getResources().getDrawable(drawableId, null));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(ContextCompat.getDrawable(context, drawableId));
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackgroundDrawable(context.getResources().getDrawable(drawableId));
        }
    }
    private static double radian(double d){
        return d * Math.PI / 180.0;
    }


    // Haversine distance in kilometres
    public static double getDistance(double latitude1, double longitude1, double latitude2, double longitude2) {
        // One degree of latitude along a meridian gives 2·asin(sin(π/360)) = π/180 ≈ 0.017453 rad,
        // times 6378.137 ≈ 111.32 km.
        double radLatitude1 = radian(latitude1);
        double radLatitude2 = radian(latitude2);
        // The sign of the latitude difference does not matter, because only its squared sine is
        // used.
        double deltaLatitude = radLatitude1 - radLatitude2;
        double deltaLongitude = radian(longitude1 - longitude2);
        double distance = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(deltaLatitude / 2), 2) + Math.cos(radLatitude1) * Math.cos(radLatitude2) * Math.pow(Math.sin(deltaLongitude / 2), 2)));
        distance = distance * EARTH_RADIUS;
        return distance;
    }
    public static double getDistance(LatLng start_point,
                                     LatLng end_point) {
        return getDistance(start_point.latitude,
                start_point.longitude,
                end_point.latitude,
                end_point.longitude);
    }
    /**
     * Null gives "", and any other value is trimmed, which lets the number parsers below treat
     * blanks as zero.
     */
    public static String safeToString(Object data) {
        if (data == null)
            return "";
        else
            return data.toString().trim();
    }
    public static int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28 px.
        return (int) (dipValue * scale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Inverse of dip2px with the same rounding: 28 px at density 2.75 gives about 10.18 + 0.5,
        // which casts to 10 dp.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Unlike checkTextViewMandatory, a string of spaces is not treated as empty here.
     */
    public static boolean isEmpty(String input) {
        if (input == null || input.length() == 0)
            return true;
        else
            return false;
    }

    /**
     * Returns 10 for a null context; otherwise the default display's width in pixels.
     */
    public static int getWindowWidth(Context context) {
        if (context == null)
            return 10;
        else {
            return ((WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay().getWidth();
        }

    }

    /**
     * Returns 10 for a null context; otherwise the default display's height in pixels.
     */
    public static int getWindowHeight(Context context) {
        if (context == null)
            return 10;
        else {
            return ((WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay().getHeight();
        }

    }

    /**
     * Null or blank gives 0; "12.5 " is trimmed and gives 12.5. Text that is not a number prints a
     * stack trace and also gives 0.
     */
    public static Double nullToDouble(Object data) {
        Double result = 0d;
        String temp = safeToString(data);
        if ("".equals(temp)) return 0d;
        try {
            result = Double.valueOf(temp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;

    }

    /**
     * Same steps as nullToDouble, producing a float; unparseable text gives 0.
     */
    public static float safeToFloat(Object data) {
        float result = 0f;
        String temp = safeToString(data);
        if ("".equals(temp)) return 0f;
        try {
            result = Float.valueOf(temp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;

    }


    /**
     * The drawable name of an icon file: the part before the last dot, or the whole name without
     * one. For example, "car.png" gives "car".
     */
    public static String iconName(String iconFile) {
        return iconFile.substring(0, iconFile.contains(".") ? iconFile.lastIndexOf(".") : iconFile.length());
    }

    /**
     * Returns 0 when the package has no drawable with that name.
     */
    public static int getDrawableFromName(Context context, String imageName) {
        return context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
    }

    /**
     * context must be an Activity; any other context fails the cast, and the exception is only
     * printed. Nothing happens when no view has focus.
     */
    public static void hideKeyboard(Context context) {
        try {
            InputMethodManager inputManager = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // check if no view has focus:
            View view = ((Activity) context).getCurrentFocus();
            if (view != null) {
                inputManager.hideSoftInputFromWindow(view.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * state must be non-null. Anything other than moving, stopped or idle gets the red icon.
     */
    public static  void changeDefaultMarker(Context context,Marker marker,String state,int width, int height){

        if(state.equals("moving")){
            marker.setIcon(getMarkerIconFromDrawable(context,"car_1_green",width,height));
        }else if(state.equals("stopped")){
            marker.setIcon(getMarkerIconFromDrawable(context,"car_1_yellow",width,height));
        }else if(state.equals("idle")){
            marker.setIcon(getMarkerIconFromDrawable(context,"car_1_orange",width,height));
        }else{
            marker.setIcon(getMarkerIconFromDrawable(context,"car_1_red",width,height));
        }
    }

    /**
     * Returns null when no drawable has that name. Otherwise the drawable is drawn at its
     * intrinsic size onto an ARGB bitmap, which is then scaled to width × height. A drawable with
     * no intrinsic size reports -1, and createBitmap then throws.
     */
    public static BitmapDescriptor getMarkerIconFromDrawable(Context context,String iconName, int width, int height) {
        BitmapDescriptor markerIcon = null;
        int id = context.getResources().getIdentifier(iconName,"drawable", context.getPackageName());
        if (id > 0) {
            Drawable drawable = context.getResources().getDrawable(id);
            Canvas canvas = new Canvas();
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            canvas.setBitmap(bitmap);
            // A drawable paints nothing until its bounds are set, so without this the bitmap would
            // stay blank.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawable.draw(canvas);
            // Passing false turns off filtering, so scaling picks nearest pixels instead of
            // blending them.
            Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
            markerIcon = BitmapDescriptorFactory.fromBitmap(resizedBitmap);

        }
        return markerIcon;
    }
    /**
     * Flag under KEY_IS_WAITING_FOR_SMS; isWaitingForSms reads false until this is first called.
     */
    public static void setIsWaitingForSms(Context context,boolean flag)
    {
        SharedPreferences.Editor editor = Util.getEditor(context);
        editor.putBoolean(KEY_IS_WAITING_FOR_SMS, flag).commit();
    }
    public static boolean isWaitingForSms(Context context)
    {
        SharedPreferences preference =  Util.getPreferences(context);
        return preference.getBoolean(KEY_IS_WAITING_FOR_SMS,false); //false is the default value.
    }
    public static String getMobileNumber(Context context)
    {
        SharedPreferences preference =  Util.getPreferences(context);
        // Null until setMobileNumber has stored a number.
        return preference.getString(KEY_MOBILE_NUMBER,null);
    }
    public static void setMobileNumber(Context context,String mobile)
    {
        SharedPreferences.Editor editor = Util.getEditor(context);
        editor.putString(KEY_MOBILE_NUMBER, mobile).commit();
    }
    /**
     * The response must contain all three keys; a missing "default_map" or "live_refresh_timer"
     * makes get(...) return null and the call throw. available_maps is stored as JSON for
     * getAvailableMaps, and default_map is read back by getMap.
     */
    public static void updateConfig(Context context,JsonObject responseObject)
    {
        writeObject(context,"available_maps",responseObject.get("available_maps"));
        getEditor(context).putString("default_map", responseObject.get("default_map").getAsString()).commit();
        getEditor(context).putInt("live_refresh_timer", responseObject.get("live_refresh_timer").getAsInt()).commit();
    }
    public static boolean getLocationService(Context mContext){
        SharedPreferences preferences = getPreferences(mContext);
        return preferences.getBoolean("location_service", false);
    }

    public static void setLocationService(Context mContext, boolean location_service){
        SharedPreferences.Editor editor = getEditor(mContext);
        editor.putBoolean("location_service", location_service).commit();
    }

    /**
     * A stored "map" is lower-cased and compared against each available entry, and a match returns
     * that entry's spelling; for example, "Google" matches an entry "google". Without a match, or
     * without a stored map, the result falls back to "default_map" and then to "google". A stored
     * map needs updateConfig to have saved available_maps first, because a null list makes the
     * loop throw.
     */
    public static String getMap(Context context)
    {
        boolean flag = false;
        String map = getPreferences(context).getString("map", null);
        if(map != null){
            String[] maps = convert(json(getAvailableMaps(context)),String[].class);

            for (String m : maps){
                if(m.equals(map.toLowerCase())){
                    flag = true;
                    map = m;
                }
            }
        }
        if(!flag){
            map = getPreferences(context).getString("default_map",null);
            if(map == null){
                map = "google";
            }
        }
        return map;
    }
    public static JsonArray getAvailableMaps(Context context){
        // Null until updateConfig has stored "available_maps".
        return readObject(JsonArray.class,context,"available_maps",null);
    }

    /**
     * Compares the fully qualified class name against each running service, logs the outcome and
     * returns on the first match.
     */
    public static boolean  isMyServiceRunning(Context context,Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                Log.i ("isMyServiceRunning?", "true");
                return true;
            }
        }
        Log.i ("isMyServiceRunning?", "false");
        return false;
    }

    public static void createFileOnDevice(String text,Boolean append)
    {
        /*
         * Writes a timestamped entry to the log file on external storage.
         */

        File rootPath = Environment.getExternalStorageDirectory();
        // Nothing is written when the storage root is not writable.
        if (rootPath.canWrite())
        {
            File myFile = new File(rootPath,"VeltarelLog.txt");
            try
            {
                // append true adds to the existing file, while false replaces its contents with
                // this one entry.
                FileWriter fstream = new FileWriter(myFile,append);
                out = new BufferedWriter(fstream);
                Date today = new Date();
                // getDate gives only the day of the month, and fields are not zero-padded, so a
                // stamp reads like "5 - 9:3:7".
                out.write("Logged at" +" "+today.getDate()+ " - " +today.getHours()+":"+today.getMinutes()+":"+today.getSeconds() + "\n");
                out.write(text + "\n");
                out.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

    }

    public static void goToPreferences(Context context, JsonObject object){
        // A missing or JSON-null "start_screen" falls back to the main screen.
        if(validateResponseKey(object, "start_screen")){
            goToStartScreen(context, object.get("start_screen").getAsString());
        }else{
            goToStartScreen(context, "main");
        }
    }

    /**
     * Each known action, and any unknown one, starts its activity with NEW_TASK and CLEAR_TOP and
     * then finishes the caller, so context must then be an Activity. Unknown actions and "main"
     * both open MainActivity.
     */
    public static void goToStartScreen(Context context, String action){
        Intent intent;
        if(action != null){
            switch (action){
                case "listview":
                    intent = new Intent(context, MyDeviceListActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                    ((Activity)context).finish();
                    break;
                case "eagleview":
                    intent = new Intent(context, LiveTrackingActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                    ((Activity)context).finish();
                    break;
                case "cardview":
                    intent = new Intent(context, MyDeviceListDetailActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                    ((Activity)context).finish();
                    break;
                case "main":
                    intent = new Intent(context, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                    ((Activity)context).finish();
                    break;
                default:
                    intent = new Intent(context, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                    ((Activity)context).finish();
                    break;
            }
        }else{
            // With a null action MainActivity is started without finishing the caller, so no
            // Activity cast is made on this path.
            intent = new Intent(context, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
    }

    public static String formatDistance(double value){
        // Always two decimals, using the default locale's separator and half-even rounding: 2.5
        // gives "2.50" and 0.125 gives "0.12".
        return new DecimalFormat("0.00").format(value);
    }

    /**
     * True when no "previous_date" is stored or the stored date is before the start of today. That
     * value must have been saved with writeObject so Gson can read it back as a Date.
     */
    public static boolean checkDate(Context context){
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1);
        int compare = 0;
        Date d1 = null, d2 = null;
        try{
            d1 = readObject(Date.class, context, "previous_date", null);
            // Formatting to "yyyy-MM-dd" and parsing back drops the time of day, leaving today's
            // local midnight.
            d2 = formatter.parse(formatter.format(new Date()));
            if(d1 != null){
                compare = d1.compareTo(d2);
            }
            if(d1 == null || compare < 0){
                return true;
            }else{
                return false;
            }
        }catch (ParseException e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * state must be non-null. Uses the same colour mapping as changeDefaultMarker but returns a
     * resource id, which is 0 if that drawable is missing.
     */
    public static int changeDefaultIconId(Context context,String state){

        int id = getDrawableFromName(context,"car_1_blue");

        if(state.equals("moving")){

            id = getDrawableFromName(context,"car_1_green");

        }else if(state.equals("stopped")){
            id = getDrawableFromName(context,"car_1_yellow");
        }else if(state.equals("idle")){
            id = getDrawableFromName(context,"car_1_orange");
        }else{
            id = getDrawableFromName(context,"car_1_red");
        }
        return id;
    }


}
