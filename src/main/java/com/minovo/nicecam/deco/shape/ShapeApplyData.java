/*
 * Holds the settings for applying a shape decoration to a photo and renders the result. Setters
 * fill in the clipping, item and border rectangles (by copying them), along with the colour,
 * alpha, rounding and fill flag. drawShapeResource scales those rects so the clipping is as wide
 * as the photo and draws the photo into the item rect on a canvas the size of the clipping. It
 * then lays a mask over the photo. For the first category's special shapes the mask is a coloured
 * fill with a rounded hole. Otherwise it is a tinted resource image, with a colour fill around it
 * in fill mode. The resize helpers change the rect they are given, so drawShapeResource rewrites
 * the stored rects of the data passed to it.
 */
package com.minovo.nicecam.deco.shape;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import com.privodex.lib.engine.JBBitmapInfo;
import com.privodex.lib.engine.JBImage;
import com.minovo.nicecam.deco.LoadDecoResource;
import com.minovo.nicecam.deco.LoadDecoResourceInfo;
import com.minovo.nicecam.util.SVGUtil;

public class ShapeApplyData {

	private static String TAG = "ShapeApplyData";
	
	/* Apply data index */
	private int 		category;
	/**
	 * Together with category, this is passed to ShapeObject.isSpecialShape by drawShapeResource to
	 * choose the mask-only path.
	 */
	private int 		position;
	private String 		filePath;
	private SVGUtil.JBDecoItemType 	type;
	/**
	 * These rectangles belong to this object. The setters copy values in with set, but the getters
	 * return the live instances, so a change to a returned rect changes the stored value.
	 */
	private RectF 		itemRect 		= new RectF();
	private RectF 		clippingRect 	= new RectF();
	private RectF 		borderRect 		= new RectF();
	private RectF       pictureRect     = new RectF();
	private int 		color;
	private float 		alpha;
	/**
	 * drawShapeResource casts this to int and uses it as both paint alpha and drawable alpha, on
	 * the 0 to 255 scale.
	 */
	private float 		alphaValue;
	private float 		round;
	/**
	 * drawShapeResource treats this as a fraction of half the canvas's shorter side to get the
	 * corner radius for special shapes.
	 */
	private float 		roundValue;

	private float 		itemScale;
	/**
	 * Chooses between the fill branch and the outline-only branch of drawShapeResource, and stays
	 * true until set otherwise.
	 */
	private boolean 	isFill 			= true;
	/**
	 * Unlike the rectangles, this is stored by reference, and drawShapeResource does not read it.
	 */
	private Matrix 		matrix;
	private PointF 		transPoint 		= new PointF();
	
	
	
	/* Get methods */
	public int getDecoCategory() {
		return category;
	}
	
	public int getDecoPosition() {
		return position;
	}
	
	public String getDecoFilePath() {
		return filePath;
	}
	
	public SVGUtil.JBDecoItemType getDecoType() {
		return type;
	}
	
	public RectF getDecoItemRect() {
		return itemRect;
	}
	
	public RectF getDecoClippingRect() {
		return clippingRect;
	}
	
	public RectF getDecoBorderRect() {
		return borderRect;
	}

    public RectF getDecoPictureRect() {
        return pictureRect;
    }
	
	public int getDecoColor() {
		return color;
	}
	
	public float getDecoAlpha() {
		return alpha;
	}
	
	public float getDecoAlphaValue() {
		return alphaValue;
	}
	
	public float getDecoRound() {
		return round;
	}
	
	public float getDecoRoundValue() {
		return roundValue;
	}
	
	public float getDecoItemScale() {
		return itemScale;
	}
	
	public boolean getDecoIsFill() {
		return isFill;
	}
	
	public Matrix getDecoMatrix() {
		return matrix;
	}
	
	/**
	 * Scales rectToScale by the two factors about the centre of targetRect, writing the result
	 * back into rectToScale and returning that same object. For example, rect (10,20,110,70) with
	 * itself as target and scale 2 keeps centre (60,45) and becomes (-40,-5,160,95).
	 */
	public RectF getDecoResizeRect(float widthScale, float heightScale, RectF rectToScale, RectF targetRect) {
		
		float centerX = targetRect.centerX();
		float centerY = targetRect.centerY();
	    
		// 사이즈 계산
		float currentWidth  = rectToScale.width();
		float currentHeight = rectToScale.height();
		float newWidth  = currentWidth * widthScale;
		float newHeight = currentHeight * heightScale;
		

		// up and down are the fractions of the width and height that lie left of and above the
		// target centre. Keeping them fixed makes that centre the one point the scaling does not
		// move. A zero width or height makes these ratios non-finite.
		float up 	= (centerX - rectToScale.left) / currentWidth;
		float down 	= (centerY - rectToScale.top) / currentHeight;
		
		float left 	= centerX - (newWidth) * up;
		float top 	= centerY - (newHeight) * down;
		float right = left + newWidth;
		float bottom= top + newHeight;
		
		rectToScale.set(left, top, right, bottom);
		
		return rectToScale;    
	}
	
	// 오차보정
	public RectF getItemResizeRect(float widthScale, float heightScale, RectF rectToScale, RectF targetRect) {
		
		// Uses the same scaling as getDecoResizeRect, then adds one pixel of margin on each side,
		// so the result is newWidth + 2 by newHeight + 2. rectToScale is likewise changed in
		// place.
		float centerX = targetRect.centerX();
		float centerY = targetRect.centerY();
	    
		// 사이즈 계산
		float currentWidth  = rectToScale.width();
		float currentHeight = rectToScale.height();
		float newWidth  = currentWidth * widthScale;
		float newHeight = currentHeight * heightScale;
		
		float up 	= (centerX - rectToScale.left) / currentWidth;
		float down 	= (centerY - rectToScale.top) / currentHeight;
		
		float left 	= centerX - (newWidth) * up - 1;
		float top 	= centerY - (newHeight) * down - 1;
		float right = left + (newWidth + 2);
		float bottom= top + (newHeight + 2);
		
		rectToScale.set(left, top, right, bottom);
		
		return rectToScale;    
	}
	
	public PointF getDecoTransPoint() {
		return transPoint;
	}
	
	/**
	 * Scales a copy of clippingRect about its own centre so that its width equals width. The
	 * stored clippingRect is left unchanged, and height is not read. For example, a clipping width
	 * of 200 and a width of 1000 give scale 5 on both axes.
	 */
	public RectF getBitmapResizeRect(int width, int height) {
		
		// 사진사이즈 기준으로 자른 이미지 사이즈 계산
		float scale = width / clippingRect.width();
		RectF rectToScale = new RectF(clippingRect);
		return getDecoResizeRect(scale, scale, rectToScale, rectToScale);
	}
	
	
	
	
	/* Set methods */
	public void setDecoCategory(int number) {
		this.category = number;
	}
	
	public void setDecoPosition(int number) {
		this.position = number;
	}
	
	public void setDecoFilePath(String name) {
		this.filePath = name;
	}
	
	public void setDecoType(SVGUtil.JBDecoItemType type) {
		this.type = type;
	}
	
	public void setDecoColor(int color) {
		this.color = color;
	}
	
	public void setDecoAlpha(float alpha) {
		this.alpha = alpha;
	}
	
	public void setDecoAlphaValue(float alphaValue) {
		this.alphaValue = alphaValue;
	}
	
	public void setDecoRound(float round) {
		this.round = round;
	}
	
	public void setDecoRoundValue(float roundValue) {
		this.roundValue = roundValue;
	}
	
	public void setDecoItemScale(float itemScale) {
		this.itemScale = itemScale;
	}
	
	public void setDecoItemRect(RectF rect) {
		this.itemRect.set(rect);
	}
	
	public void setDecoClippingRect(RectF rect) {
		this.clippingRect.set(rect);
	}
	
	public void setDecoBorderRect(RectF rect) {
		this.borderRect.set(rect);
	}

    public void setDecoPictureRect(RectF rect) {
        this.pictureRect.set(rect);
    }
	
	public void setDecoIsFill(boolean isFill) {
		this.isFill = isFill;
	}
	
	public void setDecoMatrix(Matrix matrix) {
		this.matrix = matrix;
	}
	
	public void setDecoTransPoint(float x, float y) {
		this.transPoint.set(x, y); 
	}
	

	
	/**
	 * Composites the photo and the shape mask into a new bitmap the size of the scaled clipping
	 * rect. It returns that bitmap wrapped by JBImage, or null on the resource path when there is
	 * no drawable.
	 */
	public static JBBitmapInfo drawShapeResource(Context context, JBBitmapInfo photoBitmap, ShapeApplyData decoData) {

		int category				= decoData.getDecoCategory();
		int position				= decoData.getDecoPosition();
		RectF itemRect 				= decoData.getDecoItemRect();
		RectF clippingRect 			= decoData.getDecoClippingRect();
		RectF borderRect			= decoData.getDecoBorderRect();
		int color					= decoData.getDecoColor();
		float alphaValue			= decoData.getDecoAlphaValue();
		float roundValue			= decoData.getDecoRoundValue();
		boolean isFill 				= decoData.getDecoIsFill();
		SVGUtil.JBDecoItemType itemType		= decoData.getDecoType();
		String filePath				= decoData.getDecoFilePath();


		Paint mPaint = new Paint();
		mPaint.setFilterBitmap(true);
		mPaint.setAntiAlias(true);

		Paint fillPaint = new Paint();
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setAntiAlias(true);

		Paint clearPaint = new Paint();
		clearPaint.setStyle(Paint.Style.FILL);
		clearPaint.setAntiAlias(true);


		// 1. 클리핑 영역 비율 확인
		Bitmap samplePhoto	= photoBitmap.getBitmap();
		float sampleWidth	= (float)samplePhoto.getWidth();
		float sampleHeight 	= (float)samplePhoto.getHeight();		
        // This factor makes the clipping as wide as the photo; for example, photo width 1000 and
        // clipping width 200 give 5. Both axes use it, so the clipping keeps its own aspect ratio
        // rather than matching the photo's height.
        float OutputScale = sampleWidth / clippingRect.width();
		
		// Resize rected
		RectF clippingRectResize = decoData.getDecoResizeRect(OutputScale, OutputScale, clippingRect, clippingRect);
		// The clipping is scaled about its own centre, which does not move. The item and border
		// are scaled about that same centre, which keeps their positions relative to the clipping.
		// All three calls write into decoData's own rects.
		RectF itemRectResize = decoData.getItemResizeRect(OutputScale, OutputScale, itemRect, clippingRectResize);
		RectF borderRectResize = decoData.getDecoResizeRect(OutputScale, OutputScale, borderRect, clippingRectResize);

		// OffSet rect
		float xOffset = -clippingRectResize.left;
		float yOffset = -clippingRectResize.top;
		
		// Shifting everything by the clipping's top-left puts the clipping at the origin, so these
		// coordinates become pixel positions on the output bitmap.
		clippingRectResize.offset(xOffset, yOffset);
		itemRectResize.offset(xOffset, yOffset);
		borderRectResize.offset(xOffset, yOffset);
		
		// Set item scale
		float itemScale		= itemRectResize.width() / clippingRectResize.width();
		float xOutputDiff	= clippingRectResize.width();
		float yOutputDiff	= clippingRectResize.height();

		// The photo is centred on the origin, scaled by item width over clipping width, then moved
		// to the item centre, so it spans the item rect's width. For example, a 1000-wide photo, a
		// 1000-wide clipping and a 502-wide item give itemScale 0.502.
		Matrix matrix = new Matrix();
		matrix.setTranslate(-(sampleWidth / 2f), -(sampleHeight / 2f));
		matrix.postScale(itemScale, itemScale, 0, 0);
		matrix.postTranslate( itemRectResize.centerX(), itemRectResize.centerY());
		
		
		
		// Bitmap Canvas 생성
		int canvasWidth 	= (int)xOutputDiff;
		// The canvas size is the clipping size truncated to whole pixels. A side that truncates to
		// 0 makes Bitmap.createBitmap throw IllegalArgumentException.
		int canvasHeight 	= (int)yOutputDiff;
		Bitmap swapBitmap	= Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);

		Canvas canvas	= new Canvas(swapBitmap);
		canvas.save();

		/* draw  */
		canvas.drawBitmap(samplePhoto, matrix, mPaint);

		canvas.restore();
        // The caller's photo bitmap is recycled before the branch, on both paths, so photoBitmap
        // must not be drawn again after this call.
        samplePhoto.recycle();
		
		Log.i("test", "clippingRect : " + clippingRectResize.toShortString() + " center : " + clippingRectResize.centerX() + " / " + clippingRectResize.centerY());
		Log.i("test", "itemRect : " + itemRectResize.toShortString() + " center : " + itemRectResize.centerX() + " / " + itemRectResize.centerY());
		Log.i("test", "borderRect : " + borderRectResize.toShortString() + " center : " + borderRectResize.centerX() + " / " + borderRectResize.centerY());
		
		
	
		// Check special Shape
		if(ShapeObject.isSpecialShape(category, position)) {
			
			// Make mask bitmap
			Bitmap mask = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
			Canvas maskCanvas = new Canvas(mask);
			maskCanvas.save();
			
			// The mask starts as flat colour at alphaValue over the whole canvas. The border rect
			// is then cut out with DST_OUT, so the photo shows through a rounded window framed by
			// the colour.
			fillPaint.setColor(color);
			fillPaint.setAlpha((int) alphaValue);
			maskCanvas.drawPaint(fillPaint);
			
			clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
			
			// For example, a 1000 by 800 canvas with roundValue 0.5 gives a radius of 200, and
			// roundValue 0 gives square corners.
			float cornerRadius = (Math.min(xOutputDiff, yOutputDiff) / 2f) * roundValue;
			maskCanvas.drawRoundRect(borderRectResize, cornerRadius, cornerRadius, clearPaint);
			
			clearPaint.setXfermode(null);
			maskCanvas.restore();
			
			canvas.drawBitmap(mask, 0, 0, mPaint);
			
			mask.recycle();

			return JBImage.createBitmapInfoWithBitmap(swapBitmap);
			
		} else { // Other than special

			// Get deco resource bitmap
			LoadDecoResourceInfo resourceInfo = LoadDecoResource.loadDecoResourceBitmap( context, itemType, filePath, 
								false, true);

			// The loaded bitmap is wrapped in a drawable whose bounds are its own pixel size. Both
			// the matrix and rectToCut below depend on those bounds.
			resourceInfo.resDrawable = new BitmapDrawable(context.getResources(), resourceInfo.bitmap);
			resourceInfo.resDrawable.setBounds(0, 0, resourceInfo.bitmap.getWidth(), resourceInfo.bitmap.getHeight());
			
			
			// Get scale
			float drawableScale = borderRectResize.width() / (float)resourceInfo.bitmap.getWidth();
			
			if (resourceInfo.resDrawable != null) {
				
				// Make mask bitmap
				Bitmap mask 		= Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
				Canvas maskCanvas 	= new Canvas(mask);
				
				// drawableScale and these points build a matrix that centres the drawable on the
				// origin, scales it uniformly to the border width, and moves it to the border
				// centre. For example, a 500-wide resource inside an 800-wide border gives 1.6.
				PointF drawableTranslate = new PointF(-(resourceInfo.resDrawable.getIntrinsicWidth() / 2f), -(resourceInfo.resDrawable.getIntrinsicHeight() / 2f));
				PointF drawableScalePoint = new PointF(drawableScale, drawableScale);
				PointF drawablePostTranslatePoint = new PointF(borderRectResize.centerX(), borderRectResize.centerY());
				
				Matrix drawableMatrix = new Matrix();
				drawableMatrix.setTranslate(drawableTranslate.x, drawableTranslate.y);
				drawableMatrix.postScale(drawableScalePoint.x, drawableScalePoint.y, 0, 0);
				drawableMatrix.postTranslate(drawablePostTranslatePoint.x, drawablePostTranslatePoint.y);
			
				if(isFill) { // fill mode
					
					/* 컬러를 채우고 스톰의 컬러가 번지지 않도록 합니다. */
					
					// 1. 전체 컬러 영역을 만들고,
					fillPaint.setColor(color);
					int alpha = (int) alphaValue;
					fillPaint.setAlpha(alpha);
					maskCanvas.drawPaint(fillPaint);
					
					maskCanvas.save();
					
					Rect bounds = resourceInfo.resDrawable.getBounds();
					RectF rectToCut = null;
					
					// drawable bound + matrix translation
					rectToCut = new RectF( (bounds.left + drawableTranslate.x) * drawableScalePoint.x + drawablePostTranslatePoint.x, 
							(bounds.top + drawableTranslate.y) * drawableScalePoint.y + drawablePostTranslatePoint.y, 
							(bounds.right + drawableTranslate.x) * drawableScalePoint.x + drawablePostTranslatePoint.x, 
							(bounds.bottom + drawableTranslate.y) * drawableScalePoint.y + drawablePostTranslatePoint.y);

					 // rectToCut applies the same translate, scale and translate steps to the
					 // bounds by hand. It has to, because the clear below runs before setMatrix
					 // and so uses plain canvas coordinates. Rounding gives the cut whole-pixel
					 // edges.
					 rectToCut.left 	= Math.round(rectToCut.left);
					 rectToCut.top 		= Math.round(rectToCut.top);
					 rectToCut.right 	= Math.round(rectToCut.right);
					 rectToCut.bottom 	= Math.round(rectToCut.bottom);

					
					// 2. Drawable 그릴 영역을 투명하게 만듭니다.
					clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
					// Erasing the fill inside rectToCut means the tinted drawable drawn next is
					// not blended with the fill colour underneath.
					maskCanvas.drawRect(rectToCut, clearPaint);
					// setMatrix replaces the canvas matrix after the save above, and the restore
					// afterwards discards it again.
					maskCanvas.setMatrix(drawableMatrix);
					clearPaint.setXfermode(null);
					
					// 3. 스톰을 그려 줍니다.
					resourceInfo.resDrawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
					// MULTIPLY tints the drawable by color, and it gets the same alpha as the
					// fill, so the frame and the shape share one opacity.
					resourceInfo.resDrawable.setAlpha(alpha);
					resourceInfo.resDrawable.draw(maskCanvas);

					maskCanvas.restore();
					
					// The finished mask is drawn over the photo already on swapBitmap, then freed.
					canvas.drawBitmap(mask, 0, 0, mPaint);
					
					mask.recycle();

					
				} else {
					
					// In outline mode only the tinted drawable is drawn, and the photo stays
					// uncovered around it.
					maskCanvas.save();
					
					maskCanvas.setMatrix(drawableMatrix);
					resourceInfo.resDrawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
					resourceInfo.resDrawable.setAlpha((int) alphaValue);
					resourceInfo.resDrawable.draw(maskCanvas);
					
					maskCanvas.restore();
					
					canvas.drawBitmap(mask, 0, 0, mPaint);
					
					mask.recycle();

				}

				// This is called only after the branch above has finished drawing from the
				// resource bitmap.
				resourceInfo.removeBitmap();

				return JBImage.createBitmapInfoWithBitmap(swapBitmap);
			}
			
			if (resourceInfo != null) {
				resourceInfo.removeBitmap();
			}
			
			return null;
			
		}
		
	}
	
	
	
}
