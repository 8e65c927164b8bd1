/*
 * Holds one named filter step with either a raw string value or a list of floats. For HighPass and
 * Histogram, matched case-insensitively, the value is parsed as colon-separated floats and the
 * string stays null. The second constructor stores both a string and a copy of a float list.
 * getFloatValue converts the list to a new float array or null.
 */
package com.minovo.nicecam.filter;

import java.util.ArrayList;

public class FilterProcess {
	
	private String process;
	private String stringValue;
	private ArrayList<Float> floatValue;
	
	public FilterProcess(String name, String value) {
		
		setProcessName(name);

		// A null name throws NullPointerException here. For example "HighPass" with " 1.5 : 2"
		// gives floats [1.5, 2.0].
		if (name.equalsIgnoreCase("HighPass") || name.equalsIgnoreCase("Histogram")) {
			
			setFloatValue(value);
			
		} else {

			setStringValue(value);

		}
		
	}
	
	public FilterProcess(String name, String value, ArrayList<Float> floatValues) {
		
		setProcessName(name);
		setStringValue(value);
		
		if (floatValues != null && !floatValues.isEmpty()) {
			// A shallow copy, so later changes to the caller's list do not reach this step. A null
			// or empty list leaves floatValue null.
			floatValue = (ArrayList<Float>) floatValues.clone();
		}
	}

	private void setProcessName(String processName) {
		process = processName;
	}

	private void setStringValue(String stringValue) {
		this.stringValue = stringValue;
	}

	private void setFloatValue(String floatValue) {
		
		if (this.floatValue == null) {
			this.floatValue = new ArrayList<Float>();
		} else {
			this.floatValue.clear();
		}
		
		// Spaces are removed before splitting, and empty pieces are skipped, so "::3" gives [3.0].
		// A non-numeric piece throws NumberFormatException.
		String[] tmpArray = floatValue.replaceAll(" ", "").split("\\:");
		
		for (int i = 0; i < tmpArray.length; i++) {
			if (!tmpArray[i].equalsIgnoreCase("")) {
				this.floatValue.add(Float.parseFloat(tmpArray[i]));
			}
		}
	}

	public String getProcessName() {
		return process;
	}
	
	public String getStringValue() {
		return stringValue;
	}

	// returns the values as a new primitive array, or null when there are none
	public float[] getFloatValue() {
		
		if (floatValue == null || floatValue.isEmpty()) {
			return null;
		}
		
		float[] floatArray = new float[floatValue.size()];
		
		for (int i = 0; i < floatValue.size(); i++) {
			floatArray[i] = floatValue.get(i);
		}
		
		return floatArray;
	}
}
