/*
 * Builds one shape category from an XML element. The element's attributes become the id, name,
 * icon names and premium flag, and each item element found beneath it becomes a ShapeItem, in
 * document order. ShapeObject keeps these categories in a static list and reads them through the
 * getters.
 */
package com.minovo.nicecam.deco.shape;

import android.util.Log;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ShapeCategory {

	
	private String categoryId;
	private String categoryName;
	private String flurry;
	private String smallIconName;
	private String smallIconNameHighlighted;
	private boolean premium = false;
	private ArrayList<ShapeItem> itemList;
	
	
	public ShapeCategory(Node node) {
		
		// getAttribute returns an empty string for a missing attribute, so absent fields become
		// empty strings and an absent premium flag becomes false.
		Element element = (Element) node;
		this.categoryId 				= element.getAttribute("id");
		this.categoryName 				= element.getAttribute("name");
		this.flurry						= element.getAttribute("flurry");
		this.smallIconName 				= element.getAttribute("small_icon");
		this.smallIconNameHighlighted 	= element.getAttribute("small_icon_highlighted");
		this.premium 					= setPremiumState(element.getAttribute("premium"));
		
		if (itemList == null) { itemList = new ArrayList<ShapeItem>(); }
		
		ShapeItem item;
		// getElementsByTagName matches item elements at any depth below this element, not only
		// direct children.
		NodeList childList = element.getElementsByTagName("item");
		
		for(int i = 0; i < childList.getLength(); i++) {
			Node subNode = childList.item(i);
			if (subNode.getNodeType() == Node.ELEMENT_NODE) {
				item = new ShapeItem(subNode);
				itemList.add(item);
			}
		}

	}
	
	/**
	 * Only the part before the first dot is compared, ignoring case. "YES", "yes" and "1.0" give
	 * true; "0" or "no" give false; null or empty also give false.
	 */
	private boolean setPremiumState(String s) {

		if (s == null || s.equals("")) return false;
		
		String[] premiumState 	= s.split("\\.");
		
		if (premiumState[0].equalsIgnoreCase("YES") || premiumState[0].equalsIgnoreCase("1")) {
			return true;
		} else {
			return false;
		}

	}

	
	public String getCategoryId() {
		return categoryId;
	}
	
	public String getCategoryName() {
		return categoryName;
	}
	
	public String getFlurry() {
		return flurry;
	}
	
	public String getSmallIconName() {
		return smallIconName;
	}
	
	public String getSmallIconNameHighlighted() {
		return smallIconNameHighlighted;
	}
	
	public boolean isPremium() {
		return premium;
	}

	public ArrayList<ShapeItem> getItemList() {
		return itemList;
	}
	
	public int getItemListSize() {
		return itemList.size();
	}
	
	/**
	 * Returns null when the list is empty. On a non-empty list, an out-of-range index throws
	 * IndexOutOfBoundsException.
	 */
	public ShapeItem getItemAt(int index) {
		if (itemList != null && !itemList.isEmpty()) {
			return itemList.get(index);
		} else {
			return null;
		}
	}
	
	/**
	 * Writes the category fields to the log under the tag "test" instead of returning them, and
	 * leaves out the item list.
	 */
	public void toStringAll() {
		
		String shapeItemString = 
						"CATEGORY-----------------------------------------\n" +
						"id : " + categoryId + "\n" +
						"name : "+ categoryName + "\n" +
						"flurry : " + flurry + "\n" +
						"smallIconName : " + smallIconName + "\n" +
						"smallIconNameHighlighted : " + smallIconNameHighlighted + "\n" +
						"-----------------------------------------";
		
		Log.i("test", shapeItemString);
	}
	
	
	
}
