/*
 * Looks up app resources by type and name, caching the resolved ids, and converts between dip and
 * pixels. Resources are read through the registered application, so register must run first; the
 * id cache only exists after that call. The drawable, string, color and array getters all go
 * through getId. The drawable getters turn a resource that cannot be found into null. getString
 * falls back to the name itself when no string resource matches. The tablet and density variants
 * choose which density bucket of a drawable to load.
 */
package com.privodex.lib.others;

import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;

public class JBResource {

    private static String TAG = "Resource";

    public static int UNKNOWN_ID = -1;

    private static WeakReference<Application> sharedApplication;
    private static Resources defaultResources;
    private static HashMap<String, Integer> resourceIdStore;

    // Registration application.
    public static void register(Application application) {
        // A new call replaces the cache, so ids cached for an earlier application are dropped.
        sharedApplication = new WeakReference<>(application);
        resourceIdStore = new HashMap<>();
    }

    public static float getPx(float dip) {
        // applyDimension multiplies by the display's density factor, so at 480 dpi (factor 3) 10
        // dip gives 30 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, sharedApplication.get().getResources().getDisplayMetrics());
    }

    public static int getPxInt(float dip) {
        // The cast truncates, so 10.7 px becomes 10.
        return (int) getPx(dip);
    }

    public static float getDip(float px) {
        // Divides by dpi/160, so at 480 dpi 30 px gives 10 dip.
        return px / (JBDevice.getScreenDensityDpi() / 160f);
    }

    public static int getDipInt(float pixel) {
        return (int) getDip(pixel);
    }

    /**
     * Returns the resource ID of the identifier, cached per type and name. If it is not found, returns 0.
     *
     * @param defType resource type, e.g. "drawable"
     * @param identifier resource name
     * @return Resource ID of the identifier.
     */
    public static int getId(String defType, String identifier) {

        String key = defType + ":" + identifier;
        if (resourceIdStore.containsKey(key)) {
            return resourceIdStore.get(key);
        }

        int resourceId = sharedApplication.get().getResources().getIdentifier(identifier, defType, sharedApplication.get().getPackageName());

        // A miss is cached as 0 too, so repeated lookups of an unknown name skip getIdentifier.
        resourceIdStore.put(key, resourceId);

        return resourceId;

    }

    // Get dimension from identifier.
    public static float getDimension(String id) {
        return sharedApplication.get().getResources().getDimension(JBResource.getId("dimen", id));
    }

    public static Drawable getDrawable(String id) {
        return getDrawable(JBResource.getId("drawable", id));
    }

    public static Drawable getDrawable(int resid) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return sharedApplication.get().getResources().getDrawable(resid, sharedApplication.get().getTheme());
            } else {
                return sharedApplication.get().getResources().getDrawable(resid);
            }
        } catch (Resources.NotFoundException e) {
            // An unknown name resolves to 0, which lands here and yields null.
            return null;
        }
    }

    public static Drawable getDrawableForTablet(String id) {
        return getDrawableForTablet(JBResource.getId("drawable", id), 640);
    }

    public static Drawable getDrawableForTablet(String id, int minDensity) {
        return getDrawableForTablet(JBResource.getId("drawable", id), minDensity);
    }

    public static Drawable getDrawableForTablet(int resid) {
        return getDrawableForTablet(resid, 640);
    }

    public static Drawable getDrawableForTablet(int resid, int minDensity) {

        // Non-tablet screens get the normal drawable for their own density.
        if(!JBDevice.getScreenType().isTablet()) return getDrawable(resid);

        // Loads at whichever is higher of screen dpi and minDensity, so a 320 dpi tablet with the
        // default 640 gets the 640 dpi version.
        if (JBDevice.getScreenDensityDpi() >= minDensity)
            return getDrawableForDensity(resid, JBDevice.getScreenDensityDpi());
        else
            return getDrawableForDensity(resid, minDensity);
    }

    public static Drawable getDrawableForDensity(String id, int density) {

        int resourceId = JBResource.getId("drawable", id);

        return getDrawableForDensity(resourceId, density);
    }

    public static Drawable getDrawableForDensity(int resid, int density) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return sharedApplication.get().getResources().getDrawableForDensity(resid, density, sharedApplication.get().getTheme());
            } else {
                return sharedApplication.get().getResources().getDrawableForDensity(resid, density);
            }
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    public static Bitmap getBitmapFromDrawable(String id) {
        return getBitmapFromDrawable(JBResource.getId("drawable", id));
    }

    public static Bitmap getBitmapFromDrawable(int resid) {
        try {
            return BitmapFactory.decodeResource(sharedApplication.get().getResources(), resid);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    public static String getString(String id) {

        int resourceId = JBResource.getId("string", id);

        if (resourceId != 0) {

            return sharedApplication.get().getResources().getString(resourceId);
        } else {

            return id;
        }
    }

    public static String getString(String id, Locale locale) {
        Resources res = sharedApplication.get().getResources();
        // This copy is taken before any change, so the original configuration can be put back
        // afterwards.
        Configuration configuration = new Configuration(res.getConfiguration());

        DisplayMetrics metrics = res.getDisplayMetrics();
        Configuration conf = new Configuration(res.getConfiguration());
        conf.locale = locale;
        // The shared Resources object uses the given locale only until the restore below. Lookups
        // made through it in between also see that locale.
        res.updateConfiguration(conf, metrics);

        String strings = 0 != getId("string", id) ? res.getString(getId("string", id)) : id;

        res.updateConfiguration(configuration, metrics);

        return strings;
    }


    public static String[] getStringArray(String id) {

        int resourceId = JBResource.getId("array", id);

        // There is no zero check here; an unknown name gives id 0, and Resources throws
        // NotFoundException for it.
        return sharedApplication.get().getResources().getStringArray(resourceId);
    }

    public static int getColor(String id) {
        return getColor(id, null);
    }

    public static int getColor(String id, Resources.Theme theme) {
        // From API 23 the theme-aware overload is used, and a null theme is accepted there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return sharedApplication.get().getResources().getColor(getId("color", id), theme);
        } else {
            return sharedApplication.get().getResources().getColor(getId("color", id));
        }
    }

}
