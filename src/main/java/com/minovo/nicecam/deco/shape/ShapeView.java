/*
 * Shows a picture under a shape overlay and lets the user drag, pinch-scale and fling the picture
 * inside a clipping area. The overlay is either a tinted resource drawable or a generated frame
 * for the special shapes that ShapeObject selects. Layout runs in a fixed order: setShapeValues
 * calls setViewArea to build viewRect, pictureRect and clippingRect, then a thickness method to
 * build borderRect, itemRect and thicknessRatio, then setMatrixValues and setResourceBound. Touch
 * handlers move itemRect and rebuild the matrix. A pinch that ends below scale 1 starts a
 * seven-step Handler animation back to the border centre. All branching reads the static selection
 * in ShapeObject.
 */
package com.minovo.nicecam.deco.shape;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.Scroller;

import com.privodex.lib.engine.JBPath;
import com.privodex.lib.others.geometry.JBSize;
import com.minovo.nicecam.deco.LoadDecoResource;
import com.minovo.nicecam.util.SVGUtil;

import java.util.ArrayList;

public class ShapeView extends ImageView {
	
	private final float DEFAULT_ALPHA = 100.0f;
	private final float DEFAULT_ALPHA_VALUE = 255.0f;
	private final float DEFAULT_ROUND = 0.0f;
	private final float DEFAULT_ROUNT_VALUE = 0.0f;
	private final float DEFAULT_THICKNESS = 0.0f;
	private final float DEFAULT_THICKNESS_RATIO = 1.0f;
	private final float DEFAULT_THICKNESS_VALUE = 0.0f;
	private final float REPEAT_COUNT = 7;
	private final float SCALE_TO = 1.0f;
	
	/**
	 * Slider value in the range 0 to 100; alphaValue holds the same value converted to the 0 to
	 * 255 paint alpha.
	 */
	private float alpha = 0.0f;
	private float alphaValue = DEFAULT_ALPHA_VALUE;
	/**
	 * Offset of the picture centre from the border centre, kept so that layout passes and
	 * setMatrixValues preserve the user's drag.
	 */
	private float transX;
	private float transY;
	/**
	 * Raw thickness slider value in the range 0 to 100; thicknessValue is the inset in pixels
	 * derived from it.
	 */
	private float thickness;
	/**
	 * Factor applied on top of itemScale so the picture covers the border opening of special
	 * shapes; plain shapes keep it at 1.
	 */
	private float thicknessRatio = 1.0f;
	private float thicknessValue;
	/**
	 * Raw rounding slider value; roundValue is round / 100 and scales the corner radius in
	 * createSpecialShapeBitmap.
	 */
	private float round;
	private float roundValue;
	
	private int color = -1;

	private Drawable bitmapDrawable;
	protected Bitmap bitmap;
	
	/**
	 * Vector from the touch point, or the pinch focus, to the item centre at gesture start, so
	 * dragging keeps the grabbed point under the finger.
	 */
	private float dragStartDistanceX;
	private float dragStartDistanceY;
	
	private boolean isViewSet;
	/**
	 * Set when one pointer of a pinch lifts, so the next single-finger move re-anchors to the
	 * remaining finger instead of jumping.
	 */
	private boolean resetDragStartPosition;
	
	// For Custom Mode
	public boolean isShapeAnimationWorking;
	/**
	 * Per-step translation, target centre and per-step scale factor used by customModeHandler to
	 * animate the item back after a pinch ends below scale 1.
	 */
	public float centerPosition_transX;
	public float centerPosition_transY;
	public float centerPosition_transToX;
	public float centerPosition_transToY;
	public float centerPosition_scaleRatio = 0.0f;
	public float centerPosition_scaleToRatio = 0.0f;
	public int centerPositionRepeatIndex;
	
	/**
	 * Whole view bounds, rebuilt from getWidth and getHeight on every setViewArea.
	 */
	private RectF viewRect;
	/**
	 * Picture bounds after zooming defaultItemRect to fit the view, centred in viewRect.
	 */
	private RectF pictureRect;
	/**
	 * Area that drawing is clipped to and that touches must start in; for special shapes its size
	 * also drives the thickness inset.
	 */
	public RectF clippingRect;
	/**
	 * Source bitmap bounds at origin, set by setImageBitmap; its centre is the pivot for the
	 * matrix.
	 */
	private RectF defaultItemRect;
	/**
	 * Current on-screen bounds of the dragged and scaled picture.
	 */
	public RectF itemRect;
	/**
	 * Opening of the shape that the picture must cover; drag limits for special shapes and
	 * resource bounds are taken from it.
	 */
	private RectF borderRect;
	
	private Paint picturePaint;
	private Paint bgPaint;
	private Paint shapePaint;
	private Paint shapeMaskPaint;
	
	private Matrix matrix;
	
	/**
	 * Immutable copy of the last special-shape overlay, drawn instead of rebuilding the overlay
	 * while drawState is ANIMATE.
	 */
	private Bitmap cacheBitmap;
	
	private boolean isFill = true;
	
	/**
	 * FIRSTDRAWING and DRAWING both rebuild the overlay in onDraw; only ANIMATE draws the cached
	 * copy.
	 */
	public enum DrawState {
		FIRSTDRAWING,
		DRAWING,
		ANIMATE
	}
	
	private DrawState drawState;
	
	protected ArrayList<JBPath> smartPathList;
	
	/**
	 * Multiplier on the fitted picture size, kept between 0.7 and 5 by scaleRect.
	 */
	public float itemScale = 1.0f;
	
	public boolean isMultiTouch = false;
	/**
	 * Distance from the first pointer to the pinch focus at the previous event; each move divides
	 * the new distance by it to get an incremental scale.
	 */
	protected float multiPointDistance = 0.0f;
	
	protected float multiPointRotate = 0.0f;
	
	protected GestureListener mGestureListener;
	protected GestureDetector mGestureDetector;
	public Scroller mScroller;
	/**
	 * True only while a gesture that began inside clippingRect is active; ACTION_MOVE and
	 * ACTION_UP ignore gestures that began outside it.
	 */
	private boolean isTouchDown = false;
	
	protected Drawable resDrawable;
	private SVGUtil.JBDecoItemType type;
	private String source = null;
	
	/**
	 * Overlay bitmaps owned by this view; each is recycled before it is replaced and by
	 * removeBitmap.
	 */
	private Bitmap tempShapeBitmap;
	private Bitmap tempSpecialShapeBitmap;
	
	private final String TAG = "ShapeView";

	
	
	public ShapeView (Context context) {
		
		super(context);
		
		init();
		
	}
	
	/**
	 * Creates the paints, rectangles, matrix, gesture detector and scroller that every other
	 * method dereferences, so it must run before any layout or drawing. All four paints start with
	 * color, which is -1 here.
	 */
	public void init() {
		
		Context context = getContext();
		
		picturePaint = new Paint();
		picturePaint.setStyle(Paint.Style.STROKE);
		picturePaint.setStrokeWidth(3.0f);
		picturePaint.setAntiAlias(true);
		picturePaint.setColor(color);
		
		bgPaint = new Paint();
		bgPaint.setStyle(Paint.Style.FILL);
		bgPaint.setStrokeWidth(1.0f);
		bgPaint.setAntiAlias(true);
		bgPaint.setColor(color);
		
		shapePaint = new Paint();
		shapePaint.setStyle(Paint.Style.FILL);
		shapePaint.setStrokeWidth(1.0f);
		shapePaint.setAntiAlias(true);
		shapePaint.setColor(color);
		
		shapeMaskPaint = new Paint();
		shapeMaskPaint.setStyle(Paint.Style.FILL);
		shapeMaskPaint.setStrokeWidth(1.0f);
		shapeMaskPaint.setAntiAlias(true);
		shapeMaskPaint.setColor(color);
		
		viewRect = new RectF();
		pictureRect = new RectF();
		clippingRect = new RectF();
		defaultItemRect = new RectF();
		itemRect = new RectF();
		borderRect = new RectF();
		
		matrix =  new Matrix();
		
		mGestureListener = new GestureListener();
		mGestureDetector = new GestureDetector(context, mGestureListener, null, true);
		
		mScroller = new Scroller(context, new DecelerateInterpolator());
		
		drawState = DrawState.FIRSTDRAWING;
		
		// onDraw and resetAllValues do nothing unless this flag is set; resetAllValues(true)
		// clears it again.
		isViewSet =  true;
		
	}

	
	/**
	 * Records the drawable and the bitmap's pixel size as defaultItemRect; a null bitmap leaves
	 * the previous size in place, and setShapeValues does nothing until getDrawable returns
	 * non-null.
	 */
	@Override
	public void setImageBitmap(Bitmap bitmap) {
		super.setImageBitmap(bitmap);
		
		if(bitmap != null){
			bitmapDrawable = getDrawable();
			defaultItemRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
		}
	}
	
	
	/**
	 * Switches to the cached overlay, if one exists, and then recomputes all geometry for the new
	 * size.
	 */
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, w, oldh);
		
		setDrawState(DrawState.ANIMATE);
		
		setShapeValues();
	}
	
	
	
	/**
	 * For special shapes the first value is thickness and the second is rounding; for plain shapes
	 * the second value is opacity instead. The bounds and matrix are rebuilt and the view is
	 * redrawn only when isPaging is true; otherwise the new values take effect on the next layout
	 * pass.
	 */
	public void setSeekBarValues(float thickValue, float roundValue, boolean isPaging) {
		if(ShapeObject.isSpecialShape(ShapeObject.selectedShapeCategory, ShapeObject.selectedShapeItem)) {
			this.thickness = thickValue;
			if(ShapeObject.selectedShapeItem == ShapeObject.SHAPE_TYPE.BORDER.ordinal()) {
				setBorderThickness();
			}
			
			else if(ShapeObject.selectedShapeItem == ShapeObject.SHAPE_TYPE.POLAR.ordinal()) {
				setPolarThickness();
			}
			
			else if(ShapeObject.selectedShapeItem == ShapeObject.SHAPE_TYPE.FILM.ordinal()) {
				setFilmThickness();
			}
			
			this.round = roundValue;
			// A rounding value of 100 becomes 1.0, which gives corner radii of half the shorter
			// clipping side.
			this.roundValue = roundValue / 100.0f;
		}
		
		else {
			this.thickness = thickValue;
			setThickness();
			
			this.alpha = roundValue;
			setCustomAlpha();
		}
		
		if(isPaging) {
			setMatrixValues();
			setResourceBound();
			invalidate();
		}
	}
	
	
	
	/**
	 * Insets the border from pictureRect and grows the item so that its larger side spans the
	 * border opening. Example: with thickness 50 and a 1000x800 picture and clipping,
	 * thicknessValue = 0.5 * 800 * 0.15 = 60, the border is 880x680, thicknessRatio = 0.88 and the
	 * item is 880x704 before itemScale.
	 */
	private void setBorderThickness() {
		thicknessValue = ((thickness / 100.0f) * Math.min(clippingRect.width(), clippingRect.height())) * 0.15f;
		borderRect.set(pictureRect.left + thicknessValue, pictureRect.top + thicknessValue,
				pictureRect.right - thicknessValue, pictureRect.bottom - thicknessValue);
		
		float newWidth;
		float newHeight;
		
		float widthGap = borderRect.width();
		float heightGap = borderRect.height();
		
		if(widthGap > heightGap) {
			thicknessRatio = widthGap / pictureRect.width();
			newWidth = widthGap;
			newHeight = pictureRect.height() * thicknessRatio;
		}
		
		else {
			thicknessRatio = heightGap / pictureRect.height();
			newWidth = pictureRect.width() * thicknessRatio;
			newHeight = heightGap;
		}
		
		// Special shapes always re-centre the picture, discarding any previous drag offset.
		transY = 0.0f;
		transX = 0.0f;
		
		newWidth = (newWidth * itemScale) / 2.0f;
		newHeight = (newHeight * itemScale) / 2.0f;
		
		itemRect.set(pictureRect.centerX() - newWidth, pictureRect.centerY() - newHeight,
				pictureRect.centerX() + newWidth, pictureRect.centerY() + newHeight);
	}
	
	
	
	/**
	 * Insets the border from clippingRect and raises its bottom by a further fifth of the clipping
	 * width, so the bottom band is wider than the others. The picture's shorter side is then
	 * scaled to the border width; for a landscape 1200x900 picture and a 500 wide border, the
	 * ratio is 500/900 and the item is about 667x500.
	 */
	private void setPolarThickness() {
		thicknessValue = ((thickness / 100.0f) * Math.min(clippingRect.width(), clippingRect.height())) * 0.15f;
		borderRect.set(clippingRect.left + thicknessValue, clippingRect.top + thicknessValue,
				clippingRect.right - thicknessValue, clippingRect.bottom - (clippingRect.width() / 5.0f) - thicknessValue);
		
		float pictureWidthGap = pictureRect.width();
		float pictureHeightGap = pictureRect.height();
		float newWidth;
		float newHeight;
		
		float borderWidthGap = borderRect.width();
		
		if(pictureWidthGap > pictureHeightGap) {
			thicknessRatio = borderWidthGap / pictureHeightGap; 
			newWidth = pictureWidthGap * thicknessRatio;
			newHeight = borderWidthGap;
		}
		
		else {
			thicknessRatio = borderWidthGap / pictureWidthGap;
			newWidth = borderWidthGap;
			newHeight = pictureHeightGap * thicknessRatio;
		}
		
		transY = 0.0f;
		transX = 0.0f;
		
		// The item is centred on the border, not on the picture, because the border opening sits
		// above the clipping centre.
		float centerX = borderRect.centerX();
		float centerY = borderRect.centerY();
		
		newWidth = (newWidth * itemScale) / 2.0f;
		newHeight = (newHeight * itemScale) / 2.0f;
		
		itemRect.set(centerX - newWidth, centerY - newHeight,
				centerX + newWidth, centerY + newHeight);
	}
	
	
	
	/**
	 * Fits the picture's longer side into the clipping area minus the inset on both sides.
	 * Example: a 1000x1000 clipping area with thicknessValue 60 leaves 880, so a 1200x800 picture
	 * becomes 880x587.
	 */
	private void setFilmThickness() {
		thicknessValue = ((thickness / 100.0f) * Math.min(clippingRect.width(), clippingRect.height())) * 0.15f;
		
		float pictureWidthGap = pictureRect.width();
		float pictureHeightGap = pictureRect.height();
		float newWidth;
		float newHeight;
		
		float clipWidthGap = clippingRect.width() - (thicknessValue * 2);
		float clipHeightGap = clippingRect.height() - (thicknessValue * 2);
		
		if(pictureWidthGap > pictureHeightGap) {
			thicknessRatio = clipWidthGap / pictureWidthGap;
			newWidth = clipWidthGap;
			newHeight = pictureHeightGap * thicknessRatio;
		}
		
		else {
			thicknessRatio = clipHeightGap / pictureHeightGap;
			newWidth = pictureWidthGap * thicknessRatio;
			newHeight = clipHeightGap;
		}
		
		transY = 0.0f;
		transX = 0.0f;
		
		newWidth = (newWidth * itemScale) / 2.0f;
		newHeight = (newHeight * itemScale) / 2.0f;
		
		itemRect.set(pictureRect.centerX() - newWidth, pictureRect.centerY() - newHeight,
				pictureRect.centerX() + newWidth, pictureRect.centerY() + newHeight);
		
		// The border opening is taken to be exactly the scaled picture at this moment.
		borderRect.set(itemRect);
	}
	
	
	
	/**
	 * Plain shapes use a fixed thicknessRatio of 1 and keep the current transX/transY offset, so a
	 * layout pass after dragging does not move the picture.
	 */
	private void setThickness() {
		thicknessValue = ((thickness / 100.0f) * Math.min(clippingRect.width(), clippingRect.height())) * 0.15f;
		
		borderRect.set(clippingRect.left + thicknessValue, clippingRect.top + thicknessValue,
				clippingRect.right - thicknessValue, clippingRect.bottom - thicknessValue);
		
		thicknessRatio = 1;
		
		float newWidth = (pictureRect.width() * itemScale) / 2.0f;
		float newHeight = (pictureRect.height() * itemScale) / 2.0f;
		
		// Rounding up keeps each edge on a whole pixel.
		itemRect.set((float) Math.ceil(pictureRect.centerX() + transX - newWidth), (float) Math.ceil(pictureRect.centerY() + transY - newHeight),
				(float) Math.ceil(pictureRect.centerX() + transX + newWidth), (float) Math.ceil(pictureRect.centerY() + transY + newHeight));
	}

	

	
	/**
	 * Converts the 0 to 100 slider to a paint alpha: 50 gives 127.5, which is truncated to 127.
	 * The resource drawable, when loaded, gets the same alpha.
	 */
	private void setCustomAlpha() {
		
		alphaValue = (alpha / 100.0f) * 255.0f;
		
		shapePaint.setAlpha((int) alphaValue);
		
		if(resDrawable != null)
			resDrawable.setAlpha((int) alphaValue);
		
	}
	
	
	/**
	 * Paint.setColor also replaces the alpha channel, so the slider alpha is reapplied afterwards.
	 * The resource drawable is tinted with MULTIPLY, so its white areas take on the colour.
	 */
	public void setCustomColorValue(int color) {
		
		this.color = color;
		
		bgPaint.setColor(color);
		
		shapePaint.setColor(color);
		shapePaint.setAlpha((int) alphaValue);
		
		if(resDrawable != null) {
			
			resDrawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
			resDrawable.setAlpha((int) alphaValue);
			
		}
		
		invalidate();
		
	}
	
	
	
	
	/**
	 * Runs the whole layout pipeline; the order matters because each thickness method reads the
	 * rectangles that setViewArea writes, and setMatrixValues reads the results of both.
	 */
	public void setShapeValues() {
		
		if(getDrawable() != null) {
			
			setViewArea();
			
			if(!ShapeObject.isSpecialShape(ShapeObject.selectedShapeCategory, ShapeObject.selectedShapeItem))
				setThickness();

			else if(ShapeObject.selectedShapeItem == ShapeObject.SHAPE_TYPE.BORDER.ordinal()) 
				setBorderThickness();
			
			else if(ShapeObject.selectedShapeItem == ShapeObject.SHAPE_TYPE.POLAR.ordinal())
				setPolarThickness();
			
			else if(ShapeObject.selectedShapeItem == ShapeObject.SHAPE_TYPE.FILM.ordinal()) 
				setFilmThickness();
			
			setMatrixValues();
			setResourceBound();

			invalidate();
			
		}
	}
	
	
	
	/**
	 * With thickness 0 or below the width is 0.15 of the shorter side; otherwise it is
	 * round(shorter side * thickness * 0.15). For 600x720, thickness 0 gives 90.
	 */
	private float shapeWidthWithThickness(float thickness, JBSize srcSize) {
		
		float stdShapeWidth;
		
		if(thickness <= 0.0f)
			stdShapeWidth = Math.min(srcSize.width.floatValue(), srcSize.height.floatValue()) * 0.15f;
		
		else
			stdShapeWidth = Math.round((srcSize.width.intValue() < srcSize.height.intValue() ? srcSize.width.floatValue() : srcSize.height.floatValue()) * thickness * 0.15f);
		
		return stdShapeWidth;
	}
	
	
	
	/**
	 * The branch taken depends only on which side of viewRatio is longer: the longer side is kept,
	 * and the other side becomes floor(side * maxRatio).
	 */
	private JBSize shapeSizeWithImageSize(JBSize viewRatio, int imageViewLength, float maxRatio) {
		
		float shapeLength = (float) Math.floor((imageViewLength / maxRatio));
		
		JBSize newSize = new JBSize(Math.floor(shapeLength), Math.floor(shapeLength * maxRatio));
		
		if(viewRatio.width.intValue() > viewRatio.height.intValue()) 
			newSize.set(new JBSize(viewRatio.width, Math.floor(viewRatio.width.floatValue() * maxRatio)));
		
		else 
			newSize.set(new JBSize(Math.floor(viewRatio.height.floatValue() * maxRatio), viewRatio.height));
		
		return newSize;
	}
	
	
	
	/**
	 * Chooses a zoom ratio for the source bitmap by shape type, centres the zoomed picture in the
	 * view and derives clippingRect. Example for a plain shape: a 400x300 bitmap in a 1080x1920
	 * view gives bitmapGap 300 and ratio min(3.6, 6.4) = 3.6, so the picture is 1440x1080 and the
	 * clipping square is 1080x1080.
	 */
	private void setViewArea() {
		
		int _width = getWidth();
		int _height = getHeight();
		
		viewRect.set(0, 0, _width, _height);
		
		float bitmapGap;
		float picWidthGap;
		float picHeightGap;
		float picWidthZoomRatio;
		float picHeightZoomRatio;
		float picWidth;
		float PicHeight;
		
		float _defaultRectWidth = defaultItemRect.width();
		float _defaultRectHeight = defaultItemRect.height();
		
		bitmapGap = Math.min(_defaultRectWidth, _defaultRectHeight);
		
		if(!ShapeObject.isSpecialShape(ShapeObject.selectedShapeCategory, ShapeObject.selectedShapeItem)) {
			
			picWidthZoomRatio = Math.min(_width / bitmapGap, _height / bitmapGap);
			picHeightZoomRatio = picWidthZoomRatio;
		}
		
		else {
			
			if(ShapeObject.selectedShapeItem == ShapeObject.SHAPE_TYPE.BORDER.ordinal()) {
				
				picWidthZoomRatio = Math.min(_width / _defaultRectWidth, _height / _defaultRectHeight);
				picHeightZoomRatio = picWidthZoomRatio;
			}
			
			else if(ShapeObject.selectedShapeItem == ShapeObject.SHAPE_TYPE.POLAR.ordinal()) {
				
				int newViewWidth;
				int newViewHeight;
				// Fits a 5:6 box into the view: a 1080x1920 view has ratio 0.5625, so it is
				// width-limited and the box becomes 1080x1296.
				if(((float) _width / _height) < (5.0f / 6.0f)) {
					newViewWidth = _width;
					newViewHeight = (int) Math.floor((newViewWidth * 6.0f) / 5.0f);
				}
				
				else {
					newViewHeight = _height;
					newViewWidth = (int) Math.floor((newViewHeight * 5.0f) / 6.0f);
				}
				
				JBSize pictureSize;
				
				if(_defaultRectWidth < _defaultRectHeight)
					pictureSize = new JBSize(_defaultRectWidth, _defaultRectWidth * 5.0f / 6.0f);
					
				else
					pictureSize = new JBSize(_defaultRectHeight * 5.0f / 6.0f, _defaultRectHeight);

				JBSize imageViewSize = new JBSize(getWidth(), getHeight());
				float maxRatio = 1.2f;
				float maxDrawableLength = Math.max((int) imageViewSize.width.floatValue(), (int) imageViewSize.height.floatValue());
				JBSize shapeViewRatio = shapeSizeWithImageSize(pictureSize, (int) maxDrawableLength, maxRatio);
				float shapeWidth = shapeWidthWithThickness(thickness, shapeViewRatio);
				float shapeHeight = shapeWidth * 6.0f / 5.0f;
				shapeWidth = (float) Math.ceil(shapeWidth);
				shapeHeight = (float) Math.ceil(shapeHeight);
				
				// The per-axis ratios differ only by the ceil rounding, since shapeHeight is 6/5
				// of shapeWidth.
				picWidthZoomRatio = newViewWidth / shapeWidth;
				picHeightZoomRatio = newViewHeight / shapeHeight;
			}
			
			else if(ShapeObject.selectedShapeItem == ShapeObject.SHAPE_TYPE.FILM.ordinal()) {
				
				picWidthZoomRatio = Math.min(_width / bitmapGap, _height / bitmapGap);
				picHeightZoomRatio = picWidthZoomRatio;
			}
			
			else {
				
				// Special shapes other than the three handled above are shown at the source pixel
				// size.
				picWidthZoomRatio = 1.0f;
				picHeightZoomRatio = 1.0f;
			}
		}

		picWidth = _defaultRectWidth * picWidthZoomRatio;
		PicHeight = _defaultRectHeight * picHeightZoomRatio;
		
		picWidthGap = picWidth / 2.0f;
		picHeightGap = PicHeight / 2.0f;
		
		float centerX = viewRect.centerX();
		float centerY = viewRect.centerY();
		
		pictureRect.set(centerX - picWidthGap, centerY - picHeightGap,
				centerX + picWidthGap, centerY + picHeightGap);
		
		if(ShapeObject.isSpecialShape(ShapeObject.selectedShapeCategory, ShapeObject.selectedShapeItem)) {
			
			if(ShapeObject.selectedShapeItem == ShapeObject.SHAPE_TYPE.BORDER.ordinal())
				clippingRect.set(pictureRect);
			
			else if(ShapeObject.selectedShapeItem == ShapeObject.SHAPE_TYPE.POLAR.ordinal()) {
				
				JBSize pictureSize = new JBSize(pictureRect.width(), pictureRect.height());
				float shapeWidth = shapeWidthWithThickness(thickness, pictureSize);
				
				// The clipping area keeps a 5:6 width-to-height ratio, centred in the view.
				clippingRect.set(centerX - shapeWidth / 2.0f, centerY - (shapeWidth * 6.0f / 5.0f) / 2.0f,
						centerX + shapeWidth / 2.0f, centerY + (shapeWidth * 6.0f / 5.0f) / 2.0f);
			}
			
			else if(ShapeObject.selectedShapeItem == ShapeObject.SHAPE_TYPE.FILM.ordinal()) {
				
				bitmapGap = Math.min(_width, _height) / 2.0f;
				
				clippingRect.set(centerX - bitmapGap, centerY - bitmapGap, centerX + bitmapGap, centerY + bitmapGap);
			}
		}
		
		else {
			
			// Plain shapes clip to the largest centred square that fits in the view.
			bitmapGap = Math.min(_width, _height) / 2.0f;
			clippingRect.set(centerX - bitmapGap, centerY - bitmapGap, centerX + bitmapGap, centerY + bitmapGap);
		}
	}
	
	
	
	/**
	 * Maps the source bitmap to the screen. The bitmap centre is moved to the origin, scaled by
	 * the fitted zoom times itemScale and thicknessRatio, moved to the centre of the global
	 * visible rect, and then shifted by the drag offset plus the border's offset from the picture.
	 * The +2 enlarges the scaled picture by 2 pixels on each axis.
	 */
	public void setMatrixValues() {
		
		Rect shapeRect = new Rect();
		getGlobalVisibleRect(shapeRect);
		
		float newWidth;
		float newHeight;
		
		float widthZoomRatio;
		float heightZoomRatio;
		
		widthZoomRatio = (pictureRect.width() + 2) / defaultItemRect.width();
		heightZoomRatio = (pictureRect.height() + 2) / defaultItemRect.height();
		
		newWidth = itemScale * widthZoomRatio * thicknessRatio;
		newHeight = itemScale * heightZoomRatio * thicknessRatio;
		
		// Every call starts from an identity matrix, so it must be called after any change to the
		// rectangles, transX/transY or itemScale.
		matrix.reset();
		matrix.setTranslate(-defaultItemRect.centerX(), -defaultItemRect.centerY());
		matrix.postScale(newWidth, newHeight, 0, 0);
		matrix.postTranslate(shapeRect.centerX(), shapeRect.centerY());
		matrix.postTranslate(transX + (borderRect.centerX() - pictureRect.centerX()),
				transY + (borderRect.centerY() - pictureRect.centerY()));
	}
	
	
	
	/**
	 * The state changes only once a cached overlay exists; otherwise the current state is kept, so
	 * ANIMATE is never entered with nothing to draw.
	 */
	public void setDrawState(DrawState state) {
		
		if(cacheBitmap != null)
			this.drawState = state;
		
		else
			return;
	}
	
	
	
	/**
	 * Ignored while in ANIMATE, so the frame shown during animation stays fixed. Otherwise the old
	 * cache is recycled and an immutable ARGB_8888 copy is stored, so the caller may later recycle
	 * its own bitmap.
	 */
	public void setCacheBitmap(Bitmap bitmap) {
		if(drawState != DrawState.ANIMATE) {
			if(cacheBitmap != null) {
				cacheBitmap.recycle();
				cacheBitmap = null;
			}
			
			if(bitmap != null)
				cacheBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
			else
				cacheBitmap = null;
		}
		else
			return;
	}
	
	
	public int getShapeColor() {
		
		return color;
	}
	
	
	
	/**
	 * Rounding counts as used for any non-zero slider value.
	 */
	public boolean useRounding() {
		
		return roundValue != 0 ? true : false;
	}
	
	
	
	/**
	 * Opacity counts as used whenever the paint alpha differs from fully opaque 255.
	 */
	public boolean useOpacity() {
		
		return alphaValue != DEFAULT_ALPHA_VALUE ? true : false;
	}
	
	
	
	/**
	 * While the return animation runs, every event is consumed and ignored. After the switch, each
	 * event is passed to the gesture detector so a fling can start, and the matrix is rebuilt.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		if(!isShapeAnimationWorking) {
			
			float firstX =0;
			float firstY = 0;
			float secondX = 0;
			float secondY = 0;
			
			firstX = event.getX();
			firstY = event.getY();
			
			switch(event.getAction() & MotionEvent.ACTION_MASK) {
			
			case MotionEvent.ACTION_DOWN :
				
				if(!mScroller.isFinished())
					mScroller.forceFinished(true);
				
				// A drag anchors only if it begins inside clippingRect; otherwise isTouchDown
				// stays false and later moves are ignored.
				if(checkTouchObject(firstX, firstY)) {
					dragStartDistanceX = itemRect.centerX() - firstX;
					dragStartDistanceY = itemRect.centerY() - firstY;
				}
				
				break;
				
			case MotionEvent.ACTION_POINTER_DOWN :
				
				if(!mScroller.isFinished())
					mScroller.forceFinished(true);
				
				isMultiTouch = true;
				
				secondX = event.getX(1);
				secondY = event.getY(1);
				
				PointF focus = getFocusPoint(firstX, firstY, secondX, secondY);
				
				dragStartDistanceX = itemRect.centerX() - focus.x;
				dragStartDistanceY = itemRect.centerY() - focus.y;
				
				float disWidth = firstX - focus.x;
				float disHeight = firstY - focus.y;
				
				// Half the finger spacing, which matches how setScaleWithRotate measures, so the
				// first move compares like with like.
				multiPointDistance = (float) Math.sqrt(disWidth * disWidth + disHeight * disHeight);
				
				mGestureDetector.onTouchEvent(event);
				
				setMatrixValues();
				break;
				
			case MotionEvent.ACTION_MOVE :
				
				if(isTouchDown) {
					
					if(isMultiTouch) {
						secondX = event.getX(1);
						secondY = event.getY(1);
						
						focus = getFocusPoint(firstX, firstY, secondX, secondY);
						
						translate(focus.x, focus.y);
						
						// Distance is measured from the first pointer to the focus point
						setScaleWithRotate(firstX, firstY, focus.x, focus.y);
					}
					
					else {
						
						// Re-anchors to the finger that remains after a pinch, so the item keeps
						// its position instead of jumping to the old anchor.
						if(resetDragStartPosition) {
							dragStartDistanceX = itemRect.centerX() - firstX;
							dragStartDistanceY = itemRect.centerY() - firstY;
							resetDragStartPosition = false;
						}
						
						translate(firstX, firstY);
					}
					
					invalidate();
				}
				
				break;
				
			case MotionEvent.ACTION_UP :
				
				if(isTouchDown) {
					
					resetTouchValues();
					invalidate();
				}
				
				break;
				
			case MotionEvent.ACTION_POINTER_UP :
				
				isMultiTouch = false;
				resetDragStartPosition = true;
				
				// A pinch that leaves the item smaller than its fitted size starts the animation
				// back to scale 1 and the border centre.
				if(itemScale < 1.0f) {
					setCustomModeValues();
					customModeHandler.sendEmptyMessage(0);
				}
				
 				mGestureDetector.onTouchEvent(event);
				setMatrixValues();
				
				break;
			}
			
			mGestureDetector.onTouchEvent(event);
			setMatrixValues();
		}
		
		return true;
	}
	
	
	
	private void translate(float x, float y) {
		
		dragRectTo(x, y);
	}
	
	
	/**
	 * Moves itemRect so its centre is at (x, y) plus the drag anchor, then clamps it unless the
	 * return animation is running. On each axis, an item smaller than the limit is centred;
	 * otherwise an edge that would uncover the limit is pinned to it. Example: a 1200 wide item
	 * with a limit from 0 to 1000, dragged so that x0 = 50, is pinned to x0 = 0 and x1 = 1200.
	 */
	public void dragRectTo(float x, float y) {
		
		float _itemRectWidth = itemRect.width();
		float _itemRectHeight = itemRect.height();
		
		float widthGap = _itemRectWidth * 0.5f;
		float heightGap = _itemRectHeight * 0.5f;

		float x0 = dragStartDistanceX + x - widthGap;
		float y0 = dragStartDistanceY + y - heightGap;
		float x1 = dragStartDistanceX + x + widthGap;
		float y1 = dragStartDistanceY + y + heightGap;
		
		if(!isShapeAnimationWorking) {
			
			RectF limitRect = new RectF();
			
			// Special shapes limit dragging to the border opening; plain shapes limit it to the
			// clipping area.
			if(ShapeObject.isSpecialShape(ShapeObject.selectedShapeCategory, ShapeObject.selectedShapeItem))
				limitRect.set(borderRect);
			
			else
				limitRect.set(clippingRect);
			
			if(_itemRectWidth < limitRect.width()) {
				x0 = limitRect.centerX() - widthGap;
				x1 = limitRect.centerX() + widthGap;
			}
			
			else {
				if(x0 >= limitRect.left) {
					x0 = limitRect.left;
					x1 = limitRect.left + _itemRectWidth;
				}
				
				else if(x1 <= limitRect.right) {
					x1 = limitRect.right;
					x0 = limitRect.right - _itemRectWidth;
				}
			}
			
			if(_itemRectHeight < limitRect.height()) {
				y0 = limitRect.centerY() - heightGap;
				y1 = limitRect.centerY() + heightGap;
			}
			
			else {
				if(y0 >= limitRect.top) {
					y0 = limitRect.top;
					y1 = limitRect.top + _itemRectHeight;
				}
				
				else if(y1 <= limitRect.bottom) {
					y1 = limitRect.bottom;
					y0 = limitRect.bottom - _itemRectHeight;
				}
			}
		}
		
		itemRect.set(x0, y0, x1, y1);
		
		// The offset is stored relative to the border centre, the same reference that
		// setMatrixValues and the thickness methods use.
		transX = itemRect.centerX() - borderRect.centerX();
		transY = itemRect.centerY() - borderRect.centerY();
	}
	
	
	
	/**
	 * Scales by the ratio of the new pointer distance to the previous one and then stores the new
	 * distance, so each move applies only the change since the last event.
	 */
	public void setScaleWithRotate(float firstX, float firstY, float secondX, float secondY) {
		
		float widthGap = Math.abs(secondX - firstX);
		float heightGap = Math.abs(secondY - firstY);
		
		float scaleDistance = (float) Math.sqrt(widthGap * widthGap + heightGap * heightGap);
		
		float scaleRatio = scaleDistance / multiPointDistance;
		
		scaleRect(scaleRatio, false);
		
		multiPointDistance = scaleDistance;
		
		invalidate();
		
	}
	
	
	
	/**
	 * Multiplies itemScale, clamps it to between 0.7 and 5, and resizes itemRect around its
	 * current centre. Example: scale 4 times 1.5 gives 6, which is clamped to 5. The size is taken
	 * from pictureRect, so repeated calls do not accumulate rounding.
	 */
	public void scaleRect(float scaleRatio, boolean isCustomMode) {
		
		this.itemScale *= scaleRatio;
		
		if(this.itemScale > 5.0f) 
			this.itemScale = 5.0f;
		
		else if(this.itemScale < 0.7f)
			this.itemScale = 0.7f;
		
		float newWidth = pictureRect.width() * itemScale * thicknessRatio;
		float newHeight = pictureRect.height() * itemScale * thicknessRatio;
		
		float centerX = itemRect.centerX();
		float centerY = itemRect.centerY();
		
		itemRect.set(centerX - (newWidth * 0.5f), centerY - (newHeight * 0.5f),
				centerX + (newWidth * 0.5f), centerY + (newHeight * 0.5f));
	}
	
	
	
	/**
	 * Besides hit-testing, this sets isTouchDown, which gates the move and up handling.
	 */
	public boolean checkTouchObject(float x, float y) {
		
		if (clippingRect.contains(x, y)) {

			isTouchDown = true;
			return true;
		}

		else {
			isTouchDown = false;
			return false;
		}
	}
	
	
	
	/**
	 * Returns the midpoint of the two pointers; both branches give (first + second) / 2 on each
	 * axis.
	 */
	private PointF getFocusPoint(float firstX, float firstY, float secondX, float secondY) {
		
		float centerX;
		float centerY;
		
		if(firstX < secondX)
			centerX = firstX + ((secondX - firstX) / 2.0f);
		
		else
			centerX = secondX + ((firstX - secondX) / 2.0f);
		
		if(firstY < secondY)
			centerY = firstY + ((secondY - firstY) / 2.0f);
		
		else
			centerY = secondY + ((firstY - secondY) / 2.0f);
		
		return new PointF(centerX, centerY);
	}
	
	
	
	/**
	 * Clearing the anchor at lift means a later fling, read through translate in onDraw, places
	 * the item centre directly at the scroller position.
	 */
	private void resetTouchValues() {
		
		isTouchDown = false;
		
		dragStartDistanceX = 0.0f;
		dragStartDistanceY = 0.0f;
	}
	
	
	
	/**
	 * Prepares seven equal steps toward the border centre and a geometric scale step whose seventh
	 * power reaches 1. Example: from itemScale 0.7 the step is (1 / 0.7)^(1/7), about 1.0523.
	 * Setting isShapeAnimationWorking here blocks touch input and drag clamping until the handler
	 * finishes.
	 */
	private void setCustomModeValues() {
		
		isShapeAnimationWorking = true;
		
		centerPositionRepeatIndex = 7;
		
		centerPosition_transToX = borderRect.centerX();
		centerPosition_transToY = borderRect.centerY();
		centerPosition_scaleToRatio = 1;
		
		dragStartDistanceX = 0.0f;
		dragStartDistanceY = 0.0f;
		
		centerPosition_transX = (centerPosition_transToX - itemRect.centerX()) / 7;
		centerPosition_transY = (centerPosition_transToY - itemRect.centerY()) / 7;
		
		centerPosition_scaleRatio = 0.0f;
		if(itemScale == centerPosition_scaleToRatio)
			centerPosition_scaleRatio = centerPosition_scaleToRatio;
		
		else
			centerPosition_scaleRatio = (float) Math.pow(centerPosition_scaleToRatio / itemScale, 1 / 7.0f);
	}
	
	
	/**
	 * Runs one animation step per message and posts the next one with no delay, so the seven steps
	 * run on successive turns of the message loop. When the counter reaches 0, it clears the
	 * animation flag and redraws once more.
	 */
	public Handler customModeHandler = new Handler(){
		
		public void handleMessage(Message msg) {
			
			if(centerPositionRepeatIndex > 0) {
				
				if(itemRect.centerX() != centerPosition_transToX || itemRect.centerY() != centerPosition_transToY)
					dragRectTo(itemRect.centerX() + centerPosition_transX, itemRect.centerY() + centerPosition_transY);
				
				if(itemScale != centerPosition_scaleToRatio)
					scaleRect(centerPosition_scaleRatio, true);
				
				setMatrixValues();
		
				centerPositionRepeatIndex--;
				invalidate();

				customModeHandler.sendEmptyMessage(0);
			}
			
			else {
				isShapeAnimationWorking = false;
				setMatrixValues();
				invalidate();
			}
		}
	};
	
	
	
	/**
	 * Falls back to plain ImageView drawing when no category is selected. Otherwise it clips to
	 * clippingRect, advances any fling, draws the picture through the matrix and then the overlay,
	 * either rebuilt or from the cache.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		
		if(isViewSet) {
		
			if(ShapeObject.selectedShapeCategory == -1) {
				
				super.onDraw(canvas);
				return;
			}
				
			canvas.save();
			
			if(clippingRect != null) {
				
				canvas.clipRect(clippingRect, Region.Op.INTERSECT);

				// During a pinch or the return animation, the clipping area is filled with the
				// shape colour so uncovered areas behind a shrunken picture show that colour.
				if(isMultiTouch || isShapeAnimationWorking)
					canvas.drawRect(clippingRect, bgPaint);
			}
			
			// A running fling moves the item a step on each frame and requests the next frame
			// until the scroller finishes.
			if(mScroller.computeScrollOffset()){
				canvas.save();
				translate(mScroller.getCurrX(), mScroller.getCurrY());
				setMatrixValues();
				
				invalidate();
				canvas.restore();
			}
			
			if(bitmapDrawable != null){
				canvas.save();
				
				canvas.setMatrix(matrix);
				bitmapDrawable.draw(canvas);
				
				canvas.restore();
			}
			
			if(drawState != DrawState.ANIMATE)
				drawShape(canvas);
			
			else {
				
				if(ShapeObject.isSpecialShape(ShapeObject.selectedShapeCategory, ShapeObject.selectedShapeItem) || isFill) {
					
					if(cacheBitmap != null) {
						float drawWidth = cacheBitmap.getWidth();
						float drawHeight = cacheBitmap.getHeight();
						
						// The cached overlay is scaled to the current clipping width and centred
						// in the view, so it still lines up after a size change.
						float drawRatio = this.clippingRect.width() / drawWidth;
						
						float drawWidthGap = ((getWidth() - drawWidth * drawRatio) / 2.0f);
						float drawHeightGap = (getHeight() - drawHeight * drawRatio) / 2.0f;
						
						Matrix matrix = new Matrix();
						matrix.setScale(drawRatio, drawRatio);
						matrix.postTranslate(drawWidthGap, drawHeightGap);
						
						canvas.drawBitmap(cacheBitmap, matrix, new Paint());
					}
				}
				
				else 
					resDrawable.draw(canvas);
			}
			
			canvas.restore();
		}
	}
	
	
	
	private class GestureListener extends GestureDetector.SimpleOnGestureListener{
		
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			
			return super.onDoubleTap(e);
		}
		
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			
			if(isMultiTouch)
				return true;
			// The fling starts at the item centre, with bounds that keep the centre within half an
			// item size of the clipping centre on each axis.
			mScroller.fling((int)itemRect.centerX(), (int)itemRect.centerY(), (int)velocityX, (int)velocityY,
					(int)(clippingRect.centerX() - itemRect.width() / 2), (int)(clippingRect.centerX() + itemRect.width() / 2),
					(int)(clippingRect.centerY() - itemRect.height() / 2), (int)(clippingRect.centerY() + itemRect.height() / 2));
			
			invalidate();
			
			return super.onFling(e1, e2, velocityX, velocityY);
		}
	}
	
	
	
	/**
	 * Special shapes build a fresh overlay bitmap on every draw and cache a copy. Plain shapes
	 * with fill enabled paint the clipping area around the resource bounds as a three-by-three
	 * grid: the eight outer cells in the shape colour and the resource in the middle cell.
	 */
	private void drawShape(Canvas canvas) {
		
		if(ShapeObject.isSpecialShape(ShapeObject.selectedShapeCategory, ShapeObject.selectedShapeItem)) {
			
			canvas.save();
			
			tempSpecialShapeBitmap = createSpecialShapeBitmap();
			
			// The bitmap is exactly the clipping size, so drawing it at the clipping origin aligns
			// it with clippingRect.
			canvas.drawBitmap(tempSpecialShapeBitmap, clippingRect.left, clippingRect.top, picturePaint);
			
			setCacheBitmap(tempSpecialShapeBitmap);
			
			canvas.restore();
		}
		
		else {
			
			if(resDrawable != null) {
				
				canvas.save();
				
				if(isFill) {
					
					Rect resBounds = resDrawable.getBounds();
					
					// 1, 2, 3
					canvas.drawRect(clippingRect.left, clippingRect.top, resBounds.left, resBounds.top, shapePaint);
					canvas.drawRect(resBounds.left, clippingRect.top, resBounds.right, resBounds.top, shapePaint);
					canvas.drawRect(resBounds.right, clippingRect.top, clippingRect.right, resBounds.top, shapePaint);
					
					// 4
					canvas.drawRect(clippingRect.left, resBounds.top, resBounds.left, resBounds.bottom, shapePaint);
					
					// Resource
					resDrawable.draw(canvas);
					
					// 5
					canvas.drawRect(resBounds.right, resBounds.top, clippingRect.right, resBounds.bottom, shapePaint);
					
					// 6, 7, 8
					canvas.drawRect(clippingRect.left, resBounds.bottom, resBounds.left, clippingRect.bottom, shapePaint);
					canvas.drawRect(resBounds.left, resBounds.bottom, resBounds.right, clippingRect.bottom, shapePaint);
					canvas.drawRect(resBounds.right, resBounds.bottom, clippingRect.right, clippingRect.bottom, shapePaint);
				}
				
				else
					resDrawable.draw(canvas);
				
				canvas.restore();
			}
		}
	}
	
	
	
	/**
	 * Public counterpart of resetSpecialTempBitmap, used by resetAllValues.
	 */
	public void removeSpecialTempBitmap() {
		
		if(tempSpecialShapeBitmap != null) {
			
			tempSpecialShapeBitmap.recycle();
			tempSpecialShapeBitmap = null;
		}
	}
	
	
	
	private void resetSpecialTempBitmap() {
		
		if(tempSpecialShapeBitmap != null) {
			
			tempSpecialShapeBitmap.recycle();
			tempSpecialShapeBitmap = null;
		}
	}
	
	
	
	/**
	 * Fills a clipping-sized bitmap with the shape colour and then cuts out borderRect with
	 * DST_OUT, leaving a frame. The corner radius is half the shorter clipping side times
	 * roundValue; with a 1000x1200 clipping area and round 40, the radius is 500 * 0.4 = 200.
	 */
	private Bitmap createSpecialShapeBitmap() {
		
		resetSpecialTempBitmap();
		
		float clipWidth = clippingRect.width();
		float clipHeight = clippingRect.height();
		
		Bitmap bitmap = Bitmap.createBitmap((int) clipWidth, (int) clipHeight, Bitmap.Config.ARGB_8888);
		
		Canvas canvas = new Canvas(bitmap);
		
		// Clears the new bitmap so that any pixel outside the fill is transparent.
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		
		canvas.drawPaint(shapePaint);
		
		shapeMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		
		// borderRect is in view coordinates, so the canvas is shifted by the clipping origin to
		// map it into bitmap coordinates.
		canvas.translate(-clippingRect.left, -clippingRect.top);
		
		float min = Math.min(clipWidth, clipHeight);
		
		canvas.drawRoundRect(borderRect, (min / 2.0f) * roundValue, (min / 2.0f) * roundValue, shapeMaskPaint);
		
		// The mask paint is shared, so its transfer mode is cleared for other users.
		shapeMaskPaint.setXfermode(null);
		
		return bitmap;
	}
	
	
	
	private void resetTempBitmap() {
		
		if(tempShapeBitmap != null) {
			
			tempShapeBitmap.recycle();
			tempShapeBitmap = null;
		}
	}
	
	
	
	/**
	 * Builds a clipping-sized bitmap filled with the shape colour, cuts out the resource bounds
	 * and draws the resource into that hole, translating by the integer clipping origin as
	 * createSpecialShapeBitmap does.
	 */
	private Bitmap createFillShapeBitmap() {
		
		resetTempBitmap();
		
		int bitmapWidth = (int) clippingRect.width();
		int bitmapHeight = (int) clippingRect.height();
		
		Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
		
		Canvas canvas = new Canvas(bitmap);
		
		canvas.drawPaint(shapePaint);
		
		shapeMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		
		canvas.translate(-(int) clippingRect.left, -(int) clippingRect.top);
		
		canvas.drawRect(resDrawable.getBounds(), shapeMaskPaint);
		
		shapeMaskPaint.setXfermode(null);
		
		resDrawable.draw(canvas);
		
		return bitmap;
	}
	
	
	
	/**
	 * Restores slider values, scale and offset to their defaults and reapplies alpha, which
	 * becomes 255. With isLastReset it also drops every rectangle and the matrix, clears isViewSet
	 * so drawing and further resets stop, releases bitmaps and clears the ShapeObject selection;
	 * the view then needs init before it can be used again.
	 */
	public void resetAllValues(boolean isLastReset) {
		
		if(isViewSet) {
			
			transX = 0;
			transY = 0;
			
			this.itemScale = 1;
			this.thicknessRatio = DEFAULT_THICKNESS_RATIO;
			
			thickness = DEFAULT_THICKNESS;
			thicknessValue = DEFAULT_THICKNESS_VALUE;
			
			round = DEFAULT_ROUND;
			roundValue = DEFAULT_ROUNT_VALUE;
			
			alpha = DEFAULT_ALPHA;
			alphaValue = DEFAULT_ALPHA_VALUE;
			
			setCustomAlpha();
			
			removeSpecialTempBitmap();
			
			if(isLastReset) {
				
				viewRect = null;
				pictureRect = null;
				clippingRect = null;
				defaultItemRect = null;
				itemRect = null;
				borderRect = null;
				
				matrix = null;
				
				isViewSet = false;
				
				removeBitmap();
				removeResourceValues();
				
				ShapeObject.resetSelectedCategoryValues();
			}
		}
	}
	
	
	
	public void setType(SVGUtil.JBDecoItemType type) {
		
		this.type = type;
	}
	
	
	
	public void setFill(boolean isFillArea) {
		
		this.isFill = isFillArea;
	}
	
	
	
	public Bitmap getBitmap() {
		
		return bitmap;
	}
	
	
	/**
	 * Stores the source and releases the previous resource. Only plain shapes load a bitmap; it is
	 * wrapped in a drawable that is tinted with the current colour. Special shapes keep
	 * resDrawable null and draw their generated frame instead.
	 */
	public void loadShapeResource(String source) {
		
		this.source = source;
		
		removeResourceValues();
		
		if(!ShapeObject.isSpecialShape(ShapeObject.selectedShapeCategory, ShapeObject.selectedShapeItem)) {
			
			bitmap = LoadDecoResource.loadDecoResourceBitmap(getContext(), type, source, false, false).bitmap;
			
			resDrawable = new BitmapDrawable(getResources(), bitmap);
			
			resDrawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
			
			((BitmapDrawable) resDrawable).setAntiAlias(true);
		}
	}
	
	
	
	/**
	 * Snaps borderRect to whole pixels for the resource bounds; drawShape then fills the rest of
	 * the clipping area around those bounds.
	 */
	private void setResourceBound() {
		
		if(resDrawable != null) {
			
			Rect resBounds = new Rect();
			
			resBounds.left = (int) Math.floor(borderRect.left);
			resBounds.top = (int) Math.floor(borderRect.top);
			resBounds.right = (int) Math.floor(borderRect.right);
			resBounds.bottom = (int) Math.floor(borderRect.bottom);
			
			resDrawable.setBounds(resBounds);
		}
	}
	
	
	
	/**
	 * Clears the path list if one exists, frees the bitmaps and redraws.
	 */
	public void removeResourceValues() {
		
		if(smartPathList != null && !smartPathList.isEmpty())
			smartPathList.clear();
		
		removeBitmap();
		
		invalidate();
	}
	
	
	
	/**
	 * Recycles the resource bitmap and both temporary overlays and detaches the drawable, leaving
	 * every bitmap field null.
	 */
	private void removeBitmap() {
		
		if(bitmap != null) {
			
			bitmap.recycle();
			bitmap = null;
			
			if(resDrawable instanceof BitmapDrawable)
				((BitmapDrawable) resDrawable).getBitmap().recycle();
			
			resDrawable.setCallback(null);
			resDrawable = null;
		}
		
		if(tempShapeBitmap != null) {

			tempShapeBitmap.recycle();
			tempShapeBitmap = null;
		}
		
		if(tempSpecialShapeBitmap != null) {

			tempSpecialShapeBitmap.recycle();
			tempSpecialShapeBitmap = null;
		}
	}
	
	
	
	/**
	 * Collects slider values, selection, colour, type, source path, fill flag, geometry and drag
	 * offset into one ShapeApplyData for the caller.
	 */
	public ShapeApplyData createApplyDate() {
		
		ShapeApplyData applyData = new ShapeApplyData();
		
		applyData.setDecoAlpha(alpha);
		applyData.setDecoAlphaValue(alphaValue);
		applyData.setDecoRound(round);
		applyData.setDecoRoundValue(roundValue);
		applyData.setDecoItemScale(itemScale);
		applyData.setDecoItemRect(itemRect);
		applyData.setDecoClippingRect(clippingRect);
		applyData.setDecoBorderRect(borderRect);
		applyData.setDecoPictureRect(pictureRect);
		applyData.setDecoCategory(ShapeObject.selectedShapeCategory);
		applyData.setDecoPosition(ShapeObject.selectedShapeItem);
		applyData.setDecoColor(color);
		applyData.setDecoType(type);
		applyData.setDecoFilePath(source);
		applyData.setDecoIsFill(isFill);
		applyData.setDecoMatrix(matrix);
		applyData.setDecoTransPoint(transX, transY);
		
		return applyData;
	}
}
