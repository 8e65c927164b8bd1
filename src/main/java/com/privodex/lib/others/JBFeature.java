/*
 * Keeps process-wide static state for an Android app and offers helpers built on it. register
 * holds the Application weakly, reads the package name, version and debuggable flag, stores the
 * service and package modes, and creates the cache and storage folders; the getters, path helpers
 * and default button labels depend on it having run. Activities report themselves through
 * setCurrentActivity and resetCurrentActivity, and the launch, dialog and permission helpers act
 * on that weakly held activity, skipping their work when none is alive. Dialog and permission
 * texts come from a string map keyed "first-second" and filled by registerMessage. Runtime
 * permission requests are queued in static lists, explained in a dialog, requested with code 0,
 * and cleared when the result arrives.
 */
package com.privodex.lib.others;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.privodex.lib.control.app.JBCActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class JBFeature {

    private static final String TAG = "JBFeature";

    /**
     * Held weakly so this static does not by itself keep the Application alive; register sets it
     * and getInstalledPackage reads it.
     */
    private static WeakReference<Application> sharedApplicationRef;

    private static String appName;
    private static String appTagName;
    private static String appLocaleName;
    private static String appPackageName;
    private static String appPackageVersionName;
    private static Integer appPackageVersionCode;
    private static String appTempPath;

    private static PackageMode appPackageMode;
    /**
     * Set by register but public, so other code can reassign it; appExternalMode is computed once
     * from the value passed to register and does not follow later changes here.
     */
    public static ServiceMode appServiceMode;

    /*
        appReleaseMode : true
        - 디버그 가능 플래그가 없을 경우 활성화

        appExternalMode : true
        - SmartPass 빌드시에만 비활성화
        - JBFeature 의 register 시점에서 설정
     */
    private static boolean appReleaseMode;
    private static boolean appExternalMode;

    /* message use on dialog */
    private static Map<String, String> defaultMessageMap = new HashMap<>();
    /**
     * Filled from the platform OK and Cancel strings by the first register only; createDialog uses
     * them when a button has a runnable but no name.
     */
    private static String defaultPositiveButtonName = null;
    private static String defaultNegativeButtonName = null;

    /**
     * Counter for generateViewId on API levels below 17; it is created at 1 by register, so that
     * path needs register to have run.
     */
    private static AtomicInteger generatedId;

    /**
     * The activity the launch, dialog and permission helpers act on; null or a cleared reference
     * means no activity is current.
     */
    public static WeakReference<Activity> currentActivityRef = null;

    /**
     * Must be called before the other helpers; each call overwrites the mode, name, version and
     * path fields, while the default button labels keep the values from the first call.
     */
    public static void register(
            final Application context,
            final String applicationName,
            final String tagName,
            final PackageMode packageMode,
            final ServiceMode serviceMode) {
        // set context
        sharedApplicationRef = new WeakReference<>(context);

        if (defaultPositiveButtonName == null) {
            // Reads through the reference just set while the caller still holds context strongly,
            // so get() cannot return null here.
            defaultPositiveButtonName = sharedApplicationRef.get().getResources().getString(android.R.string.ok);
        }
        if (defaultNegativeButtonName == null) {
            defaultNegativeButtonName = sharedApplicationRef.get().getResources().getString(android.R.string.cancel);
        }

        // app package mode
        appPackageMode = packageMode;

        // app service mode
        appServiceMode = serviceMode;

        // app temp path
        appTempPath = context.getCacheDir().getPath();

        // app name
        appName = applicationName;
        appTagName = tagName;
        // Drops the space before an opening parenthesis, e.g. "English (United States)" becomes
        // "English(United States)".
        appLocaleName = Locale.getDefault().getDisplayName().replace(" (", "(");

        PackageManager packageManager = context.getPackageManager();
        appPackageName = context.getPackageName();
        // If the lookup fails, the version name and code keep their previous values, null on a
        // first call.
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(appPackageName,0);
            appPackageVersionName = packageInfo.versionName;
            appPackageVersionCode = packageInfo.versionCode;
        }
        catch (PackageManager.NameNotFoundException e) {
        }

        // app release mode
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(appPackageName, 0);
            // True when FLAG_DEBUGGABLE is clear; if the lookup throws, the previous value stays,
            // which is false before any successful call.
            appReleaseMode = (0 == (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
        }
        catch (Exception e) { }

        // app external mode
        appExternalMode = (serviceMode != ServiceMode.SMART_PASS);

        // make temporary path in the cache directory
        File cacheTempDir = new File(getTempPath());
        // getTempPath and getStorePath read appTempPath and appName, so both must be assigned
        // above before these folders are made; mkdirs also creates missing parents and its result
        // is not checked.
        if (!cacheTempDir.exists()) {
            cacheTempDir.mkdirs();
        }

        // make primary store path for platform
        File storeTempDir = new File(getStorePath());
        if (!storeTempDir.exists()) {
            storeTempDir.mkdirs();
        }

        // Resets the fallback id counter on every register, so ids handed out earlier by that path
        // can be issued again.
        generatedId = new AtomicInteger(1);
    }

    public static void registerMessage(String firstKey, String message) {
        // Stores under firstKey followed by a hyphen, the same key getMessage(firstKey) looks up.
        registerMessage(firstKey, "", message);
    }

    public static void registerMessage(String firstKey, String secondKey, String message) {
        // Keys join both parts with a hyphen, so ("a", "b-") and ("a-b", "") both land on "a-b-";
        // a later put replaces the earlier message.
        defaultMessageMap.put(firstKey + "-" + secondKey, message);
    }

    public static void registerMessage(String... message) {
        // Takes flat triples of firstKey, secondKey and message; e.g. 6 strings give 2 entries,
        // while a count not divisible by 3, such as 4, stores nothing at all.
        if ((message.length % 3) == 0) {
            for (int i=0; i<message.length; i+=3) {
                defaultMessageMap.put(message[i] + "-" + message[i+1], message[i+2]);
            }
        }
    }

    /**
     * Logs the cached app fields at info level; before register they print as "null", except the
     * time stamp.
     */
    public static void printInformation() {
        Log.i(TAG, "-------------------------");
        Log.i(TAG, "-- FEATURE INFORMATION --");
        Log.i(TAG, "-------------------------");
        Log.i(TAG, "TIME : " + getTimeStampName());
        Log.i(TAG, "APP NAME : " + getAppName());
        Log.i(TAG, "APP PACKAGE NAME : " + getAppPackageName());
        Log.i(TAG, "APP PACKAGE VERSION NAME : " + getAppPackageVersionName());
        Log.i(TAG, "APP PACKAGE VERSION CODE : " + getAppPackageVersionCode());
        Log.i(TAG, " ");
    }

    /**
     * Distribution target stored by register; only SMART_PASS turns appExternalMode off.
     */
    public enum ServiceMode {
        GOOGLE,
        AMAZON,
        SAMSUNG,
        SMART_PASS;

        /**
         * GOOGLE and any constant not matched above fall through to the final return.
         */
        public String asServiceName() {
            if (this == AMAZON) {
                return "Amazon";
            }
            else if (this == SAMSUNG) {
                return "Samsung";
            }
            else if (this == SMART_PASS) {
                return "SmartPass";
            }
            return "Google";
        }
    }

    /**
     * Has a single constant, so asMode returns it whatever name is passed and asPackageName always
     * yields the same fixed package string.
     */
    public enum PackageMode {
        ROOKIE_CAM;

        public String asPackageName() {
            return "com.minovo.nicecam";
        }

        public static PackageMode asMode(String packageName) {
            return ROOKIE_CAM;
        }
    }


    /**
     * External Mode
     */
    public static boolean isAppExternalMode() {
        // False only when register received SMART_PASS; it gates the confirmation step in the
        // external launch helpers.
        return appExternalMode;
    }

    /**
     * Release Mode
     */
    public static boolean isAppReleaseMode() {
        return appReleaseMode;
    }

    /**
     * Service Mode
     */

    public static ServiceMode getAppServiceMode() {
        return appServiceMode;
    }

    public static PackageMode getAppPackageMode() {
        return appPackageMode;
    }

    public static final String getRookieCamPackageName() {
        return PackageMode.ROOKIE_CAM.asPackageName();
    }

    /**
     * App
     */

    public static String getAppName() {
        return appName;
    }

    public static String getAppTagName() {
        return appTagName;
    }

    public static String getAppLocaleName() {
        return appLocaleName;
    }

    public static String getAppPackageName() {
        return appPackageName;
    }

    public static String getAppPackageVersionName() {
        return appPackageVersionName;
    }

    public static Integer getAppPackageVersionCode() {
        return appPackageVersionCode;
    }

    /**
     * Path
     */

    public static String getTimeStampName() {
        // Builds a new formatter per call, so concurrent callers never share a SimpleDateFormat;
        // uses the default locale and time zone and yields 15 characters, eight date digits, an
        // underscore and six time digits.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        return dateFormat.format(new Date());
    }

    public static String getStorePath() {
        // Root of external storage joined with appName, so the folder name follows whatever name
        // register received.
        return Environment.getExternalStorageDirectory().toString() + "/" + appName;
    }

    public static String getAppHiddenPath() {
        return getStorePath() + "/.temp";
    }

    public static String getTempPath() {
        return appTempPath;
    }

    public static String getFileName() {
        // Example: appName "Cam" gives "Cam_" followed by the time stamp; no extension is added.
        return appName + "_" + getTimeStampName();
    }

    /**
     * Message
     */
    public static String getMessage(String firstKey, String secondKey) {
        String key = firstKey + "-" + secondKey;
        // A missing key returns the key text itself, e.g. an unregistered ("EXTERNAL_DIALOG",
        // "message") yields "EXTERNAL_DIALOG-message", so an absent text shows its key rather than
        // null.
        return defaultMessageMap.containsKey(key) ? defaultMessageMap.get(key) : key;
    }

    public static String getMessage(String firstKey) {
        return getMessage(firstKey, "");
    }

    public static boolean containsMessage(String firstKey, String secondKey) {
        String key = firstKey + "-" + secondKey;
        return defaultMessageMap.containsKey(key);
    }

    public static boolean containsMessage(String firstKey) {
        return containsMessage(firstKey, "");
    }


    /**
     * View
     */
    public static int generateViewId() {
        // Use standard resource id method, if JELLY BEAN MR 1 or later
        if(Build.VERSION.SDK_INT >= 17) {
            // API 17 and later delegate to the platform generator.
            return View.generateViewId();
        }

        // Compare-and-set loop: reads the counter, computes the next value and retries if another
        // thread moved it first; e.g. at 0x00FFFFFF it returns 0x00FFFFFF and stores 1, keeping
        // ids between 1 and 0x00FFFFFF.
        for (;;) {
            final int result = generatedId.get();
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1;
            if (generatedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    /**
     * Activity
     */
    public static void setCurrentActivity(final Activity activity) {
        // Replaces any earlier registration; the weak reference lets a destroyed activity be
        // collected even if no reset follows.
        currentActivityRef = new WeakReference<>(activity);
    }

    public static void resetCurrentActivity(final Activity activity) {
        if (currentActivityRef != null) {
            // Clears only when the caller is still the registered activity, so an older activity
            // reporting late does not drop a newer registration.
            if (currentActivityRef.get() == activity) {
                currentActivityRef.clear();
                currentActivityRef = null;
            }
        }
    }

    public static boolean isCurrentActivity() {
        // Also false when the activity has been collected but its reference was never reset.
        return (currentActivityRef != null) && (currentActivityRef.get() != null);
    }

    public static Activity getCurrentActivity() {
        return isCurrentActivity() ? currentActivityRef.get() : null;
    }

    public static void startActivity(final Intent intent) {
        startActivityOptions(intent, null);
    }

    /**
     * The External variants may first ask for confirmation; see the private
     * startActivityCatchIntentExternal below.
     */
    public static void startActivityExternal(final Intent intent) {
        startActivityOptionsExternal(intent, null);
    }

    public static void startActivityOptions(final Intent intent, final Bundle options) {
        startActivityCatchIntentExternalInner(intent, options, false, null);
    }

    public static void startActivityOptionsExternal(final Intent intent, final Bundle options) {
        startActivityCatchIntentExternalInner(intent, options, true, null);
    }

    public static void startActivityCatchIntent(final Intent intent,
                                                final Intent catchIntent) {
        startActivityCatchIntentExternalInner(intent, null, false, catchIntent);
    }

    public static void startActivityCatchIntentExternal(final Intent intent,
                                                final Intent catchIntent) {
        startActivityCatchIntentExternalInner(intent, null, true, catchIntent);
    }

    private static void startActivityCatchIntentExternalInner(final Intent intent,
                                                              final Bundle options,
                                                              final boolean external,
                                                              final Intent catchIntent) {
        // Wraps the launch in a runnable so the external gate can run it at once or from the
        // dialog's positive button.
        startActivityCatchIntentExternal(intent, catchIntent, external, new Runnable() {
            @Override
            public void run() {
                // Checked when the runnable runs, possibly after the dialog, so the activity
                // current at that moment is used and nothing happens if none is.
                if (isCurrentActivity()) {
                    if (intent != null) {
                        try {
                            // Options are passed only on JELLY_BEAN or later and when non-null;
                            // otherwise the plain overload is used and they are dropped.
                            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) && (options != null)) {
                                currentActivityRef.get().startActivity(intent, options);
                            } else {
                                currentActivityRef.get().startActivity(intent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A failed launch, for example no matching activity, falls back to
                            // catchIntent once; a failure there is only printed.
                            if (catchIntent != null) {
                                try {
                                    currentActivityRef.get().startActivity(catchIntent);
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }
                            } else {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });
    }

    private static void startActivityCatchIntentExternal(final Intent intent,
                                                         final Intent catchIntent,
                                                         final boolean external,
                                                         final Runnable runnable) {
        // Confirmation appears only for external launches while appExternalMode is false; the text
        // is the "EXTERNAL_DIALOG"/"message" entry, positive launches and negative does nothing.
        // With no current activity no dialog is built, so nothing launches.
        if (!isAppExternalMode() && external) {
            JBFeature.showDialog(null, JBFeature.getMessage("EXTERNAL_DIALOG", "message"), runnable, new Runnable() {
                @Override
                public void run() {
                }
            });
        }
        else {
            runnable.run();
        }
    }

    public static void finishActivity() {
        if (isCurrentActivity()) {
            try {
                currentActivityRef.get().finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void finishActivity(int requestCode) {
        if (isCurrentActivity()) {
            try {
                // Activity.finishActivity closes an activity this one started with that request
                // code, not the current activity itself.
                currentActivityRef.get().finishActivity(requestCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /* share method */
    public static Intent getSendMessageIntent(final Context context, final String message) {
        // Builds a chooser whose base is an SMS intent and whose extra initial entries are
        // explicit ACTION_SEND text intents for installed activities found in a fixed allow-list
        // of messenger apps.
        Intent sendIntent;

        // intent list
        List<Intent> targetIntentList = new ArrayList<>();

        // sms intent
        final Intent smsIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("sms:"));
        smsIntent.putExtra("address", "");
        smsIntent.putExtra("sms_body", message);
        smsIntent.setType("vnd.android-dir/mms-sms");
        targetIntentList.add(smsIntent);

        // messenger intent list
        final Intent messengerIntent = new Intent(android.content.Intent.ACTION_SEND);
        messengerIntent.setType("text/plain");
        // MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT, the ones a plain
        // startActivity could reach.
        final List<ResolveInfo> resInfos = context.getPackageManager().queryIntentActivities(messengerIntent, PackageManager.MATCH_DEFAULT_ONLY);
        List<String> packageList = new LinkedList<>();
        packageList.add("com.facebook.orca");
        packageList.add("com.whatsapp");
        packageList.add("com.kakao.talk");
        packageList.add("jp.naver.line.android");
        packageList.add("com.tencent.mm");

        packageList.add("com.google.android.apps.messaging");    // Google Messages
        packageList.add("com.google.android.talk");              // Google hangout

        List<String> activityList = new LinkedList<>();
        activityList.add("com.facebook.messenger.intents.ShareIntentHandler");
        activityList.add("com.whatsapp.ContactPicker");
        activityList.add("com.kakao.talk.activity.SplashConnectActivity");
        activityList.add("jp.naver.line.android.activity.selectchat.SelectChatActivity");
        activityList.add("com.tencent.mm.ui.tools.ShareImgUI");

        activityList.add("com.google.android.apps.messaging.ui.conversationlist.ShareIntentActivity");    // Google Messages
        activityList.add("com.google.android.apps.hangouts.phone.ShareIntentActivity");                   // Google hangout

        for(ResolveInfo ri : resInfos){
            // Package and class are checked against separate lists, so a resolver needs both its
            // package and its activity class listed; each match becomes an explicit intent
            // carrying the message as EXTRA_TEXT.
            if (packageList.contains(ri.activityInfo.packageName) && activityList.contains(ri.activityInfo.name)) {
                Intent targetIntent = new Intent(android.content.Intent.ACTION_SEND);
                targetIntent.setType("text/plain");
                targetIntent.setPackage(ri.activityInfo.packageName);
                targetIntent.setComponent(new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name));
                targetIntent.putExtra(Intent.EXTRA_TEXT, message);
                targetIntentList.add(targetIntent);
            }
        }

        // send intent
        sendIntent = targetIntentList.remove(0);
        Intent chooserIntent = Intent.createChooser(sendIntent, null);
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetIntentList.toArray(new Parcelable[]{}));

        return chooserIntent;
    }

    public static boolean getInstalledPackage(String packagename) {
        try {
            // Returns false only when the package manager reports the name as not found.
            sharedApplicationRef.get().getPackageManager().getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
        }
        catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        catch (Throwable t) {
        }
        return true;
    }


    /**
     * Dialog
     */
    public static void showPositiveDialog(final String title,
                                          final String message,
                                          final Runnable positiveRunnable) {
        // A null name means the default OK label; with no negative button, cancelling the dialog
        // also runs positiveRunnable.
        createDialog(title, message, true, null, null, positiveRunnable, null);
    }

    public static void showPositiveDialog(final String title,
                                          final String message,
                                          final String positiveButtonName) {
        // With no runnable the button only dismisses, and cancel runs nothing.
        createDialog(title, message, true, positiveButtonName, null, null, null);
    }

    public static void showPositiveDialog(final String title,
                                          final String message,
                                          final String positiveButtonName,
                                          final Runnable positiveRunnable) {
        createDialog(title, message, true, positiveButtonName, null, positiveRunnable, null);
    }


    public static void showPositiveNoCancelDialog(final String title,
                                                  final String message,
                                                  final Runnable positiveRunnable) {
        showPositiveNoCancelDialog(title, message, null, positiveRunnable);
    }

    public static void showPositiveNoCancelDialog(final String title,
                                                  final String message,
                                                  final String positiveButtonName) {
        showPositiveNoCancelDialog(title, message, positiveButtonName, null);
    }

    public static void showPositiveNoCancelDialog(final String title,
                                                  final String message,
                                                  final String positiveButtonName,
                                                  final Runnable positiveRunnable) {
        // Built with show false so the cancel listener below can replace the one createDialog may
        // have set, which would run positiveRunnable on cancel; returns quietly when no activity
        // is current.
        AlertDialog.Builder builder = createDialog(title, message, false, positiveButtonName, null, positiveRunnable, null);
        if (builder == null) {
            return;
        }
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // be blocked
            }
        });
        // show() builds the dialog from the builder's current state, so the replaced listener is
        // the one in effect.
        builder.show();
    }


    public static void showDialog(final String title,
                                  final String message,
                                  final Runnable positiveRunnable,
                                  final Runnable negativeRunnable) {
        // A runnable without a name gets the default OK or Cancel label; because a negative button
        // exists, cancel runs negativeRunnable when it is non-null instead of the positive one.
        createDialog(title, message, true, null, null, positiveRunnable, negativeRunnable);
    }

    public static void showDialog(final String title,
                                  final String message,
                                  final String positiveName,
                                  final String negativeName) {
        // Names only: each button just dismisses, and cancel runs nothing since no runnable is
        // given.
        createDialog(title, message, true, positiveName, negativeName, null, null);
    }

    public static void showDialog(final String title,
                                         final String message,
                                         final String positiveName,
                                         final String negativeName,
                                         final Runnable positiveRunnable,
                                         final Runnable negativeRunnable) {
        createDialog(title, message, true, positiveName, negativeName, positiveRunnable, negativeRunnable);
    }

    /**
     * Returns null without a current activity; otherwise returns the builder so a caller passing
     * show false can adjust and show it itself.
     */
    public static AlertDialog.Builder createDialog(final String title,
                                  final String message,
                                  final boolean show,
                                  final String positiveName,
                                  final String negativeName,
                                  final Runnable positiveRunnable,
                                  final Runnable negativeRunnable) {
        if (!isCurrentActivity()) {
            return null;
        }

        // alert dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getCurrentActivity());

        // title
        if (title != null) {
            builder.setTitle(title);
        }

        // message
        if (message != null) {
            builder.setMessage(message);
        }

        // positive
        if ((positiveName != null) || (positiveRunnable != null)) {
            // A button is added when either its name or its runnable is given; the click runs the
            // runnable before dismissing.
            builder.setPositiveButton((positiveName == null) ? defaultPositiveButtonName : positiveName,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            if (positiveRunnable != null) {
                                positiveRunnable.run();
                            }
                            dialog.dismiss();
                        }
                    });

            // Cancel, by back press or outside touch, counts as positive only when there is no
            // negative button, so a one-button dialog still completes callers waiting on
            // positiveRunnable, such as performShowDialogMessageList.
            if ((negativeName == null) && (negativeRunnable == null)) {
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (positiveRunnable != null) {
                            positiveRunnable.run();
                        }
                    }
                });
            }
        }

        // negative
        if ((negativeName != null) || (negativeRunnable != null)) {
            builder.setNegativeButton((negativeName == null) ? defaultNegativeButtonName : negativeName,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            if (negativeRunnable != null) {
                                negativeRunnable.run();
                            }
                            dialog.dismiss();
                        }
                    });

            // When negativeRunnable exists, this listener replaces any set above, so cancel means
            // negative; a negative name alone leaves cancel with no action.
            if (negativeRunnable != null) {
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (negativeRunnable != null) {
                            negativeRunnable.run();
                        }
                    }
                });
            }
        }

        // create dialog
        builder.create();

        // true displays the dialog now; false leaves showing to the caller, as
        // showPositiveNoCancelDialog does.
        if (show) {
            // show dialog
            builder.show();
        }

        return builder;
    }


    /**
     * Request Permission
     */

    public class Permission {

        /**
         * Aliases for manifest permission names and the PackageManager grant results, used as
         * permission keys and compared against grantResults.
         */
        public static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        public static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;
        public static final String GPS = Manifest.permission.ACCESS_FINE_LOCATION;
        public static final String CAMERA = Manifest.permission.CAMERA;

        public static final int DENIED = PackageManager.PERMISSION_DENIED;
        public static final int GRANTED = PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isGrantedPermission(String permissionKey) {
        Activity activity = getCurrentActivity();
        // Below API 23 permissions are granted at install time, so this reports true; from 23 on
        // it needs a current activity and reports false without one.
        if (Build.VERSION.SDK_INT >= 23) {
            if (activity == null) {
                return false;
            }
            else {
                return ContextCompat.checkSelfPermission(activity, permissionKey) == JBFeature.Permission.GRANTED;
            }
        }
        else {
            return true;
        }
    }

    public static boolean isDeniedPermission(String permissionKey) {
        Activity activity = getCurrentActivity();
        // Counterpart of isGrantedPermission for denial, but below API 23 or with no activity it
        // reports false.
        if ((Build.VERSION.SDK_INT >= 23)) {
            return (activity != null) && (ContextCompat.checkSelfPermission(activity, permissionKey) == JBFeature.Permission.DENIED);
        }
        return false;
    }

    public static boolean shouldShowPermissionRequest(final String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(getCurrentActivity(), permission);
    }

    /**
     * Second key parts for permission texts: getMessage(messageKey, REQUEST) explains a request
     * and getMessage(permission, DENY) explains a permanent denial, e.g.
     * "android.permission.CAMERA-deny".
     */
    public static final String REQUEST = "request";
    public static final String DENY = "deny";

    /**
     * Static queue shared by the permission helpers; all three lists are emptied only when a
     * result reaches the listener that setResultListener installs.
     */
    public static List<String> cachePermissionKeyList = new LinkedList<>();
    public static List<String> cachePermissionMessageKeyList = new LinkedList<>();
    public static List<OnRequestPermissionResult> cachePermissionResultList = new LinkedList<>();

    public interface OnRequestPermissionResult {
        void onRequestPermissionResult(final String[] permissions, final int[] grantResults);
    }
    public static void cacheRequestPermission(final String permissionKey, final OnRequestPermissionResult permissionResult) {
        // Adds the key and its callback together, so both lists grow in step; a null callback is
        // kept and skipped when results arrive.
        cachePermissionKeyList.add(permissionKey);
        cachePermissionResultList.add(permissionResult);
    }

    public static void cacheRequestPermissionMessage(final String permissionKey) {
        cachePermissionMessageKeyList.add(permissionKey);
    }

    public static void cacheRequestPermissionMessage(final String permissionKey, boolean clear) {
        // true replaces all queued message keys with this one; false appends like the one-argument
        // form.
        if (clear) {
            cachePermissionMessageKeyList.clear();
            cachePermissionMessageKeyList.add(permissionKey);
        }
        else {
            cachePermissionMessageKeyList.add(permissionKey);
        }
    }

    public static void performRequestPermissions() {
        performRequestPermissions(null);
    }

    public static void performRequestPermissions(final OnRequestPermissionResult permissionResult) {
        // Does nothing unless a permission is queued and the current activity is a JBCActivity;
        // the queue then stays for a later call.
        if ((cachePermissionKeyList.size() > 0) && (cachePermissionResultList.size() > 0)) {
            Activity activity = JBFeature.getCurrentActivity();
            if ((activity != null) && (activity instanceof JBCActivity)) {
                final JBCActivity jbcActivity = (JBCActivity) activity;

                int index = 0;
                final String[] permissions = new String[cachePermissionKeyList.size()];

                // The listener is registered under request code 0 before the request, matching the
                // code passed to requestPermissions below.
                setResultListener(jbcActivity, permissionResult);

                for (String permission : cachePermissionKeyList) {
                    permissions[index++] = permission;
                }

                String message = "";
                // Joins the request texts with newlines and none after the last; e.g. keys "cam"
                // and "gps" give the "cam-request" and "gps-request" texts on two lines of one
                // dialog, or the keys themselves if unregistered.
                for (int i=0; i<cachePermissionMessageKeyList.size(); i++) {
                    message += getMessage(cachePermissionMessageKeyList.get(i), REQUEST);
                    if (i != (cachePermissionMessageKeyList.size() - 1)) {
                        message +="\n";
                    }
                }

                final String finalMessage = message;

                // The dialog and request are handed to JBThread.runAsyncOnMain; with no message
                // keys queued the message is empty and the request starts without a dialog.
                JBThread.runAsyncOnMain(new Runnable() {
                    @Override
                    public void run() {
                        // The system request starts only after the explanation dialog is confirmed
                        // or cancelled, since cancel also runs the positive runnable.
                        performShowDialogMessage(finalMessage, new Runnable() {
                            @Override
                            public void run() {
                                // run request
                                ActivityCompat.requestPermissions(jbcActivity, permissions, 0);
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Installs a one-shot handler that reports permanent denials, notifies each cached callback
     * and the per-call one, then unregisters itself and empties the queue.
     */
    private static void setResultListener(final JBCActivity jbcActivity, final OnRequestPermissionResult permissionResult) {
        JBCActivity.OnRequestPermissionResultListener permissionResultListener = new JBCActivity.OnRequestPermissionResultListener() {
            @Override
            public void onRequestPermissionResult(final int requestCode,
                                                  final String permissions[],
                                                  final int[] grantResults) {
                // check "don't show again" action
                String message = "";
                // Reads permissions and grantResults index for index, so both arrays must have the
                // same length.
                for (int index=0; index<permissions.length; index++) {
                    String permission = permissions[index];
                    if (grantResults[index] == JBFeature.Permission.DENIED) {
                        // if denied and disallow the permission again
                        if (!JBFeature.shouldShowPermissionRequest(permission)) {
                            // add message
                            message += JBFeature.getMessage(permission, DENY) + "\t";
                        }
                    }
                }
                // show message
                if (message.length() > 0) {
                    performShowDialogMessage(message, new Runnable() {
                        @Override
                        public void run() {
                            // nothing
                        }
                    });
                }

                // Iterates over a copy so a callback that touches the queue does not disturb the
                // loop; the clears below also remove anything queued during these callbacks.
                for (OnRequestPermissionResult cacheResult : new ArrayList<>(cachePermissionResultList)) {
                    if (cacheResult != null) {
                        cacheResult.onRequestPermissionResult(permissions, grantResults);
                    }
                }
                if (permissionResult != null) {
                    permissionResult.onRequestPermissionResult(permissions, grantResults);
                }
                // Removed before the lists are cleared; the same code 0 is reused by the next
                // performRequestPermissions.
                jbcActivity.removeOnRequestPermissionResult(requestCode);

                // reset
                cachePermissionKeyList.clear();
                cachePermissionResultList.clear();
                cachePermissionMessageKeyList.clear();
            }
        };
        jbcActivity.putOnRequestPermissionResult(0, permissionResultListener);
    }

    public static void performShowDialogMessage(final String message, final Runnable completionRunnable) {
        // Null or empty text skips the dialog and runs completionRunnable at once.
        if ((message != null) && (message.length() > 0)) {
            List<String> messageList = new ArrayList<>();
            messageList.add(message);
            performShowDialogMessageList(messageList, completionRunnable);
        }
        else {
            completionRunnable.run();
        }
    }

    public static void performShowDialogMessageList(final List<String> messageList,
                                                    final Runnable completionRunnable) {
        if (messageList.size() > 0) {
            // Shows the first message and, on OK or cancel, recurses on a copy without it, so
            // three messages take three dialogs before completionRunnable runs; with no current
            // activity no dialog is built and the chain stops there.
            JBFeature.showPositiveDialog(null, messageList.get(0), new Runnable() {
                @Override
                public void run() {
                    List<String> nextMessageList = new ArrayList<>(messageList);
                    nextMessageList.remove(0);
                    performShowDialogMessageList(nextMessageList, completionRunnable);
                }
            });
        }
        else {
            completionRunnable.run();
        }
    }


}
