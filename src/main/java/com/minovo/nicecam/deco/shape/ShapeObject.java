/*
 * Holds the loaded shape categories and the current selection in static fields shared by all
 * callers. Its index-based lookups pass through ShapeCategory and ShapeItem. The list must be
 * assigned before any lookup, and each getter indexes it directly, so a bad index throws instead
 * of returning a default. It also maps category indexes to asset folders and tells the drawing
 * code which shapes get a plain mask.
 */
package com.minovo.nicecam.deco.shape;

import com.minovo.nicecam.util.SVGUtil;

import java.util.ArrayList;

public class ShapeObject {
	
	public enum SHAPE_TYPE { BORDER, POLAR, FILM, SQUARE }
	
	/**
	 * Has no initializer here, so it stays null until something assigns it, and every lookup below
	 * dereferences it.
	 */
	public static ArrayList<ShapeCategory> shapeCategoryList;
	
	/**
	 * Starts at -1, outside the valid index range. resetSelectedCategoryValues sets all three
	 * fields back to these starting values.
	 */
	public static int selectedShapeCategory = -1;
	public static int selectedShapeItem 	= 0;
	public static int selectedShapeCategoryPage= 0;
	
	
	/* Get methods */
	public static String getShapeCategoryId(int index) {
		return shapeCategoryList.get(index).getCategoryId();
	}
	
	public static String getShapeCategoryName(int index) {
		return shapeCategoryList.get(index).getCategoryName();
	}
	
	public static String getShapeFlurry(int index) {
		return shapeCategoryList.get(index).getFlurry();
	}
	
	public static String getShapeSmallIconName(int index) {
		return shapeCategoryList.get(index).getSmallIconName();
	}
	
	public static String getShapeSmallIconNameHighlighted(int index) {
		return shapeCategoryList.get(index).getSmallIconNameHighlighted();
	}
	
	public static boolean isPremiumShape(int index) {
		return shapeCategoryList.get(index).isPremium();
	}
	
	/**
	 * getItemAt returns null for a category with no items, so the item lookups throw
	 * NullPointerException in that case.
	 */
	public static SVGUtil.JBDecoItemType getShapeItemType(int index, int position) {
		return shapeCategoryList.get(index).getItemAt(position).getItemType();
	}
	
	public static String getShapeSourceFileName(int index, int position) {
		return shapeCategoryList.get(index).getItemAt(position).getSourceFileName();
	}
	
	public static String getShapeThumbFileName(int index, int position) {
		return shapeCategoryList.get(index).getItemAt(position).getThumbFileName();
	}
	
	public static float getShapeScale(int index, int position) {
		return shapeCategoryList.get(index).getItemAt(position).getScale();
	}
	
	public static boolean isShapeFill(int index, int position) {
		return shapeCategoryList.get(index).getItemAt(position).isFill();
	}
	
	
	/**
	 * Indexes 0 to 4 map to basic, letter, border, fancy and geometry; any other index yields just
	 * "shapes/".
	 */
	public static String getShapeCategoryFolder(int index) {
		
		StringBuilder sb = new StringBuilder();
		sb.append("shapes/");
		
		if (index == 0) {
			sb.append("basic/");
		} else if (index == 1) {
			sb.append("letter/");
		} else if (index == 2) {
			sb.append("border/");
		} else if (index == 3) {
			sb.append("fancy/");
		} else if (index == 4) {
			sb.append("geometry/");
		}
		
		return sb.toString();
	}
	
	
	// Border, polar and film shapes of the first category are drawn as plain masks
	public static boolean isSpecialShape(int category, int position) {
		// Positions 0, 1 and 2 are the ordinals of BORDER, POLAR and FILM. SQUARE (3), later
		// positions and every other category return false.
		if (category == 0) {
			if	(position == ShapeObject.SHAPE_TYPE.BORDER.ordinal() ||
				position == ShapeObject.SHAPE_TYPE.POLAR.ordinal() ||
				position == ShapeObject.SHAPE_TYPE.FILM.ordinal()) {
				return true;
			}
		}
		
		return false;
	}
	
	
	public static void resetSelectedCategoryValues() {
		selectedShapeCategory 		= -1;
		selectedShapeItem 			= 0;
		selectedShapeCategoryPage 	= 0;
	}
	
	
}
