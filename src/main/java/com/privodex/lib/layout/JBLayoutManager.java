/*
 * Reads collage layouts from an XML asset into JBLayoutCollection and JBLayout objects and keeps
 * them in one static list that getLayoutCollections returns. setLayouts replaces that list with a
 * fresh parse; until it is called the list is empty. The parse walks collection, layout and slot
 * tags in document order, so slots keep their file order, which is the order shots fill them.
 */
package com.privodex.lib.layout;

import android.graphics.RectF;

import com.privodex.lib.others.util.JBAssetUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Loads the collage layouts from an XML asset:
 * {@code <collection name premium><layout name ratio><slot left top right bottom/>...}.
 * ratio is the frame's width/height; slot edges are fractions of the frame.
 */
public class JBLayoutManager {

    private static List<JBLayoutCollection> collections = new ArrayList<JBLayoutCollection>();

    public static void setLayouts(String assetPath) {
        // If the parse fails partway, the list becomes whatever was read before the failure,
        // possibly nothing, not the previous collections.
        collections = parse(assetPath);
    }

    public static List<JBLayoutCollection> getLayoutCollections() {
        return collections;
    }

    /**
     * A failure ends the parse; the collections read so far are kept.
     */
    static List<JBLayoutCollection> parse(String assetPath) {
        List<JBLayoutCollection> result = new ArrayList<JBLayoutCollection>();
        try {
            InputStream inputStream = JBAssetUtil.open(assetPath);
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inputStream);
            inputStream.close();

            NodeList collectionTags = doc.getElementsByTagName("collection");
            for (int c = 0; c < collectionTags.getLength(); c++) {
                Element collectionTag = (Element) collectionTags.item(c);
                JBLayoutCollection collection = new JBLayoutCollection();
                collection.name = collectionTag.getAttribute("name");
                // Only the exact text "true" marks a collection premium; a missing or different
                // value gives false.
                collection.premium = "true".equals(collectionTag.getAttribute("premium"));
                // The collection joins the result before its layouts are read, so a later failure
                // keeps it with only the layouts finished so far.
                result.add(collection);

                NodeList layoutTags = collectionTag.getElementsByTagName("layout");
                for (int l = 0; l < layoutTags.getLength(); l++) {
                    Element layoutTag = (Element) layoutTags.item(l);
                    JBLayout layout = new JBLayout(collection);
                    layout.name = layoutTag.getAttribute("name");
                    // A missing ratio leaves the layout's default of 1.0, a square frame.
                    if (!layoutTag.getAttribute("ratio").isEmpty()) {
                        layout.ratio = Float.parseFloat(layoutTag.getAttribute("ratio"));
                    }

                    NodeList slotTags = layoutTag.getElementsByTagName("slot");
                    for (int s = 0; s < slotTags.getLength(); s++) {
                        Element slotTag = (Element) slotTags.item(s);
                        // All four edges must be present and numeric; a missing or malformed one
                        // throws, which ends the whole parse at this slot.
                        layout.addSlot(new RectF(
                                Float.parseFloat(slotTag.getAttribute("left")),
                                Float.parseFloat(slotTag.getAttribute("top")),
                                Float.parseFloat(slotTag.getAttribute("right")),
                                Float.parseFloat(slotTag.getAttribute("bottom"))));
                    }
                    // A layout is added only after all its slots parsed, so the layout being read
                    // when a failure happens is left out.
                    collection.getLayouts().add(layout);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
