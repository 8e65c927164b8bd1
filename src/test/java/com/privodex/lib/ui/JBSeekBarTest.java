/*
 * Drives a JBSeekBar with range -50 to 50 and default 10, laid out 1000 px wide with no padding,
 * so a touch's x maps straight onto progress. A listener records each callback as a string, so the
 * tests can compare whole sequences. Setting a value from code stays silent. A drag reports its
 * values, then the last value again on release, then stop. A double tap reports a reset stop and
 * then returns the bar to its default.
 */
package com.privodex.lib.ui;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JBSeekBarTest {

    private JBSeekBar seekBar;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        // Progress runs from 0 to 1000 over the range, so the default of 10 sits at (10 + 50) /
        // 100 * 1000 = 600.
        seekBar = new JBSeekBar(RuntimeEnvironment.getApplication(), -50f, 50f, 10f);
        // Zero padding and a 1000 px layout make a touch's x equal its progress; for example, x
        // 500 is value 0 and x 1000 is value 50.
        seekBar.setPadding(0, 0, 0, 0);
        seekBar.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        seekBar.layout(0, 0, 1000, 100);
        seekBar.setOnEventListener(new JBSeekBar.OnEventListener() {
            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                events.add("start");
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar, boolean isReset) {
                events.add("stop " + isReset);
            }

            @Override
            public void onProgressChanged(SeekBar bar, float value, int progress, boolean isLast) {
                events.add("value " + Math.round(value) + " " + isLast);
            }

            @Override
            public void onSeekBarReset(SeekBar bar) {
                // The listener itself performs the reset inside onSeekBarReset, and the double-tap
                // test relies on this to reach the default value.
                events.add("reset");
                ((JBSeekBar) bar).resetSeekBarValue();
            }
        });
    }

    @Test
    public void mapsValuesToProgressAndBackWithinTheRange() {
        assertEquals(600, seekBar.getProgress());
        seekBar.setValue(25f);
        assertEquals(750, seekBar.getProgress());
        assertEquals(25f, seekBar.getValue(), 0.001f);
        // 80 is outside the range and is clamped to the upper bound of 50.
        seekBar.setValue(80f);
        assertEquals(50f, seekBar.getValue(), 0.001f);

        // This changes the range to 0..1 with default 0.25, giving progress 0.25 * 1000 = 250; a
        // reset then returns to this new default.
        seekBar.updateSeekBarValue(0f, 1f, 0.25f);
        assertEquals(250, seekBar.getProgress());
        assertEquals(0.25f, seekBar.getDefaultValue(), 0f);
        seekBar.setValue(0.8f);
        seekBar.resetSeekBarValue();
        assertEquals(0.25f, seekBar.getValue(), 0.001f);
        // Values set from code are not reported.
        assertEquals(new ArrayList<String>(), events);
    }

    @Test
    public void dragReportsValuesThenTheLastValueOnRelease() {
        long t = SystemClock.uptimeMillis();
        // The press starts at the midpoint (value 0), drags to the right edge (value 50) and
        // releases there.
        touch(t, MotionEvent.ACTION_DOWN, 500);
        touch(t + 400, MotionEvent.ACTION_MOVE, 1000);
        touch(t + 800, MotionEvent.ACTION_UP, 1000);

        assertEquals(50f, seekBar.getValue(), 0.001f);
        assertEquals("start", events.get(0));
        // The last three events are the final move's value with isLast false, the same value again
        // with isLast true on release, then stop without a reset.
        assertEquals("value 50 false", events.get(events.size() - 3));
        assertEquals("value 50 true", events.get(events.size() - 2));
        assertEquals("stop false", events.get(events.size() - 1));
    }

    @Test
    public void doubleTapResetsToTheDefault() {
        long t = SystemClock.uptimeMillis();
        // Two taps at x 900 within 150 ms count as a double tap. The second release reports stop
        // with isReset true, and the listener's reset then restores 10 instead of the tapped value
        // of 40.
        touch(t, MotionEvent.ACTION_DOWN, 900);
        touch(t + 50, MotionEvent.ACTION_UP, 900);
        touch(t + 150, MotionEvent.ACTION_DOWN, 900);
        touch(t + 200, MotionEvent.ACTION_UP, 900);

        assertEquals("stop true", events.get(events.size() - 2));
        assertEquals("reset", events.get(events.size() - 1));
        assertEquals(10f, seekBar.getValue(), 0.001f);
    }

    /**
     * Sends a single-pointer event at y 50, the bar's vertical middle, and recycles it after
     * dispatch.
     */
    private void touch(long time, int action, float x) {
        MotionEvent event = MotionEvent.obtain(time, time, action, x, 50, 0);
        seekBar.onTouchEvent(event);
        event.recycle();
    }
}
