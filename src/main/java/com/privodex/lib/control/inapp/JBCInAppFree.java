package com.privodex.lib.control.inapp;

import android.content.Context;
import android.content.SharedPreferences;

import com.privodex.lib.control.JBCLog;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.JBThread;

/**
 * Items marked "free with review" are unlocked by telling a friend about the app. This is apart
 * from the store: nothing here makes a product owned.
 */
public class JBCInAppFree {

    private static final String FREED_KEY = "JBCInAppFree_Freed";

    public interface OnDialogListener {
        void onDialogComplete(boolean freed);
    }

    private JBCInAppFree() {}

    private static SharedPreferences getPreferences() {
        return JBFeature.getCurrentActivity().getSharedPreferences("JBCInAppFree", Context.MODE_PRIVATE);
    }

    /**
     * True once the items of key (e.g. "Filter") have been unlocked.
     */
    public static boolean getFreedForKey(String key) {
        return JBFeature.isCurrentActivity() && getPreferences().getBoolean(FREED_KEY + "_" + key, false);
    }

    /**
     * True once anything has been unlocked.
     */
    public static boolean getFreed() {
        return JBFeature.isCurrentActivity() && getPreferences().getBoolean(FREED_KEY, false);
    }

    /**
     * After delay seconds, asks the user to tell a friend to unlock subTitle. "Tell a friend" opens
     * the message chooser with the app's store link, unlocks key and reports true; "Cancel" (shown
     * when cancelable) reports false.
     */
    public static void showDialog(final OnDialogListener listener, final String subTitle, final String key,
                                  final String logKey, final boolean cancelable, float delay) {
        JBThread.runAsync(new Runnable() {
            @Override
            public void run() {
                Runnable tellFriend = new Runnable() {
                    @Override
                    public void run() {
                        JBCLog.logEvent("Free", JBCLog.getParams("TellFriend", logKey));

                        String message = JBResource.getString("tell_a_friend_message") + "\n\n"
                                + "https://play.google.com/store/apps/details?id=" + JBFeature.getCurrentActivity().getPackageName();
                        JBFeature.startActivityExternal(JBFeature.getSendMessageIntent(JBFeature.getCurrentActivity(), message));

                        getPreferences().edit().putBoolean(FREED_KEY + "_" + key, true).putBoolean(FREED_KEY, true).commit();
                        listener.onDialogComplete(true);
                    }
                };
                Runnable cancel = new Runnable() {
                    @Override
                    public void run() {
                        listener.onDialogComplete(false);
                    }
                };

                String title = JBResource.getString("iap_free_title");
                String message = String.format(JBResource.getString("iap_free_message"), subTitle);
                String tellFriendName = JBResource.getString("settings_tell_a_friend");

                if (cancelable) {
                    JBFeature.showDialog(title, message, tellFriendName, JBResource.getString("iap_cancel"), tellFriend, cancel);
                } else {
                    JBFeature.showPositiveNoCancelDialog(title, message, tellFriendName, tellFriend);
                }
            }
        }, delay);
    }
}
