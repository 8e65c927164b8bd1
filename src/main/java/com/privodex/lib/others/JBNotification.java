/*
 * Schedules local notifications as alarms from an XML asset, and sends an app icon badge count
 * broadcast. register must run first, because every other method reads the application,
 * preferences and receiver class it stores without checking them. Parsed entries become alarms
 * through addNotification. Each alarm takes the next request code from a counter kept in
 * SharedPreferences, and clearLocalNotification walks that same counter to cancel them all. The
 * class lock is shared by addNotification, clearLocalNotification and the check inside
 * registerLocalNotification, so no alarm is added while a clear is running. The enable flag in the
 * same preferences decides whether registration goes ahead.
 */
package com.privodex.lib.others;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import com.privodex.lib.others.util.JBAssetUtil;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class JBNotification {

    // Public Constants
    public static int REQUEST_CODE = 101123;
    /**
     * Both defaults are computed once, when the class initialises, from REQUEST_CODE. Assigning
     * REQUEST_CODE later leaves them unchanged.
     */
    public static int DEFAULT_ALARM_ID      = REQUEST_CODE;
    /**
     * Keeps message ids in their own range above the alarm ids; with the default code this starts
     * at 201123.
     */
    public static int DEFAULT_MESSAGE_ID    = REQUEST_CODE + 100000;

    private static final String TAG = JBNotification.class.getSimpleName();
    private static WeakReference<Application> sharedApplicationRef;
    private static SharedPreferences sharedPreferences;

    @SuppressWarnings("rawtypes")
    private static Class sharedBroadcastReceiverClass;

    // ***************************************************************************************
    // region Register

    // Members
    static String sharedTitleName;
    static int sharedIconId;

    private JBNotification() {}

    public static void register(Application application, int iconId, String titleName, @SuppressWarnings("rawtypes") Class broadcastReceiverClass) {
        sharedApplicationRef        = new WeakReference<>(application);
        // Mode 0 is MODE_PRIVATE. The "pref" file holds the enable flag and both id counters.
        sharedPreferences           = sharedApplicationRef.get().getSharedPreferences("pref", 0);
        sharedTitleName             = titleName;
        sharedIconId                = iconId;
        sharedBroadcastReceiverClass = broadcastReceiverClass;
    }

    // endregion


    // ***************************************************************************************
    // region Local Nofitication

    public static void registerLocalNotificationOnBackground(final String messageXmlPath) {
        // The clear runs on the calling thread before the async work is queued, so old alarms are
        // gone before any new one is added.
        clearLocalNotification();
        JBThread.runAsync(new Runnable() {
            @Override
            public void run() {
                registerLocalNotification(messageXmlPath);
            }
        }, JBThread.Type.NEW);
    }

    public static void registerLocalNotification(String fileName) {
        Log.i(TAG, "registerLocalNotification");

        // An unreadable asset gives an empty or partial list, and then nothing is scheduled.
        List<Map<String, String>> notifications = parse(fileName);
        Date currentDate = new Date();
        try {
            int totalCount = 0;
            for(Map<String, String> notification : notifications) {
                // The cap of 50 counts only future alarms actually scheduled, not every entry
                // read.
                if(totalCount >= 50) break;
                // The try wraps the whole loop, so any exception, such as a missing attribute or a
                // non-numeric field, ends the loop and keeps the alarms already set.
                if(notification.get("type").equals("day")) {
                    int year = Integer.parseInt(notification.get("year"));
                    int month = Integer.parseInt(notification.get("month"));
                    int day = Integer.parseInt(notification.get("day"));
                    int hour = Integer.parseInt(notification.get("hour"));
                    int minute = Integer.parseInt(notification.get("minute"));
                    String action = notification.get("action");

                    Calendar calendar = Calendar.getInstance();
                    // Calendar months are zero-based, so month="3" becomes index 2 (March).
                    // Seconds and milliseconds keep the values from getInstance.
                    calendar.set(year, month - 1, day, hour, minute);
                    Date notiDate = calendar.getTime();
                    // Past dates are skipped and do not count toward the cap.
                    if(notiDate.after(currentDate)) {
                        // Checked under the lock clearLocalNotification takes, so a switch-off
                        // while this runs leaves no alarm scheduled after its clear.
                        synchronized (JBNotification.class) {
                            if(!isNotificationEnable()) break;
                            addNotification(notiDate, notification.get("message"), null, notification.get("key"), action);
                        }
                        totalCount++;
                    }
                }
            }
        }
        catch (Exception e) { e.printStackTrace(); }
    }

    private static List<Map<String,String>> parse(String fileName) {
        final List<Map<String,String>> collectionList = new LinkedList<>();

        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // Namespace awareness makes the parser fill localName and the attributes' local names,
            // which the handler keys on.
            spf.setNamespaceAware(true);
            SAXParser sp = spf.newSAXParser();

            sp.parse(JBAssetUtil.open(fileName), new DefaultHandler() {

                @Override
                public void startElement(String uri, String localName, String qName, Attributes attrs) throws SAXException {
                    if(localName == null) return;

                    // Each element becomes one map of its attributes, in document order. Elements
                    // without attributes, such as a bare root, give an empty map and are dropped.
                    Map<String, String> map = new HashMap<>();
                    for(int i = 0; i < attrs.getLength(); i++)
                        map.put(attrs.getLocalName(i), attrs.getValue(i));

                    // JBResource.getString returns the key itself when no string resource has that
                    // name, so a literal text also works here.
                    if(map.containsKey("a_message_key"))    map.put("message", JBResource.getString(map.get("a_message_key")));
                    if(map.containsKey("a_action"))         map.put("action", JBResource.getString(map.get("a_action")));

                    if(!map.isEmpty()) collectionList.add(map);
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        return collectionList;
    }

    public static void setNotificationEnable(boolean enable, String messageXmlPath)
    {
        // Setting the state it already has does nothing, so no clear and no re-registration
        // happen.
        if(isNotificationEnable() == enable) return;

        // Stored first, so a registration still running stops before the clear below.
        sharedPreferences.edit().putBoolean("JBNotification_Enable", enable).commit();

        if(enable) registerLocalNotificationOnBackground(messageXmlPath);
        else clearLocalNotification();
    }

    public static boolean isNotificationEnable()
    {
        // An install that has never stored the flag counts as enabled.
        return sharedPreferences.getBoolean("JBNotification_Enable", true);
    }

    // endregion


    // ***************************************************************************************
    // region Badge Counter

    private static Intent getBadgeCountIntent(Context context, int count) {
        PackageManager packageManager = context.getPackageManager();
        Intent queryIntent = new Intent(Intent.ACTION_MAIN);
        queryIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> resolveList = packageManager.queryIntentActivities(queryIntent, 0);
        String className = null;
        for(ResolveInfo info : resolveList) {
            // The match uses the registered application's package, not the package of the given
            // context.
            if(info.activityInfo.applicationInfo.packageName.equalsIgnoreCase(sharedApplicationRef.get().getPackageName())) {
                className = info.activityInfo.name;
                break;
            }
        }

        // With no launcher activity for this package, an empty Intent is returned, and
        // registerBadgeCount still broadcasts it.
        if(className == null) return new Intent();

        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count_package_name", sharedApplicationRef.get().getPackageName());
        intent.putExtra("badge_count_class_name", className);
        intent.putExtra("badge_count", count);

        return intent;
    }

    public static void registerBadgeCount(Context context, int count)
    {
        Intent intent = getBadgeCountIntent(context, count);
        context.sendBroadcast(intent);
    }

    // endregion


    // ***************************************************************************************
    // region Receive Notification

    public static void receiveLocalNotification(Bundle bundle)
    {
    }

    // endregion

    // ***************************************************************************************
    // region Private Set Notification

    public static synchronized void clearLocalNotification() {
        // Dismisses every notification already shown by this app, not only ones from these alarms.
        NotificationManagerCompat.from(JBNotification.sharedApplicationRef.get()).cancelAll();
        AlarmManager am = (AlarmManager) JBNotification.sharedApplicationRef.get().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(JBNotification.sharedApplicationRef.get(), JBNotification.sharedBroadcastReceiverClass);
        // Alarm request codes run from DEFAULT_ALARM_ID+1 up to the stored counter. After three
        // addNotification calls the counter is 101126, so codes 101124 to 101126 are cancelled.
        // The intent has the same receiver component as in addNotification, and PendingIntent
        // matching ignores extras, so each one is found.
        for (int alarmId = DEFAULT_ALARM_ID + 1; alarmId <= sharedPreferences.getInt("JBNotificationAlarmId", DEFAULT_ALARM_ID); alarmId++)
            am.cancel(PendingIntent.getBroadcast(JBNotification.sharedApplicationRef.get(), alarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        // Both counters go back to their defaults, so the next alarm reuses code 101124.
        SharedPreferences.Editor editor = JBNotification.sharedPreferences.edit();
        editor.putInt("JBNotificationMessageId", JBNotification.DEFAULT_MESSAGE_ID);
        editor.putInt("JBNotificationAlarmId", JBNotification.DEFAULT_ALARM_ID);
        editor.commit();
    }

    public static void addNotification(Date date, String msg, String ticker, String key) {
        addNotification(date, msg, ticker, key, null);
    }

    public static synchronized void addNotification(Date date, String msg, String ticker, String key, String action) {
        // Both counters are read, bumped and committed before scheduling. The first call after a
        // clear gets messageId 201124 and alarmId 101124.
        int messageId = sharedPreferences.getInt("JBNotificationMessageId", DEFAULT_MESSAGE_ID) + 1;
        int alarmId = sharedPreferences.getInt("JBNotificationAlarmId", DEFAULT_ALARM_ID) + 1;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("JBNotificationMessageId", messageId);
        editor.putInt("JBNotificationAlarmId", alarmId);
        editor.commit();

        Bundle data = new Bundle();
        data.putString("messageId", String.valueOf(messageId));
        data.putString("message", msg);
        // The fire time is passed as epoch milliseconds in string form.
        data.putString("date", String.valueOf(date.getTime()));
        // The ticker argument travels under "action" and the action argument under "extra".
        if(ticker != null) data.putString("action", ticker);
        if(key != null) data.putString("key", key);
        if(action != null) data.putString("extra", action);

        Intent gcmIntent = new Intent(sharedApplicationRef.get(), sharedBroadcastReceiverClass);
        gcmIntent.putExtras(data);

        AlarmManager am = (AlarmManager) sharedApplicationRef.get().getSystemService(Context.ALARM_SERVICE);
        // The unique request code keeps every PendingIntent distinct, so FLAG_UPDATE_CURRENT never
        // replaces an earlier alarm's extras. RTC_WAKEUP wakes the device at the given wall-clock
        // time.
        am.set(AlarmManager.RTC_WAKEUP, date.getTime(), PendingIntent.getBroadcast(sharedApplicationRef.get(), alarmId, gcmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    }

    // endregion


}
