package com.minovo.nicecam;

/**
 * Fixed facts about the app that other screens share.
 */
public class RookieInfo {

    /**
     * The link sent with an invitation: the app's store page for its package.
     */
    public static String getInvitePath() {
        return "https://play.google.com/store/apps/details?id=" + RookieApplication.getInstance().getPackageName();
    }
}
