/*
 * Checks that begin and end calls nest: ignoring lasts until each begin has its end, and an extra
 * end leaves nothing owed.
 */
package com.privodex.lib.control;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Input stays ignored until every begin has had its end; a stray end changes nothing. */
public class JBCInteractionTest {

    @Test
    public void ignoresEventsUntilEveryBeginIsEnded() {
        // The state is static and outlives other tests, so an end first ensures this test starts
        // with nothing ignored.
        JBCInteraction.endIgnoringAllEvents();
        assertFalse(JBCInteraction.isIgnoringTouchEvents());

        JBCInteraction.beginIgnoringAllEvents();
        JBCInteraction.beginIgnoringAllEvents();
        JBCInteraction.endIgnoringAllEvents();
        assertTrue(JBCInteraction.isIgnoringTouchEvents());
        assertTrue(JBCInteraction.isIgnoringOtherEvents());

        JBCInteraction.endIgnoringAllEvents();
        assertFalse(JBCInteraction.isIgnoringTouchEvents());
        assertFalse(JBCInteraction.isIgnoringOtherEvents());

        // If the stray end at the top had been counted, this begin would only cancel it and input
        // would stay enabled.
        JBCInteraction.beginIgnoringAllEvents();
        assertTrue("the stray end did not leave a debt", JBCInteraction.isIgnoringTouchEvents());
        JBCInteraction.endIgnoringAllEvents();
    }
}
