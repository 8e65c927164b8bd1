/*
 * Parses one item element of a shape category into a resource type, source and thumbnail file
 * names, a scale and a fill flag, using defaults where an attribute is empty. ShapeCategory
 * creates one of these for each item element, and ShapeObject reads the values through the
 * getters.
 */
package com.minovo.nicecam.deco.shape;

import android.util.Log;

import com.minovo.nicecam.util.SVGUtil;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ShapeItem {
	
	
	public enum JBStickerArrangeType {
		JBStickerArrangeFillSquare3,
		JBStickerArrangeAspecFit2,
	}
	
	
	/**
	 * Stays null when the type attribute is empty, because setItemType returns without assigning
	 * anything.
	 */
	private SVGUtil.JBDecoItemType itemType;
	
	private String sourceFileName;
	private String thumbFileName;
	private float scale;
	private boolean fill = false;
	
	
	
	public ShapeItem(Node node) {
		
		Element element = (Element) node;
		
		setItemType(element.getAttribute("type"));
		this.sourceFileName 	= element.getAttribute("source");
		this.thumbFileName 		= element.getAttribute("thumb");
		this.scale 				= parseScale(element.getAttribute("scale"));
		this.fill 				= parseFillValue(element.getAttribute("fill"));
		
	}
	
	/**
	 * Matching ignores case: "svg" maps to SVG, "png" to PNG, "gray" or "gry" to gray PNG, and any
	 * other non-empty text to the unknown type.
	 */
	private void setItemType (String s) {
		
		if (s == null || s.equals("")) return;
		
		if (s.equalsIgnoreCase("svg")) {
			this.itemType = SVGUtil.JBDecoItemType.JBDecoItemSVG;
		} else if (s.equalsIgnoreCase("png")) {
			this.itemType = SVGUtil.JBDecoItemType.JBDecoItemPNG;
		} else if (s.equalsIgnoreCase("gray") || s.equalsIgnoreCase("gry")) {
			this.itemType = SVGUtil.JBDecoItemType.JBDecoItemGrayPNG;
		} else {
			this.itemType = SVGUtil.JBDecoItemType.JBDecoItemUnknown;
		}
		
	}
	
	/**
	 * An empty attribute means scale 1. Any other text must parse as a float, such as "0.8";
	 * otherwise Float.valueOf throws NumberFormatException.
	 */
	private float parseScale (String s) {
		
		if (s == null || s.equals("")) return 1;
		return Float.valueOf(s);
		
	}
	
	/**
	 * Uses the same first-segment test as the premium flag in ShapeCategory, but an empty
	 * attribute gives true. So whenever fill is absent, the constructor replaces the field's false
	 * default with true.
	 */
	private boolean parseFillValue(String s) {

		if (s == null || s.equals("")) return true; // 디폴트 값은 true
		
		String[] fillValue		= s.split("\\.");
		
		if (fillValue[0].equalsIgnoreCase("YES") || fillValue[0].equalsIgnoreCase("1")) {
			return true;
		} else {
			return false;
		}

	}
	
	
	
	public SVGUtil.JBDecoItemType getItemType() {
		return itemType;
	}
	
	public String getSourceFileName() {
		return sourceFileName;
	}
	
	public String getThumbFileName() {
		return thumbFileName;
	}
	
	public float getScale() {
		return scale;
	}

	public boolean isFill() {
		return this.fill;
	}
	
	/**
	 * Logs the fields at error level under the tag "test".
	 */
	public void toStringAll() {
		
		String shapeItemString = 
						"ITEM-----------------------------------------\n" +
						"itemType : " + itemType + "\n" +
						"sourceFileName : "+ sourceFileName + "\n" +
						"thumbFileName : " + thumbFileName + "\n" +
						"scale : " + scale + "\n" +
						"fill : " + fill + "\n" +
						"-----------------------------------------";
		
		Log.e("test", shapeItemString);
	}

	
}
