package com.minovo.nicecam.deco.text;

import android.text.InputFilter;
import android.text.Spanned;

import java.io.UnsupportedEncodingException;

/**
 * InputFilter that limits the weighted length of the text: a char that encodes to more than one
 * byte in mCharset counts 2, and any other char counts 1.
 */
public class TextByteLengthFilterUtil implements InputFilter {

	protected int mMaxByte;
	private String mCharset;
	public TextByteLengthFilterUtil ( int aByte, String charset ){
		mMaxByte = aByte;
		mCharset = charset;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		//Calculate the maximum number of remaining characters from the resulting text
		int keep = calculateMaxLength( 
				new String() + dest.subSequence(0, dstart) + source.subSequence(start, end) + dest.subSequence(dend, dest.length() )
			) - (dest.length() - (dend - dstart));


		// Returning "" rejects the insertion, null accepts it unchanged, and a shorter subsequence
		// truncates it.
		if (keep <= 0) 
		{
			return "";
		} 
		else if (keep >= end - start)
		{
			// Accepts the whole length without problems 
			return null;
		} 
		else 
		{
			return source.subSequence(start, start + keep);
		}
	}

	//Method to calculate the maximum length / subtract the length of parts where multi-byte characters are located. 
	public int calculateMaxLength( String strDest ){
		return mMaxByte - (getByteLength(strDest) - strDest.length());
	}

	//Find the total byte count of the string, counting multi-byte characters as 2
	public int getByteLength(String strObject){
		int strLength = 0;
		for ( int i = 0; i < strObject.length(); i++ ){
			int tempLength = 0;
			//Get the encoded byte length of a single character
			try {
				tempLength = strObject.substring(i, i + 1).getBytes(mCharset).length;
			} catch (UnsupportedEncodingException e) {
				// An unsupported charset yields 0 here, which makes calculateMaxLength return
				// mMaxByte plus the string length.
				return 0;
			}

			if ( tempLength > 1 ) {
				strLength += 2;
			} else {
				strLength++;
			}
		}

		return strLength;
	}

	/**
	 * Returns i, the number of chars that fit, at the first char whose running weight exceeds mMaxByte, the full length if
	 * none does, and 0 for an unsupported charset.
	 */
	public int getMaxByteLength(String strObject) {
		int strLength = 0;
		for ( int i = 0; i < strObject.length(); i++ ){
			int tempLength = 0;
			//Get the encoded byte length of a single character
			try {
				tempLength = strObject.substring(i, i + 1).getBytes(mCharset).length;
				if ( tempLength > 1 ) {
					strLength += 2;
				} else {
					strLength++;
				}

				if (strLength > mMaxByte) {
					return i;
				}
			} catch (UnsupportedEncodingException e) {
				return 0;
			}
		}
		return strObject.length();
	}

}
