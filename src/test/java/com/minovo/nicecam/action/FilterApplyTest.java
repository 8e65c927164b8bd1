/*
 * Checks the filter path end to end under Robolectric. Each test parses the theme and engine-data
 * XML into ActionFilterController's static themes, builds a fixed gradient photo, and hands
 * ActionFilterController.processImage a map of group, filter index, function list and shuffle
 * value. It then compares the pixels that come back. The first test gets its expected output by
 * running JBImage.filteredImageWithImage on the matching engine_data.xml entry directly. The
 * static photo and pixels helpers are shared with TextureApplyTest.
 */
package com.minovo.nicecam.action;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.minovo.nicecam.filter.FilterEngineData;
import com.minovo.nicecam.filter.FunctionObject;
import com.minovo.nicecam.filter.ThemeObject;
import com.minovo.nicecam.util.old.XmlParser;
import com.privodex.lib.engine.JBBitmapInfo;
import com.privodex.lib.engine.JBImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Applying a filter as onClickApply hands it to processImage, with themes.xml and
 * engine_data.xml as XmlParser reads them.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterApplyTest {

    /**
     * Photo size; photo() writes and pixels() reads exactly W*H pixels, so both helpers depend on
     * the same two values.
     */
    static final int W = 64, H = 48;
    private Context context;

    /**
     * Both parses fill static state in ActionFilterController (themes and the total filter count)
     * that every test reads, so they run before each test.
     */
    @Before
    public void parse() {
        context = RuntimeEnvironment.getApplication();
        XmlParser parser = new XmlParser();
        parser.parseFilterXML(context);
        parser.parseEngineDataXML(context);
    }

    /**
     * Builds a new gradient on each call: red = x*4 (0..252), green = y*5 (0..235), blue fixed at
     * 128. Each comparison photo is therefore a separate bitmap from the one handed to
     * processImage, and neighbouring pixels all differ, so a filter that changes nothing shows up.
     */
    static JBBitmapInfo photo() {
        Bitmap bitmap = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                bitmap.setPixel(x, y, Color.rgb(x * 4, y * 5, 128));
            }
        }
        return JBImage.createBitmapInfoWithBitmap(bitmap);
    }

    /**
     * Copies the pixels row by row with stride W into one array, so pixel (x, y) sits at index y*W
     * + x.
     */
    static int[] pixels(JBBitmapInfo info) {
        Bitmap bitmap = info.getBitmap();
        int[] px = new int[W * H];
        bitmap.getPixels(px, 0, W, 0, 0, W, H);
        return px;
    }

    /**
     * Packs the keys processImage reads for a filter: theme index, filter index within that theme,
     * the function list in slider order, and no texture transform.
     */
    private int[] apply(int group, int filter, ArrayList<FunctionObject> functions) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("Group", group);
        map.put("Filter", filter);
        map.put("RKFunctions", functions);
        map.put("ShuffleValue", JBImage.JBImageTextureTransform.JBImageTextureTransformNone);
        return pixels(ActionFilterController.processImage(context, photo(), map));
    }

    /**
     * A function list holding only the filter step, so the output is the bare filter with no
     * opacity, exposure or texture step.
     */
    private static ArrayList<FunctionObject> filterOnly() {
        ArrayList<FunctionObject> functions = new ArrayList<>();
        functions.add(FunctionObject.functionWithType("filter"));
        return functions;
    }

    @Test
    public void theNthFilterRunsTheNthEngineData() throws Exception {
        // Reads engine_data.xml on its own, apart from XmlParser, with filters in document order.
        NodeList engine = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(context.getAssets().open("xml/engine_data.xml")).getElementsByTagName("filter");
        // The themes together must hold exactly one filter per engine entry, or the running index
        // n below would run past or fall short of the list.
        assertEquals(engine.getLength(), ActionFilterController.getFilterTotalCount());
        int n = 0;
        for (int g = 0; g < ActionFilterController.themes.size(); g++) {
            // n keeps counting across themes, so theme g's filter f maps to entry n = (filters in
            // themes before g) + f; for example, if theme 0 holds 5 filters, theme 1 filter 2 is
            // entry 7.
            for (int f = 0; f < ActionFilterController.themes.get(g).getFilterCount(); f++, n++) {
                ArrayList<FilterEngineData> data = new ArrayList<>();
                data.add(new FilterEngineData(engine.item(n)));
                int[] expected = pixels(JBImage.filteredImageWithImage(data, photo()));
                // Guards against a pass that proves nothing: an entry that leaves the photo
                // unchanged would match any path that does nothing.
                assertFalse("entry " + n + " changes nothing", Arrays.equals(pixels(photo()), expected));
                assertArrayEquals("theme " + g + " filter " + f, expected, apply(g, f, filterOnly()));
            }
        }
    }

    /** Ordinary Moment runs filter|opacity|exposure; its Mono filter is Saturation -1. */
    @Test
    public void monoFilterGreysAndOpacityZeroGivesThePhotoBack() {
        // With the theme's default function values, every output pixel must have equal red, green
        // and blue.
        for (int p : apply(0, 1, ActionFilterController.themes.get(0).copyFunctionsDefaultValue())) {
            assertTrue(Color.red(p) == Color.green(p) && Color.green(p) == Color.blue(p));
        }
        ArrayList<FunctionObject> functions = ActionFilterController.themes.get(0).copyFunctionsDefaultValue();
        // Index 1 is opacity because the theme's function order is filter|opacity|exposure; at
        // value 0 the result must equal the photo pixel for pixel.
        assertEquals("opacity", functions.get(1).functionType);
        functions.get(1).value = 0f;
        assertArrayEquals(pixels(photo()), apply(0, 1, functions));
    }

    /** Heavy Rain's texture function screens rain.png (a white streak from the top left) at 0.5. */
    @Test
    public void textureFunctionScreensTheFiltersTexture() {
        // The same filter runs twice, once bare and once with the theme's defaults, which include
        // the texture function, so the screened texture is the only difference.
        int[] filtered = apply(3, 0, filterOnly());
        int[] textured = apply(3, 0, ActionFilterController.themes.get(3).copyFunctionsDefaultValue());
        // Pixel 0 is the top-left corner, where the streak lies; screening can only lighten, so
        // blue there must rise by more than 30.
        assertTrue(Color.blue(textured[0]) > Color.blue(filtered[0]) + 30);
        // Pixel W-1 is the top-right corner, outside the streak, so the two outputs must match
        // exactly there.
        assertEquals(filtered[W - 1], textured[W - 1]);
    }

    /** A theme and filter that leave out function_default and function_value. */
    @Test
    public void themeWithoutDefaultsTakesEachTypesDefault() throws Exception {
        // The theme names only filter and opacity and gives neither function_default nor
        // function_value.
        String xml = "<theme name=\"Plain\" function=\"filter|opacity\" slider=\"opacity\">"
                + "<filter code=\"P01\" name=\"Grey\" name2=\"Grey\" /></theme>";
        // The ThemeObject is built straight from the parsed root element, without XmlParser.
        ThemeObject theme = new ThemeObject(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement());

        // At full opacity Ordinary Moment's Mono greys the photo.
        for (int p : apply(0, 1, theme.copyFunctionsDefaultValue())) {
            assertTrue(Color.red(p) == Color.green(p) && Color.green(p) == Color.blue(p));
        }
        // Filter 0 carries no function_value, so it must not report using one for function code 1.
        assertFalse(theme.getFilterAt(0).useFunctionValueAtFunctionCode(1));
    }
}
