/*
 * Parses one texture category element. Its name attribute becomes the category type, and each
 * descendant texture element becomes a TextureData, kept in document order. Callers read the items
 * by index.
 */
package com.minovo.nicecam.texture;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TextureObject {
    
    private String tex_type;
    private ArrayList<TextureData> itemInfo = new ArrayList<TextureData>();
    
    public TextureObject(Node categoryData) {
        Element element = (Element) categoryData;
        
        this.tex_type = element.getAttribute("name");
        
        NodeList itemData = element.getElementsByTagName("texture");
    
        // Only element nodes are parsed, because TextureData casts its node to Element.
        for(int j = 0; j < itemData.getLength(); j++) {
            
            Node item = itemData.item(j);
            
            if(item.getNodeType() == Node.ELEMENT_NODE) {
                
                this.itemInfo.add(new TextureData(item));
            }
        }
    }
    
    /**
     * Matches the category name exactly, case included; any other name returns null.
     */
    public TextureController.TEXTURE_TYPE getTextureType() {
        
        if(this.tex_type.equals("Normal"))
            return TextureController.TEXTURE_TYPE.TEXTURE;
        else if (this.tex_type.equals("Light Leak"))
            return TextureController.TEXTURE_TYPE.LIGHT_LEAK;
        
        else return null; 
    }
    
    public boolean isItemEmpty() {
        
        return this.itemInfo.isEmpty();
        
    }
    
    public int getItemSize()  {
        
        return this.itemInfo.size();
        
    }
    /**
     * Throws IndexOutOfBoundsException when position is outside 0 to getItemSize() minus 1.
     */
    public TextureData getItemInfo(int position) {
        
        return this.itemInfo.get(position);
        
    }

}
