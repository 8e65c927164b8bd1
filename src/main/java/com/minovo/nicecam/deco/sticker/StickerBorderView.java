/*
 * Draws a gray rectangular outline around the full area reported by the last measure pass.
 */
package com.minovo.nicecam.deco.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.privodex.lib.others.JBResource;

/**  
 * Adds border when a sticker gets selected 
 */
public class StickerBorderView extends View {

	/**
	 * Set only in onMeasure, so onDraw depends on a measure pass having run first.
	 */
	private Rect viewRect;
	private Paint borderPaint;
	private int paintColor = 0xffb2b2b2;
	
	public StickerBorderView(Context context) {
		super(context);
		init();
	}
	
	@Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        // Built from the spec sizes rather than from the measured dimensions.
        viewRect = new Rect(0, 0, widthSize, heightSize); 
    }
	
	private void init(){
		int borderThickness = (int)JBResource.getDimension("sticker_category_item_border_thickness");
		
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        // A stroke is centered on the rect's edge and the outer half falls outside the view, so
        // doubling the width leaves about the full thickness visible.
        borderPaint.setStrokeWidth(borderThickness*2);
        borderPaint.setColor(paintColor);
	}
	
	@Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(viewRect, borderPaint);
    }
}
