/*
 * Lays out a text string for drawing and holds the paints and style values used to render it.
 * setStringValue splits the string at newlines and prefixes each line with a NUL character. It
 * then wraps any piece that reaches 750 px and measures each resulting line and its characters
 * into a TextLineInfo, stacking lines downward with line spacing and a fixed 16 px padding.
 * Separate paints exist for the fill, a solid shadow, a blurred shadow and an outline; style
 * setters update those paints and their flags, while spacing setters only change values the next
 * setStringValue reads. set copies another instance through the setters, whereas clone copies
 * fields directly and then rebuilds the layout.
 */
package com.minovo.nicecam.deco.text;

import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.Log;

import java.util.ArrayList;

public class TextLineManager {
    /**
     * A single NUL character; splitString puts it in front of each newline-separated line, so even
     * an empty input still yields a line with one character.
     */
    public static final String TEXT_EMPTY_SPACE = "\0";
    public static final String TEXT_NEW_LINE    = "\n";
    public static final String TEXT_SPACE       = " ";

    /*
     * Constant
     */
    private final float   MAX_DISTANCE                    = 5f;
    /**
     * Shadow and stroke ratios are scaled by these maxima: the default ratio 0.2 gives a 1.0 px
     * shadow distance and a 1.4 px stroke width.
     */
    private final float   MAX_THICKNESS                   = 7f;
    private final float   DEFAILT_FONT_LINE_SPACING_RATIO = 0f;
    private final float   DEFAILT_FONT_LINE_SPACING_SIZE  = 0f;
    private final float   DEFAULT_FONT_LETTER_SPACING_RATIO         = 0f;
    private final float   DEFAULT_FONT_LETTER_SPACING_SIZE          = 0f;
    private final int     DEFAULT_FONT_OPACITY    = 255;
    private final float   DEFAULT_STYLE_SHADOW_RADIUS = 3f;
    private final float   DEFAULT_STYLE_SHADOW_RATIO = 0.2f;
    private final float   DEFAULT_STYLE_STROKE_RATIO = 0.2f;
    /**
     * Shifts each line down by this amount, and setTextInfo subtracts it again when placing the
     * next line below the previous one.
     */
    private final float   TEXT_PADDING_SIZE = 16f;
    private final float   TEXT_DEFAULT_SIZE = 40f;

    /*
     * Paint
     */
    private Paint    textStrokePaint;
    private Paint    textPaint;
    private Paint    textShadowSoftPaint;
    private Paint    textShadowSolidPaint;
    /**
     * Blur radius 3 in NORMAL style; only the soft shadow paint gets it.
     */
    private BlurMaskFilter   blurMaskFilter        = new BlurMaskFilter(DEFAULT_STYLE_SHADOW_RADIUS, BlurMaskFilter.Blur.NORMAL);

    /*
     * Property value
     */
    // text line information
    private TextLineInfo textLineInfo = new TextLineInfo();

    // string value
    private String fullString = "";
    /**
     * Lines after splitting and wrapping; only the first piece of a wrapped line carries the
     * TEXT_EMPTY_SPACE prefix.
     */
    private ArrayList<String> lineStringList = new ArrayList<>();

    // fonts
    private String    fontName      = "";
    private Typeface  typeFace;
    private int       letterSpacingProgress   = 0;
    private float     letterSpacingRatio      = DEFAULT_FONT_LETTER_SPACING_RATIO;
    private float     letterSpacingSize       = DEFAULT_FONT_LETTER_SPACING_SIZE;
    private int       lineSpacingProgress     = 0;
    private float     lineSpacingRatio        = DEFAILT_FONT_LINE_SPACING_RATIO;
    private float     lineSpacingSize         = DEFAILT_FONT_LINE_SPACING_SIZE;
    private int       textOpacity             = DEFAULT_FONT_OPACITY;
    private int       textOpacityProgress     = 100;

    // text color and shadow
    private int       textColor     = Color.WHITE;
    private boolean   isShadow      = false;
    private boolean   isShadowSoft  = false;
    private int       textShadowColor = Color.GREEN;
    /**
     * Progress values default to -1 while the matching ratios start at 0.2.
     */
    private int       textShadowDistanceProgress  = -1;
    private float     textShadowDistanceRatio     = DEFAULT_STYLE_SHADOW_RATIO;
    private float     textShadowDistance          = DEFAULT_STYLE_SHADOW_RATIO * MAX_DISTANCE;

    // text stroke
    private boolean   isStroke              = false;
    private int       textStrokeColor       = Color.RED;
    private int       textStrokeThicknessProgress  = -1;
    private float     textStrokeThicknessRatio  = DEFAULT_STYLE_STROKE_RATIO;
    private float     textStrokeThickness       = DEFAULT_STYLE_STROKE_RATIO * MAX_THICKNESS;

    /*
     * Creator
     */
    public TextLineManager() {
        // paint
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);
        textPaint.setTextSize(TEXT_DEFAULT_SIZE);
        textPaint.setStrokeWidth(0f);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setSubpixelText(true);

        // shadow and stroke paints
        textShadowSolidPaint = new Paint(textPaint);
        // Starts in the fill color, not textShadowColor; the shadow color reaches this paint only
        // when a shadow setter runs.
        textShadowSolidPaint.setColor(textColor);
        textShadowSolidPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // Its stroke width follows the stroke thickness, and setTextStrokeThickness and
        // setTextStrokeFlag keep it in step with the outline paint.
        textShadowSolidPaint.setStrokeWidth(textStrokeThickness);

        // Copied after the solid shadow is set up, so the blurred variant differs from it by the
        // mask filter.
        textShadowSoftPaint = new Paint(textShadowSolidPaint);
        textShadowSoftPaint.setMaskFilter(blurMaskFilter);

        // STROKE style draws only glyph outlines, red and 1.4 px wide by default.
        textStrokePaint = new Paint(textPaint);
        textStrokePaint.setColor(textStrokeColor);
        textStrokePaint.setStyle(Paint.Style.STROKE);
        textStrokePaint.setStrokeWidth(textStrokeThickness);
    }

    /**
     * Applies another manager's style through the public setters, then its string, so the layout
     * is rebuilt with the copied font and spacing. The flag setters run after the color, distance
     * and thickness setters, because those force isShadow or isStroke to true; calling the flags
     * last restores the source's on or off state.
     */
    public void set(TextLineManager textLineManager){
        setFontTypeFace(textLineManager.fontName, textLineManager.typeFace);
        setLetterSpacing(textLineManager.letterSpacingProgress, textLineManager.letterSpacingRatio);
        setLineSpacing(textLineManager.lineSpacingProgress, textLineManager.lineSpacingRatio);
        setTextOpacity(textLineManager.textOpacityProgress, textLineManager.textOpacity);

        setTextColor(textLineManager.textColor);
        setTextShadowColor(textLineManager.textShadowColor);
        setTextShadowDistance(textLineManager.textShadowDistanceProgress, textLineManager.textShadowDistanceRatio);
        setTextStyleShadowOptionFlag(textLineManager.isShadowSoft);
        setTextShadowFlag(textLineManager.isShadow);
        setTextStrokeColor(textLineManager.textStrokeColor);
        setTextStrokeThickness(textLineManager.textStrokeThicknessProgress, textLineManager.textStrokeThicknessRatio);
        setTextStrokeFlag(textLineManager.isStroke);

        setStringValue(textLineManager.fullString);
    }

    /*
     * Set
     */
    public void setStringValue(String string) {
        // Null becomes an empty string, which still produces one line holding only
        // TEXT_EMPTY_SPACE.
        if(string == null)
            fullString = "";
        else
            fullString = string;
        splitString(fullString);
        // Clears the old layout so splitStringValue, which indexes each new line by the current
        // line count, refills it from scratch.
        resetTextList();
        setLetterSpacing(letterSpacingRatio);
        setLineSpacing(lineSpacingRatio);
        setTextOpacity(textOpacity);
        splitStringValue();

        // Set after all lines are added, with the padding applied around them.
        textLineInfo.setTextTotalBounds(getTextPaddingSize());
    }

    private void splitString(String string) {
        lineStringList.clear();
        // The limit -1 keeps trailing empty pieces, so "a\n" gives two lines, the second holding
        // only TEXT_EMPTY_SPACE.
        String[] stringList = string.split(TEXT_NEW_LINE, -1);
        float spacingSize = getLetterSpacingSize();
        for(int index = 0; index < stringList.length; index++){
            splitStringLine(TEXT_EMPTY_SPACE + stringList[index], spacingSize);
        }
    }

    // wraps a line into pieces narrower than 750 px
    private void splitStringLine(String string, float spacingSize){
        int length = string.length();
        // The whole-line test counts letter spacing length + 1 times while the prefix loop counts
        // it index times; when the whole line reaches 750 but no prefix does, the loop's last pass
        // adds the line unchanged.
        float textSize = textPaint.measureText(string) + spacingSize*(length + 1);
        if(textSize >= 750f){
            for(int index = 1; index <= length; index++){
                float totalWidth = textPaint.measureText(string, 0, index) + spacingSize*index;
                if(totalWidth >= 750f){
                    // Example with no letter spacing and 100 px characters: 10 characters measure
                    // 1000 px, the prefix of 8 first reaches 800, so the cut falls at 7; the first
                    // 7 characters (700 px) become a line and the remaining 3 are wrapped
                    // recursively.
                    int cutIndex = index-1;
                    String beforeString = string.substring(0, cutIndex);
                    String afterString = string.substring(cutIndex, length);
                    lineStringList.add(beforeString);
                    splitStringLine(afterString, spacingSize);
                    break;
                }
                else if(index == length){
                    lineStringList.add(string);
                    break;
                }
            }
        } else{
            lineStringList.add(string);
        }
    }

    public void setFontTypeFace(String fontName, Typeface typeFace) {
        // fontName also decides the per-cell font padding in setTextInfo; the layout is not
        // remeasured until setStringValue runs.
        this.fontName = fontName;
        this.typeFace = typeFace;
        textPaint.setTypeface(typeFace);

        textShadowSolidPaint.setTypeface(typeFace);
        textShadowSoftPaint.setTypeface(typeFace);
        textStrokePaint.setTypeface(typeFace);
    }

    public void setLetterSpacing(float letterSpacingRatio){
        // Recomputes the pixel size only when the ratio changes: text size times ratio, e.g. 40 ×
        // 0.1 = 4 px added to each character cell.
        if(this.letterSpacingRatio != letterSpacingRatio) {
            this.letterSpacingRatio = letterSpacingRatio;
            letterSpacingSize = textPaint.getTextSize() * letterSpacingRatio;
        }
    }

    public void setLetterSpacing(int progress, float letterSpacingRatio){
        // The progress is stored as given and not used in any computation here.
        letterSpacingProgress = progress;
        setLetterSpacing(letterSpacingRatio);
    }

    public void setLineSpacing(float lineSpacingRatio){
        // Same rule for line spacing: 40 × 0.5 = 20 px, which setTextInfo splits half above and
        // half below each line.
        if(this.lineSpacingRatio != lineSpacingRatio) {
            this.lineSpacingRatio = lineSpacingRatio;
            lineSpacingSize = textPaint.getTextSize() * lineSpacingRatio;
        }
    }

    public void setLineSpacing(int progress, float lineSpacingRatio){
        lineSpacingProgress = progress;
        setLineSpacing(lineSpacingRatio);
    }

    public void setTextOpacity(int opacity){
        // Only stores the value; no paint's alpha is changed here.
        textOpacity = opacity;
    }

    public void setTextOpacity(int progress, int opacity){
        textOpacityProgress = progress;
        setTextOpacity(opacity);
    }

    public void setTextColor(int color){
        // Sets only the fill paint; the shadow and outline paints keep their own colors.
        textColor = color;
        textPaint.setColor(textColor);
        setTextOpacity(textOpacity);
    }

    public void setTextShadowColor(int color){
        // Choosing a shadow color also turns the shadow on.
        isShadow = true;
        textShadowColor = color;
        setTextShadowDistance();
    }

    public void setTextShadowDistance(float ratio){
        // Turns the shadow on and stores the distance as ratio × 5, e.g. 0.4 gives 2 px; the
        // distance is kept for getTextShadowDistance and not applied to any paint here.
        isShadow = true;
        textShadowDistanceRatio = ratio;
        textShadowDistance = textShadowDistanceRatio*MAX_DISTANCE;
        setTextShadowDistance();
    }

    public void setTextShadowDistance(int progress, float ratio){
        textShadowDistanceProgress = progress;
        setTextShadowDistance(ratio);
    }

    private void setTextShadowDistance(){
        // Pushes textShadowColor into both shadow paints so the solid and soft variants share one
        // color.
        textShadowSolidPaint.setColor(textShadowColor);
        textShadowSoftPaint.setColor(textShadowColor);
        setTextOpacity(textOpacity);
    }

    public void setTextStrokeColor(int color){
        // Also turns the stroke on; only the outline paint takes this color.
        isStroke = true;
        textStrokeColor = color;
        textStrokePaint.setColor(textStrokeColor);
        setTextOpacity(textOpacity);
    }

    public void setTextStrokeThickness(float ratio){
        // Turns the stroke on and sets a width of ratio × 7 (0.5 gives 3.5 px) on the outline and
        // both shadow paints.
        isStroke = true;
        textStrokeThicknessRatio = ratio;
        textStrokeThickness = textStrokeThicknessRatio*MAX_THICKNESS;
        textShadowSolidPaint.setStrokeWidth(textStrokeThickness);
        textShadowSoftPaint.setStrokeWidth(textStrokeThickness);
        textStrokePaint.setStrokeWidth(textStrokeThickness);
    }

    public void setTextStrokeThickness(int progress, float ratio){
        textStrokeThicknessProgress = progress;
        setTextStrokeThickness(ratio);
    }

    /*
     * Set flag
     */
    public void setTextShadowFlag(boolean isShadow){
        // Sets the flag exactly as given, unlike the color and distance setters, then reapplies
        // the shadow color to both shadow paints.
        this.isShadow = isShadow;
        setTextShadowDistance();
    }

    public void setTextStyleShadowOptionFlag(boolean isShadowSoft){
        this.isShadowSoft = isShadowSoft;
        setTextShadowDistance();
    }

    public void setTextStrokeFlag(boolean isStroke){
        this.isStroke = isStroke;
        // Turning the stroke off zeroes the width on the outline and both shadow paints but keeps
        // textStrokeThickness, so turning it back on restores the previous width.
        float strokeWidth = isStroke ? textStrokeThickness : 0f;
        textShadowSolidPaint.setStrokeWidth(strokeWidth);
        textShadowSoftPaint.setStrokeWidth(strokeWidth);
        textStrokePaint.setStrokeWidth(strokeWidth);
    }

    private void splitStringValue(){
        for(int index = 0; index < lineStringList.size(); index++) {
            // Passes TextLineInfo's current line count as the index for each line, in
            // lineStringList order.
            setTextInfo(textLineInfo.getTextLineCount(), lineStringList.get(index));
        }
    }

    /**
     * Measures one line and records its bounds, character cells and draw offset. The vertical
     * extent is the union of the glyph bounds and the font's top and bottom metrics, so a line of
     * short letters still gets the full line height.
     */
    private void setTextInfo(int count, String line) {
        int length = line.length();
        Rect totalRect = new Rect();
        textPaint.getTextBounds(line, 0, length, totalRect);
        RectF totalRectF = new RectF(totalRect);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // The font's bottom metric is stored as this line's draw offset.
        float offsetY = fontMetrics.bottom;
        float adjustTop = Math.min(totalRectF.top, fontMetrics.top);
        float adjustBottom = Math.max(totalRectF.bottom, fontMetrics.bottom);
        totalRectF.set(totalRectF.left, adjustTop, totalRectF.right, adjustBottom);
        // Moves the line so its top is 0; e.g. with a metric top of -38 and bottom of 10, the rect
        // becomes 0..48.
        totalRectF.offset(0f, -adjustTop);
        float spacingSize = lineSpacingSize/2f;
        float lineTop;
        // The first line starts at 0. Each later line starts lineSpacingSize below the stored
        // bottom of the previous line, less that line's padding and half spacing.
        if(textLineInfo.isTextLineBoundsListEmpty()){
            lineTop = -totalRectF.top;
        }
        else{
            lineTop = textLineInfo.getTextLineBoundsAt(textLineInfo.getTextLineBoundsCount()-1).bottom - spacingSize - getTextPaddingSize() + lineSpacingSize;
        }
        totalRectF.offset(0f, lineTop);
        // With the half spacing added on both sides, neighbouring padded rects touch while their
        // content is lineSpacingSize apart.
        totalRectF.set(totalRectF.left, totalRectF.top-spacingSize, totalRectF.right, totalRectF.bottom+spacingSize);

        float offset = getTextPaddingSize();
        float margin = 1f;
        float marginForLine = 1f;
        // The horizontal shift is later replaced by the character cells' left and right.
        totalRectF.offset(offset, offset);

        ArrayList<RectF> rectFList = new ArrayList<>();

        if(line.isEmpty()) {
            rectFList.add(new RectF(0f, totalRectF.top, marginForLine, totalRectF.bottom));
        }
        else{
            char[] charList = line.toCharArray();
            float[] widthList = new float[charList.length];
            textPaint.getTextWidths(charList, 0, charList.length, widthList);
            for (int index = 0; index < length; index++) {
                Rect rect = new Rect();
                textPaint.getTextBounds(line, index, index + 1, rect);
                RectF rectF = new RectF(rect);

                // A leading TEXT_EMPTY_SPACE gets a 1 px cell from x 0 instead of its measured
                // width.
                if((index == 0) && line.indexOf(TEXT_EMPTY_SPACE) == 0) {
                    widthList[0] = marginForLine;
                    rectF.set(0f, totalRectF.top, widthList[index], totalRectF.bottom);
                }
                else{
                    // Other cells sit edge to edge: the first starts at x 1, each later one at the
                    // previous cell's right, each as wide as the glyph advance plus letter spacing
                    // plus font padding. E.g. after the 1 px prefix cell, advances 20 and 22 with
                    // 4 px spacing give cells 1..25 and 25..51.
                    float fontPadding = getCustomFontPadding(fontName);
                    if(rectFList.isEmpty()) {
                        rectF.offset(-rectF.left+margin, 0f);
                        rectF.set(rectF.left, totalRectF.top, rectF.left + widthList[index] + letterSpacingSize + fontPadding, totalRectF.bottom);
                    } else{
                        rectF.offset(rectFList.get(rectFList.size() - 1).right - rectF.left, 0f);
                        rectF.set(rectF.left, totalRectF.top, rectF.left + widthList[index] + letterSpacingSize + fontPadding, totalRectF.bottom);
                    }
                }
                // index equals the list size here, so this appends.
                rectFList.add(index, rectF);
            }
            // With only one line in total, the half spacing added above and below is taken back
            // off the line, and off each cell's bottom.
            if(lineStringList.size() == 1){
                totalRectF.top += spacingSize;
                totalRectF.bottom -= spacingSize;
                for(int index = 0; index < rectFList.size(); index++){
                    rectFList.get(index).bottom -= spacingSize;
                }
            }
        }

        textLineInfo.addCharBoundsList(count, rectFList);
        textLineInfo.addTextLineDrawOffsetY(count, offsetY);

        if(rectFList.isEmpty()){
            totalRectF.left = 0f;
            totalRectF.right = (int) marginForLine;
        }
        else{
            // Line left and right come from the first and last cells, truncated to whole pixels
            // (51.6 becomes 51), replacing the padded horizontal position.
            totalRectF.left   = (int) rectFList.get(0).left;
            totalRectF.right  = (int) rectFList.get(rectFList.size()-1).right;
        }
        textLineInfo.addTextLineBounds(count, totalRectF);
        textLineInfo.addTextLine(count, line);
    }

    private float getCustomFontPadding(String fontName){
        // Narrows each measured cell by 1 px for font names with this prefix; all other fonts get
        // 0.
        if(fontName.startsWith("Blackout Two AM"))
            return -1f;
        else
            return 0f;
    }

    public String getTextFullString(){
        return fullString;
    }

    public boolean isTextFullStringEmpty(){
        Log.i("test", "isStringValueEmpty : " + fullString.isEmpty() + " / " + fullString);
        // Both "" and a string holding only TEXT_EMPTY_SPACE count as empty.
        if(fullString.isEmpty() || (fullString.length() == 0))
            return true;
        else if((fullString.length() == 1) && fullString.startsWith(TEXT_EMPTY_SPACE))
            return true;
        else
            return false;
    }

    public int getLineCount(){
        return textLineInfo.getTextLineCount();
    }

    public String getTextLineStringAt(int index){
        return textLineInfo.getTextLineStringAt(index);
    }

    public RectF getTextLineBoundsAt(int index){
        return textLineInfo.getTextLineBoundsAt(index);
    }

    public Float getTextDrawOffsetYAt(int index){
        return textLineInfo.getTextLineDrawOffsetYAt(index);
    }

    public float getTextMaxSize(boolean isWidth){
        return textLineInfo.getTextLineMaxSize(isWidth);
    }

    public RectF getTextTotalBounds(){
        return textLineInfo.getTextTotalBounds();
    }

    public float getTextPaddingSize(){
        return TEXT_PADDING_SIZE;
    }

    public int getLetterSpacingProgress(){
        return letterSpacingProgress;
    }

    public float getLetterSpacingRatio(){
        return letterSpacingRatio;
    }

    public float getLetterSpacingSize(){
        return letterSpacingSize;
    }

    public int getLineSpacingProgress(){
        return lineSpacingProgress;
    }

    public float getLineSpacingRatio(){
        return lineSpacingRatio;
    }

    public float getLineSpacingSize(){
        return lineSpacingSize;
    }

    public Paint getTextPaint(){
        // Returns a copy, so caller changes do not affect measurement; the shadow and outline
        // getters below return the live paints.
        return new Paint(textPaint);
    }

    public float getTextSize(){
        return textPaint.getTextSize();
    }

    public Paint getTextShadowSolidPaint(){
        return textShadowSolidPaint;
    }

    public Paint getTextShadowSoftPaint(){
        return textShadowSoftPaint;
    }

    public Paint getTextStrokePaint(){
        return textStrokePaint;
    }

    public ArrayList<RectF> getCharBoundsListAt(int index){
        return textLineInfo.getCharBoundsListAt(index);
    }

    public ArrayList<Integer> getCharNumberListAt(int index){
        return textLineInfo.getCharNumberListAt(index);
    }

    public String getFontName(){
        return fontName;
    }

    public Typeface getTypeFace(){
        return typeFace;
    }

    public boolean isShadow(){
        return isShadow;
    }

    public boolean isShadowSoft(){
        return isShadowSoft;
    }

    public boolean isStroke(){
        return isStroke;
    }

    public int getTextOpacityProgress(){
        return textOpacityProgress;
    }

    public int getTextOpacity(){
        return textOpacity;
    }

    public int getTextShadowDistanceProgress(){
        return textShadowDistanceProgress;
    }

    public float getTextShadowDistanceRatio(){
        return textShadowDistanceRatio;
    }

    public float getTextShadowDistance(){
        return textShadowDistance;
    }

    public int getTextColor(){
        return textColor;
    }

    public int getTextStrokeThicknessProgress(){
        return textStrokeThicknessProgress;
    }

    public float getTextStrokeThicknessRatio(){
        return textStrokeThicknessRatio;
    }

    public float getTextStrokeThickness(){
        return textStrokeThickness;
    }

    /*
     * Reset list
     */
    private void resetTextList(){
        textLineInfo.cleanUp();
    }

    /*
     * Util
     */
    @Override
    public TextLineManager clone(){
        // Copies fields directly rather than through the setters, so isShadow and isStroke keep
        // their values instead of being forced on.
        TextLineManager textLineManager = new TextLineManager();
        textLineManager.letterSpacingProgress   = letterSpacingProgress;
        textLineManager.letterSpacingRatio      = letterSpacingRatio;
        textLineManager.letterSpacingSize       = letterSpacingSize;
        textLineManager.lineSpacingProgress     = lineSpacingProgress;
        textLineManager.lineSpacingRatio        = lineSpacingRatio;
        textLineManager.lineSpacingSize         = lineSpacingSize;
        textLineManager.textOpacityProgress     = textOpacityProgress;
        textLineManager.textOpacity             = textOpacity;

        textLineManager.fontName    = fontName;
        textLineManager.typeFace    = typeFace;
        textLineManager.textColor   = textColor;
        textLineManager.isShadow    = isShadow;
        textLineManager.isShadowSoft= isShadowSoft;
        textLineManager.textShadowColor = textShadowColor;
        textLineManager.textShadowDistanceProgress = textShadowDistanceProgress;
        textLineManager.textShadowDistanceRatio = textShadowDistanceRatio;
        textLineManager.textShadowDistance  = textShadowDistance;
        textLineManager.isStroke = isStroke;
        textLineManager.textStrokeColor = textStrokeColor;
        textLineManager.textStrokeThicknessProgress = textStrokeThicknessProgress;
        textLineManager.textStrokeThicknessRatio = textStrokeThicknessRatio;
        textLineManager.textStrokeThickness = textStrokeThickness;

        // These paint copies replace the ones the constructor made, carrying over typeface, colors
        // and stroke widths, so both instances can change style independently.
        textLineManager.textPaint = new Paint(textPaint);
        textLineManager.textShadowSolidPaint = new Paint(textShadowSolidPaint);
        textLineManager.textShadowSoftPaint = new Paint(textShadowSoftPaint);
        textLineManager.textStrokePaint = new Paint(textStrokePaint);

        // The layout info is rebuilt from the copied string, so each instance keeps its own
        // lines.
        textLineManager.setStringValue(fullString);
        return textLineManager;
    }
}
