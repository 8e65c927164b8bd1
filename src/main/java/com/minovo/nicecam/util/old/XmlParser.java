/*
 * Loads the app's decoration catalogs from XML assets into static lists and fields held by other
 * classes: themes with their filters, per-filter engine data, texture sets, and sticker and shape
 * categories. Each parse method builds a DOM through parseAsset, normalizes it, walks the elements
 * of one tag name and passes each node to a model constructor. parseEngineDataXML must run after
 * parseFilterXML, because it pairs filter elements by position with the filters already in
 * ActionFilterController.themes. Any exception prints a stack trace and keeps whatever was added
 * before it.
 */
package com.minovo.nicecam.util.old;

import android.content.Context;

import com.minovo.nicecam.action.ActionFilterController;
import com.minovo.nicecam.deco.shape.ShapeCategory;
import com.minovo.nicecam.deco.shape.ShapeObject;
import com.minovo.nicecam.deco.sticker.StickerCategory;
import com.minovo.nicecam.deco.sticker.StickerObject;
import com.minovo.nicecam.filter.FilterEngineData;
import com.minovo.nicecam.filter.FilterObject;
import com.minovo.nicecam.filter.ThemeObject;
import com.minovo.nicecam.texture.TextureController;
import com.minovo.nicecam.texture.TextureObject;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 
 * XML Parser Class
 *
 */
public class XmlParser {
	private static final String TAG = "XmlParser";

	private final String ENGINE_DATA = "xml/engine_data.xml";
	private final String SHAPES = "xml/shapes.xml";
	private final String STICKERS = "xml/stickers.xml";
	private final String TEXTURES = "xml/textures.xml";
	private final String THEMES = "xml/themes.xml";

	/**
	 * 필터 XML 파싱
	 * @param c
	 */
	public void parseFilterXML(Context c) {

		// The list is created on first use and cleared on later calls, so parsing again replaces
		// the themes instead of appending duplicates.
		if( ActionFilterController.themes == null ){
			ActionFilterController.themes = new ArrayList<>();
		}
		ActionFilterController.themes.clear();

		NodeList nodeList = null;
		ThemeObject themeObject = null;
		int filterCount = 0;

		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = dbf.newDocumentBuilder();

			Document doc = parseAsset(builder, c, THEMES);
			doc.getDocumentElement().normalize();

			nodeList = doc.getElementsByTagName("theme");
			for (int index = 0; index < nodeList.getLength(); index++) {
				Node node = nodeList.item(index);
				if (node.getNodeType() != Node.ELEMENT_NODE) continue;

					themeObject = new ThemeObject(node);
					// Each theme records how many filters came before it; themes with 3, 5 and 2
					// filters get start indexes 0, 3 and 8.
					themeObject.setFilterStartIndex(filterCount);
					filterCount += themeObject.getFilterList().size();
					ActionFilterController.themes.add(themeObject);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 엔진 데이터 XML 파싱
	 * @param c
	 */
	public void parseEngineDataXML(Context c) {
		NodeList nodeList = null;
		FilterEngineData filterEngineData = null;

		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = dbf.newDocumentBuilder();
			Document doc = parseAsset(builder, c, ENGINE_DATA);
			doc.getDocumentElement().normalize();

			nodeList = doc.getElementsByTagName("filter");

			int dataCount = 0;
			// Filter elements are consumed in order across all themes, so the n-th filter element
			// goes to the n-th filter overall. If there are fewer elements than filters, item
			// returns null and getNodeType throws; the exception is caught, and the remaining
			// filters keep no engine data.
			for (int themeIndex = 0; themeIndex < ActionFilterController.themes.size(); themeIndex++) {
				ArrayList<FilterObject> filters = ActionFilterController.themes.get(themeIndex).getFilterList();

				for (int filterIndex = 0; filterIndex < filters.size(); filterIndex++) {

					Node node = nodeList.item(dataCount++);
					if (node.getNodeType() == Node.ELEMENT_NODE) {
						filterEngineData = new FilterEngineData(node);
						filters.get(filterIndex).setEngineData(filterEngineData);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 텍스처 XML 파싱
	 * @param c
	 */
	public void parseTextureXML(Context c) {
		NodeList nodeList = null;

		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = dbf.newDocumentBuilder();

			Document doc = parseAsset(builder, c, TEXTURES);
			doc.getDocumentElement().normalize();

			// The name attribute of each textures element chooses the TextureController field it
			// fills. Names other than Normal and Light Leak are parsed and dropped, and a later
			// element with the same name replaces an earlier one.
			nodeList = doc.getElementsByTagName("textures");

			for (int n = 0; n < nodeList.getLength(); n++) {
				Node node = nodeList.item(n);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element element = (Element) node;
					String textureType = element.getAttribute("name");
					TextureObject texObject = new TextureObject(node);
					if (textureType.equals("Normal")) {
						TextureController.storeTextureList = texObject;
					} else if (textureType.equals("Light Leak")) {
						TextureController.storeLightLeakList = texObject;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 스티커 XML 파싱
	 * @param c
	 */
	public void parseStickerXML(Context c) {
		// Same create-or-clear step as the theme list, so a repeat parse rebuilds the sticker
		// categories from scratch.
		if( StickerObject.stickerCategoryList == null ){
			StickerObject.stickerCategoryList = new ArrayList<>();
		}
		StickerObject.stickerCategoryList.clear();

		NodeList nodeList = null;
		StickerCategory stickerCategory = null;

		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = dbf.newDocumentBuilder();

			Document doc = parseAsset(builder, c, STICKERS);
			doc.getDocumentElement().normalize();

			nodeList = doc.getElementsByTagName("category");

			for (int n = 0; n < nodeList.getLength(); n++) {
				Node node = nodeList.item(n);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					stickerCategory = new StickerCategory(node);
					StickerObject.stickerCategoryList.add(stickerCategory);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * 모형 XML 파싱
	 * @param c
	 */
	public void parseShapeXML(Context c) {
		// Shape categories are rebuilt the same way on every call.
		if( ShapeObject.shapeCategoryList == null ){
			ShapeObject.shapeCategoryList = new ArrayList<>();
		}
		ShapeObject.shapeCategoryList.clear();

		NodeList nodeList = null;
		ShapeCategory shapeCategory = null;

		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = dbf.newDocumentBuilder();

			Document doc = parseAsset(builder, c, SHAPES);
			doc.getDocumentElement().normalize();

			nodeList = doc.getElementsByTagName("category");

			for (int n = 0; n < nodeList.getLength(); n++) {
				Node node = nodeList.item(n);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					shapeCategory = new ShapeCategory(node);
					ShapeObject.shapeCategoryList.add(shapeCategory);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Parses an asset file and closes its stream whether or not parsing succeeds. */
	private static Document parseAsset(DocumentBuilder builder, Context c, String fileName) throws Exception {
		// The file name is a path relative to the app's assets folder.
		InputStream is = c.getAssets().open(fileName);
		try {
			return builder.parse(is);
		} finally {
			is.close();
		}
	}

}
