/*
 * Tests the notification switch of the settings panel against Robolectric's shadow AlarmManager
 * and NotificationManager. Setup registers JBResource and JBNotification; alarms for the messages
 * of xml/notifications.xml are scheduled on another thread, so the tests poll with awaitAlarms
 * before reading them. Tapping the notifications row toggles JBNotification. Off must clear every
 * alarm, and on must schedule future alarms aimed at JBNotificationReceiver that carry message
 * text. A second test feeds one saved alarm intent to the receiver.
 */
package com.minovo.nicecam.setting;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.privodex.lib.others.JBNotification;
import com.privodex.lib.others.JBNotificationReceiver;
import com.privodex.lib.others.JBResource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The messages of xml/notifications.xml are scheduled at the app's start; the notifications row
 * turns them off and on.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationSwitchTest {

    private Application app;
    private ShadowAlarmManager alarms;
    private SettingContentButtonControl control;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        JBResource.register(app);
        // The title given here is the one aFiredAlarmPostsItsMessage expects on the posted
        // notification.
        JBNotification.register(app, android.R.drawable.star_on, "NiceCam", JBNotificationReceiver.class);
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The control is built in an activity that has been through setup, after notifications are
        // registered.
        control = new SettingContentButtonControl(Robolectric.buildActivity(Activity.class).setup().get());
    }

    private void tapNotifications() {
        // Child 3 of the panel's content layout is taken to be the notifications row; if the rows
        // are reordered, this taps another row.
        control.contentLayout.getChildAt(3).performClick();
    }

    /** Scheduling runs on its own thread: waits until alarms exist and their number holds. */
    private List<ShadowAlarmManager.ScheduledAlarm> awaitAlarms() throws InterruptedException {
        // Polls every 100 ms for up to 10 s and stops once two reads in a row give the same count
        // above zero; for example, reads of 0, 3, 5, 5 stop at the fourth. If the count never
        // settles, it returns whatever is scheduled after the last poll.
        int last = -1;
        for (int i = 0; i < 100; i++) {
            Thread.sleep(100);
            int size = alarms.getScheduledAlarms().size();
            if (size > 0 && size == last) {
                break;
            }
            last = size;
        }
        return alarms.getScheduledAlarms();
    }

    @Test
    public void scheduledAtStartSwitchingOffCancelsThemAndOnSchedulesThemAgain() throws Exception {
        assertTrue("on until turned off", control.notificationSwitch.on);
        assertFalse("scheduled at the app's start", awaitAlarms().isEmpty());

        tapNotifications();
        // Switching off is checked right after the tap, without polling: the alarms must already
        // be gone.
        assertFalse(JBNotification.isNotificationEnable());
        assertEquals(0, alarms.getScheduledAlarms().size());

        tapNotifications();
        assertTrue(JBNotification.isNotificationEnable());
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = awaitAlarms();
        assertFalse("the coming dates of xml/notifications.xml", scheduled.isEmpty());
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // Every alarm must lie in the future.
            assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
            assertEquals(JBNotificationReceiver.class.getName(), intent.getComponent().getClassName());
            // The extra must hold the message text, not a string that starts with the resource key
            // prefix.
            assertFalse("the text, not its key", intent.getStringExtra("message").startsWith("notification_message_"));
        }

        tapNotifications();
        assertEquals("off cancels every alarm", 0, alarms.getScheduledAlarms().size());
        // A control built afterwards must read the off state back.
        assertFalse(new SettingContentButtonControl(app).notificationSwitch.on);
    }

    @Test
    public void aFiredAlarmPostsItsMessage() throws Exception {
        // Takes the first scheduled alarm's saved intent, as though that alarm had fired.
        Intent fired = shadowOf(awaitAlarms().get(0).operation).getSavedIntent();

        new JBNotificationReceiver().onReceive(app, fired);

        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Exactly one notification must be posted for the one intent received.
        assertEquals(1, posted.size());
        assertEquals("NiceCam", shadowOf(posted.get(0)).getContentTitle().toString());
        assertEquals(fired.getStringExtra("message"), shadowOf(posted.get(0)).getContentText().toString());
    }
}
