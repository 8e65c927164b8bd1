/*
 * Stores the open counter, ad timestamps, the rating flag and two language indexes in one
 * SharedPreferences file named ApplicationPreference. Getters read with fixed defaults, and every
 * saver goes through putValue, which commits before returning.
 */
package com.minovo.nicecam.Helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.minovo.nicecam.RookieApplication;

public class PreferenceApp {
    /**
     * Key names. Only RATING and OPENAPP are visible outside this class.
     */
    public class preferenKey {
        public static final String RATING = "rating";
        public static final String OPENAPP = "openapp";
        private static final String FROM_LANGUAGE = "FROM_LANGUAGE";
        private static final String TO_LANGUAGE = "TO_LANGUAGE";
        private static final String TIME_SHOW_INTER = "timeShowInter";
        private static final String TIME_SHOW_REWARD = "timeShowREWARD";


    }
    /**
     * Read from the application object when an instance is built, so the application must exist
     * before the first getInstance call.
     */
    private Context context = RookieApplication.getInstance();
    private static final int PRIVATE_MODE = Context.MODE_PRIVATE;
    private static PreferenceApp instance;
    /**
     * Static, and reassigned by every constructor call. The public constructor also overwrites
     * instance, so new PreferenceApp() replaces the shared object.
     */
    private static SharedPreferences pref;
    private SharedPreferences.Editor edit() {
        return pref.edit();
    }
    public PreferenceApp() {
        instance = this;
        pref = context.getSharedPreferences("ApplicationPreference", PRIVATE_MODE);
    }

    public static PreferenceApp getInstance() {
        if(instance == null) {
            instance = new PreferenceApp();
        }
        return instance;
    }

    public int getOpenApp() {
        return pref.getInt(preferenKey.OPENAPP, 0);
    }

    /**
     * Stores the current count plus one. Common stops calling it once the count reaches 10.
     */
    public void saveOpenApp() {
        int open = getOpenApp();
        putValue(preferenKey.OPENAPP,open+1);
    }
    /**
     * Defaults to 0 when never saved, so the elapsed time Common computes is the whole current
     * epoch time and passes the gap test.
     */
    public long getTimeShowInterAds() {
        return pref.getLong(preferenKey.TIME_SHOW_INTER, 0);
    }
    public long getTimeShowRewardAds() {
        return pref.getLong(preferenKey.TIME_SHOW_REWARD, 0);
    }
    public void saveTimeShowInterAds() {
        putValue(preferenKey.TIME_SHOW_INTER,System.currentTimeMillis());
    }
    public void saveTimeShowRewardAds() {
        putValue(preferenKey.TIME_SHOW_REWARD,System.currentTimeMillis());
    }
    public boolean getRating() {
        return pref.getBoolean(preferenKey.RATING, false);
    }

    public void saveRating() {
        putValue(preferenKey.RATING,true);
    }

    public int getFromLang() {
        return pref.getInt(preferenKey.FROM_LANGUAGE, 96);
    }
    public int getToLang() {
        return pref.getInt(preferenKey.TO_LANGUAGE, 98);
    }
    public void saveFromLange(int fromLange) {
        putValue(preferenKey.FROM_LANGUAGE,fromLange);
    }
    public void saveToLange(int toLange) {
        putValue(preferenKey.TO_LANGUAGE,toLange);
    }
    /**
     * Chooses the put call by runtime type. null removes the key. A type not listed, such as
     * Double, writes nothing, though commit still runs. commit writes synchronously, unlike apply.
     */
    public void putValue(String key, Object value) {
        SharedPreferences.Editor edit = edit();
        if (value == null) {
            edit.remove(key);
        } else if (value instanceof Boolean) {
            edit.putBoolean(key, (Boolean) value);
        } else if (value instanceof String) {
            edit.putString(key, String.valueOf(value));
        } else if (value instanceof Float) {
            edit.putFloat(key, (Float) value);
        } else if (value instanceof Integer) {
            edit.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            edit.putLong(key, (Long) value);
        }
        edit.commit();
    }

}
