/*
 * Adjustment screen for automatic enhancement with one strength slider from 0 to 1, default 1.
 * After the screen is shown, the preview is enhanced on a worker thread and the result is laid
 * over the main preview in its own ImageView with a fade-in. The slider sets that overlay's alpha
 * for a live preview. Apply blends the enhanced image over the original by the slider value into
 * ImageService, or cancels when the value is 0. The static processImage runs the same
 * enhance-and-blend steps on any bitmap, using the stored slider values. All touch events are
 * ignored from the start of enhancement until the fade-in ends.
 */
package com.minovo.nicecam.action;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.privodex.lib.control.JBCInteraction;
import com.privodex.lib.engine.JBBitmapInfo;
import com.privodex.lib.engine.JBImage;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.util.JBViewUtil;
import com.minovo.nicecam.R;
import com.minovo.nicecam.root.RootControllerViewHolder;
import com.minovo.nicecam.root.delegate.ActionControllerDelegate;
import com.minovo.nicecam.service.ImageService;
import com.minovo.nicecam.util.animation.AnimationCommon;
import com.minovo.nicecam.util.old.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class ActionAdjustAutoController extends ActionAdjustRootController {



    /**
     * Enhanced copy of the preview, set on the worker thread and released in dismiss through
     * removeEffectedBitmapInfo.
     */
    public JBBitmapInfo effectedBitmapInfo;
    /**
     * Overlay view for the enhanced image; created in init, added to the layout in didShow, and
     * removed and nulled in dismiss.
     */
    public ImageView effectedImageView;

    private final String TAG = "ActionAdjustAutoController";

    public ActionAdjustAutoController(Context context, RootControllerViewHolder rootControllerViewHolder, ActionControllerDelegate delegate) {
        super(context, rootControllerViewHolder, delegate);

        // The label is added to title and then copied into functionTextList.
        title.add(context.getResources().getString(R.string.adjust_auto));
        functionTextList.addAll(title);
    }

    private ProgressBar initProgressBar() {
        RectF previewImageFrame = JBViewUtil.getRectFOnParent(mainPreviewImage);

        int progressBarSize = JBResource.getPxInt(33f);
        final RelativeLayout.LayoutParams progressBarLayoutParameter = new RelativeLayout.LayoutParams(progressBarSize, progressBarSize);

        final ProgressBar circleProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyle);
        circleProgressBar.setLayoutParams(progressBarLayoutParameter);
        // SRC_IN tints the spinner's indeterminate drawable solid white.
        circleProgressBar.getIndeterminateDrawable().setColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_IN);
        // Centres the spinner on the preview; size/2 is integer division. Example: centerX 540 and
        // size 99 give x = 540 - 49 = 491.
        circleProgressBar.setX(previewImageFrame.centerX() - (progressBarSize / 2));
        circleProgressBar.setY(previewImageFrame.centerY() - (progressBarSize / 2));

        return circleProgressBar;
    }

    @Override
    public void setSubMenuValues() {
        super.setSubMenuValues();

        {
            useTinyBitmap = false;

            // One slider with range 0..1; the default of 1 starts the overlay fully opaque, which
            // is full enhancement strength.
            setSeekBarCount(1);

            seekBarMaxValueList.add(1F);
            seekBarMinValueList.add(0F);

            seekBarDefaultValueList.add(1F);

            {
                Drawable thumb = JBResource.getDrawable("bar_but_clarity");
                // Fixed 46 by 76 bounds for the slider thumb drawable.
                thumb.setBounds(0, 0, 46, 76);
                seekBarThumb.add(thumb);
            }
        }
    }

    @Override
    public void init() {
        {
            // Created before the base init runs; it is attached to the layout only later, in
            // didShow.
            effectedImageView = new ImageView(context);
        }

        super.init();
    }

    @Override
    public void runProcessQueue(boolean n) {
        super.runProcessQueue(n);

        {
           // Runs after base processing and sets the overlay alpha to the slider value. Example:
           // 0.4 shows the enhanced image at 40% over the original, previewing the blend that
           // apply computes with the same value.
           effectedImageView.setAlpha(progressValueList.get(0));
        }
    }

    @Override
    public void willShow() {

        {
            // Set before the base willShow and cleared only when the fade-in animation ends.
            isFirstProcessWorking = true;
        }

        super.willShow();
    }

    @Override
    public void didShow() {
        super.didShow();
        // Enhancement starts only after the base didShow has finished.
        clarityPreviewImageAtFirst();
    }

    private void clarityPreviewImageAtFirst() {

        // Events stay blocked until onAnimationEnd calls endIgnoringAllEvents, so the slider and
        // apply can't act before effectedBitmapInfo exists.
        JBCInteraction.beginIgnoringAllEvents();

        // Inserted directly above mainPreviewImage, so it covers the original while staying under
        // views added after it, such as the spinner added next.
        actionLayout.addView(effectedImageView, actionLayout.indexOfChild(mainPreviewImage) + 1);
        final ProgressBar circleProgressBar = initProgressBar();
        actionLayout.addView(circleProgressBar);

        previewThreadPoolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ImageService imageService = ImageService.sharedInstance();
                // previewBitmapInfo is refreshed from ImageService on the worker thread, and that
                // same bitmap is later used as the blend base on apply.
                previewBitmapInfo = imageService.getPreviewBitmapInfo();

                {
                    effectedBitmapInfo = JBImage.AutoEnhance(previewBitmapInfo);

                    // View changes must run on the UI thread, so the result is posted back through
                    // the overlay view.
                    effectedImageView.post(new Runnable() {
                        @Override
                        public void run() {

                            // The attacher is updated first, so the layout params and draw matrix
                            // copied below line the overlay up with the main preview's current
                            // transform.
                            mainPreviewAttacher.update();
                            effectedImageView.setImageBitmap(effectedBitmapInfo.getBitmap());
                            effectedImageView.setLayoutParams(mainPreviewImage.getLayoutParams());
                            effectedImageView.setScaleType(ImageView.ScaleType.MATRIX);
                            effectedImageView.setImageMatrix(mainPreviewAttacher.getDrawMatrix());
                            effectedImageView.setBackgroundColor(Utils.getColor(context, R.color.adjust_imageview_background));

                            // Fades the overlay from 0 to 1 over 250 ms.
                            ObjectAnimator anim = ObjectAnimator.ofFloat(effectedImageView, "alpha", 0f, 1.0f);

                            anim.setDuration(250);
                            anim.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // After the fade, removes the spinner, clears both busy flags
                                    // and re-enables input.
                                    actionLayout.removeView(circleProgressBar);
                                    isFirstProcessWorking = false;
                                    AnimationCommon.isAnimationWorking = false;
                                    JBCInteraction.endIgnoringAllEvents();
                                }
                            });
                            anim.start();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void willHide() {

        {
            this.effectedImageView.setVisibility(View.INVISIBLE);
        }

        super.willHide();
    }

    @Override
    public int getResizeTargetSize() {
        // Example: a screen height of 1920 minus a 150 apply bar and a 120 slider gives 1650.
        return displayScreenHeight - bottomApplyLayoutHeight - seekBarHeight;
    }

    @Override
    public void onCompareIn() {
        // Hiding the overlay while comparing shows only the original; onCompareOut makes it
        // visible again.
        super.onCompareIn();
        {
            this.effectedImageView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onCompareOut() {
        super.onCompareOut();
        {
            this.effectedImageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClickApply() {
        super.onClickApply();

        // The Float is unboxed and compared with 0; only exactly 0 cancels, because zero strength
        // leaves the image unchanged.
        if (progressValueList.get(0) == 0) {
            delegate.actionControllerCancel(true);
            return;
        } else {

            ImageService imageService = ImageService.sharedInstance();
            // A Normal blend weighted by the slider value replaces the shared preview bitmap.
            imageService.setPreviewBitmapInfo(JBImage.BlendImage(previewBitmapInfo, effectedBitmapInfo, "Normal", progressValueList.get(0)));

        }
        // Reached only on the non-zero path; the slider values saved here come back as "values" in
        // processImage.
        delegate.actionControllerDidOK(createActionInfoAndProcessMap(progressValueList));
    }

    public static JBBitmapInfo processImage(Context context, JBBitmapInfo bitmapInfo, HashMap<String, Object> extraData) {

        // Expects a list under "values" with the strength at index 0.
        ArrayList<Float> values = (ArrayList<Float>) extraData.get("values");

        // Blend the auto-enhanced image over the original by the stored strength
        JBBitmapInfo effectedBitmapInfo = JBImage.AutoEnhance(bitmapInfo);
        JBBitmapInfo puts = JBImage.BlendImage(bitmapInfo, effectedBitmapInfo, "Normal", values.get(0));
        // Only the intermediate enhanced bitmap is released; the input bitmapInfo stays with the
        // caller, and the caller receives the blended result.
        JBImage.releaseBitmapInfo(effectedBitmapInfo);

        return puts;
    }


    @Override
    public void dismiss() {
        // The overlay is detached and its bitmap released before the base dismiss runs.
        this.actionLayout.removeView(effectedImageView);
        effectedImageView = null;

        this.removeEffectedBitmapInfo(effectedBitmapInfo);

        super.dismiss();
    }

}
