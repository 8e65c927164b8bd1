/*
 * Reads one named group of filter steps from an XML element, or takes a name and list directly.
 * The XML constructor turns every descendant "process" element into a FilterProcess from its name
 * and value attributes, keeping document order. getProcessList hands out the stored list itself,
 * so changes by callers show up here.
 */
package com.minovo.nicecam.filter;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FilterEngineData {
	
	
	private String name;
	private ArrayList<FilterProcess> processList;
	
	/**
	 * The node must be an Element, or the cast throws ClassCastException.
	 */
	public FilterEngineData(Node node) {
		
		Element filterXmlEngineDataElement = (Element)node;
		
		setName(filterXmlEngineDataElement.getAttribute("name"));

		// load process
		if (processList == null) {
			processList = new ArrayList<FilterProcess>();
		} else {
			processList.clear();
		}
		
		// getElementsByTagName searches all descendants, not only direct children.
		NodeList processNodeList = filterXmlEngineDataElement.getElementsByTagName("process");
		for (int j = 0; j < processNodeList.getLength(); j++) {
			
			Element filterXmlEngineDataProcessElement = (Element)processNodeList.item(j);

			processList.add(new FilterProcess(filterXmlEngineDataProcessElement.getAttribute("name"), filterXmlEngineDataProcessElement.getAttribute("value")));
			
		}
		
	}

	public FilterEngineData(String name, ArrayList<FilterProcess> processList) {
		this.name = name;
		// Stores the caller's list by reference.
		this.processList = processList;
	}

	private void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
	
	public ArrayList<FilterProcess> getProcessList() {
		return processList;
	}

	
}
