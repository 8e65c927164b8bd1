/*
 * Describes one camera filter built from an XML element's attributes: a code, two names, slider
 * labels, per-slider values and texture options. Empty or absent attributes leave their fields at
 * defaults. Engine step groups are appended with setEngineData, and filteredImage passes them with
 * the bitmap to JBImage.filteredImageWithImage. The shared default filter, created lazily with
 * code "Default", skips the engine and returns JBImage.Copy of the bitmap.
 */
package com.minovo.nicecam.filter;

import com.privodex.lib.engine.JBBitmapInfo;
import com.privodex.lib.engine.JBImage;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class FilterObject {

	private ArrayList<FilterEngineData> engineData = new ArrayList<FilterEngineData>();
	/**
	 * Shared by all instances and created on the first getDefaultFilter call.
	 */
	static public FilterObject defaultFilter;

	private String code;
	private String name;
	private String name2;
	private ArrayList<String> slider;
	private ArrayList<Float> sliderValue;
	
	// add and modify option
	private String tex_name;
	private String tex_blend;
	private String tex_fill;
	private float tex_opacity;
	private String high_performance;

	public FilterObject() {
		
	}
	
	public FilterObject(Node node) {
		
		Element filterXmlDataElement = (Element)node;
		
		setCode(filterXmlDataElement.getAttribute("code"));
		setName(filterXmlDataElement.getAttribute("name"), filterXmlDataElement.getAttribute("name2"));
		setSlider(filterXmlDataElement.getAttribute("slider"));
		setSliderValue(filterXmlDataElement.getAttribute("function_value"));
		setTextureName(filterXmlDataElement.getAttribute("tex_name"));
		setTextureBlend(filterXmlDataElement.getAttribute("tex_blend"));
		setTextureFill(filterXmlDataElement.getAttribute("tex_fill"));
		setTextureOpacity(filterXmlDataElement.getAttribute("tex_opacity"));
		setHighPerformance(filterXmlDataElement.getAttribute("high_performance"));
		
	}
	

	/**
	 * Filter 의 Getter, Setter
	 */

	public FilterObject getDefaultFilter() {
		
		// Built only once, so later calls return the same instance, which the identity check in
		// filteredImage relies on.
		if (defaultFilter == null) {
			defaultFilter = new FilterObject();
			defaultFilter.name = "Normal";
			defaultFilter.name2 = "Normal";
			defaultFilter.code = "Default";
		}
		
		return defaultFilter;
	}
	
	public String getFilterCode() {
		return code;
	}
	
	public String getFilterName1() {
		return name;
	}
	
	public String getFilterName2() {
		return name2;
	}
	
	public ArrayList<String> getFilterSlider() {
		// Hands out a copy so callers cannot change the stored labels, and an empty list when the
		// slider attribute was empty.
		if (slider == null) {
			return new ArrayList<String>();
		}
		return (ArrayList<String>) slider.clone();
	}

	public String getFilterTextureName() {
		return tex_name;
	}

	public String getFilterTextureBlend() {
		return tex_blend;
	}

	public String getFilterTextureFill() {
		return tex_fill;
	}

	public float getFilterTextureOpacity() {
		return tex_opacity;
	}
	
	/**
	 * Filter Function 의 Getter, Setter
	 */
	public boolean useFunctionValues() {

		// True only when at least one non-empty label was parsed from the slider attribute.
		if (slider != null && !slider.isEmpty()) {
			return true;
		}
		
		return false;
	}

	public boolean useFunctionValueAtFunctionCode(int functionCode) {
		
		// functionCode indexes the values parsed from function_value. A null list gives false, and
		// only a value above zero counts, so 0 means unused. An index past the end throws
		// IndexOutOfBoundsException.
		if (sliderValue != null && sliderValue.get(functionCode) > 0) {
			return true;
		}
		
		return false;
	}

	public float functionValueAtFunctionCode(int functionCode) {
		
		// Without a parsed function_value this throws NullPointerException, and an index out of
		// range throws IndexOutOfBoundsException.
		return sliderValue.get(functionCode);
	}

	/**
	 * 필터의 각종 속성들을 xml data 에서 얻는다.  
	 */

	private void setCode(String code) {
		this.code = code;
	}

	private void setName(String name, String name2) {
		this.name = name;
		this.name2 = name2;
	}
	
	private void setSlider(String slider) {
		
		if (slider == null || slider.equals("")) {
			return ;
		}
		
		if (this.slider == null) {
			this.slider = new ArrayList<String>();
		} else {
			this.slider.clear();
		}
		
		// The pipe is escaped because split takes a regex, and empty pieces are dropped, so "a||b"
		// gives [a, b].
		String[] tmpSlider = slider.split("\\|");
		
		for (int i = 0; i < tmpSlider.length; i++) {
			if (!tmpSlider[i].equalsIgnoreCase("")) {
				this.slider.add(tmpSlider[i]);
			}
		}
	}

	private void setSliderValue(String sliderValue) {
		
		if (sliderValue == null || sliderValue.equals("")) {
			return ;
		}
		
		if (this.sliderValue == null) {
			this.sliderValue = new ArrayList<Float>();
		} else {
			this.sliderValue.clear();
		}
		
		// Parsed like the labels, so "0.5|1" gives [0.5, 1.0]. A non-numeric piece throws
		// NumberFormatException out of the constructor.
		String[] tmpSlider = sliderValue.split("\\|");
		
		for (int i = 0; i < tmpSlider.length; i++) {
			if (!tmpSlider[i].equalsIgnoreCase("")) {
				this.sliderValue.add(Float.parseFloat(tmpSlider[i]));
			}
		}
	}

	private void setTextureName(String textureName) {
		
		// DOM getAttribute returns "" for an absent attribute, so a missing texture name leaves
		// tex_name null.
		if (textureName == null || textureName.equals("")) {
			return ;
		}
		
		tex_name = textureName;
	}

	private void setTextureBlend(String textureBlend) {
		
		if (textureBlend == null || textureBlend.equals("")) {
			return ;
		}
		
		tex_blend = textureBlend;
	}

	private void setTextureFill(String textureFill) {
		
		if (textureFill == null || textureFill.equals("")) {
			return ;
		}
		
		tex_fill = textureFill;
	}

	private void setTextureOpacity(String textureOpacity) {
		
		if (textureOpacity == null || textureOpacity.equals("")) {
			return ;
		}
		
		// With no tex_opacity attribute the opacity stays 0.
		tex_opacity = Float.parseFloat(textureOpacity);
	}

	private void setHighPerformance(String highPerformance) {
		
		if (highPerformance == null || highPerformance.equals("")) {
			return ;
		}
		
		high_performance = highPerformance;
	}
	
	/*
	 * FilterObject 로 Filter Data 설정
	 * 
	 * engine data 를 add 하는 형식
	 * 
	 */
	public void setEngineData(FilterEngineData engineData) {
		// Appends rather than replaces, so repeated calls add groups in call order and keep
		// duplicates.
		this.engineData.add(engineData);
	}	
	
	/*
	 * When Came New Image
	 */
	public JBBitmapInfo filteredImage(JBBitmapInfo bitmap, HashMap parameters) {

		// Compares by identity with the shared default, so only that exact instance takes the copy
		// path.
		if (this != getDefaultFilter() && engineData != null) {
			return JBImage.filteredImageWithImage(engineData, bitmap);
		}
		
		return JBImage.Copy(bitmap);
	}	
}
