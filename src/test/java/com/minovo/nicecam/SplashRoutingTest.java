/*
 * Robolectric tests that build ActivitySplash, run the main looper past its five-second delay and
 * check which activity it starts next. route() confirms nothing has started by four seconds, then
 * returns the class name started by six. PreferenceApp values for "openapp" and a saved reward
 * time are set before routing to decide whether the reward screen may appear.
 */
package com.minovo.nicecam;

import android.content.Intent;

import com.minovo.nicecam.Helpers.PreferenceApp;
import com.minovo.nicecam.Helpers.show_ads_reward;
import com.minovo.nicecam.camera.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash's routing after its five seconds: the reward screen only when Common says so. */
@RunWith(RobolectricTestRunner.class)
public class SplashRoutingTest {

    private static String route() {
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        // Idling four seconds and then two more brackets the five-second mark: nothing may have
        // started at 4, and a start must exist by 6.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals("nothing before five seconds", null, shadowOf(splash).peekNextStartedActivity());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void opensTheCameraWhileTheRewardAskIsNotDue() {
        PreferenceApp prefs = new PreferenceApp();
        prefs.putValue("openapp", 2);
        for (int i = 0; i < 12; i++) assertEquals(CaptureActivity.class.getName(), route());
        prefs.putValue("openapp", 5);
        // After the reward time is saved, "openapp" 5 still routes to the camera in every one of
        // the twelve draws.
        prefs.saveTimeShowRewardAds();
        for (int i = 0; i < 12; i++) assertEquals(CaptureActivity.class.getName(), route());
    }

    @Test
    public void opensTheRewardScreenOnSomeDrawsWhenDue() {
        PreferenceApp prefs = new PreferenceApp();
        prefs.putValue("openapp", 5);
        int reward = 0, camera = 0;
        for (int i = 0; i < 30; i++) {
            String next = route();
            if (next.equals(show_ads_reward.class.getName())) reward++;
            if (next.equals(CaptureActivity.class.getName())) camera++;
        }
        // The sum check makes every route land on one of the two screens; both counts being above
        // zero shows the choice varies across 30 draws.
        assertTrue("reward " + reward + ", camera " + camera, reward > 0 && camera > 0 && reward + camera == 30);
    }

    @Test
    public void returningBeforeFiveSecondsOpensTheCameraOnlyOnce() {
        ActivityController<ActivitySplash> splash = Robolectric.buildActivity(ActivitySplash.class).setup();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Leaving and coming back at two seconds makes the splash open the camera at once and
        // finish.
        splash.pause().stop().restart().start().resume();
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
        splash.pause().stop().destroy();
        // Idling to six seconds in total passes the original five-second mark, so a second,
        // delayed start would show up here.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
