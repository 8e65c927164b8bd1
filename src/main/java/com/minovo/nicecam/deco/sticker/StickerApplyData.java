/*
 * Holds one sticker's placement and style settings and renders that sticker onto a canvas at the
 * resolution of the original image. The setters for rects and the translation point store copies,
 * so a caller can reuse its own objects afterward. drawStickerToCanvas loads the sticker bitmap,
 * plus a blurred shadow bitmap when shadow is above 0, and sets the bounds from the default item
 * rect. It then tints and fades the drawable and builds a matrix that maps screen coordinates to
 * original-image coordinates. It draws the shadow first and the sticker on top, then frees the
 * bitmaps.
 */
package com.minovo.nicecam.deco.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

import com.minovo.nicecam.deco.LoadDecoResource;
import com.minovo.nicecam.deco.LoadDecoResourceInfo;
import com.minovo.nicecam.service.ImageService;
import com.minovo.nicecam.util.SVGUtil;

public class StickerApplyData {
	
	private String filePath ;
	private SVGUtil.JBDecoItemType type ;
	
	/**
	 * The color is multiplied into the sticker. Opacity and shadow are passed to
	 * Drawable.setAlpha, which uses a 0 to 255 scale.
	 */
	private int color;
	private int opacity;
	private int shadow;
    
	private float itemScale;
	private float itemRotation;
	/**
	 * Multiplies the horizontal scale in the drawing matrix, so a negative value mirrors the
	 * sticker.
	 */
	private float itemFlipH;
	
	private RectF itemRect;			// This item's rect at the default scale
	private RectF defaultItemRect;	// Default item's rect at the screen
	private RectF pictureRect;		// Rect of the picture going to be applied
	private PointF transPoint;
	
	public String getFilePath() {return this.filePath ;	}
	public SVGUtil.JBDecoItemType getDecoType() { return this.type ;}
	public RectF getItemRect() { return this.itemRect ;	}
	public RectF getDefaultItemRect() {	return this.defaultItemRect ; }
	public RectF getPictureRect(){ return this.pictureRect ; }
	public int getColor() { return this.color ; }
	public int getOpacity() { return this.opacity ; }
	public int getShadow() { return this.shadow ; }
	public float getItemScale() { return this.itemScale ; }
	public float getItemRotation() { return this.itemRotation ;	}
	public float getItemFlip() { return this.itemFlipH ; }
	public PointF getItemTransPoint()	{ return this.transPoint ;	}
	public void setFilePath(String path ) {  this.filePath = path ; }
	public void setDecoType(SVGUtil.JBDecoItemType type ) {  this.type = type ; }
	public void setColor(int color ) {  this.color = color ; }
	public void setOpacity(int opacity ) {  this.opacity = opacity ; }
	public void setShadow(int shadow ) {  this.shadow = shadow ; }
	public void setItemScale(float scale ) {  this.itemScale = scale ; }
	public void setItemRotation(float rotation ) {  this.itemRotation = rotation ; }
	public void setItemRect(RectF rect ) {  this.itemRect = new RectF(rect) ; }
	public void setDefaultItemRect(RectF rect ) {  this.defaultItemRect = new RectF(rect) ; }
	public void setPictureRect(RectF rect ) {  this.pictureRect = new RectF(rect) ; }
	public void setItemFlip(float fliph ) {  this.itemFlipH = fliph ; }
	/**
	 * The point must not be null; only its coordinates are copied.
	 */
	public void setItemTranslatePoint(PointF point ) {  this.transPoint = new PointF(point.x, point.y) ; }
	
    
    /**
     * The picture rect and translation point must already be set, because their fields are read
     * without null checks.
     */
    public static void drawStickerToCanvas(Context context, Canvas canvas, StickerApplyData data)
    {
    	float scale ;
        float rotation ;
        float flip_h ;
        int color ;
        int opacity;
        int shadow ;
        RectF defaultDecoItemRect ;
        RectF rkPictureRect;
        boolean isShadow;
    	
    	{
    		scale = data.getItemScale() ;
            rotation = data.getItemRotation() ;
            flip_h = data.getItemFlip() ;
            color = data.getColor() ;
            opacity = data.getOpacity() ;
    		shadow = data.getShadow();
    		// Shadow serves both as the on/off switch and as the shadow's alpha; any value above 0
    		// requests the blurred bitmap.
    		isShadow = shadow > 0 ;
            
            defaultDecoItemRect = data.getDefaultItemRect() ;
            rkPictureRect = data.getPictureRect() ;
    	}
    	
    	LoadDecoResourceInfo decoInfo = LoadDecoResource.loadDecoResourceBitmap(context, data.getDecoType(), data.getFilePath(), isShadow, true);
    	
    	if (isShadow) {
    		// The blur drawable is created only when a shadow is requested, and every later use is
    		// guarded by the same flag.
    		decoInfo.resBlurDrawable = new BitmapDrawable(context.getResources(), decoInfo.blurBitmap);
    	}
    	
        decoInfo.resDrawable = new BitmapDrawable(context.getResources(), decoInfo.bitmap);
        
        // The bounds come from the default on-screen rect; their center becomes the pivot for
        // scaling and rotation below.
        decoInfo.itemRect = LoadDecoResource.loadDecoResourceSetBounds(decoInfo.resDrawable, decoInfo.resBlurDrawable, defaultDecoItemRect, null, null);
        
        decoInfo.resDrawable.setColorFilter(color, android.graphics.PorterDuff.Mode.MULTIPLY);
        decoInfo.resDrawable.setAlpha(opacity);
        
        // Scales the decoration item from the visible picture's size to the
        // size of the original image file.
        float baseScale = (float)ImageService.sharedInstance().getOriginalImageSize().width / rkPictureRect.width();
        
        // Example: an original width of 3000 and a picture rect width of 1000 give baseScale 3, so
        // an item scale of 1.5 becomes 4.5.
        scale *= baseScale;
        
        PointF translatePoint = data.getItemTransPoint();
        // Save and restore bracket setMatrix, so the canvas transform is back to its earlier state
        // after the sticker is drawn.
        canvas.save();
        
        Matrix matrix;
        
        float dtx = decoInfo.resDrawable.getBounds().centerX();
        float dty = decoInfo.resDrawable.getBounds().centerY();
        
        matrix = new Matrix();
        
        // The steps are applied in order: the bounds center moves to the origin, then it is scaled
        // (with the flip sign on x) and rotated about the origin. It then moves to the translation
        // plus the center, scaled to the original image. For example, with dtx 50, translation x
        // 100 and baseScale 3, the center lands at x 450.
        matrix.setTranslate(-dtx, -dty);
        matrix.postScale(scale * flip_h, scale, 0, 0);
		matrix.postRotate(-rotation, 0, 0);
		matrix.postTranslate((translatePoint.x + dtx) * baseScale, (translatePoint.y + dty) * baseScale);
        
        // setMatrix replaces the canvas's current transform instead of concatenating with it.
        canvas.setMatrix(matrix);
        
        // The shadow is drawn before the sticker so it sits underneath, and multiplying by black
        // turns the blurred copy dark.
        if (isShadow) {
        	decoInfo.resBlurDrawable.setAlpha(shadow);
        	decoInfo.resBlurDrawable.setColorFilter(Color.BLACK, android.graphics.PorterDuff.Mode.MULTIPLY);
        	decoInfo.resBlurDrawable.draw(canvas); 
        }
        
        decoInfo.resDrawable.draw(canvas);
        
        canvas.restore();
        
        // The bitmaps are loaded fresh on each call, so they are released once both draws are
        // finished.
        decoInfo.removeBitmap();
    }


}
