/*
 * Runs the in-app service under Robolectric with a real activity set as current. setUp makes one
 * ownership query and then drains the main looper, so anything posted back has arrived before a
 * test reads ownership. One test asks about every premium key and every InAppType of the capture
 * premium service. The other buys one key and checks the listener result, the activities started
 * and ownership afterwards.
 */
package com.privodex.lib.control.inapp;

import android.app.Activity;
import android.os.Looper;

import com.minovo.nicecam.camera.service.CapturePremiumService;
import com.privodex.lib.control.inapp.billing.JBCInAppBilling;
import com.privodex.lib.gl.capture.service.JBGLCapturePremiumService;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBResource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** With the store answering unpaid, every premium check says not owned and a purchase fails. */
@RunWith(RobolectricTestRunner.class)
public class PremiumUnpaidTest {

    private Activity activity;

    @Before
    public void setUp() {
        JBResource.register(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        JBFeature.setCurrentActivity(activity);
        // Querying once and then idling the main looper lets any work the query posts finish, so
        // the tests read a settled state and not a pending one.
        JBCInAppService.getOwnedPremiumPack();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void everyPremiumCheckAnswersNotOwned() {
        for (String key : Arrays.asList("rookie.full", "rookie.full2", "rookie.iap001.filter",
                "rookie.iap002.sticker", "rookie.iap003.shape", "rookie.iap004.magazine")) {
            assertFalse(key, JBCInAppService.getOwnedInApp(key));
        }
        assertFalse(JBCInAppService.getOwnedPremiumPack());

        JBGLCapturePremiumService service = JBGLCapturePremiumService.newService();
        // newService must return the app's own CapturePremiumService, so the loop below checks
        // that class.
        assertTrue(service instanceof CapturePremiumService);
        for (JBGLCapturePremiumService.InAppType type : JBGLCapturePremiumService.InAppType.values()) {
            assertFalse(type.name(), service.getOwnedInApp(type));
        }
    }

    @Test
    public void aPurchaseEndsInAnErrorAndOwnsNothing() {
        final List<String> results = new ArrayList<String>();
        JBCInAppService.purchase("rookie.full2", new JBCInAppBilling.OnPurchaseListener() {
            @Override
            public void onPurchaseComplete(String key) {
                results.add("complete " + key);
            }

            @Override
            public void onPurchaseError(String key, int errorCode) {
                results.add("error " + key + " " + errorCode);
            }
        });

        // Nothing is idled between purchase and this check, so the error must already have been
        // delivered, exactly once and with no completion.
        assertEquals(Arrays.asList("error rookie.full2 " + JBCInAppBilling.RESULT_BILLING_UNAVAILABLE), results);
        assertNull("no buy screen opens", shadowOf(activity).getNextStartedActivity());
        assertFalse(JBCInAppService.getOwnedPremiumPack());
    }
}
