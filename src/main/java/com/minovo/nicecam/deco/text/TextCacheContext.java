/*
 * Static snapshot of the current text style, copied from a TextDecoView by cacheText and read back
 * through the public fields. The private constructor prevents instances, and each cacheText call
 * overwrites every field. Font values come from the view's TextLineManager, and the spacing,
 * opacity, shadow distance and stroke thickness come from its progress getters.
 */
package com.minovo.nicecam.deco.text;

import android.graphics.Typeface;

public class TextCacheContext
{
	private TextCacheContext()
	{
	}

	public static float opacityValue;
	public static String fontName;
	public static Typeface fontTypeface;
	public static int fontColor;
	public static float characterSpacingValue;
	public static float lineSpacingValue;

	public static int shadowColor;
	public static float shadowValue;

	public static int strokeColor;
	public static float strokeValue;

	public static void cacheText(TextDecoView textDecoView)
	{
		fontName = textDecoView.getTextLineManager().getFontName();
		fontTypeface = textDecoView.getTextLineManager().getTypeFace();
		fontColor = textDecoView.getTextLineManager().getTextColor();
		characterSpacingValue = textDecoView.getLetterSpacingProgress();
		lineSpacingValue = textDecoView.getLineSpacingProgress();
		opacityValue = textDecoView.getTextOpacityProgress();
		shadowColor = textDecoView.getItemShadowValue();
		shadowValue = textDecoView.getTextShadowDistanceProgress();
		strokeColor = textDecoView.getTextPaint().getColor();
		strokeValue = textDecoView.getTextStrokeThicknessProgress();
	}
}
