/*
 * Builds a sticker category from an XML DOM element: it reads the id, name, flurry and icon
 * attributes, strips the extensions from the icon names, and creates a StickerItem for each "item"
 * element inside it.
 */
package com.minovo.nicecam.deco.sticker;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class StickerCategory {

	private String categoryId;
	private String categoryName;
	private String flurry;
	private String smallIconName;
	private String smallIconNameHighlighted;
	
	private ArrayList<StickerItem> itemList;
	
	public StickerCategory(Node cateNode)
	{		
		Element e1 =(Element)cateNode;
				
		categoryId = e1.getAttribute("id");
		categoryName = e1.getAttribute("name");
		flurry = e1.getAttribute("flurry");
		smallIconName = stripExtension(e1.getAttribute("small_icon"));
		smallIconNameHighlighted = stripExtension(e1.getAttribute("small_icon_highlighted"));
		
		// The list is always null at this point in the constructor, so a new list is always
		// created.
		if (itemList == null) { itemList = new ArrayList<StickerItem>(); }
				
		// getElementsByTagName matches "item" elements at any depth below this element, in
		// document order.
		NodeList nl = e1.getElementsByTagName("item");

		for(int index = 0; index < nl.getLength(); index++) 
		 {
			 Node node = nl.item(index);
			 
			 if (node.getNodeType() == Node.ELEMENT_NODE)
			 {
				 StickerItem item = new StickerItem(node);
				 
				 itemList.add(item);
			 }
			 
		 }
	}
	
	private String stripExtension(String str) 
	{
		// Keeps the text before the first dot; for example, "icon_a.png" becomes "icon_a".
		return str.split("\\.")[0];
	}

	private boolean setPremiumState(String str) 
	{        
        return true;
	}
	
	public String getCategoryId() { return this.categoryId; }
	public String getCategoryName() { return this.categoryName; }
	public String getFlurry() { return this.flurry; }
	public String getSmallIconName() { return this.smallIconName; }
	public String getSmallIconNameHighlighted() { return this.smallIconNameHighlighted; }
	
	public ArrayList<StickerItem> getItemList() { return this.itemList; }
	public int getItemListSize() { return this.itemList.size(); }
	/**
	 * Returns null only when the list is empty; an out-of-range index on a non-empty list throws.
	 */
	public StickerItem getItemAt(int index) 
	{ 
		StickerItem item = null;
		if (itemList != null) { if (!itemList.isEmpty()) item = itemList.get(index); }
		
		return item;
	}
	
}
