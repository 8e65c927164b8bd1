/*
 * Parses the bundled theme and layout XML assets with the real parsers and checks the structure of
 * the resulting model. Resource lookup is registered with the test application before each test,
 * because image names are resolved to drawable ids. Themes are checked for back references,
 * premium flags copied to their filters, resolvable images, and specific filters at fixed
 * positions. Layout collections are checked for names, order, premium flag, slot bounds, and the
 * slot-count sequence of the magazine collection.
 */
package com.privodex.lib.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;

import com.privodex.lib.gl.capture.model.JBGLCaptureFilter;
import com.privodex.lib.gl.capture.model.JBGLCaptureProcessGroup;
import com.privodex.lib.gl.capture.model.JBGLCaptureTheme;
import com.privodex.lib.gl.capture.util.JBGLCaptureThemeParser;
import com.privodex.lib.others.JBResource;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The camera's XML assets read into the model: themes with their filters and processes, and the
 * layout collections with their slots.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureAssetsTest {

    @Before
    public void setUp() {
        // This must run before parsing or lookup, because getId resolves names against the
        // registered application's resources.
        JBResource.register(RuntimeEnvironment.getApplication());
    }

    @Test
    public void themesHoldFiltersWithTheirProcessesAndImages() {
        List<JBGLCaptureTheme> themes = JBGLCaptureThemeParser.parse("xml/capture_themes.xml");

        // Every theme needs at least two filters, and at least one theme must be premium; the flag
        // is OR-ed inside the loop and asserted after it.
        assertTrue(themes.size() >= 2);
        boolean premiumTheme = false;
        for (JBGLCaptureTheme theme : themes) {
            assertTrue(theme.name, theme.getFilters().size() >= 2);
            premiumTheme |= theme.premium;
            // A zero id means the drawable name did not resolve; the name is passed as the failure
            // message.
            assertNotEquals(theme.imageName, 0, JBResource.getId("drawable", theme.imageName));
            for (JBGLCaptureFilter filter : theme.getFilters()) {
                assertEquals(theme, filter.theme);
                // Each filter must point back to its theme and carry that theme's premium flag.
                assertEquals(theme.premium, filter.premium);
                assertNotEquals(filter.imageName, 0, JBResource.getId("drawable", filter.imageName));
            }
        }
        assertTrue(premiumTheme);

        // These checks depend on position: the second theme's first filter is Warm, with default
        // opacity 0.8, made of a single group that holds two processes. Reordering the XML breaks
        // these indices.
        JBGLCaptureFilter warm = themes.get(1).getFilters().get(0);
        assertEquals("Warm", warm.name);
        assertEquals(0.8f, warm.defaultOpacity, 0f);
        JBGLCaptureProcessGroup group = (JBGLCaptureProcessGroup) warm.getProcesses().get(0);
        assertEquals(1, warm.getProcesses().size());
        assertEquals("Group", group.getKeyName());
        assertEquals(2, group.getProcesses().size());

        JBGLCaptureFilter faded = themes.get(1).getFilters().get(1);
        // The second filter's processes must appear in XML order, and the vignette's opacity
        // attribute must read back as 0.8.
        assertEquals(Arrays.asList("Fade", "FadedVignette"),
                Arrays.asList(faded.getProcesses().get(0).getKeyName(), faded.getProcesses().get(1).getKeyName()));
        assertEquals(0.8f, faded.getProcesses().get(1).getOpacity(), 0f);
    }

    @Test
    public void layoutsKeepTheirCollectionSlotsAndRatio() {
        JBLayoutManager.setLayouts("xml/capture_layouts.xml");
        List<JBLayoutCollection> collections = JBLayoutManager.getLayoutCollections();

        // There must be exactly four collections in this order, and only Magazine is premium.
        assertEquals(4, collections.size());
        String[] names = {"Basic", "Square", "Special", "Magazine"};
        for (int c = 0; c < names.length; c++) {
            JBLayoutCollection collection = collections.get(c);
            assertEquals(names[c], collection.name);
            assertEquals("Magazine".equals(collection.name), collection.premium);
            for (JBLayout layout : collection.getLayouts()) {
                assertEquals(collection, layout.getCollection());
                // slotCount must agree with the slot list. Each slot is normalized to the unit
                // square and must have a positive area.
                assertEquals(layout.getSlots().size(), layout.slotCount);
                for (RectF slot : layout.getSlots()) {
                    assertTrue(layout.name, slot.left >= 0 && slot.top >= 0 && slot.right <= 1 && slot.bottom <= 1 && !slot.isEmpty());
                }
            }
        }
        // The magazine list groups layouts by slot count and needs every count from 1 up.
        List<JBLayout> magazine = collections.get(3).getLayouts();
        // Magazine layout i must have i + 1 slots, so the list has no gaps and is sorted by slot
        // count.
        for (int i = 0; i < magazine.size(); i++) {
            assertEquals(i + 1, magazine.get(i).slotCount);
        }

        // The third collection's second layout has ratio 0.5, and its second slot covers the
        // middle third of the height. RectF equality is exact, so the XML values must be 0.3333
        // and 0.6667.
        JBLayout strip = collections.get(2).getLayouts().get(1);
        assertEquals("Special Strip", strip.name);
        assertEquals(0.5f, strip.ratio, 0f);
        assertEquals(new RectF(0, 0.3333f, 1, 0.6667f), strip.getSlots().get(1));
    }
}
