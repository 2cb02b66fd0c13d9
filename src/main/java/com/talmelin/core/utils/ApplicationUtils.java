/*
 * Static helpers for app-wide tasks. It reads the device id and app version, and it caches the
 * version code, which setVersion can override. It checks connectivity and screen state, validates
 * e-mail and web addresses, starts an e-mail intent and asks for an app restart. It copies null
 * public fields from one object to another, holds partial wake locks keyed by tag, and parses
 * locale strings. The only state is the cached version code and the wake-lock map, and both are
 * shared by every caller.
 */
package com.talmelin.core.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.util.Patterns;
import android.view.Display;

import com.talmelin.core.BaseApplication;
import com.talmelin.core.SDKManager;
import com.talmelin.core.events.app.RestartAppEvent;
import com.talmelin.core.managers.EventsManager;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Pattern;

@SuppressLint("HardwareIds")
public class ApplicationUtils
{
    /**
     * Filled by the first successful getVersionCode or by setVersion, and null until then.
     */
    private static Integer cachedVersionCode;

    public static String getUUID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Builds the string as versionName followed by the code in parentheses, for example "1.2.3
     * (45)". If the package lookup throws, it returns an empty string.
     */
    public static String getVersion(Context context) {
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            int versionCode = getVersionCode();
            version += " (" + versionCode + ")";
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * A failed lookup returns 0 without caching it, so the next call tries again. A successful
     * lookup is cached and the package manager is not queried again.
     */
    public static int getVersionCode() {
        if(cachedVersionCode == null) {
            int code = 0;
            try {
                code = BaseApplication.getInstance().getPackageManager().getPackageInfo(BaseApplication.getInstance().getPackageName(), 0).versionCode;
                cachedVersionCode = code;
            }
            catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return 0;
            }
        }
        return cachedVersionCode;
    }

    public static void initiateRestartApp(Activity activity) {
        Log.i("RestartApp", "RestartAppEvent sent by " + activity.getClass());
        EventsManager.getEventBus().post(new RestartAppEvent(activity));
    }

    /**
     * Reports false when there is no active network, and true while a connection is being set up
     * as well as once it is up.
     */
    public static boolean isConnected( Context context ) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    public static boolean isEmailValid(String email) {
        Pattern pattern = Patterns.EMAIL_ADDRESS;
        // matches() needs the whole string to fit the pattern, so text around a valid address
        // makes the check fail.
        return pattern.matcher(email).matches();
    }

    /**
     * Returns true if at least one display is not off.
     */
    public static boolean isScreenOn( Context context ) {
        boolean isScreenOn;
        // On API 20 and later every display is checked. Any state other than STATE_OFF, such as a
        // doze state, counts as on.
        if (Build.VERSION.SDK_INT >= 20) {
            DisplayManager dm = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
            isScreenOn = false;
            for (Display display : dm.getDisplays()) {
                if (display.getState() != Display.STATE_OFF) {
                    isScreenOn = true;
                }
            }
        } else {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            isScreenOn = pm.isScreenOn();
        }
        return isScreenOn;
    }

    public static boolean isWebURLValid ( String webURL ) {
        Pattern pattern = Patterns.WEB_URL;
        return pattern.matcher(webURL).matches();
    }

    public static boolean isWiFiConnected( Context context ) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // getNetworkInfo can return null on devices without Wi-Fi, in which case this returns false.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Nothing is started when the recipient list is null or empty. A blank subject or body is left
     * out of the intent rather than sent empty.
     */
    public static void mailTo( Context context, String[] mails, String[] cc, String subject, String body ) {
        if (mails != null && mails.length != 0) {
            Intent email = new Intent(Intent.ACTION_SEND);
            email.setType("text/plain");

            email.putExtra(Intent.EXTRA_EMAIL, mails);

            if(!StringUtils.isBlank(subject)) {
                email.putExtra(Intent.EXTRA_SUBJECT, subject);
            }

            if(cc != null && cc.length > 0) {
                email.putExtra(Intent.EXTRA_CC, cc);
            }

            if(!StringUtils.isBlank(body)) {
                email.putExtra(Intent.EXTRA_TEXT, body);
            }

            context.startActivity(email);
        }
    }

    /**
     * Merge two objects into the same class. Only empty fields are overwritten by the fields of the other object.
     * Only public fields are merged !
     */
    public static void mergeObject(Object destObj, Object srcObj, Class clazz) {
        // getFields returns only public fields, inherited ones included. A primitive field is
        // boxed when read and is never null, so primitives are never copied from the source
        // object.
        for(Field field: clazz.getFields()) {
            try {
                Object destFieldValue = field.get(destObj);
                if(destFieldValue == null) {
                    field.set(destObj, field.get(srcObj));
                }
            }
            catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean needRestartApp(Activity activity) {
        return SDKManager.getInstance().needRestartApp(activity);
    }

    /***
     * Acquires a partial wake lock registered under the given tag, keeping the CPU running.
     */
    private static final HashMap<String, PowerManager.WakeLock> wakeLocks = new HashMap<>();
    /**
     * Reusing a tag replaces the map entry; the earlier lock is released once the new one is held.
     */
    public static void screenWakeLock(Context context, String TAG) {
        // Each lock is created as a partial wake lock and acquired without a timeout, so it stays
        // held until screenWakeUnlock is called with the same tag.
        final PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        final PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
        final PowerManager.WakeLock previous = wakeLocks.put(TAG, wakeLock);
        // The new lock is acquired before the earlier one is released, so at no point is no lock
        // held for this tag.
        wakeLock.acquire();
        if (previous != null && previous.isHeld()) {
            previous.release();
        }
    }

    public static void screenWakeUnlock(String TAG) {
        // An unknown tag is ignored.
        if(wakeLocks.containsKey(TAG)) {
            // Release removes the entry from the map; releasing again with the same tag does nothing.
            wakeLocks.remove(TAG).release();
        }
    }

    /**
     * Replaces the cached code, so later getVersionCode and getVersion calls report this value
     * without querying the package manager.
     */
    public static void setVersion(int version) {
        cachedVersionCode = version;
    }

    public static Locale toLocale(String locale) {
        // A limit of -1 keeps empty trailing parts, so "en_" gives two parts and an empty country.
        // "fr_CA" becomes Locale("fr", "CA"). Input with four or more parts, such as "a_b_c_d",
        // falls to the last branch and keeps only the language.
        String[] strings = locale.split("_", -1);
        final Locale l;
        if (strings.length == 2) {
            String language = strings[0];
            String country = strings[1];
            l = new Locale(language, country);
        } else if (strings.length == 3) {
            String language = strings[0];
            String country = strings[1];
            String variant = strings[2];
            l = new Locale(language, country, variant);
        } else {
            String language = strings[0];
            l = new Locale(language);
        }
        return l;
    }
}
