/*
 * Runs the texture and light-leak overlay screen. The user picks a texture from a full-screen list
 * or a thumbnail strip, then can change the blend mode, shuffle the texture's transform and move
 * the seek bars. Each pick starts a TextureImageProcessTask, whose background step runs
 * setTextureImageProcess to rebuild the shared texture, hue and effect bitmap fields. Its
 * UI-thread step then shows the effect in textureImageView and slides the blend list, seek bar and
 * thumbnail bars into place. On apply, the selection, blend mode and transform go into an info map
 * for the delegate, and the static processImage rebuilds the same composite from that map for any
 * given image. A premium texture the user does not own shows a banner that pushes the preview
 * views down and blocks apply.
 */
package com.minovo.nicecam.action;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;

import com.privodex.lib.control.JBCInteraction;
import com.privodex.lib.control.JBCLog;
import com.privodex.lib.control.inapp.JBCAbstractInAppView;
import com.privodex.lib.control.inapp.JBCInAppService;
import com.privodex.lib.engine.JBBitmapInfo;
import com.privodex.lib.engine.JBImage;
import com.privodex.lib.engine.JBImage.JBImageTextureTransform;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.JBThread;
import com.privodex.lib.others.util.JBAssetUtil;
import com.minovo.nicecam.R;
import com.minovo.nicecam.action.adapter.BlendModeListAdapter;
import com.minovo.nicecam.action.adapter.TextureThumbnailListAdapter;
import com.minovo.nicecam.filter.FilterProcessManager;
import com.minovo.nicecam.inapp.InAppBanner;
import com.minovo.nicecam.inapp.InAppView;
import com.minovo.nicecam.root.RookieType;
import com.minovo.nicecam.root.RootControllerViewHolder;
import com.minovo.nicecam.root.delegate.ActionControllerDelegate;
import com.minovo.nicecam.service.ImageService;
import com.minovo.nicecam.service.StoreService;
import com.minovo.nicecam.texture.TextureController;
import com.minovo.nicecam.texture.TextureObject;
import com.minovo.nicecam.ui.horizontallistview.HorizontalListView;
import com.minovo.nicecam.ui.texture.JBTextureListLayout;
import com.minovo.nicecam.util.animation.AnimatorCreator;
import com.minovo.nicecam.util.old.ProgressLayout;
import com.minovo.nicecam.util.old.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements JBTextureListLayout.OnListener so the full-screen list can report clicks, the end of
 * its interaction and its closing back to this controller.
 */
public class ActionTextureController extends ActionAdjustRootController implements JBTextureListLayout.OnListener {

	private static final String TAG = "TextureController";
	
	private int beforePosition = -1;
	
	public HorizontalListView blendList;
	public BlendModeListAdapter blendModeAdapter;
	/**
	 * Taps are dropped while a process task runs. Resource -1 keeps the current texture and
	 * currentTransform keeps the shuffle, and the tapped position becomes the blend index.
	 * TouchType.BLEND makes checkBottomSubViewAnimation flash the blend mode name.
	 */
	private AdapterView.OnItemClickListener blendListClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (!isImageWorking) {
				processTask = new TextureImageProcessTask(-1, currentTransform, position, currentHueValue, TouchType.BLEND, true);
				processTask.execute();
			}
		}
	};
	/**
	 * Set from a dimension in createBottomGroup and added into subBottomGroupHeight.
	 */
	int blendListHeight = 0;
	/**
	 * Name of a JBImage.JBImageTextureBlendMode constant. It is reset to the texture's own
	 * blending whenever a different texture is loaded and overridden by blend list taps. It is
	 * empty until the first texture is processed, and it is stored under "BlendMode" on apply.
	 */
	private String currentBlendMode = "";
	
	private LinearLayout subBottomGroupLayout;
	private LinearLayout subBottomCustomLayout;
	public LinearLayout subSeekBarLayout;
	/**
	 * Source bitmaps are loaded only when the selected texture changes and are reused for every
	 * later shuffle, blend or hue update. The second one is loaded only when the item has a
	 * subTexture.
	 */
	private Bitmap currentFirstResourceBitmap;
	private Bitmap currentSecondResourceBitmap;
	/**
	 * Hue-shifted copy of currentTextureBitmapInfo. It is non-null only in the hue variant with a
	 * nonzero hue, and createPreviewEffectBitmapInfo prefers it over the plain texture.
	 */
	private JBBitmapInfo currentTextureHueBitmapInfo;
	/**
	 * Preview-sized blend of the base image and texture. doInBackground returns its bitmap, so it
	 * is replaced and the old one released on every process run.
	 */
	public JBBitmapInfo currentTextureEffectBitmapInfo;
	/**
	 * Texture after transform and fit, with any subTexture already blended in. It is the input to
	 * the hue and effect steps.
	 */
	private JBBitmapInfo currentTextureBitmapInfo;
	public JBTextureListLayout textureListLayout;
	
	public HorizontalListView textureThumbnailList;
	public TextureThumbnailListAdapter textureThumbnailAdapter;
	
	/**
	 * -1 means no texture is chosen: apply then cancels, and setTextureImageProcess treats a new
	 * index as a change. It is reset to -1 after apply and in dismiss.
	 */
	public int selectTextureIndex = -1;
	
	/**
	 * Sits above previewImageView and shows the effect bitmap. Its alpha follows seek bar 0, so
	 * opacity changes need no reprocessing. It is hidden while compare is held.
	 */
	public ImageView textureImageView;
	// 미리보기용
	public ImageView previewImageView;
	
	/**
	 * Swaps the button art on press and release. On release it picks a random transform with
	 * Utils.RandomInt between the current transform's ordinal and the Total ordinal and
	 * reprocesses with TouchType.NONE. Returning true consumes the gesture so that ACTION_UP is
	 * delivered.
	 */
	private ImageView.OnTouchListener shuffleTouchListener = new ImageView.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				shuffle.setImageResource(R.drawable.top_shuffle_inactive);
				shuffle.setBackgroundResource(R.drawable.top_but_bg_inactive);
				break;
			case MotionEvent.ACTION_UP:
				shuffle.setImageResource(R.drawable.top_shuffle_default);
				shuffle.setBackgroundResource(R.drawable.top_but_bg_default);
				
				JBImageTextureTransform randomTransform = JBImageTextureTransform.getValue(Utils.RandomInt(currentTransform.ordinal(),
						JBImageTextureTransform.JBImageTextureTransformTotal.ordinal()));
				processTask = new TextureImageProcessTask(-1, randomTransform, -1, currentHueValue, TouchType.NONE, true);
				processTask.execute();
				break;

			default:
				break;
			}
			return true;
		}
	};
	
	/**
	 * Hue of the last process run. 0 skips the hue pass in setTextureImageProcess.
	 */
	public float currentHueValue = 0;
	private FilterProcessManager processManager;
	/**
	 * Holds only the most recently started task.
	 */
	TextureImageProcessTask processTask;
	/**
	 * Reset to None whenever a texture is picked from the list or the thumbnails, and stored by
	 * setTextureImageProcess when it is given a transform. Apply logs "YES" for shuffle whenever
	 * it is not None.
	 */
	public JBImageTextureTransform currentTransform = JBImageTextureTransform.JBImageTextureTransformNone;
	
	/**
	 * Set true in the task constructor before execute and cleared in onPostExecute only for a
	 * non-null result. While it is set, blend and thumbnail taps and non-user seek bar changes are
	 * ignored.
	 */
	public boolean isImageWorking = false;
	
	/**
	 * Toggled by tapping the already selected thumbnail. checkBottomSubViewAnimation only slides
	 * the seek bar while this is true.
	 */
	public boolean isSubSeekbarShown = true;
	
	public ImageView shuffle;
	
	/**
	 * Screen height in pixels and the base of every bar position below. As a field initializer it
	 * runs after the superclass constructor returns, so it reads context as that constructor left
	 * it.
	 */
	int maxHeight = this.context.getResources().getDisplayMetrics().heightPixels;
	
	/**
	 * Points the static TextureController.textureList at the light-leak list for the hue variant
	 * and at the store texture list otherwise. Every later lookup, including the thumbnail strip
	 * length, reads that static. The hue variant also adds a hue label after the title.
	 */
	public ActionTextureController(Context context, RootControllerViewHolder rootController, ActionControllerDelegate delegate) {
		super(context,rootController, delegate);
		
		title.add(defaultTitleString());
		functionTextList.addAll(title);
		
		if (defaultHueSeekBar()) {
			TextureController.textureList = TextureController.storeLightLeakList;
			functionTextList.add(JBResource.getString("adjust_hue"));
		}else {
			TextureController.textureList = TextureController.storeTextureList;
		}
		
	}
	
	/**
	 * Hook that subclasses override to supply the title; the log string, event names and parameter
	 * keys below are hooks of the same kind.
	 */
	public String defaultTitleString() {
		return JBResource.getString("filter_texture");
	}
	public String defaultLogString() {
		return "Texture";
	}
	/**
	 * Returning true switches on the hue variant, with two seek bars, the light-leak list and a
	 * HueSaturation pass on the texture.
	 */
	public boolean defaultHueSeekBar() {
		return false;
	}
	@Override
	public void init() {
		// Clears the "/list" directory through StoreService and creates the FilterProcessManager
		// that setTextureImageProcess uses for transforms.
		super.init();
		StoreService.sharedInstance().removeDirectoryFiles("/list");
		processManager = new FilterProcessManager();
		
	}
	@Override
	public void setDefaultValues() {
		super.setDefaultValues();

		textureThumbnailHeight = (int) context.getResources().getDimension(R.dimen.texture_lightleak_thumbnail_list_height);
		// The total equals the plain thumbnail height, because textureThumbnailHeightPadding is
		// never set above 0.
		textureThumbnailTotalHeight = textureThumbnailHeight;
		subBottomlineHeight = (int) context.getResources().getDimension(R.dimen.action_sub_bar_line_height);
	}
	
	/**
	 * The full-screen picker fills actionLayout and reports back through the OnListener methods.
	 * willShow calls this on every showing.
	 */
	private void createTextureListLayout() {
		textureListLayout = new JBTextureListLayout(context, titleString);
		textureListLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		textureListLayout.setOnListener(this);
		actionLayout.addView(textureListLayout);
	}
	@Override
	public void createTopLayout() {
		super.createTopLayout();
		createShuffleButton();
	}
	/**
	 * The button starts at alpha 0 and only appears through shuffleImageViewFadeIn. Inserting it
	 * at compare's index places it before compare, so compare is drawn on top.
	 */
	private void createShuffleButton() {
		int topIconSpacing = (int) context.getResources().getDimension(R.dimen.top_icon_spacing);
		
		
		shuffle = new ImageView(context);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layoutParams.setMargins(topIconSpacing, topIconSpacing, 0, 0);
		shuffle.setLayoutParams(layoutParams);
		shuffle.setOnTouchListener(shuffleTouchListener);
		shuffle.setImageResource(R.drawable.top_shuffle_switch);
		shuffle.setBackgroundResource(R.drawable.top_but_bg_switch);
		shuffle.setAlpha(0);
		actionLayout.addView(shuffle, actionLayout.indexOfChild(compare));
		
	}
	
	/**
	 * Builds the overlay views only while textureImageView is null; dismiss nulls it so the next
	 * showing rebuilds them.
	 */
	private void createImageLayout() {
		if (textureImageView == null) {
			previewImageView = new ImageView(context);
			previewImageView.setLayoutParams(getImageViewLayoutParams());
			previewImageView.setImageBitmap(previewBitmapInfo.getBitmap());
			previewImageView.setVisibility(View.INVISIBLE);

			textureImageView = new ImageView(context);
			textureImageView.setLayoutParams(getImageViewLayoutParams());
			textureImageView.setImageBitmap(previewBitmapInfo.getBitmap());
			textureImageView.setVisibility(View.INVISIBLE);

			int progressSize = JBResource.getPxInt(33);
			circleProgressBar = new ProgressLayout(context, ProgressLayout.ProgressStyle.DEFAULT);		
			RelativeLayout.LayoutParams progressLayoutParams = new RelativeLayout.LayoutParams(progressSize, progressSize);
			progressLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			circleProgressBar.setLayoutParams(progressLayoutParams);
			circleProgressBar.stopProgress();

			// With mainPreviewImage at index m, textureImageView goes to m+1, previewImageView
			// then takes m+1 and pushes the texture to m+2, and the progress bar at m+2 pushes it
			// to m+3. The drawing order is therefore main, preview, progress, texture.
			int mainTextureIndex = actionLayout.indexOfChild(mainPreviewImage)+1;
			actionLayout.addView(textureImageView, mainTextureIndex);
			actionLayout.addView(previewImageView, mainTextureIndex);
			actionLayout.addView(circleProgressBar, mainTextureIndex + 1);
		}
	}
	private ProgressLayout circleProgressBar;
	
	@Override
	public void addMoreSubLayout() {
		if (seekBarCount > 0) {
			subSeekBarLayout = createSeekBarLayout();
			subSeekBarLayout.setBackgroundColor(Utils.getColor(context, R.color.fx_seekbar_bg));
			subSeekBarLayout.setVisibility(View.INVISIBLE);
			actionLayout.addView(subSeekBarLayout);
		}
		
		subBottomCustomLayout = new LinearLayout(context);
		subBottomCustomLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		subBottomCustomLayout.setOrientation(LinearLayout.VERTICAL);
		actionLayout.addView(subBottomCustomLayout);
		
		createBottomGroup();
		createThumbnailListLayout();
		
		createTextView();
		
		// The banner is built only when the filter in-app product is not owned. It goes into
		// rootLayout and stays invisible until showInAppBannerAnimated.
		inAppBannerHidden= true;
		if (!JBCInAppService.getOwnedInApp("rookie.iap001.filter")) {
			inAppBanner = InAppBanner.getBanner(context, InAppBanner.Type.FILTER);
			inAppBanner.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, InAppBanner.getBannerHeight(InAppBanner.Type.FILTER)));
			inAppBanner.setVisibility(View.INVISIBLE);
			inAppBanner.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The delegate is cast to the in-app view listener, so a delegate that does
					// not implement it fails here with ClassCastException.
					new InAppView(context, "Filter", (JBCAbstractInAppView.OnInAppViewListener) delegate).present(rootLayout, new HashMap<String, String>(), null);
				}
			});
			rootLayout.addView(inAppBanner);
		}
		
	}
	
	
	@Override
	public void setSubMenuValues() {
		if (defaultHueSeekBar()) {
			setSeekBarCount(2);

			seekBarMaxValueList.add(1.0f);
			seekBarMinValueList.add(0.0f);
			seekBarDefaultValueList.add(1.0f);
			
			seekBarMaxValueList.add(1.0f);
			seekBarMinValueList.add(-1.0f);
			seekBarDefaultValueList.add(0.0f);
			
			seekBarThumb.add(Utils.getDrawable(context, R.drawable.bar_but_lightleak));
			seekBarThumb.add(Utils.getDrawable(context, R.drawable.bar_but_hue));
		}else {
			setSeekBarCount(1);

			seekBarMaxValueList.add(1.0f);
			seekBarMinValueList.add(0.0f);
			seekBarDefaultValueList.add(1.0f);
			
			seekBarThumb.add(Utils.getDrawable(context, R.drawable.bar_but_texture));
		}

	}
	
	@Override
	public void changeToActionFromMenu() {
		willShow();
	}
	
	
	/**
	 * subBottomGroupHeight collects the blend list height plus the divider line height, and the
	 * seek bar positions use it. The group starts invisible until a texture is chosen.
	 */
	private void createBottomGroup() {
		subBottomGroupLayout = new LinearLayout(context);
		subBottomGroupLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		subBottomGroupLayout.setOrientation(LinearLayout.VERTICAL);
		
		blendListHeight = (int) context.getResources().getDimension(R.dimen.fx_blend_list_height);
		subBottomGroupHeight += blendListHeight;
		
		blendModeAdapter = new BlendModeListAdapter(context, RookieType.ActionType.ACTION_FX_TEXTURE);

		blendList = new HorizontalListView(context);
		blendList.setId(JBFeature.generateViewId());
		blendList.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, blendListHeight));
		blendList.setAdapter(blendModeAdapter);
		blendList.setOnItemClickListener(blendListClickListener);
		blendList.setBackgroundColor(0xff1a1a1a);
		// The last scroll position is the summed width of all blend items with their padding, from
		// getBlendItemPositionTotalLength.
		blendList.setLastPositionX(getBlendItemPositionTotalLength());
		
		subBottomGroupLayout.addView(blendList);
		
		LinearLayout blendListLine = new LinearLayout(context);
		blendListLine.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, subBottomlineHeight));
		blendListLine.setBackgroundColor(Utils.getColor(context,R.color.adjust_bar_line));
		subBottomGroupLayout.addView(blendListLine);
		subBottomGroupHeight += subBottomlineHeight;
		subBottomGroupLayout.setVisibility(View.INVISIBLE);
		subBottomCustomLayout.addView(subBottomGroupLayout);
		
	}
	
	
	
	/**
	 * Heights shared by the bar-positioning helpers below. All are 0 until setDefaultValues and
	 * the create methods fill them.
	 */
	int subBottomCustomLayoutHeight = 0;
	int subBottomGroupHeight = 0;
	int subBottomlineHeight = 0;
	int textureThumbnailHeight = 0;
	int textureThumbnailHeightPadding = 0;
	int textureThumbnailTotalHeight = 0;
	/**
	 * The custom layout's height is the thumbnail strip height, since the strip is its only
	 * fixed-height content when this runs.
	 */
	private void createThumbnailListLayout() {
		subBottomCustomLayoutHeight = textureThumbnailTotalHeight;
		
		textureThumbnailAdapter = new TextureThumbnailListAdapter(context);
		LayoutParams textureThumbnailListParams = new LayoutParams(LayoutParams.MATCH_PARENT, textureThumbnailTotalHeight);
		textureThumbnailList = new HorizontalListView(context);
		textureThumbnailList.setLayoutParams(textureThumbnailListParams);
		textureThumbnailList.setAdapter(textureThumbnailAdapter);
		textureThumbnailList.setOnItemClickListener(textureThumbnailListener);
		textureThumbnailList.setBackgroundColor(0xff1a1a1a);
		int spacing = (int) context.getResources().getDimension(R.dimen.filter_bot_sub_item_padding_short)*2;
		int width = spacing + (int) context.getResources().getDimension(R.dimen.texture_lightleak_thumbnail_size);
		// The strip holds one cell past the texture list, which the listener treats as "open the
		// full list". With a padding of 4 and a thumbnail size of 60, spacing is 8 and width is
		// 68, so 10 items give 68*11+8 = 756.
		textureThumbnailList.setLastPositionX(width * (TextureController.textureList.getItemSize() + 1) + spacing);
		textureThumbnailList.setVisibility(View.INVISIBLE);
		subBottomCustomLayout.addView(textureThumbnailList);
	}
	@Override
	public void createTextView() {
		super.createTextView();
		// Puts the text just above the stacked bars. With maxHeight 1920, custom 200, apply 150,
		// group 180, seek bar 100 and gap 40, Y is 1920-200-150-180-50-40 = 1300.
		textView.setY(maxHeight - subBottomCustomLayoutHeight - bottomApplyLayoutHeight - subBottomGroupHeight - seekBarHeight * 0.5f - textPositionGapY);
	}
	

	

	@Override
	public void onCompareIn() {
		super.onCompareIn();
		textureImageView.setVisibility(View.INVISIBLE);
	}
	@Override
	public void onCompareOut() {
		super.onCompareOut();
		textureImageView.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onClickCancel() {
		
		hideInAppBannerAnimated(true, null, false);
		super.onClickCancel();
	}
	
	@Override
	public void onClickApply() {
		if (selectTextureIndex > -1 && selectTextureIndex < TextureController.textureList.getItemSize() &&
				TextureController.textureList.getItemInfo(selectTextureIndex).isPremium() && !JBCInAppService.getOwnedInApp("rookie.iap001.filter")) {
			return;
		} 
		// The main preview's layout params are synced from textureImageView before the screen
		// closes.
		setMainPreviewImageLayoutParams(textureImageView);
		hideInAppBannerAnimated(true, null, false);
		
		// With nothing selected, apply acts as cancel.
		if (selectTextureIndex == -1) {
			delegate.actionControllerCancel(true);
		}else {
			JBCLog.logEvent(getFlurryEventString(), JBCLog.getParam(getFlurryAllParamString(), TextureController.textureList.getItemInfo(selectTextureIndex).getTextureName()));
			JBCLog.logEvent(getFlurryEventString(), JBCLog.getParam(getFlurryShuffleParamString(), currentTransform == JBImageTextureTransform.JBImageTextureTransformNone ? "NO" : "YES"));
            
			// Bakes the opacity of seek bar 0 into the preview, which was shown only as view alpha
			// until now.
			ImageService.sharedInstance().setPreviewBitmapInfo(createPreviewEffectBitmapInfo(progressValueList.get(0)));
			// A title "A" and a texture name "B" give "A B".
			titleString = String.format("%1$s %2$s", titleString, TextureController.textureList.getItemInfo(selectTextureIndex).getTextureName());
			HashMap<String, Object> infoMap = createActionInfoAndProcessMap(progressValueList);
			// processImage reads these keys back, so renaming one breaks the full-image rendering.
			infoMap.put("TextureList", TextureController.textureList);
			infoMap.put("TextureIndex", selectTextureIndex);
			infoMap.put("BlendMode", currentBlendMode);
			infoMap.put("Shuffle", currentTransform);
			
			
			// Cleared before the delegate is called so that the next showing starts with no
			// selection.
			selectTextureIndex = -1;
			
			
			delegate.actionControllerDidOK(infoMap);

		}
	}
	
	public String getFlurryEventString() {
		return "Texture";
	}
	public String getFlurryAllParamString() {
		return "AllTexture";
	}
	public String getFlurryShuffleParamString() {
		return "TextureShuffle";
	}
	@Override
	public void willShow() {
		super.willShow();
		
		actionLayout.setVisibility(View.INVISIBLE);
		createTextureListLayout();
		createImageLayout();
		textureListLayout.setListScrollLayoutAdapter(selectTextureIndex);
		textureListLayout.cacheVisibleViewCount(2, new Runnable() {
			@Override
			public void run() {
				show();
				textureListLayout.showLayout(selectTextureIndex, new Runnable() {
					@Override
					public void run() {
						JBThread.runAsync(new Runnable() {
							@Override
							public void run() {
								didShow();
							}
						}, 0.01f);
					}
				});
			}
		});
		
	}
	
	
	@Override
	public void show() {
		super.show();
		bottomApplyLayout.setVisibility(View.INVISIBLE);
		// A blurred screenshot of rootLayout becomes the list background. The apply bar and
		// compare stay hidden until the list closes and fades compare in from 0.
		textureListLayout.setBackgroundBitmap(getBlurredScreenShot());
		compare.setAlpha(0);
		actionLayout.setVisibility(View.VISIBLE);

		
	
	}
	
	@Override
	public void didShow() {
		super.didShow();
		// Swaps the plain main preview for the preview and texture overlay pair.
		mainPreviewImage.setVisibility(View.INVISIBLE);
		previewImageView.setVisibility(View.VISIBLE);
		textureImageView.setVisibility(View.VISIBLE);
		bottomApplyLayout.setVisibility(View.VISIBLE);
		
		menuTitle.setText(titleString);
		
		AnimatorSet resizeImages = new AnimatorSet();
		resizeImages.playTogether(resizeMainTextureView(0));
		resizeImages.start();
		
		// Puts the custom layout right above the apply bar and parks the seek bar at the screen
		// bottom. The group is shifted down by its own height so subBottomGroupUp can slide it
		// from subBottomGroupHeight to 0.
		int thumbnailListY = maxHeight - subBottomCustomLayout.getHeight() - bottomApplyLayoutHeight;
		textureThumbnailList.setVisibility(View.VISIBLE);
		subBottomCustomLayout.setY(thumbnailListY);
		subSeekBarLayout.setY(maxHeight);
		subBottomGroupLayout.setVisibility(View.INVISIBLE);
		subBottomGroupLayout.setY(subBottomGroupHeight);
		
	}
	
	@Override
	public void willHide() {
		super.willHide();
		
		// Releases the texture, hue and effect bitmap infos built by the last process run.
		if (currentTextureBitmapInfo != null) {
			JBImage.releaseBitmapInfo(currentTextureBitmapInfo);
		}
		if (currentTextureHueBitmapInfo != null) {
			JBImage.releaseBitmapInfo(currentTextureHueBitmapInfo);
		}
		if (currentTextureEffectBitmapInfo != null) {
			JBImage.releaseBitmapInfo(currentTextureEffectBitmapInfo);
		}

		mainPreviewImage.setVisibility(View.VISIBLE);
		
		previewImageView.setVisibility(View.INVISIBLE);
		textureImageView.setVisibility(View.INVISIBLE);
		shuffle.setVisibility(View.INVISIBLE);
		compare.setVisibility(View.INVISIBLE);
	}
	@Override
	public void hide() {
		hideBlendListAndSeekBarAnimation();
	}
	@Override
	public void didHide() {
		super.didHide();

		
	}
	@Override
	public boolean onBackPressed() {
		// With the list open, Back closes it with removeBitmapData false. Otherwise Back cancels
		// the screen. It always reports the event as handled.
		if (textureListLayout.isShown()) {
			onTextureListLayoutClosed(false, null);
		}else {
			setMainPreviewImageLayoutParams(textureImageView);
			hideInAppBannerAnimated(true,null,false);
			delegate.actionControllerCancel(false);
		}
		return true;
	}
	@Override
	public void onTextureListLayoutClicked(int index, Runnable completion) {
		updateThumbnailList(index);
		currentTransform = JBImageTextureTransform.JBImageTextureTransformNone;
		processTask = new TextureImageProcessTask(index, currentTransform, -1, currentHueValue, TouchType.LIST, true, completion);
		processTask.execute();

	}
	@Override
	public void onTextureListLayoutEnded(boolean didOK) {
		// After the list ends, the banner follows whether the current selection is premium and not
		// owned.
		showHideInAppBanner(selectTextureIndex, true, null);
	}
	
	
	@Override
	public void onTextureListLayoutClosed(boolean removeBitmapData, Runnable completion) {
		AnimatorSet set = new AnimatorSet();
		if (removeBitmapData) {
			set.playTogether(
					textureListLayout.getHideLayoutAnimatorSet(completion),
					thumbnailLayoutUp(),
					shuffleImageViewFadeIn(),
					compareImageViewFadeIn()
					);
		}else {
			if (selectTextureIndex>-1) {
				subBottomGroupLayout.setVisibility(View.VISIBLE);
				
				set.playTogether(
						textureListLayout.getHideLayoutAnimatorSet(completion),
						thumbnailLayoutUp(),
						compareImageViewFadeIn(),
						shuffleImageViewFadeIn(),
						subBottomGroupUp(),
						seekBarLayoutUp()
						);
			}else {
				set.playTogether(
						textureListLayout.getHideLayoutAnimatorSet(completion),
						thumbnailLayoutUp(),
						compareImageViewFadeIn()
						);
			}
		}
		set.start();
	
	}
	
	
	
	
	/**
	 * Same blend as the preview effect, but with the slider opacity. AspectFit fills use
	 * BlendImageSub and other fills use BlendImage, and selectTextureIndex must be valid.
	 */
	private JBBitmapInfo createPreviewEffectBitmapInfo(float opacity){
		JBBitmapInfo stBitmap, result;
		stBitmap = (currentTextureHueBitmapInfo != null) ? currentTextureHueBitmapInfo : currentTextureBitmapInfo;
		if (TextureController.textureList.getItemInfo(selectTextureIndex).getTextureFill().equals("AspectFit")) {
			result = JBImage.BlendImageSub(previewBitmapInfo, stBitmap, currentBlendMode, opacity);
		}else {
			result = JBImage.BlendImage(previewBitmapInfo, stBitmap, currentBlendMode, opacity);
		}
		return result;
	}
	
    /**
     * Runs on the task's background thread and rebuilds the shared fields in a fixed order. It
     * optionally reloads the sources, fixes the blend mode, transforms and fits each source,
     * merges a subTexture, applies hue and finally builds the effect. It also sets adapter
     * selections, which onPostExecute then notifies.
     */
    public void setTextureImageProcess(int resourceIndex,
	    JBImageTextureTransform transform,
	    int blendModeIndex,
	    float hueValue,
	    boolean isLast ) {
    	
    	// Captured before selectTextureIndex can change, so that the sources are reloaded only for
    	// a genuinely new index.
    	int beforeResourceIndex = selectTextureIndex;
    	
    	ArrayList<JBBitmapInfo> textures = new ArrayList<JBBitmapInfo>();
    	int textureSize;
    	
    	// -1 means "keep the current texture".
    	if (resourceIndex > -1) {
			// do nothing
    	}else {
    		resourceIndex = selectTextureIndex;
		}
    	
    	if (TextureController.textureList.getItemInfo(resourceIndex).subTexture != null) {
			textureSize = 2;
		}else {
			textureSize = 1;
		}
    	
    	currentHueValue = hueValue;

    	JBBitmapInfo resizeBitmapInfo;
    	
    	// isLast true blends into the full previewBitmapInfo; false uses tinyBitmapInfo for both
    	// the size target and the base.
    	if (isLast) {
    		resizeBitmapInfo = previewBitmapInfo;
		}else {
			resizeBitmapInfo = tinyBitmapInfo;
		}

		// The longer side is kept and the other is scaled by integer division, which reproduces
		// the base size. 1200x800 gives a width of 1200 and a height of 1200*800/1200 = 800.
		// Square or portrait images take the else branch.
		int textureWidth =0, textureHeight = 0;
        if (resizeBitmapInfo.getWidth() > resizeBitmapInfo.getHeight()) {
        	textureWidth = resizeBitmapInfo.getWidth();
        	textureHeight = (textureWidth * resizeBitmapInfo.getHeight()) / resizeBitmapInfo.getWidth();
        }else {
        	textureHeight = resizeBitmapInfo.getHeight();
        	textureWidth = (textureHeight * resizeBitmapInfo.getWidth()) / resizeBitmapInfo.getHeight(); 
        }
        
        if(resourceIndex > -1 && resourceIndex != beforeResourceIndex){
        	for ( int idx=0; idx < textureSize; idx++ ) {
        		if(idx == 0){
    				currentFirstResourceBitmap = JBAssetUtil.getTextureBitmap(TextureController.textureList.getItemInfo(resourceIndex).getTextureResourceName(),
    						JBAssetUtil.BitmapType.PREVIEW);
            	} else {
    				currentSecondResourceBitmap = JBAssetUtil.getTextureBitmap(TextureController.textureList.getItemInfo(resourceIndex).subTexture.getTextureResourceName(),
    						JBAssetUtil.BitmapType.PREVIEW);
            	}
        	}
    		
    		selectTextureIndex = resourceIndex;
    		textureThumbnailAdapter.setSelectItemPosition(resourceIndex);
  	
			currentBlendMode = TextureController.textureList.getItemInfo(resourceIndex).getTextureBlending();
			// valueOf throws IllegalArgumentException when the texture's blending name is not a
			// JBImageTextureBlendMode constant.
			blendModeAdapter.setSelectItemPosition(JBImage.JBImageTextureBlendMode.getBlendIndex(JBImage.JBImageTextureBlendMode.valueOf(currentBlendMode)));
    	}
    	
    	// An explicit blend tap overrides the texture default. toString gives the same name that
    	// valueOf parses elsewhere.
    	if(blendModeIndex>-1){
    		currentBlendMode = JBImage.JBImageTextureBlendMode.getValue(blendModeIndex).toString();
    		blendModeAdapter.setSelectItemPosition(blendModeIndex);
    	}

    	// Each source is copied as an immutable ARGB_8888 bitmap, transformed by NeoTextureImage,
    	// then fitted to textureWidth x textureHeight by its fill mode. The copy is recycled and
    	// the source bitmaps stay for reuse.
    	if(transform != null){
    		Bitmap copyBitmap, spImage = null;
	    	for ( int idx = 0; idx < textureSize; idx++ ) {
				// the transformed image of the previous pass is no longer needed
				if(spImage !=null){
					spImage.recycle();
				}

	        	if(idx==0){
	        		copyBitmap = currentFirstResourceBitmap.copy(Bitmap.Config.ARGB_8888, false);
	        		spImage = processManager.NeoTextureImage(copyBitmap, transform, copyBitmap.getWidth(), copyBitmap.getHeight());
	        		textures.add(processManager.textureTransform(spImage, processManager.textureTransformWithModeName(TextureController.textureList.getItemInfo(selectTextureIndex).getTextureFill()), textureWidth, textureHeight));
	        		copyBitmap.recycle();
	        	}else {
	        		copyBitmap = currentSecondResourceBitmap.copy(Bitmap.Config.ARGB_8888, false);
	        		spImage = processManager.NeoTextureImage(copyBitmap, transform, copyBitmap.getWidth(), copyBitmap.getHeight());
	        		textures.add(processManager.textureTransform(spImage, processManager.textureTransformWithModeName(TextureController.textureList.getItemInfo(selectTextureIndex).subTexture.getTextureFill()), textureWidth, textureHeight));
	        		copyBitmap.recycle();
	        	}
			}
        
        	// Stored only on this branch; the else branch below renders with None but leaves
        	// currentTransform as it was.
        	this.currentTransform = transform;
        }else {
        	Bitmap copyBitmap, spImage;
        	for ( int idx = 0; idx < textureSize; idx++ ) {
        		if(idx==0){
        			copyBitmap = currentFirstResourceBitmap.copy(Bitmap.Config.ARGB_8888, false);
        			spImage = processManager.NeoTextureImage(copyBitmap, JBImageTextureTransform.JBImageTextureTransformNone, copyBitmap.getWidth(), copyBitmap.getHeight());
        			textures.add(processManager.textureTransform(spImage, processManager.textureTransformWithModeName(TextureController.textureList.getItemInfo(selectTextureIndex).getTextureFill()), textureWidth, textureHeight));
        			copyBitmap.recycle();
	        	}else {
	        		copyBitmap = currentSecondResourceBitmap.copy(Bitmap.Config.ARGB_8888, false);
	        		spImage = processManager.NeoTextureImage(copyBitmap, JBImageTextureTransform.JBImageTextureTransformNone, copyBitmap.getWidth(), copyBitmap.getHeight());
	        		textures.add(processManager.textureTransform(spImage, processManager.textureTransformWithModeName(TextureController.textureList.getItemInfo(selectTextureIndex).subTexture.getTextureFill()), textureWidth, textureHeight));
	        		copyBitmap.recycle();
	        	}

			}
        } 

        // The previous texture is freed before being replaced.
        if (currentTextureBitmapInfo != null) {
			JBImage.releaseBitmapInfo(currentTextureBitmapInfo);
			currentTextureBitmapInfo = null;
		}
        
    	// A subTexture is merged with the item's own blending and opacity. Afterwards every list
    	// entry except the one kept as currentTextureBitmapInfo is released, so a single texture
    	// releases nothing.
    	if (textures.size() == 2) {
    		currentTextureBitmapInfo = JBImage.BlendImageSub(textures.get(0), textures.get(1), TextureController.textureList.getItemInfo(selectTextureIndex).getTextureBlending(), TextureController.textureList.getItemInfo(selectTextureIndex).getTextureOpacity());
		}else {
			currentTextureBitmapInfo = textures.get(0);
		}
    	
    	for(JBBitmapInfo bitmapInfo : textures){
    		if(currentTextureBitmapInfo != bitmapInfo){
    			JBImage.releaseBitmapInfo(bitmapInfo);
    		}
    	}
    	textures.clear();
    	
    	if (currentTextureHueBitmapInfo != null) {
			JBImage.releaseBitmapInfo(currentTextureHueBitmapInfo);
			currentTextureHueBitmapInfo = null;
		}

    	JBBitmapInfo stBitmap;
    	// Hue runs only in the hue variant and for a nonzero value, with saturation 0.
    	if (defaultHueSeekBar() && currentHueValue != 0) {
    		currentTextureHueBitmapInfo = JBImage.HueSaturation(currentHueValue, 0, currentTextureBitmapInfo);
    		stBitmap = currentTextureHueBitmapInfo;
		}else {
			stBitmap = currentTextureBitmapInfo;
		}

    	if (currentTextureEffectBitmapInfo != null) {
			JBImage.releaseBitmapInfo(currentTextureEffectBitmapInfo);
			currentTextureEffectBitmapInfo = null;
		}
    	// The effect uses the texture's own opacity, not seek bar 0. The slider opacity is shown
    	// only as textureImageView alpha and is baked in on apply through
    	// createPreviewEffectBitmapInfo.
    	if (TextureController.textureList.getItemInfo(selectTextureIndex).getTextureFill().equals("AspectFit")) {
    		currentTextureEffectBitmapInfo = JBImage.BlendImageSub(resizeBitmapInfo, stBitmap, currentBlendMode, TextureController.textureList.getItemInfo(selectTextureIndex).getTextureOpacity());
		}else {
			currentTextureEffectBitmapInfo = JBImage.BlendImage(resizeBitmapInfo, stBitmap, currentBlendMode, TextureController.textureList.getItemInfo(selectTextureIndex).getTextureOpacity());
		}
	}


    /**
     * Static and independent of controller state. It rebuilds the composite at
     * originalBitmapInfo's size from an apply map, so any change to setTextureImageProcess must be
     * mirrored here. Unlike the preview path, opacity comes from values[0] and the sources are
     * transformed without a copy. The caller owns the returned bitmap info.
     */
    public static JBBitmapInfo processImage(Context context, JBBitmapInfo originalBitmapInfo, HashMap<String, Object> infoMap){
    	
    	ArrayList<Float> floatArray = (ArrayList<Float>) infoMap.get("values");
    	TextureObject textureList;
    	textureList = (TextureObject) infoMap.get("TextureList");
    	int selectTextureIndex = (Integer) infoMap.get("TextureIndex");
    	
    	// values [0.8, 0.25] give a hue of 0.25; a single-entry list [0.8] gives 0 and skips the
    	// hue pass.
    	float currentHueValue = (floatArray.size() >= 2) ? floatArray.get(1) : 0;
    	
    	JBImageTextureTransform currentTransform = (JBImageTextureTransform) infoMap.get("Shuffle");
    	String currentBlendMode = (String) infoMap.get("BlendMode");
    	
    	FilterProcessManager processManager = new FilterProcessManager();
    	JBBitmapInfo currentTextureEffectBitmapInfo;
    	JBBitmapInfo currentTextureBitmapInfo;
    	JBBitmapInfo currentTextureHueBitmapInfo;
    	
    	ArrayList<JBBitmapInfo> textures = new ArrayList<JBBitmapInfo>();
    	int textureSize;
    	
    	// textureSize is 2 when the item has a subTexture and 1 otherwise, which sets how many
    	// sources are loaded and transformed below.
    	if (textureList.getItemInfo(selectTextureIndex).subTexture != null) {
			textureSize = 2;
		}else {
			textureSize = 1;
		}
    	 
    	JBBitmapInfo resizeBitmapInfo;
    	resizeBitmapInfo = originalBitmapInfo;

		int textureWidth =0, textureHeight = 0;
        if (resizeBitmapInfo.getWidth() > resizeBitmapInfo.getHeight()) {
        	textureWidth = resizeBitmapInfo.getWidth();
        	textureHeight = (textureWidth * resizeBitmapInfo.getHeight()) / resizeBitmapInfo.getWidth();
        }else {
        	textureHeight = resizeBitmapInfo.getHeight();
        	textureWidth = (textureHeight * resizeBitmapInfo.getWidth()) / resizeBitmapInfo.getHeight(); 
        }

        Bitmap currentFirstResourceBitmap = null, currentSecondResourceBitmap = null;
        
    	for ( int idx=0; idx < textureSize; idx++ ) {
    		if(idx == 0){
				currentFirstResourceBitmap = JBAssetUtil.getTextureBitmap(textureList.getItemInfo(selectTextureIndex).getTextureResourceName(),
						JBAssetUtil.BitmapType.PREVIEW);
        	} else {
				currentSecondResourceBitmap = JBAssetUtil.getTextureBitmap(textureList.getItemInfo(selectTextureIndex).subTexture.getTextureResourceName(),
						JBAssetUtil.BitmapType.PREVIEW);
        	}
    	}
    	


		Bitmap copyBitmap, spImage = null;
		for ( int idx = 0; idx < textureSize; idx++ ) {
        	if(idx==0){
        		copyBitmap = currentFirstResourceBitmap;
        		spImage = processManager.NeoTextureImage(copyBitmap, currentTransform, copyBitmap.getWidth(), copyBitmap.getHeight());
        		textures.add(processManager.textureTransform(spImage, processManager.textureTransformWithModeName(textureList.getItemInfo(selectTextureIndex).getTextureFill()), textureWidth, textureHeight));
        	}else {
        		copyBitmap = currentSecondResourceBitmap;
        		spImage = processManager.NeoTextureImage(copyBitmap, currentTransform, copyBitmap.getWidth(), copyBitmap.getHeight());
        		textures.add(processManager.textureTransform(spImage, processManager.textureTransformWithModeName(textureList.getItemInfo(selectTextureIndex).subTexture.getTextureFill()), textureWidth, textureHeight));
        	}
		}
    
        
    	// A subTexture is merged with the item's own blending and opacity, as in the preview path.
    	// Every other intermediate is then released, and the hue and merged textures are released
    	// after the final blend.
    	if (textures.size() == 2) {
    		currentTextureBitmapInfo = JBImage.BlendImageSub(textures.get(0), textures.get(1), textureList.getItemInfo(selectTextureIndex).getTextureBlending(), textureList.getItemInfo(selectTextureIndex).getTextureOpacity());
		}else {
			currentTextureBitmapInfo = textures.get(0);
		}
    	
    	for(JBBitmapInfo bitmapInfo : textures){
    		if(currentTextureBitmapInfo != bitmapInfo){
    			JBImage.releaseBitmapInfo(bitmapInfo);
    		}
    	}
    	textures.clear();
    	
    	
    	currentTextureHueBitmapInfo = null;
    	
    	JBBitmapInfo stBitmap;
    	if (currentHueValue != 0) {
    		currentTextureHueBitmapInfo = JBImage.HueSaturation(currentHueValue, 0, currentTextureBitmapInfo);
    		stBitmap = currentTextureHueBitmapInfo;
		}else {
			stBitmap = currentTextureBitmapInfo;
		}
    	
    	// AspectFit uses BlendImageSub. The opacity here is the saved seek bar 0 value, not the
    	// texture's own opacity.
    	if (textureList.getItemInfo(selectTextureIndex).getTextureFill().equals("AspectFit")) {
    		currentTextureEffectBitmapInfo = JBImage.BlendImageSub(originalBitmapInfo, stBitmap, currentBlendMode, floatArray.get(0));
		}else {
			currentTextureEffectBitmapInfo = JBImage.BlendImage(originalBitmapInfo, stBitmap, currentBlendMode, floatArray.get(0));
		}

    	if(currentTextureHueBitmapInfo != null){
    		JBImage.releaseBitmapInfo(currentTextureHueBitmapInfo);
    	}

    	if(currentTextureBitmapInfo != null){
    		JBImage.releaseBitmapInfo(currentTextureBitmapInfo);
    	}

    	if(spImage != null){
    		spImage.recycle();
    	}
    	return currentTextureEffectBitmapInfo;
	}
    
    @Override
	public void onProgressChanged(SeekBar seekBar, float value, int position, boolean fromUser) {
    	cancelTextView();
    	textView.setAlpha(1.0f);
		super.onProgressChanged(seekBar, value, position, fromUser);
		if (isImageWorking) {
			if (!fromUser) {
				return;
			}
		}
		if (seekBarList.indexOf(seekBar) == 0) {
			textureImageView.setAlpha(value);
		}else {
			processTask = new TextureImageProcessTask(-1, currentTransform, -1, progressValueList.get(1), TouchType.NONE, fromUser);
			processTask.execute();
		}
		
	}
	
	/**
	 * Records what started a process request. isFilterTouch is true for LIST and THUMBNAIL, the
	 * two sources that can change the texture.
	 */
	private enum TouchType {
		LIST, THUMBNAIL, BLEND, NONE;
		
		public boolean isFilterTouch() {
			return this == LIST || this == THUMBNAIL;
		}
	}
	
	/**
	 * Its background step fills the shared fields and returns the effect bitmap. The UI-thread
	 * step shows it and drives the bar animations. beforePosition records the selection at
	 * construction time.
	 */
	private class TextureImageProcessTask extends AsyncTask<String, Void, Bitmap>{
		
		public int resourcePosition = -1;
		public int beforePosition = -1;
		public TouchType touchType;
		private int blendPosition = -1;
		private JBImageTextureTransform form;
		private boolean isLast = true;
		private float hueValue = 0f;
		public Runnable completion;
		
 		public TextureImageProcessTask(int resourcePosition, JBImageTextureTransform form, int blendPosition, float hueValue, TouchType touchType, boolean isLast) {
			this(resourcePosition,form,blendPosition,hueValue,touchType,isLast,null);
		}
		
		/**
		 * isImageWorking is set on the caller's thread here, before execute, so the tap guards
		 * take effect at once.
		 */
		public TextureImageProcessTask(int resourcePosition, JBImageTextureTransform form, int blendPosition, float hueValue, TouchType touchType, boolean isLast, Runnable completion) {
			this.resourcePosition = resourcePosition;
			this.form = form;
			this.blendPosition = blendPosition;
			this.beforePosition = selectTextureIndex;
			this.isLast = isLast;
			this.hueValue = hueValue;
			this.touchType = touchType;
			this.completion = completion;
			
			isImageWorking = true;
		}
		
		@Override
		public Bitmap doInBackground(String... params) {
			setTextureImageProcess(resourcePosition, form, blendPosition, hueValue, isLast);
			return currentTextureEffectBitmapInfo.getBitmap();
		}
		
		@Override
		public void onPostExecute(Bitmap result) {
			
			if (result != null) {
				textureImageView.setImageBitmap(result);
				
				if (resourcePosition > -1) {
					if (touchType == TouchType.THUMBNAIL) {
						updateBlendList(resourcePosition, 200);
					}else {
						updateBlendList(resourcePosition, 0);
					}
				}
				blendModeAdapter.notifyDataSetChanged();
				textureThumbnailAdapter.notifyDataSetChanged();
				// LIST picks lay out their bars instantly while the list still covers them. The
				// animated step runs after the list closes, or at once when the list is not shown.
				checkBottomSubViewAnimationPrepared(resourcePosition, beforePosition,touchType);
				
				Runnable r = new Runnable() {
					@Override
					public void run() {
						if (completion != null) {
							completion.run();
						}
						checkBottomSubViewAnimation(resourcePosition, beforePosition, touchType);
					}
				};
				
				if (textureListLayout.isShown()) {
					onTextureListLayoutClosed(true, r);
				}else {
					r.run();
				}
				
				// Cleared only here, after a non-null result.
				isImageWorking = false;		
				
			}
		}
	}
	/**
	 * Only for LIST picks with a texture: places the blend group and seek bar without animation
	 * and shrinks the main preview by the group height.
	 */
	public void checkBottomSubViewAnimationPrepared(int resourcePosition, int beforePosition, TouchType touchType) {
		if (subBottomGroupLayout.getVisibility() == View.INVISIBLE && resourcePosition > -1 && touchType == TouchType.LIST) {
			subBottomGroupLayout.setVisibility(View.VISIBLE);
			subBottomGroupUpForce();
			seekBarLayoutUpForce();
			
			resizeMainTextureViewForce(subBottomGroupHeight);
		}
		if (subSeekBarLayout.getVisibility() == View.INVISIBLE && resourcePosition > -1  && touchType == TouchType.LIST) {
			subSeekBarLayout.setVisibility(View.VISIBLE);
			seekBarLayoutUpForce();
		}
	}
	/**
	 * Builds one animator set. A first non-LIST pick slides the group and seek bar up and shrinks
	 * the preview. A LIST pick with the group already visible pulses both overlays from scale 1.0
	 * to 1.025 over 250 ms and back over 300 ms. The seek bar slides up or down by the rules
	 * below, and touch input is ignored while the set plays.
	 */
	public void checkBottomSubViewAnimation(int resourcePosition, int beforePosition, TouchType touchType) {
		ArrayList<Animator> animators = new ArrayList<Animator>();
		if (subBottomGroupLayout.getVisibility() == View.INVISIBLE && resourcePosition > -1 && touchType != TouchType.LIST) {
			subBottomGroupLayout.setVisibility(View.VISIBLE);
			animators.add(subBottomGroupUp());
			animators.add(seekBarLayoutUp());
			
			animators.add(resizeMainTextureView(subBottomGroupHeight));
		}
		if (subBottomGroupLayout.getVisibility() == View.VISIBLE && resourcePosition > -1  && touchType == TouchType.LIST) {
			
			final float beforeScaleX = textureImageView.getScaleX();
			final float beforeScaleY = textureImageView.getScaleY();
			
			final float bbeforeScaleX = previewImageView.getScaleX();
			final float bbeforeScaleY = previewImageView.getScaleY();
			
			AnimatorSet set = new AnimatorSet();
			
			AnimatorSet up = new AnimatorSet();
			Animator l1 = JBAnimator.getObjectAnimator(textureImageView, 
					new PropertyValuesHolder[] {
							JBAnimator.getScaleXHolder(beforeScaleX*1.025f),
							JBAnimator.getScaleYHolder(beforeScaleY*1.025f)
					});
			Animator l2 = JBAnimator.getObjectAnimator(previewImageView,
					new PropertyValuesHolder[] {
							JBAnimator.getScaleXHolder(bbeforeScaleX*1.025f),
							JBAnimator.getScaleYHolder(bbeforeScaleY*1.025f)
					});
			AnimatorSet down = new AnimatorSet();
			Animator r1 = JBAnimator.getObjectAnimator(textureImageView,
					new PropertyValuesHolder[] {
							JBAnimator.getScaleXHolder(beforeScaleX),
							JBAnimator.getScaleYHolder(beforeScaleY)
					});
			Animator r2 = JBAnimator.getObjectAnimator(previewImageView,
					new PropertyValuesHolder[] {
							JBAnimator.getScaleXHolder(bbeforeScaleX),
							JBAnimator.getScaleYHolder(bbeforeScaleY)
					});
			
			up.playTogether(l1, l2);
			down.playTogether(r1, r2);
			
			up.setDuration(250);
			down.setDuration(300);
			
			set.playSequentially(up, down);
			
			animators.add(set);
		}

		// Shows a hidden seek bar only for non-LIST picks while isSubSeekbarShown. It hides a
		// visible one for a non-filter touch whose resource equals the selection the task started
		// with.
		if (subSeekBarLayout.getVisibility() == View.INVISIBLE && resourcePosition > -1 && isSubSeekbarShown) {
			if (touchType != TouchType.LIST) {
				subSeekBarLayout.setVisibility(View.VISIBLE);
				animators.add(seekBarLayoutUp());
			}
		}else if (subSeekBarLayout.getVisibility() == View.VISIBLE && beforePosition == resourcePosition && isSubSeekbarShown && !touchType.isFilterTouch()) {
			Animator r = seekBarLayoutDown();
			r.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					subSeekBarLayout.setVisibility(View.INVISIBLE);
				}
			});
			animators.add(r);
		}
		
		// A changed texture flashes the title and texture name; a blend tap flashes the blend name
		// in upper case.
		if (touchType.isFilterTouch()) {
			if (resourcePosition != beforePosition) {
				animateTextView(titleString + " " + TextureController.textureList.getItemInfo(resourcePosition).getTextureName());
			}
		}
		if (touchType == TouchType.BLEND) {
			animateTextView(currentBlendMode.toUpperCase());
		}

		if (shuffle.getAlpha() == 0) {
			animators.add(shuffleImageViewFadeIn());
		}
		
		AnimatorSet set = new AnimatorSet();
		set.playTogether(animators);	
		set.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				JBCInteraction.beginIgnoringAllEvents();
			}
			@Override
			public void onAnimationEnd(Animator animation) {
				JBCInteraction.endIgnoringAllEvents();
			}
		});
		
		set.start();
	
	}


	/**
	 * A screenshot of rootLayout blurred by JBImage, used as the list background.
	 */
	public Bitmap getBlurredScreenShot() {
		return JBImage.getBlurredScreenShot(context, rootLayout, 13, 13, 13, 0.5f);
	}
	
	@Override
	public void dismiss() {
		if (textureImageView != null) {
			textureImageView.buildDrawingCache();
			Bitmap cache = textureImageView.getDrawingCache();
			textureImageView = null;
			if (cache != null) { cache.recycle(); }
		}

		textureThumbnailAdapter.memoryClear();
		
		selectTextureIndex = -1;
		
		if(inAppBanner != null && inAppBanner.getParent() != null && inAppBanner.getParent() instanceof ViewGroup){
			((ViewGroup) inAppBanner.getParent()).removeView(inAppBanner);
			inAppBanner = null;
		}
		super.dismiss();
	}


	/**
	 * Scroll X of a blend item is the sum of the widths and padding of all items before it. The
	 * first item gets start+right padding, the last left+start, and the others left+right. With
	 * start 10, left 6, right 6 and widths 80, position 2 gives 96+92 = 188.
	 */
	public float getBlendItemPositionLength(int position) {
		int startSpacing = (int) context.getResources().getDimension(R.dimen.fx_blend_list_text_item_start_spacing);
		int leftSpacing = (int) context.getResources().getDimension(R.dimen.adjust_blend_item_default_left_spacing);
		int rightSpacing = (int) context.getResources().getDimension(R.dimen.adjust_blend_item_default_right_spacing);
		
		float totalLength = 0;
		
		for (int i = 0; i < position; i++) {
			int padding = 0;
			if (i == 0) {
				 padding = startSpacing + rightSpacing;
			}else if (i == blendModeAdapter.getCount() - 1) {
				 padding = leftSpacing + startSpacing;
			}else {
				 padding = leftSpacing + rightSpacing;
			}
			
			totalLength += (int) (padding + blendModeAdapter.getItemWidth(i));
		}
		
		return totalLength;
	}
	
	/**
	 * Same padding rule over all items; createBottomGroup uses the result as the blend list's last
	 * scroll position.
	 */
	private int getBlendItemPositionTotalLength() {
		
		int length = 0;
		
		int startSpacing = (int) context.getResources().getDimension(R.dimen.fx_blend_list_text_item_start_spacing);
		int leftSpacing = (int) context.getResources().getDimension(R.dimen.adjust_blend_item_default_left_spacing);
		int rightSpacing = (int) context.getResources().getDimension(R.dimen.adjust_blend_item_default_right_spacing);
		
		for (int i=0; i < blendModeAdapter.getCount(); i++) {
			int padding = 0;
			if (i == 0) {
				padding = startSpacing + rightSpacing;
			}else if (i == blendModeAdapter.getCount() - 1) {
				padding = leftSpacing + startSpacing;
			}else {
				padding = leftSpacing + rightSpacing;
			}
			length += padding + blendModeAdapter.getItemWidth(i);
		}
		return length;
	}

	public void updateBlendList(int resourcePosition, int duration) {
		
		// valueOf throws if the texture's blending name is not a blend mode constant.
		final int index = JBImage.JBImageTextureBlendMode.getBlendIndex(JBImage.JBImageTextureBlendMode.valueOf(TextureController.textureList.getItemInfo(resourcePosition).getTextureBlending()));
		
		// The scroll runs after a 0.01 s delay through JBThread.runAsync.
		JBThread.runAsync(new Runnable() {
			@Override
			public void run() {
				float x = getBlendItemPositionLength(index);
				blendList.smoothScrollTo((int)x, duration);
			}
		}, 0.01f);

	}
	
	/**
	 * Each cell is twice the short padding plus the thumbnail size. Padding 4, size 60 and index 3
	 * give 68*3 = 204, applied without animation after a 0.01 s delay.
	 */
	private void updateThumbnailList(int index) {
		final float x = ((int) context.getResources().getDimension(R.dimen.filter_bot_sub_item_padding_short)*2 + (int) context.getResources().getDimension(R.dimen.texture_lightleak_thumbnail_size)) * index;
		
		JBThread.runAsync(new Runnable() {
			@Override
			public void run() {
				textureThumbnailList.scrollTo((int)x);
			}
		}, 0.01f);
	}
	
	/**
	 * Animates the main preview's height from its current value to the space above the apply bar,
	 * the thumbnails and the inset. Each frame re-applies getImageViewLayoutParams to both
	 * overlays. With 1920, 150, 0, 200 and an inset of 180, the target is 1390.
	 */
	private Animator resizeMainTextureView(int inset) {
		ValueAnimator resize = ValueAnimator.ofInt(
				mainPreviewImage.getHeight(),
				maxHeight - bottomApplyLayoutHeight  - textureThumbnailHeightPadding - textureThumbnailHeight - inset);
		
		resize.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int value = (Integer) animation.getAnimatedValue();
				
				ViewGroup.LayoutParams param = mainPreviewImage.getLayoutParams();
				param.height = value;
				mainPreviewImage.setLayoutParams(param);
				previewImageView.setLayoutParams(getImageViewLayoutParams());
				textureImageView.setLayoutParams(getImageViewLayoutParams());
				
			}
		});
		return resize;
	}
	
	/**
	 * Same target height set at once; the overlays are updated 0.01 s later through
	 * JBThread.runAsync.
	 */
	private void resizeMainTextureViewForce(int inset) {
		int height = maxHeight - bottomApplyLayoutHeight  - textureThumbnailHeightPadding - textureThumbnailHeight - inset;
		ViewGroup.LayoutParams param = mainPreviewImage.getLayoutParams();
		param.height = height;
		mainPreviewImage.setLayoutParams(param);
		
		JBThread.runAsync(new Runnable() {
			@Override
			public void run() {
				previewImageView.setLayoutParams(getImageViewLayoutParams());
				textureImageView.setLayoutParams(getImageViewLayoutParams());
			}
		}, 0.01f);

	}
	
	private Animator shuffleImageViewFadeOut() {
		return ObjectAnimator.ofFloat(shuffle, "alpha", 1, 0).setDuration(300);
	}
	private Animator shuffleImageViewFadeIn() {
		return ObjectAnimator.ofFloat(shuffle, "alpha", 0, 1).setDuration(300);
	}
	private Animator compareImageViewFadeOut() {
		return ObjectAnimator.ofFloat(compare, "alpha", 1, 0).setDuration(300);
	}
	private Animator compareImageViewFadeIn() {
		return ObjectAnimator.ofFloat(compare, "alpha", 0, 1).setDuration(300);
	}

	
	/**
	 * The group moves inside subBottomCustomLayout, from subBottomGroupHeight to 0.
	 */
	private Animator subBottomGroupUp() {
		return ObjectAnimator.ofFloat(subBottomGroupLayout, "y", subBottomGroupHeight, 0).setDuration(300);
	}
	private void subBottomGroupUpForce() {
		subBottomGroupLayout.setTranslationY(0);
	}
	
	/**
	 * From the top of the custom layout to above the group and the seek bar's own height. With
	 * 1920, 150 and 200 the start is 1570; with a group of 180 and a seek bar of 100 the end is
	 * 1290.
	 */
	public Animator seekBarLayoutUp() {
		return ObjectAnimator.ofFloat(subSeekBarLayout, "y", maxHeight - bottomApplyLayoutHeight - subBottomCustomLayoutHeight, maxHeight - bottomApplyLayoutHeight - subBottomCustomLayoutHeight - subBottomGroupHeight - seekBarHeight).setDuration(300);
	}
	private void seekBarLayoutUpForce() {
		subSeekBarLayout.setTranslationY(maxHeight - bottomApplyLayoutHeight - subBottomCustomLayoutHeight - subBottomGroupHeight - seekBarHeight);
	}
	/**
	 * Reverse slide from 1290 to 1390 in the same example, leaving the bar just above the group.
	 */
	public Animator seekBarLayoutDown() {
		return ObjectAnimator.ofFloat(subSeekBarLayout, "y", maxHeight - bottomApplyLayoutHeight - subBottomCustomLayoutHeight - subBottomGroupHeight - seekBarHeight, maxHeight - bottomApplyLayoutHeight - subBottomCustomLayoutHeight - subBottomGroupHeight).setDuration(300);
	}
	private void seekBarLayoutDownForce() {
		subSeekBarLayout.setTranslationY(maxHeight - bottomApplyLayoutHeight - subBottomCustomLayoutHeight - subBottomGroupHeight);
	}
	/**
	 * The thumbnail strip rises by its own height to rest at subBottomGroupHeight inside the
	 * custom layout.
	 */
	private Animator thumbnailLayoutUp() {
		return ObjectAnimator.ofFloat(textureThumbnailList, "y", textureThumbnailHeight + subBottomGroupHeight, subBottomGroupHeight).setDuration(300);
	}
	private void thumbnailLayoutUpForce() {
		textureThumbnailList.setTranslationY(subBottomGroupHeight);
	}
	
	private void hideBlendListAndSeekBarAnimation() {
		// Re-reads the screen height into a local and sends all three bars to it.
		int maxHeight = context.getResources().getDisplayMetrics().heightPixels;
		
		Animator seekbarDown = ObjectAnimator.ofFloat(subSeekBarLayout, "y",  maxHeight).setDuration(300);
		Animator listDown = ObjectAnimator.ofFloat(subBottomCustomLayout, "y", maxHeight).setDuration(300);
		Animator groupDown = ObjectAnimator.ofFloat(subBottomGroupLayout, "y", maxHeight).setDuration(300);

		AnimatorSet set = new AnimatorSet();
		set.playTogether(seekbarDown,listDown,groupDown);
		set.setDuration(300);
		set.start();
		
	}
	
	private void animateTextView(String message) {
		// Defaults to a 0.3 s fade that starts after 0.7 s.
		animateTextView(message, 0.3f, 0.7f);
    }
	private void animateTextView(String message, float duration, float delay) {
		
		cancelTextView();
		textView.setText(message);
		textView.setAlpha(1.0f);
		textView.setVisibility(View.VISIBLE);
		Animator fadeOut = AnimatorCreator.createAlphaAnimator(textView, 1.0f, 0.0f, null);
		AnimatorSet set = new AnimatorSet();
		fadeOut.setDuration((long) (1000 * duration));
		set.play(fadeOut);
		textViewAnimator = set;
		
		// The delayed start runs only if no newer message replaced or cancelled this animator in
		// the meantime; cancelTextView nulls the field, which also fails the check.
		final Animator nowTextViewAnimator = textViewAnimator;
		JBThread.runAsync(new Runnable() {
			@Override
			public void run() {
				if (textViewAnimator == nowTextViewAnimator) {
					textViewAnimator.start();
				}
		}}, delay);
	}
	private void cancelTextView() {
		// Listeners are removed before end() so that the end callbacks do not fire. The text is
		// then hidden by alpha 0.
		if (textViewAnimator != null) {
			textViewAnimator.removeAllListeners();
			textViewAnimator.end();
			textViewAnimator.cancel();
			textViewAnimator = null;
			textView.setAlpha(0.0f);
		}
	}

	
	
	
	// Fade-out of the text view, started after a delay.
	public Animator textViewAnimator;
	
	private AdapterView.OnItemClickListener textureThumbnailListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if(isImageWorking)
				return;
			
			// The trailing cell past the list reopens the full list at the current selection. Its
			// index is not a valid item, so showHideInAppBanner takes the hide path.
			if(position >= TextureController.textureList.getItemSize()) {
				showHideInAppBanner(position, true,null);
		    	
				textureListLayout.setListScrollLayoutAdapter(selectTextureIndex);
				textureListLayout.setBackgroundBitmap(getBlurredScreenShot());
				textureListLayout.showLayout(selectTextureIndex,null);
			}else {
				// Tapping the selected thumbnail toggles the seek bar instead of reprocessing.
				if (position == selectTextureIndex) {
					isSubSeekbarShown = !isSubSeekbarShown;
					if (isSubSeekbarShown) {
						seekBarLayoutUp().start();
					}else {
						seekBarLayoutDown().start();
					}
				}else {
					currentTransform = JBImageTextureTransform.JBImageTextureTransformNone;
					
					processTask = new TextureImageProcessTask(position, currentTransform, -1, currentHueValue, TouchType.THUMBNAIL, true);
					processTask.execute();
					showHideInAppBanner(position, true,null);
				}
			}
		}
	};
	
	
	
	private void showInAppBannerAnimated(boolean animated) {
		showInAppBannerAnimated(animated, null);
	}
	/**
	 * Without animation, the overlays and the buttons are shifted down by the banner height and
	 * the overlays shrunk by it. Their former height is saved in topViewHeight so that hiding can
	 * restore it. When animated and the banner is already on screen, only the banner's own
	 * animation runs.
	 */
	private void showInAppBannerAnimated(boolean animated, final Runnable completion) {
		if(inAppBanner != null){
			boolean shouldAnimate = !inAppBanner.isShown();
			
			inAppBannerHidden = false;
			
			if(!animated){
				inAppBanner.setVisibility(View.VISIBLE);
				topViewHeight = previewImageView.getHeight();
				
				float animY = InAppBanner.getBannerHeight(InAppBanner.Type.FILTER);
				
				previewImageView.getLayoutParams().height = topViewHeight - InAppBanner.getBannerHeight(InAppBanner.Type.FILTER);
				previewImageView.setY(animY);
				previewImageView.requestLayout();
				
				textureImageView.getLayoutParams().height = topViewHeight - InAppBanner.getBannerHeight(InAppBanner.Type.FILTER);
				textureImageView.setY(animY);
				textureImageView.requestLayout();
				
				shuffle.setY(animY);
				compare.setY(animY);
				
				setMainPreviewImageLayoutParams(textureImageView);
				
				if(completion != null){
					completion.run();
				}
				
			}else if(inAppBanner.isShown()){
				inAppBanner.animate(completion);
			}else{
				inAppBanner.setVisibility(View.VISIBLE);
				
				// shouldAnimate was read before inAppBannerHidden became false, so this branch
				// animates only when the banner was not on screen before this call.
				if(shouldAnimate != inAppBannerHidden){
					topViewHeight = previewImageView.getHeight();
					
					int height = InAppBanner.getBannerHeight(InAppBanner.Type.FILTER);
					// 95% of the area above the bars, less the banner height. With an area of
					// 1920-150-200-180 = 1390, 1390*0.95 = 1320.5, and minus 120 this gives 1200.
					int desiredHeight = (int) ((maxHeight - bottomApplyLayoutHeight - subBottomCustomLayoutHeight - subBottomGroupHeight) * 0.95f - height);
					
					final ArrayList<Animator> animators = new ArrayList<Animator>();
					int to;
					// When the overlays are taller than that they shrink, and the move is
					// (1390-1200+120)/2 = 155 in the example. Otherwise they only move down by
					// half the banner height.
					if(topViewHeight > desiredHeight){
						animators.add(createResizeAnimator(previewImageView, topViewHeight, desiredHeight));
						animators.add(createResizeAnimator(textureImageView, topViewHeight, desiredHeight));
						to = (topViewHeight - desiredHeight + height)/2;
					}else{
						to = height/2;
					}
					final int moveHeight = to;
					final float animY = InAppBanner.getBannerHeight(InAppBanner.Type.FILTER);
					
					JBAnimator.animateViews(0.4f, new JBAnimator.AnimatorsCallback() {
						@Override
						public void animatorsAnimateView(List<JBAnimator.ViewValuesHolder> viewValuesHolders, List<Animator> animators2) {
							animators2.addAll(animators);
							
							viewValuesHolders.add(JBAnimator.getVVH(previewImageView, JBAnimator.getTranslationYHolder(moveHeight)));
							viewValuesHolders.add(JBAnimator.getVVH(textureImageView, JBAnimator.getTranslationYHolder(moveHeight)));
							viewValuesHolders.add(JBAnimator.getVVH(shuffle, JBAnimator.getTranslationYHolder(animY)));
							viewValuesHolders.add(JBAnimator.getVVH(compare, JBAnimator.getTranslationYHolder(animY)));

							// The banner slides in from one banner height above its place.
							viewValuesHolders.add(JBAnimator.getVVH(inAppBanner, JBAnimator.getTranslationYHolder(-InAppBanner.getBannerHeight(InAppBanner.Type.FILTER), 0)));
						}
					}, new Runnable() {
						@Override
						public void run() {
							setMainPreviewImageLayoutParams(textureImageView);
							
							if(completion != null){
								completion.run();
							}
						}
					});
				}else{
					topViewHeight = previewImageView.getHeight();
					
					float animY = InAppBanner.getBannerHeight(InAppBanner.Type.FILTER);
					
					previewImageView.getLayoutParams().height = topViewHeight - InAppBanner.getBannerHeight(InAppBanner.Type.FILTER);
					previewImageView.setY(animY);
					previewImageView.requestLayout();
					
					textureImageView.getLayoutParams().height = topViewHeight - InAppBanner.getBannerHeight(InAppBanner.Type.FILTER);
					textureImageView.setY(animY);
					textureImageView.requestLayout();
					
					shuffle.setY(animY);
					compare.setY(animY);
					
					setMainPreviewImageLayoutParams(textureImageView);
					
					if(completion != null){
						completion.run();
					}
				}
			}
		}
	}
	
	private void hideInAppBannerAnimated(boolean animated) {
		hideInAppBannerAnimated(animated, null);
	}
	private void hideInAppBannerAnimated(boolean animated, final Runnable completion) {
		hideInAppBannerAnimated(animated, completion, true);
	}
	/**
	 * withImages false leaves the overlays untouched. Restored heights come from topViewHeight, so
	 * showing must precede hiding.
	 */
	private void hideInAppBannerAnimated(boolean animated, final Runnable completion, final boolean withImages) {
		if(inAppBanner != null){
			boolean shouldAnimate = !inAppBanner.isShown();
			
			inAppBannerHidden = true;
			
			if(!animated){
				inAppBanner.setVisibility(View.INVISIBLE);
				
				if(withImages){
					float animY = ((RelativeLayout.LayoutParams) previewImageView.getLayoutParams()).topMargin;
					
					previewImageView.getLayoutParams().height = topViewHeight;
					previewImageView.setY(animY);
					previewImageView.requestLayout();
					
					textureImageView.getLayoutParams().height = topViewHeight;
					textureImageView.setY(animY);
					textureImageView.requestLayout();
					
					setMainPreviewImageLayoutParams(textureImageView);
				}
				
				float animY = 0;
				shuffle.setY(animY);
				compare.setY(animY);
				
				if(completion != null){
					completion.run();
				}
				
			}else if(shouldAnimate != inAppBannerHidden){
				final ArrayList<Animator> animators = new ArrayList<Animator>();
				
				if(withImages){
					int height = previewImageView.getHeight();
					
					animators.add(createResizeAnimator(previewImageView, height, topViewHeight));
					animators.add(createResizeAnimator(textureImageView, height, topViewHeight));
				}
					
				JBAnimator.animateViews(0.4f, new JBAnimator.AnimatorsCallback() {
					@Override
					public void animatorsAnimateView(List<JBAnimator.ViewValuesHolder> viewValuesHolders, List<Animator> animators2) {

						if(withImages){
							animators2.addAll(animators);
							
							viewValuesHolders.add(JBAnimator.getVVH(previewImageView, JBAnimator.getTranslationYHolder(0)));
							viewValuesHolders.add(JBAnimator.getVVH(textureImageView, JBAnimator.getTranslationYHolder(0)));
						}
						
						viewValuesHolders.add(JBAnimator.getVVH(shuffle, JBAnimator.getTranslationYHolder(0)));
						viewValuesHolders.add(JBAnimator.getVVH(compare, JBAnimator.getTranslationYHolder(0)));

						viewValuesHolders.add(JBAnimator.getVVH(inAppBanner, JBAnimator.getTranslationYHolder(-InAppBanner.getBannerHeight(InAppBanner.Type.FILTER))));
					}
				}, new Runnable() {
					@Override
					public void run() {
						if(inAppBanner != null) {
							inAppBanner.setVisibility(View.INVISIBLE);
						}
						if(withImages){
							setMainPreviewImageLayoutParams(textureImageView);
						}
						if(completion != null){
							completion.run();
						}
					}
				});
				
			}else{
				if(withImages){
					float animY = ((RelativeLayout.LayoutParams) previewImageView.getLayoutParams()).topMargin;
					
					previewImageView.getLayoutParams().height = topViewHeight;
					previewImageView.setY(animY);
					previewImageView.requestLayout();
					
					textureImageView.getLayoutParams().height = topViewHeight;
					textureImageView.setY(animY);
					textureImageView.requestLayout();
					
					setMainPreviewImageLayoutParams(textureImageView);
				}
				
				if(completion != null){
					completion.run();
				}
				
			}
		}
	}
	
	/**
	 * Shows the banner only for a valid index of a premium texture whose in-app product is not
	 * owned; otherwise it hides a banner that is on screen.
	 */
	public void showHideInAppBanner(int filterIndex, boolean animated, Runnable completion) {
		if(filterIndex > -1 && filterIndex < TextureController.textureList.getItemSize() && TextureController.textureList.getItemInfo(filterIndex).isPremium() && !JBCInAppService.getOwnedInApp("rookie.iap001.filter")){
			showInAppBannerAnimated(animated, completion);
		}else if(inAppBanner != null && inAppBanner.isShown()){
			hideInAppBannerAnimated(animated, completion);
		}
	}

	/**
	 * False while a show is in effect; the show and hide branches compare against it.
	 */
	private boolean inAppBannerHidden;
	public InAppBanner inAppBanner;
	/**
	 * Height of the overlays before the banner shrank them; the hide path restores it.
	 */
	private int topViewHeight;
	
}
