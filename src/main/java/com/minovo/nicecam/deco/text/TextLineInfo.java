/*
 * Holds the layout of a block of text line by line: each line's string, bounds rectangle, vertical
 * draw offset and per-character bounds, kept in parallel lists indexed by line. Callers fill the
 * lists with the add methods, then call setTextTotalBounds to derive one padded rectangle around
 * all lines. Characters get running numbers across lines. cleanUp empties the lists but leaves the
 * total bounds as last computed.
 */
package com.minovo.nicecam.deco.text;

import android.graphics.RectF;

import java.util.ArrayList;

/*
 * TextLineInfo keeps string text data, geometry info, etc
 * Basically all the information targeting text(CharSequence). 
 */
public class TextLineInfo {

	private ArrayList<TextLineDetail> charBoundsList;
	private ArrayList<RectF> textLineBoundsList;
	private ArrayList<Float> textLineDrawOffsetYList;
	private ArrayList<String> textLineList;
	private RectF textTotalBounds;
	
	public TextLineInfo() {
		charBoundsList = new ArrayList<TextLineDetail>();
		textLineBoundsList = new ArrayList<RectF>();
		textLineDrawOffsetYList = new ArrayList<Float>();
		textLineList = new ArrayList<String>();
		textTotalBounds = new RectF();
	}
	
	//calculate total bounds among all text
	public void setTextTotalBounds(float contentMarginPadding) {
		// Left and right start at 0, so the extent always reaches x = 0: lines spanning x 10 to 50
		// give left 0, right 50. An empty list yields just the padding around the origin.
		float outLeft = 0, outTop = 0, outRight = 0, outBottom = 0;
		float boundsLeft, boundsRight;
		for(int i=0; i<textLineBoundsList.size();i++) {
			RectF lineBounds = textLineBoundsList.get(i);
			boundsLeft = lineBounds.left;
			boundsRight = lineBounds.right;
			// Top comes from the first stored line and bottom from the last, not from a min or max
			// over all lines.
			if(i==0) {
				outTop = lineBounds.top;
			}
			if(i==(textLineBoundsList.size()-1)) {
				outBottom = lineBounds.bottom;
			}
			if(outLeft > boundsLeft) {
				outLeft = boundsLeft;
			}
			if(outRight < boundsRight) {
				outRight = boundsRight;
			}
		}
		// Padding widens every side: lines covering 0..50 by 0..30 with padding 4 give (-4, -4,
		// 54, 34).
		textTotalBounds.set(	outLeft - contentMarginPadding, 
								outTop - contentMarginPadding, 
								outRight + contentMarginPadding, 
								outBottom + contentMarginPadding);
	}
	
	//append single line of text
	public void addTextLine(int idx, String string) {
		textLineList.add(idx, string);
	}
	
	//append bounds of a single line of text
	public void addTextLineBounds(int idx, RectF bounds) {
		textLineBoundsList.add(idx, bounds);
	}

	//append y draw offset of a single line of text
	public void addTextLineDrawOffsetY(int idx, float offsetY) {
		textLineDrawOffsetYList.add(idx, offsetY);
	}
	
	//append each character bounds list
	public void addCharBoundsList(int idx, ArrayList<RectF> boundsList) {
		// Numbering continues from the entry at the end of the list, not the one before idx; if
		// that line has no characters, the lookup throws IndexOutOfBoundsException.
		int charNum = 0;
		if(!charBoundsList.isEmpty()) {
			//continue numbering after the last character of the last stored line
			TextLineDetail lastCharDetail = charBoundsList.get(charBoundsList.size()-1);
			charNum = lastCharDetail.getCharNumberList().get(lastCharDetail.getCharNumberList().size()-1).intValue()+1;
		}
		// Inserting before existing entries shifts them without renumbering their characters.
		charBoundsList.add(idx, new TextLineDetail(boundsList, charNum));
	}
	
	public RectF getTextTotalBounds() {
		// Returns a copy so callers cannot change the stored bounds.
		return new RectF(textTotalBounds);
	}
	
	public int getTextLineCount() {
		return textLineList==null?0:textLineList.size();
	}
	
	public String getTextLineStringAt(int line) {
		if(textLineList==null) {
			return null;
		} else {
			return textLineList.get(line);
		}
	}

	public RectF getTextLineBoundsAt(int line) {
		return new RectF(textLineBoundsList.get(line));
	}

	public int getTextLineBoundsCount() {
		return textLineBoundsList==null?0:textLineBoundsList.size();
	}
	
	public boolean isTextLineBoundsListEmpty() {
		return textLineBoundsList.isEmpty();
	}
	
	public Float getTextLineDrawOffsetYAt(int line) {
		return textLineDrawOffsetYList.get(line);
	}
	
	/**
	 * Height is the bottom of the last line and throws on an empty list; width is the largest
	 * right edge, never below 0.
	 */
	public float getTextLineMaxSize(boolean isWidth) {
		if(!isWidth) {
			return textLineBoundsList.get(textLineBoundsList.size()-1).bottom;
		} else {
			if(textLineBoundsList.isEmpty()) {
				return 0.0f;
			};
			float out = 0;
			for(int i=0;i<textLineBoundsList.size();i++) {
				float right = textLineBoundsList.get(i).right;
				if(out < right) {
					out = right;
				}
			}
			return out;
		}
	}

	public ArrayList<RectF> getCharBoundsListAt(int line) {
		// Returns a new list, but its RectF elements are the stored ones.
		return new ArrayList<RectF>(charBoundsList.get(line).getCharBoundsList());
	}

	public ArrayList<Integer> getCharNumberListAt(int line) {
		return new ArrayList<Integer>(charBoundsList.get(line).getCharNumberList());
	}
	
	public void cleanUp() {
		textLineList.clear();
		textLineBoundsList.clear();
		textLineDrawOffsetYList.clear();
		charBoundsList.clear();
	}

	public class TextLineDetail {
		private ArrayList<RectF> charBoundsList;
		private ArrayList<Integer> charNumberList;
		
		/**
		 * idx is the first character number: idx 5 with three bounds gives 5, 6, 7.
		 */
		public TextLineDetail(ArrayList<RectF> boundsList, int idx) {
			charBoundsList = new ArrayList<RectF>();
			charNumberList = new ArrayList<Integer>();
			charBoundsList.addAll(boundsList);
			int charNum = idx;
			for(int i=0; i<boundsList.size(); i++) {
				charNumberList.add(charNum);
				charNum++;
			}
		}
		
		public int getCharBoundsCount() {
			return charBoundsList.size();
		}
		
		/**
		 * Returns the internal list itself; the outer getters copy it.
		 */
		public ArrayList<RectF> getCharBoundsList() {
			return charBoundsList;
		}
		
		public ArrayList<Integer> getCharNumberList() {
			return charNumberList;
		}
		
		
		
	}

	
}
