/*
 * Checks the reward, interstitial, rating and reward-ask decisions of Common by writing timestamps
 * and open counts through PreferenceApp and then polling Common. Rules with a random draw are
 * checked by counting hits over many calls against a band. Rules that must block are checked by
 * getting no hit over hundreds of calls.
 */
package com.minovo.nicecam.Helpers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The ad and rating rules in Common, over the app's own PreferenceApp store. */
@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {

    private static final long MINUTE = 60 * 1000L;

    /**
     * True on the first call that would show an interstitial. At the one-in-five rate measured
     * below, 300 misses in a row would be vanishingly rare, so false here means the rule blocks.
     */
    private static boolean anyInter(int tries) {
        for (int i = 0; i < tries; i++) if (Common.getInstance().isShowInterAds()) return true;
        return false;
    }

    @Test
    public void rewardWindowLastsTwentyMinutes() {
        PreferenceApp prefs = new PreferenceApp();
        prefs.saveTimeShowRewardAds();
        assertFalse(Common.getInstance().isShowRewardAds());
        // Nineteen minutes back still falls inside the window and twenty-one minutes back falls
        // outside it, which pins its length between the two.
        prefs.putValue("timeShowREWARD", System.currentTimeMillis() - 19 * MINUTE);
        assertFalse(Common.getInstance().isShowRewardAds());
        prefs.putValue("timeShowREWARD", System.currentTimeMillis() - 21 * MINUTE);
        assertTrue(Common.getInstance().isShowRewardAds());
    }

    @Test
    public void interstitialNeedsExpiredRewardDrawAndTwoMinuteGap() {
        PreferenceApp prefs = new PreferenceApp();
        prefs.saveTimeShowRewardAds();
        assertFalse("never inside the reward window", anyInter(300));
        prefs.putValue("timeShowREWARD", 0L);
        prefs.saveTimeShowInterAds();
        assertFalse("never within two minutes of the last one", anyInter(300));
        prefs.putValue("timeShowInter", System.currentTimeMillis() - 3 * MINUTE);
        int shown = 0;
        for (int i = 0; i < 1000; i++) if (Common.getInstance().isShowInterAds()) shown++;
        assertTrue("about one draw in five: " + shown, shown > 120 && shown < 300);
    }

    @Test
    public void ratingIsDueAfterThreeOpensUntilRated() {
        PreferenceApp prefs = new PreferenceApp();
        // While the rating is not due, each call of isShowRating counts one open, so after the
        // i-th call the count is i. The fifth call, with four opens counted, is the first to say
        // yes.
        for (int i = 1; i <= 4; i++) {
            assertFalse(Common.getInstance().isShowRating());
            assertEquals(i, prefs.getOpenApp());
        }
        assertTrue(Common.getInstance().isShowRating());
        assertEquals("a due rating does not count an open", 4, prefs.getOpenApp());
        prefs.saveRating();
        // With the rating saved it never shows again, yet calls keep counting: four plus ten calls
        // would give fourteen, and the assertion below holds it at ten.
        for (int i = 0; i < 10; i++) assertFalse(Common.getInstance().isShowRating());
        assertEquals("the count stops at ten", 10, prefs.getOpenApp());
    }

    @Test
    public void rewardAskNeedsMoreThanTwoOpensAndExpiredWindow() {
        PreferenceApp prefs = new PreferenceApp();
        prefs.putValue("openapp", 2);
        for (int i = 0; i < 200; i++) assertFalse(Common.getInstance().isShowAksReward());
        prefs.putValue("openapp", 3);
        prefs.saveTimeShowRewardAds();
        for (int i = 0; i < 200; i++) assertFalse(Common.getInstance().isShowAksReward());
        prefs.putValue("timeShowREWARD", 0L);
        int asked = 0;
        for (int i = 0; i < 1000; i++) if (Common.getInstance().isShowAksReward()) asked++;
        assertTrue("about one draw in two: " + asked, asked > 400 && asked < 620);
    }
}
