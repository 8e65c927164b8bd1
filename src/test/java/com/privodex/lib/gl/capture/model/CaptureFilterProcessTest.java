/*
 * Runs theme-style filter processes over a small solid picture and reads back one pixel to check
 * how strengths combine. A process is built from attribute pairs, as the theme XML supplies them.
 * It is wrapped in a live process at the user's opacity, put in a group, and applied to a bitmap.
 * The tests cover how opacities multiply, group runs with a group opacity, and rejection of an
 * unknown process name.
 */
package com.privodex.lib.gl.capture.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.privodex.lib.gl.process.JBGLProcess;
import com.privodex.lib.gl.process.JBGLProcessGroup;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The filter processes of the theme XML applied to a picture, as a capture applies them.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureFilterProcessTest {

    private static final int GREY = 0xFF808080;

    /**
     * Arguments alternate key, value; an odd count would throw ArrayIndexOutOfBoundsException when
     * the missing value is read.
     */
    private static JBGLCaptureProcess process(String... keyValues) {
        Map<String, String> attributes = new HashMap<String, String>();
        for (int i = 0; i < keyValues.length; i += 2) {
            attributes.put(keyValues[i], keyValues[i + 1]);
        }
        JBGLCaptureProcess process = new JBGLCaptureProcess();
        process.setProcessAttributes(attributes);
        return process;
    }

    /**
     * Each capture process gets its own live wrapper carrying the same user opacity, and the
     * returned group is what centre() processes.
     */
    private static JBGLProcessGroup filter(float opacity, JBGLCaptureProcess... processes) {
        JBGLProcessGroup group = new JBGLProcessGroup("filter");
        for (JBGLCaptureProcess process : processes) {
            JBGLProcess live = new JBGLProcess(process);
            live.setOpacity(opacity);
            group.addProcess(live);
        }
        return group;
    }

    /**
     * The input is a uniform 4x4 picture, so any one pixel stands for the whole result; (2,2) is
     * read as the centre.
     */
    private static int centre(JBGLProcess process, int color) {
        Bitmap picture = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        return process.processBitmap(picture).getPixel(2, 2);
    }

    @Test
    public void processIsMixedOverThePictureAtItsOpacityTimesTheUsersOpacity() {
        int full = Color.red(centre(filter(1f, process("name", "Brighten", "value", "0.5")), GREY));
        int half = Color.red(centre(filter(1f, process("name", "Brighten", "value", "0.5", "opacity", "0.5")), GREY));
        int userHalf = Color.red(centre(filter(0.5f, process("name", "Brighten", "value", "0.5")), GREY));
        int none = Color.red(centre(filter(0f, process("name", "Brighten", "value", "0.5")), GREY));

        // Brightening mid-grey 0x80 at full strength must lift red by more than 20. Half the
        // process opacity and half the user opacity must give the same partial lift, within 1.
        // Zero user opacity must leave the grey unchanged.
        assertTrue(full > 0x80 + 20);
        assertTrue(half > 0x80 && half < full);
        assertEquals(half, userHalf, 1);
        assertEquals(0x80, none, 1);
    }

    @Test
    public void groupRunsItsProcessesInOrderThenBlendsAtTheGroupOpacity() {
        JBGLCaptureProcessGroup group = new JBGLCaptureProcessGroup();
        group.setName("Group");
        // The group first desaturates fully, then paints solid red with a Normal blend at value 1,
        // so at group opacity 1 the result is pure red whatever the input. At group opacity 0 the
        // blue input must come through untouched.
        group.addProcess(process("name", "HueSaturation", "value", "0", "value2", "-1"));
        group.addProcess(process("name", "Blend", "color", "#FF0000", "mode", "Normal", "value", "1"));

        group.setOpacity(1f);
        assertEquals(Color.RED, centre(filter(1f, group), Color.BLUE));

        group.setOpacity(0f);
        assertEquals(Color.BLUE, centre(filter(1f, group), Color.BLUE));
    }

    @Test(expected = IllegalArgumentException.class)
    public void unknownProcessNameFails() {
        centre(filter(1f, process("name", "Sparkle")), GREY);
    }
}
