/*
 * Opens the reward-ask activity and checks that its text offers twenty minutes and that no reward
 * time is stored yet. It then clicks the watch button and expects a reward time close to now and
 * the activity finishing.
 */
package com.minovo.nicecam.Helpers;

import android.widget.TextView;

import com.minovo.nicecam.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The reward ask screen: its watch button runs the rewarded ad to its callback. */
@RunWith(RobolectricTestRunner.class)
public class RewardScreenTest {

    @Test
    public void watchingTheAdStartsTheAdFreeWindowAndCloses() {
        // Binds PreferenceApp to this test's application before the activity reads the reward
        // time.
        new PreferenceApp();
        ActivityController<show_ads_reward> c = Robolectric.buildActivity(show_ads_reward.class).setup();
        show_ads_reward screen = c.get();
        assertTrue(((TextView) screen.findViewById(R.id.textShow)).getText().toString().contains(" 20 minute"));
        assertEquals(0, PreferenceApp.getInstance().getTimeShowRewardAds());

        screen.findViewById(R.id.btnShowAds).performClick();
        // Runs what the click posted to the main looper before the results are read.
        ShadowLooper.idleMainLooper();

        assertTrue(System.currentTimeMillis() - PreferenceApp.getInstance().getTimeShowRewardAds() < 5000);
        assertTrue(screen.isFinishing());
    }
}
