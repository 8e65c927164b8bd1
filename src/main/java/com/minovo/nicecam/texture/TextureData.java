/*
 * Reads one texture entry from an XML DOM element. Each attribute fills a field through a setter
 * that ignores null or empty values, so an absent attribute leaves its string null, opacity 0 or
 * premium false. A nested sub_texture element is parsed recursively into another TextureData. The
 * getters return the parsed values.
 */
package com.minovo.nicecam.texture;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TextureData {

    private String tex_name;
    private String tex_res_name;
    private String tex_small;
    private String tex_thumb;
    private String tex_blend;
    private String tex_fill;
    private float tex_opacity;
    private boolean isPremium = false;

    /**
     * Holds the last sub_texture found under this element, or null when there is none.
     */
    public TextureData subTexture = null;

    public TextureData(Node item) {

        // The node must be an Element, or this cast throws ClassCastException.
        Element element = (Element) item;

        setTextureName(element.getAttribute("name"));
        setTextureResourceName(element.getAttribute("tex_name"));
        setTextureThumbnailName(element.getAttribute("tex_thumb"));
        setTextureSmallResourceName(element.getAttribute("tex_small"));
        setTextureBlending(element.getAttribute("tex_blend"));
        setTextureFill(element.getAttribute("tex_fill"));
        setTextureOpacity(element.getAttribute("tex_opacity"));
        setPremiumState(element.getAttribute("premium"));

        // getElementsByTagName searches all descendants, not only direct children. Each match
        // overwrites subTexture, so only the last one is kept.
        NodeList sub = element.getElementsByTagName("sub_texture");

        if (sub != null) {
            for (int i = 0; i < sub.getLength(); i++) {
                this.subTexture = new TextureData(sub.item(i));
            }
        }

    }

    public String getTextureName() {
        return this.tex_name;
    }

    public String getTextureResourceName() {
        return this.tex_res_name;
    }

    public String getTextureSmallResourceName() {
        return this.tex_small;
    }

    public String getTextureThumbnailName() {
        return this.tex_thumb;
    }

    public String getTextureBlending() {
        return this.tex_blend;
    }

    public String getTextureFill() {
        return this.tex_fill;
    }

    public float getTextureOpacity() {
        return this.tex_opacity;
    }

    public boolean isPremium() {
        return this.isPremium;
    }

    /**
     * DOM getAttribute returns an empty string for a missing attribute, which this guard and the
     * ones below treat as absent.
     */
    private void setTextureName(String tex_name) {
        if (tex_name == null || tex_name.equals(""))
            return;
        this.tex_name = tex_name;
    }

    private void setTextureResourceName(String tex_res_name) {
        if (tex_res_name == null || tex_res_name.equals(""))
            return;
        this.tex_res_name = tex_res_name;
    }

    private void setTextureSmallResourceName(String tex_small) {
        if (tex_small == null || tex_small.equals(""))
            return;
        this.tex_small = tex_small;
    }

    private void setTextureThumbnailName(String tex_thumb) {
        if (tex_thumb == null || tex_thumb.equals(""))
            return;
        this.tex_thumb = tex_thumb;
    }

    private void setTextureBlending(String tex_blend) {
        if (tex_blend == null || tex_blend.equals(""))
            return;
        this.tex_blend = tex_blend;
    }

    private void setTextureFill(String tex_fill) {
        if (tex_fill == null || tex_fill.equals(""))
            return;
        this.tex_fill = tex_fill;
    }

    private void setTextureOpacity(String tex_opacity) {
        if (tex_opacity == null || tex_opacity.equals(""))
            return;
        // For example, "0.75" becomes 0.75f; a non-numeric value throws NumberFormatException out
        // of the constructor.
        this.tex_opacity = Float.parseFloat(tex_opacity);

    }

    private void setPremiumState(String premium_flag) {

        if (premium_flag == null || premium_flag.equals(""))
            return;

        // Only YES, in any letter case, sets premium; any other non-empty value clears it.
        if (premium_flag.equalsIgnoreCase("YES"))
            this.isPremium = true;
        else
            this.isPremium = false;
    }

    public void toStringInfo() {
    }

}
