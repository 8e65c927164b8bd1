/*
 * Taps the rows of SettingContentValueControl and reads each setting back through a
 * JBGLCaptureStoreManager, the store the camera reads. Setup makes a fresh activity current in
 * JBFeature and clears its cached permission keys and result callbacks, so each test sees only its
 * own requests. The geo tag row goes through a location permission request, which the test answers
 * by calling the cached callback itself.
 */
package com.minovo.nicecam.setting;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.View;

import com.privodex.lib.gl.capture.manager.JBGLCaptureStoreManager;
import com.privodex.lib.gl.capture.manager.JBGLCaptureStoreManager.Key;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBResource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The camera settings rows: what each stores, read back the way the camera reads it. */
@RunWith(RobolectricTestRunner.class)
public class SettingRowsStoreTest {

    private static final String LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;

    private Activity activity;
    private JBGLCaptureStoreManager store;
    private SettingContentValueControl control;

    @Before
    public void setUp() {
        JBResource.register(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        JBFeature.setCurrentActivity(activity);
        // Clears requests left by earlier tests; the geo tag test reads index 0 of the result
        // list.
        JBFeature.cachePermissionKeyList.clear();
        JBFeature.cachePermissionResultList.clear();
        store = JBGLCaptureStoreManager.newManager(activity);
        control = new SettingContentValueControl(activity);
    }

    /** Rows under the title: 1 interval, 2 grid, 3 mirror, 4 geo tag, 5 auto save, 6 silent. */
    private void tap(int row) {
        // Rows count from 1 because child 0 is the title.
        View view = control.contentLayout.getChildAt(row);
        view.performClick();
    }

    @Test
    public void intervalRowCyclesOffOneTwoFiveAndTheCameraReadsIt() {
        // Each tap moves to the next value in the cycle 0, 1, 2, 5; starting from 0, five taps
        // read 1, 2, 5, then wrap to 0 and 1.
        for (float seconds : new float[] {1, 2, 5, 0, 1}) {
            tap(1);
            assertEquals(seconds, store.getFloat(Key.INTERVAL), 0);
        }
        // A panel built after the loop must show the last stored value, 1.
        assertEquals("a new panel shows the stored interval", 1f,
                new SettingContentValueControl(activity).intervalControl.intervalTime, 0);
    }

    @Test
    public void eachToggleRowStoresItsKeyForTheCamera() {
        // Defaults before any tap: grid, auto save and silent are off; mirror and geo tag are on.
        assertFalse(store.getBoolean(Key.GRID));
        assertTrue("mirror starts on", store.getBoolean(Key.FRONT_REVERSE));
        assertTrue("geo tag starts on", store.getBoolean(Key.GEO_TAG));
        assertFalse(store.getBoolean(Key.SAVE_AUTO));
        assertFalse(store.getBoolean(Key.SILENT_MODE));

        // Granted first so the geo tag tap toggles at once instead of waiting on a permission
        // request, as happens in the next test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        // Rows 2 to 6 each flip once, so every default above ends inverted.
        for (int row = 2; row <= 6; row++) {
            tap(row);
        }

        assertTrue(store.getBoolean(Key.GRID));
        assertFalse(store.getBoolean(Key.FRONT_REVERSE));
        assertFalse(store.getBoolean(Key.GEO_TAG));
        assertTrue(store.getBoolean(Key.SAVE_AUTO));
        assertTrue(store.getBoolean(Key.SILENT_MODE));

        tap(2);
        assertFalse("a second tap turns it back", store.getBoolean(Key.GRID));
        // Silent mode stays on after the extra grid tap, and a new panel reads it back.
        assertTrue(new SettingContentValueControl(activity).silentModeSwitch.on);
    }

    @Test
    public void geoTagWithoutLocationAsksFirstAndADenialTurnsItOff() {
        // Without the location permission, the tap records a request and leaves the switch as it
        // was.
        tap(4);
        assertTrue("location is asked for", JBFeature.cachePermissionKeyList.contains(LOCATION));
        assertTrue("nothing changes before the answer", control.geoTagSwitch.on);

        // Answers the recorded request as denied by calling its callback directly; both the switch
        // and the stored key must end off.
        JBFeature.cachePermissionResultList.get(0).onRequestPermissionResult(new String[] {LOCATION},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertFalse(control.geoTagSwitch.on);
        assertFalse(store.getBoolean(Key.GEO_TAG));
    }
}
