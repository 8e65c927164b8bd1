/*
 * Lets the user overlay a second photo from the gallery on the current preview as a double
 * exposure, with a list of blend modes and an opacity slider. The constructor opens the gallery
 * picker. The picked file path and orientation arrive in onActivityResult, which runs the deferred
 * initialisation; didShow then builds the interactive blend canvas. Mode changes, touch releases
 * and bounce ends all re-render through blendImageProcess, which maps the canvas's scale, rotation
 * and offset onto the preview size. Apply renders the same transform at the original image size
 * into a process map, which the static processImage consumes later.
 */
package com.minovo.nicecam.action;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.privodex.lib.control.JBCInteraction;
import com.privodex.lib.control.JBCLog;
import com.privodex.lib.engine.JBBitmapInfo;
import com.privodex.lib.engine.JBImage;
import com.privodex.lib.engine.JBPictureInfo;
import com.privodex.lib.others.util.JBDrawUtil;
import com.minovo.nicecam.MainActivity;
import com.minovo.nicecam.R;
import com.minovo.nicecam.action.adapter.BlendModeListAdapter;
import com.minovo.nicecam.root.RookieType;
import com.minovo.nicecam.root.RootControllerViewHolder;
import com.minovo.nicecam.root.delegate.ActionControllerDelegate;
import com.minovo.nicecam.service.ImageService;
import com.minovo.nicecam.ui.blendcanvas.BounceAnimationDelegate;
import com.minovo.nicecam.ui.blendcanvas.RKAAdjustBlendCanvas;
import com.minovo.nicecam.ui.horizontallistview.HorizontalListView;
import com.minovo.nicecam.ui.texture.JBBlendModeItemLayout;
import com.minovo.nicecam.util.animation.AnimationCommon;
import com.minovo.nicecam.util.old.Size;
import com.minovo.nicecam.util.old.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class ActionAdjustBlendController extends ActionAdjustRootController implements BounceAnimationDelegate {

	/**
	 * Log tag shared by the instance methods and the static processImage.
	 */
	private final static String TAG = "BlendController";
	
	private HorizontalListView blendList;
	/**
	 * Created in createBlendList; set to null again in dismiss, so it only exists between those
	 * two calls.
	 */
	public BlendModeListAdapter blendModeAdapter;
	private int blendListHeight;
	private LinearLayout subSeekBarLayout;

	/**
	 * Built in createImageLayout, which runs 50 ms after didShow. Methods that touch it, such as
	 * onProgressChanged and the compare handlers, assume that delay has passed.
	 */
	public RKAAdjustBlendCanvas doubleExposureCanvas;
	/**
	 * Display rectangle of the main preview, captured in createImageLayout. Both render paths
	 * divide by its width to turn canvas offsets into image pixels.
	 */
	private RectF displayRect;
	/**
	 * Created in addMoreSubLayout and reused by every textViewFade call, so the sub-layout must be
	 * built before any fade starts.
	 */
	private AnimatorSet set;
	private Animator fadeIn;
	private Animator fadeOut;
	private Animator stay;

	/**
	 * Longest side allowed for the full-size blend image in createApplyBitmap. For example, a
	 * 6000x4000 source is scaled to 4096x2730.
	 */
	private final int BLEND_IMAGE_MAX_SIZE = 4096;
	
	/**
	 * Cover-fit ratio of the decoded blend image against the display rectangle. Both render paths
	 * divide by it to undo the on-screen fit.
	 */
	private float blendImageRatio;
	
	/**
	 * File-system path of the picked image. It is reset to an empty string when picking fails and
	 * on dismiss.
	 */
	public  String blendImageUri = "";
	public  int blendImageOrientation = 0;
	
	/**
	 * Blend mode name passed to JBImage.BlendImage; flurryBlendMode holds the same mode in the
	 * form used for the analytics event on apply.
	 */
	public  String blendMode = "";
	public  String flurryBlendMode = "";
	
	int maxHeight;
	int maxWidth;
	
	/**
	 * Adds the title and the opacity label, then launches the gallery picker with request code
	 * 1003. The rest of setup waits for onActivityResult, because init is overridden to do
	 * nothing.
	 */
	public ActionAdjustBlendController(Context context, RootControllerViewHolder rootViewHolder, ActionControllerDelegate delegate) {
		super(context, rootViewHolder, delegate);
		
		title.add(context.getResources().getString(R.string.adjust_double_exposure));
		functionTextList.add(context.getResources().getString(R.string.text_opacity));

		final Intent intent;
		intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		((MainActivity)context).startActivityForResult(intent, 1003);
	}

	/**
	 * Handles only request code 1003. On success it records the orientation extra (0 if absent)
	 * and finishes setup. Otherwise it clears the picked image, restores defaults and asks the
	 * delegate to cancel the double exposure.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		switch (requestCode) {
		case 1003:
			// blendImageUri is assigned inside the condition, so a null path first sets it to
			// null; the else branch then resets it to an empty string.
			if (resultCode == Activity.RESULT_OK && data != null
					&& (blendImageUri = getRealPathFromUri(data.getData())) != null) {
				blendImageOrientation = data.getIntExtra("Orientation", 0);
				
				initAfterGetPicture();
			}
			else {
				blendImageUri = "";
				blendImageOrientation = 0;
				
				setDefaultValues();
				delegate.actionControllerDoubleExposureCancel();
			}
			break;
		}
	}
	
	/**
	 * Looks up the MediaStore DATA column for the content URI. It returns null if the query yields
	 * no cursor or no rows, and the finally block closes the cursor on every path, including an
	 * exception from getColumnIndexOrThrow.
	 */
	public String getRealPathFromUri(Uri contentsUri) {
		Cursor cursor = null;
		try {
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			cursor = context.getContentResolver().query(contentsUri, filePathColumn, null, null, null);
			if (cursor == null)
				return null;
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			if (!cursor.moveToFirst())
				return null;
			return cursor.getString(column_index);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	@Override
	public void setDefaultValues() {
		super.setDefaultValues();
		
		changeActionWithAnimation = false;
	}

	/**
	 * Defines a single slider for opacity, ranging from 0 to 1 and starting at 1 (fully opaque).
	 * onProgressChanged passes its value straight to the canvas alpha.
	 */
	@Override
	public void setSubMenuValues() {
		super.setSubMenuValues();

		setSeekBarCount(1);
		seekBarMaxValueList.add(1.f);
		seekBarMinValueList.add(0.f);
		seekBarDefaultValueList.add(1.f);

		Drawable thumb = Utils.getDrawable(context, R.drawable.bar_but_double);
		int dimension = (int) context.getResources().getDimension(R.dimen.adjust_bot_thumb_icon_width);
		thumb.setBounds(0, 0, dimension, dimension);
		seekBarThumb.add(thumb);
	}

	/**
	 * Runs the base init only now, because this class's own init is empty. It records the screen
	 * size and then calls the base changeToActionFromMenu directly, since the override in this
	 * class does nothing.
	 */
	private void initAfterGetPicture() {
		super.init();

		maxHeight = context.getResources().getDisplayMetrics().heightPixels;
		maxWidth  = context.getResources().getDisplayMetrics().widthPixels;

		super.changeToActionFromMenu();
	}
    
    /**
     * Builds the opacity slider, the blend mode list and the caption, then creates the animator
     * set that textViewFade needs.
     */
    @Override
	public void addMoreSubLayout() {
		
		if (seekBarCount > 0) {
			subSeekBarLayout = createSeekBarLayout();
			subSeekBarLayout.getLayoutParams().height = (int) context.getResources().getDimension(R.dimen.adjust_seekbar_height_top);
			bottomSubLayout.addView(subSeekBarLayout);
		}
		createBlendList();
		createTextView();
		
		set = new AnimatorSet();
	}
	
	private int subBottomlineHeight = 0;
	
	/**
	 * Adds the list height to bottomSubLayoutHeight so the bottom area grows to fit it. The
	 * divider line is added before the list so it sits above it.
	 */
	private void createBlendList() {
		blendListHeight = (int) context.getResources().getDimension(R.dimen.adjust_blend_list_height);
		bottomSubLayoutHeight += blendListHeight;
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, blendListHeight);
		params.gravity = Gravity.CENTER;
		
		blendList = new HorizontalListView(context);
		blendList.setLayoutParams(params);
		blendList.setOnItemClickListener(blendItemClickListener);
		blendModeAdapter = new BlendModeListAdapter(context, RookieType.ActionType.ACTION_ADJUST_BLEND);
		blendList.setAdapter(blendModeAdapter);
		
		subBottomlineHeight = (int) context.getResources().getDimension(R.dimen.action_sub_bar_line_height);
		
		LinearLayout subBottomLayoutLine = new LinearLayout(context);
		subBottomLayoutLine.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, subBottomlineHeight));
		subBottomLayoutLine.setBackgroundColor(Utils.getColor(context, R.color.adjust_bar_line));
		
		bottomSubLayout.addView(subBottomLayoutLine);
		bottomSubLayout.addView(blendList);
		
		// Preselects the first mode and sets blendMode to match, so the first render after the
		// canvas appears already has a mode.
		blendModeAdapter.setSelectItemPosition(0);

		blendMode = JBImage.JBImageDoubleExposureBlendMode.getValue(0).toString();
		flurryBlendMode = JBImage.JBImageDoubleExposureBlendMode.getValue(0).asFlurryString();
	}
	
	@Override
	public void createTextView() {
		super.createTextView();
	}
	
	/**
	 * Decodes the picked file at a reduced size, rotates it, and inserts an RKAAdjustBlendCanvas
	 * over the preview, one position before the compare view's index. The smaller of the display
	 * rectangle's left and top insets is passed to the canvas as its padding.
	 */
	public void createImageLayout() {
		displayRect = mainPreviewAttacher.getDisplayRect();
		
		int left = (int) displayRect.left;
		int top = (int) displayRect.top;
		
		int paddingLeft = Math.min(left, top);
		int paddingTop = paddingLeft;
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode reads only the dimensions. The second decode, made after
		// inJustDecodeBounds is cleared, produces the pixels.
		options.inJustDecodeBounds = true;
		
		BitmapFactory.decodeFile(blendImageUri, options);
		
		int imageWidth = options.outWidth;
		int imageHeight = options.outHeight;
						
		// Integer division decides the sample size. With a 1000x800 display, a 4032x3024 image
		// gives 4032/4 = 1008 > 1000, so the sample size is 4. A 2400x1800 image gives 600 and 450
		// at a quarter, but 1200 > 1000 at half, so the sample size is 2.
		if (imageWidth / 4 > displayRect.width() || imageHeight / 4 > displayRect.height()) {
			options.inJustDecodeBounds = false;
			options.inSampleSize = 4;
		}
		else if (imageWidth / 2 > displayRect.width() || imageHeight / 2 > displayRect.height()) {
			options.inJustDecodeBounds = false;
			options.inSampleSize = 2;
		}
		else
			options.inJustDecodeBounds = false;
		
		Bitmap blendImage = BitmapFactory.decodeFile(blendImageUri, options);
		blendImage = getRotatedBitmap(blendImage, blendImageOrientation);
		blendImageRatio = getBlendImageScaleRatio(blendImage, (int) displayRect.width(), (int) displayRect.height());

		int index = actionLayout.indexOfChild(compare);
		index--;
		
		doubleExposureCanvas = new RKAAdjustBlendCanvas(context, this, (int) displayRect.width(), (int) displayRect.height(), blendImage, previewBitmapInfo.getBitmap());
		doubleExposureCanvas.init((RelativeLayout.LayoutParams) mainPreviewImage.getLayoutParams(), paddingTop, displayRect, blendImageRatio);
		doubleExposureCanvas.setLayoutParams(mainPreviewImage.getLayoutParams());
		doubleExposureCanvas.setOnTouchListener(canvasTouchListener);
		actionLayout.addView(doubleExposureCanvas, index);
	}
	
	/**
	 * Called when the canvas's bounce animation finishes. It re-renders the blend with the final
	 * transform; the returned info is released because blendImageProcess has already given its
	 * bitmap to the canvas.
	 */
	@Override
	public void bounceAnimationEnd() {
		JBImage.releaseBitmapInfo(blendImageProcess(previewBitmapInfo, blendMode, 1.f));
		doubleExposureCanvas.showBlendImageView();
	}

	/**
	 * Builds the canvas 50 ms after showing, presumably so that mainPreviewAttacher can report a
	 * display rectangle for the laid-out preview.
	 */
	@Override
	public void didShow() {
		super.didShow();
		
		actionLayout.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				createImageLayout();
			}
		}, 50);
	}

	@Override
	public boolean isImmediatelyShow() {
		return false;
	}

	/**
	 * Hides the canvas when leaving. The null check covers a hide that happens before the delayed
	 * createImageLayout has run.
	 */
	@Override
	public void willHide() {
		super.willHide();
		if(doubleExposureCanvas != null)doubleExposureCanvas.setVisibility(View.INVISIBLE);

	}
	
	/**
	 * Selecting a mode updates the adapter highlight and both mode strings, re-renders the preview
	 * at full opacity, then shows the mode name in upper case with a timed fade.
	 */
	private AdapterView.OnItemClickListener blendItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {	
			
			blendModeAdapter.setSelectItemPosition(position);
			blendModeAdapter.setSelectedItemSwitch((JBBlendModeItemLayout) view);
			
			blendMode = JBImage.JBImageDoubleExposureBlendMode.getValue(position).toString();
			flurryBlendMode = JBImage.JBImageDoubleExposureBlendMode.getValue(position).asFlurryString();

			JBImage.releaseBitmapInfo(blendImageProcess(previewBitmapInfo, blendMode, 1.f));

			textView.setText(JBImage.JBImageDoubleExposureBlendMode.getValue(position).toString().toUpperCase());
			textViewFade();
		}
	};
	
	/**
	 * Cancels any caption fade and leaves the caption fully visible. The slider value (0 to 1)
	 * becomes the canvas view's alpha, so changing opacity never re-renders the blend.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, float value, int index, boolean isFromUser) {
		super.onProgressChanged(seekBar, value, index, isFromUser);
		
		if (set != null && set.isRunning())
			set.cancel();
		textView.setAlpha(1.f);
		
		doubleExposureCanvas.setAlpha(value);
	}

	/**
	 * Passes every event to the canvas for gesture handling and always consumes it.
	 */
	private View.OnTouchListener canvasTouchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			doubleExposureCanvas.onTouchAction(event);
			
			switch (event.getAction()) {
			
			// The blended overlay is hidden while a gesture is in progress.
			case MotionEvent.ACTION_DOWN:
				doubleExposureCanvas.hideBlendImageView();
				break;

			// On release, all input is ignored for 50 ms, and then the blend is re-rendered with
			// the new transform.
			case MotionEvent.ACTION_UP:
				
				JBCInteraction.beginIgnoringAllEvents();
				doubleExposureCanvas.postDelayed(new Runnable() {
					
					@Override
					public void run() {

						JBCInteraction.endIgnoringAllEvents();

						JBImage.releaseBitmapInfo(blendImageProcess(previewBitmapInfo, blendMode, 1.f));
					}
				}, 50);
				break;
			}
			return true;
		}
	};
	
	/**
	 * Plays a 300 ms fade-in, a 1000 ms hold and a 300 ms fade-out in sequence, 1.6 s in total.
	 * Any fade still running is cancelled first, so repeated taps restart the caption instead of
	 * stacking animations.
	 */
	public void textViewFade() {
		
		if (set != null && set.isRunning())
			set.cancel();
		
		fadeIn = ObjectAnimator.ofFloat(textView, "alpha", 0.f, 1.f);
		fadeOut = ObjectAnimator.ofFloat(textView, "alpha", 1.f, 0.f);
		stay = ObjectAnimator.ofFloat(textView, "alpha", 1.f, 1.f);
		
		fadeIn.setDuration(300);
		fadeOut.setDuration(300);
		stay.setDuration(1000);

		set.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				textView.setVisibility(View.VISIBLE);
			}
		});
		
		set.playSequentially(fadeIn, stay, fadeOut);
		set.start();
	}

	/**
	 * Takes the canvas bitmap, caps its longest side at the preview's longest side, and draws it
	 * with the canvas's scale, rotation and offset onto a bitmap the size of processImageInfo. It
	 * blends that with processImageInfo using the given mode and alpha. The result's bitmap is
	 * handed to the canvas and shown; the caller owns the returned info.
	 */
	public JBBitmapInfo blendImageProcess(JBBitmapInfo processImageInfo, String blendMode, float alpha) {

		Bitmap blendImage = doubleExposureCanvas.getCanvasBitmap();

		int blendImageWidth = blendImage.getWidth();
		int blendImageHeight = blendImage.getHeight();
		int originWidth = processImageInfo.getWidth();
		int originHeight = processImageInfo.getHeight();
		int maxBitmapSize = Math.max(previewBitmapInfo.getWidth(), previewBitmapInfo.getHeight());
		Size<Integer> imageSize;
		
		// Aspect-preserving cap. With a 1200x900 preview, a 1600x1200 canvas bitmap becomes 1200
		// by (1200/1600)*1200 = 900.
		if (blendImageWidth > maxBitmapSize || blendImageHeight > maxBitmapSize) {

			if (blendImageWidth > blendImageHeight) {
				imageSize = new Size<>(
						maxBitmapSize,
						(int) (((float) maxBitmapSize / blendImageWidth) * blendImageHeight)
				);
			} else {
				imageSize = new Size<>(
						(int) (((float) maxBitmapSize / blendImageHeight) * blendImageWidth),
						maxBitmapSize
				);
			}

		} else {
			imageSize = new Size<>(blendImageWidth, blendImageHeight);
		}
		
		JBBitmapInfo resizedBlendImageInfo = JBImage.createBitmapInfoWithBitmap(blendImage);
		JBBitmapInfo blendBitmapInfo = JBImage.ResizeBitmap((int) imageSize.width, (int) imageSize.height, resizedBlendImageInfo);
		JBImage.releaseBitmapInfo(resizedBlendImageInfo);
		
		// The canvas bitmap is recycled here; setCanvasBitmap at the end of this method gives the
		// canvas the blended result instead.
		blendImage.recycle();

		// The combined scale is the canvas's own scale, divided by the on-screen cover ratio,
		// times the cover ratio of the resized image against the output size.
		float scale = 1.f / blendImageRatio;
		float autoScale = getBlendImageScaleRatio(blendBitmapInfo.getBitmap(), originWidth, originHeight);
		float totalScale = doubleExposureCanvas.getCurrentScale() * scale * autoScale;
		float rotate = doubleExposureCanvas.getCurrentRotation();
		
		Matrix matrix = new Matrix();
		
		matrix.reset();
		// The translation is applied first so that the scale and rotation about the origin act
		// about the bitmap's centre. The final translation then moves the centre to the middle of
		// the output plus the user's offset.
		matrix.setTranslate(-(blendBitmapInfo.getWidth() / 2), -(blendBitmapInfo.getHeight() / 2));
		matrix.postScale(totalScale, totalScale, 0, 0);
		matrix.postRotate(rotate, 0, 0);

		// the horizontal display-to-image factor is used for both axes
		PointF currentPosition = doubleExposureCanvas.getCurrentPosition();
		float xDistance = originWidth / displayRect.width();

		// The last two terms together give half the output width. For example, with an output 1200
		// wide and a bitmap 1000 wide, 500 + 100 = 600, so an offset of zero centres the bitmap.
		float translateX = (currentPosition.x * xDistance) + blendBitmapInfo.getWidth() / 2 + (originWidth - blendBitmapInfo.getWidth()) / 2;
		float transtateY = (currentPosition.y * xDistance) + blendBitmapInfo.getHeight() / 2 + (originHeight - blendBitmapInfo.getHeight()) / 2;

		matrix.postTranslate(translateX, transtateY);

		Bitmap transformedBitmap = Bitmap.createBitmap(originWidth, originHeight, Bitmap.Config.ARGB_8888);        
		Canvas canvas = new Canvas(transformedBitmap);
		canvas.setMatrix(matrix);
		canvas.drawBitmap(blendBitmapInfo.getBitmap(), 0, 0, JBDrawUtil.getBitmapPaint());
		
		JBBitmapInfo transformedInfo = JBImage.createBitmapInfoWithBitmap(transformedBitmap);
		JBBitmapInfo resultImage = JBImage.BlendImage(processImageInfo, transformedInfo, blendMode, alpha);
		
		JBImage.releaseBitmapInfo(transformedInfo);
		JBImage.releaseBitmapInfo(blendBitmapInfo);
		transformedBitmap.recycle();
		
		doubleExposureCanvas.setCanvasBitmap(resultImage.getBitmap());
		doubleExposureCanvas.showBlendImageView();
		return resultImage;
	}
	
	/**
	 * Cover-fit ratio: the smallest uniform scale at which the image fills the container in both
	 * directions. The first try uses the container's longer side and is corrected if the other
	 * side falls short. For a 1000x500 container and a 400x100 image, 1000/400 = 2.5 gives a
	 * height of 250 < 500, so the ratio becomes 500/100 = 5.
	 */
	private float getBlendImageScaleRatio(Bitmap image, int containerWidth, int containerHeight) {
		
		int imageWidth = image.getWidth();
		int imageHeight = image.getHeight();
		
		float ratio = 1.f;
		
		if (containerWidth > containerHeight) {
			ratio = (float)containerWidth / imageWidth;

			if (imageHeight * ratio < containerHeight)
				ratio = (float)containerHeight / imageHeight;
		}
		else {
			ratio = (float)containerHeight / imageHeight;

			if (imageWidth * ratio < containerWidth)
				ratio = (float)containerWidth / imageWidth;
		}
		return ratio;
	}
	
	/**
	 * Rotates about the centre with filtering. If createBitmap hands back the source itself, the
	 * source is returned unrecycled. If memory runs out, the unrotated source is returned.
	 */
	private Bitmap getRotatedBitmap(Bitmap src, int degree){

	    if(degree == 0 || src == null)
	        return src;

	    Matrix matrix = new Matrix();
	    matrix.setRotate(degree, src.getWidth()/2.0f , src.getHeight()/2.0f );

	    Bitmap rotatedBitmap;
	    try {
	        rotatedBitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
	        if(src == rotatedBitmap) return src;
	        src.recycle(); // the source bitmap is no longer needed
	    } catch (OutOfMemoryError e) {
	        Log.i("getRotate", "OOM");
	        rotatedBitmap = src;
	    }
	    return rotatedBitmap;
	}

	/**
	 * While compare is held, any caption fade stops and the overlay is hidden so the untouched
	 * preview shows. onCompareOut shows it again.
	 */
	@Override
	public void onCompareIn() {
		super.onCompareIn();
		
		if (set != null && set.isRunning())
			set.cancel();
		
		textView.setAlpha(1.f);
		doubleExposureCanvas.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onCompareOut() {
		super.onCompareOut();
		doubleExposureCanvas.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void init() {
		// Initialization runs in initAfterGetPicture once a picture has been picked.
	}
	
	/**
	 * Cancel always goes through a discard confirmation dialog instead of closing at once.
	 */
	@Override
	public void onClickCancel() {
		delegate.actionControllerCancelWithDialog(null, context.getString(R.string.discard_message), 
				context.getString(R.string.ok), context.getString(R.string.cancel));
	}
	
	/**
	 * Replaces the service's preview with a blend at the slider's opacity. It then renders the
	 * transformed blend image at the original image size and sends it, with the mode, to the
	 * delegate in the process map that processImage reads.
	 */
	@Override
	public void onClickApply() {
		super.onClickApply();

		JBCLog.logEvent("DoubleExposure", JBCLog.getParams("BlendingMode", flurryBlendMode));
		
		ImageService imageService = ImageService.sharedInstance();
		
		imageService.setPreviewBitmapInfo(blendImageProcess(previewBitmapInfo, blendMode, progressValueList.get(0)));

		Log.i(TAG, "imageService.getOriginalImageSize() : " + imageService.getOriginalImageSize());
		
		
		Bitmap applyBitmap = createApplyBitmap(originalImageWidth, originalImageHeight);
		
		HashMap processMap = createActionInfoAndProcessMap(progressValueList);
		processMap.put("blendImage", applyBitmap);
		processMap.put("blendMode", blendMode);

		delegate.actionControllerDidOK(processMap);
	}
	
	/**
	 * Loads the picked file at full resolution through JBImage, caps it at BLEND_IMAGE_MAX_SIZE,
	 * and applies the same matrix as blendImageProcess, with width and height standing in for the
	 * preview size. It returns an unblended transparent-backed bitmap that the caller owns.
	 */
	private Bitmap createApplyBitmap(int width, int height) {

		JBPictureInfo applyPictureInfo = new JBPictureInfo(blendImageUri, blendImageOrientation);

		JBBitmapInfo blendImageInfo = JBImage.createBitmapInfo(applyPictureInfo);

		int blendImageWidth = blendImageInfo.getWidth();
		int blendImageHeight = blendImageInfo.getHeight();

		Size<Integer> imageSize;
		if (blendImageWidth > BLEND_IMAGE_MAX_SIZE || blendImageHeight > BLEND_IMAGE_MAX_SIZE) {

			if (blendImageWidth > blendImageHeight) {
				imageSize = new Size<>(
						BLEND_IMAGE_MAX_SIZE,
						(int) ((BLEND_IMAGE_MAX_SIZE / (float) blendImageWidth) * blendImageHeight)
				);
			} else {
				imageSize = new Size<>(
						(int) ((BLEND_IMAGE_MAX_SIZE / (float) blendImageHeight) * blendImageWidth),
						BLEND_IMAGE_MAX_SIZE
				);
			}

		} else {
			imageSize = new Size<>(blendImageWidth, blendImageHeight);
		}

		JBBitmapInfo resizedBlendImageInfo = JBImage.ResizeBitmap((int) imageSize.width, (int) imageSize.height, blendImageInfo);
		JBImage.releaseBitmapInfo(blendImageInfo);

		float scale = 1.f / blendImageRatio;
		float autoScale = getBlendImageScaleRatio(resizedBlendImageInfo.getBitmap(), width, height);
		float totalScale = doubleExposureCanvas.getCurrentScale() * scale * autoScale;
		float rotate = doubleExposureCanvas.getCurrentRotation();

		Matrix matrix = new Matrix();

		matrix.reset();
		matrix.setTranslate(-(resizedBlendImageInfo.getWidth() / 2), -(resizedBlendImageInfo.getHeight() / 2));
		matrix.postScale(totalScale, totalScale, 0, 0);
		matrix.postRotate(rotate, 0, 0);

		// the horizontal display-to-image factor is used for both axes
		PointF currentPosition = doubleExposureCanvas.getCurrentPosition();
		float xDistance = width / displayRect.width();

		float translateX = (currentPosition.x * xDistance) + resizedBlendImageInfo.getWidth() / 2 + (width - (int) imageSize.width) / 2;
		float transtateY = (currentPosition.y * xDistance) + resizedBlendImageInfo.getHeight() / 2 + (height - (int) imageSize.height) / 2;

		matrix.postTranslate(translateX, transtateY);

		Bitmap transformedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(transformedBitmap);
		canvas.setMatrix(matrix);
		canvas.drawBitmap(resizedBlendImageInfo.getBitmap(), 0, 0, JBDrawUtil.getBitmapPaint());
		JBImage.releaseBitmapInfo(resizedBlendImageInfo);

		return transformedBitmap;
	}
	
	/**
	 * Static step run later with the map from onClickApply. It blends the stored bitmap onto
	 * processImageInfo at the stored opacity, then releases and recycles that bitmap, so one map
	 * can be processed only once.
	 */
	public static JBBitmapInfo processImage(Context context, JBBitmapInfo processImageInfo, HashMap processMap) {

		Log.i(TAG, "processImage : " + processImageInfo.getWidth() + " / " + processImageInfo.getHeight());

		ArrayList values = (ArrayList) processMap.get("values");
		Bitmap blendImage = (Bitmap) processMap.get("blendImage");
		String blendMode = (String) processMap.get("blendMode");

		JBBitmapInfo blendImageInfo = JBImage.createBitmapInfoWithBitmap(blendImage);
		JBBitmapInfo resultImage = JBImage.BlendImage(processImageInfo, blendImageInfo, blendMode, (Float) values.get(0));

		if (blendImageInfo != null)
			JBImage.releaseBitmapInfo(blendImageInfo);

		if (blendImage != null)
			blendImage.recycle();

		return resultImage;
	}

	/**
	 * While a shared animation is running, back is swallowed. Once dismissed, back is passed on.
	 * Otherwise the discard dialog is shown and back is consumed.
	 */
	@Override
	public boolean onBackPressed() {
		if (AnimationCommon.isAnimationWorking)
			return true;
		
		if (isDismiss)
			return false;
		
		delegate.actionControllerCancelWithDialog(null, context.getString(R.string.discard_message),
				context.getString(R.string.ok), context.getString(R.string.cancel));
		
		return true;
	}

	/**
	 * Left empty so the base flow cannot switch to the action before a picture is picked;
	 * initAfterGetPicture calls the base version itself.
	 */
	@Override
	public void changeToActionFromMenu() {
		
	}

	/**
	 * Clears the picked image and tears down the views, canvas and list adapter before the base
	 * dismiss runs.
	 */
	@Override
	public void dismiss() {
		
		blendImageUri = "";
		blendImageOrientation = 0;
		
		if (actionLayout != null) {
			actionLayout.removeAllViews();
		}
		if (doubleExposureCanvas != null) {
			doubleExposureCanvas.dismiss();
		}
		if (blendList != null) {
			blendList.setAdapter((ListAdapter) null);
		}
		blendModeAdapter = null;
		super.dismiss();
	}
}
