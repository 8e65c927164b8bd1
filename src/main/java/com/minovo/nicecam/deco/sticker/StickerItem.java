/*
 * Reads one sticker entry from an XML element: its item type, source and thumbnail file names, an
 * arrange mode with a value, and a scale. Attributes are parsed once in the constructor and
 * exposed only through getters. A missing attribute reads as an empty string from getAttribute,
 * which each parser treats as absent: type stays null, arrange falls back to FillSquare3 with
 * value 0, and scale defaults to 1.
 */
package com.minovo.nicecam.deco.sticker;

import android.util.Log;

import com.minovo.nicecam.util.SVGUtil;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class StickerItem {private SVGUtil.JBDecoItemType itemType;
    private JBStickerArrangeType arrangeType;
    private float arrangeValue = 0f;
    private String sourceFileName;
    private String thumbFileName;
    private float scale = 1;

    public StickerItem(Node node) {
        Element element = (Element) node;

        setItemType(element.getAttribute("type"));
        sourceFileName = element.getAttribute("source");
        thumbFileName = element.getAttribute("thumb");
        setArrange(element.getAttribute("arrange"));
        scale = parseScale(element.getAttribute("scale"));

    }

    private void setItemType(String itemTypeStr) {
        if (itemTypeStr != null && !itemTypeStr.equals("")) {
            // Matching ignores case, and both gray and gry select the gray PNG type; any other
            // non-empty text maps to unknown.
            if (itemTypeStr.equalsIgnoreCase("svg")) {
                itemType = SVGUtil.JBDecoItemType.JBDecoItemSVG;
            } else if (itemTypeStr.equalsIgnoreCase("png")) {
                itemType = SVGUtil.JBDecoItemType.JBDecoItemPNG;
            } else if (itemTypeStr.equalsIgnoreCase("gray") || itemTypeStr.equalsIgnoreCase("gry")) {
                itemType = SVGUtil.JBDecoItemType.JBDecoItemGrayPNG;
            } else {
                itemType = SVGUtil.JBDecoItemType.JBDecoItemUnknown;
            }
        }
    }

    private float parseScale(String floatStr) {
        if (floatStr != null && !floatStr.equals("")) {
            // Text that is not a float makes Float.valueOf throw NumberFormatException, which
            // propagates out of the constructor.
            return Float.valueOf(floatStr);
        }

        return 1;
    }

    private void setArrange(String arrangeStr) {
        if (arrangeStr != null && !arrangeStr.equals("")) {
            // The format is index:value, e.g. 1:0.5 gives JBStickerArrangeAspecFit2 with 0.5; text
            // without a colon or with an index beyond the enum throws.
            String[] args = arrangeStr.split("\\:");
            arrangeType = JBStickerArrangeType.values()[Integer.valueOf(args[0])];
            arrangeValue = Float.valueOf(args[1]);
        } else {
            arrangeType = JBStickerArrangeType.JBStickerArrangeFillSquare3;
        }
    }

    public SVGUtil.JBDecoItemType getItemType() {
        return itemType;
    }

    public JBStickerArrangeType getArrangeType() {
        return arrangeType;
    }

    public float getArrangeValue() {
        return arrangeValue;
    }

    public String getSourceFileName() {
        return sourceFileName;
    }

    public String getThumbFileName() {
        return thumbFileName;
    }

    /**
     * Looked up by ordinal from the XML, so reordering these constants changes what existing
     * arrange values mean.
     */
    public enum JBStickerArrangeType {
        JBStickerArrangeFillSquare3,
        JBStickerArrangeAspecFit2
    }

    public float getScale() {
        return scale;
    }

    public void toStringAll() {
        Log.e("test", "ITEM-----------------------------------------" +
                "\nitemType : " + itemType +
                "\narrangeType : " + arrangeType +
                "\narrangeValue : " + arrangeValue +
                "\nsourceFileName : " + sourceFileName +
                "\nthumbFileName : " +  thumbFileName +
                "\nscale : " + scale +
                "\n-----------------------------------------");
    }
}
