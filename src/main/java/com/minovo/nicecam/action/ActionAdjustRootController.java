/*
 * Serves as the shared base for slider-driven adjust controllers. It adds the seek bar row, slides
 * that row in and out during action and menu transitions, and leaves screen height for it when the
 * image is resized. When shown, it builds a tiny bitmap at 70% of each preview dimension on the
 * preview executor so subclasses can render intermediate results cheaply. dismiss removes the
 * views and frees that bitmap. It can also build a full-screen processing overlay whose bar creeps
 * forward by itself until explicit progress reports take over.
 */
package com.minovo.nicecam.action;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.ScaleDrawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privodex.lib.engine.JBBitmapInfo;
import com.privodex.lib.engine.JBImage;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBResource;
import com.minovo.nicecam.root.RootControllerViewHolder;
import com.minovo.nicecam.root.delegate.ActionControllerDelegate;
import com.minovo.nicecam.service.ImageService;
import com.minovo.nicecam.util.animation.AnimatorCreator;
import com.minovo.nicecam.util.old.Size;
import com.minovo.nicecam.util.old.Utils;

import java.util.ArrayList;

abstract public class ActionAdjustRootController extends ActionBaseController
{

    private final String TAG = "ActionAdjustRootController";

    /**
     * Holds the most recently started bar animation; each new step replaces it.
     */
    protected ObjectAnimator progressAnimator;
    protected Handler autoProgressHandler = new Handler();
    /**
     * Moves the bar forward while no real progress arrives. Each run adds a tenth of the max over
     * 500 ms and schedules itself again 10 s later, and it stops rescheduling once progress
     * reaches 90% of the max. With max 100, progress 30 animates to 40, and at 90 or above nothing
     * more happens.
     */
    protected Runnable autoProgressRunnable = new Runnable() {
        @Override
        public void run()
        {
            if (progressView.getProgress() < progressView.getMax() * 0.9f)
            {
                progressTo = (int) (progressView.getProgress() + progressView.getMax() * 0.1f);
                progressAnimator = ObjectAnimator.ofInt(progressView, "progress", progressView.getProgress(), progressTo);
                progressAnimator.setDuration(500);
                progressAnimator.setInterpolator(JBAnimator.getCurrentInterpolator());
                progressAnimator.start();
                autoProgressHandler.postDelayed(this, 10000);
            }
        }
    };

    private Handler progressHandler = new Handler();
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run()
        {
            // A target below the current progress is ignored, so the bar only moves forward or
            // stays put.
            if (progressView.getProgress() <= progressTo)
            {
                progressAnimator = ObjectAnimator.ofInt(progressView, "progress", progressView.getProgress(), progressTo);
                progressAnimator.setDuration(500);
                progressAnimator.setInterpolator(JBAnimator.getCurrentInterpolator());
                progressAnimator.start();
            }
        }
    };

    /**
     * Built by createProcessingLayout. It is null before that call and again after dismiss.
     */
    protected RelativeLayout processingLayout;
    protected ProgressBar progressView;
    /**
     * Target progress in bar units, from 0 to the max of 100. It is shared by both runnables and
     * updateProgress.
     */
    protected int progressTo = 0;

    /**
     * Decides whether didShow builds tinyBitmapInfo and whether dismiss releases it.
     */
    protected boolean useTinyBitmap = true;

    /**
     * Reduced copy of the preview, made and released by this controller. It stays null until the
     * executor task started in didShow has finished.
     */
    protected JBBitmapInfo tinyBitmapInfo;
    protected Size<Integer> tinyBitmapSize;

    public ActionAdjustRootController(Context context, RootControllerViewHolder rootHolder, ActionControllerDelegate actionHandler)
    {
        super(context, rootHolder, actionHandler);
    }

    @Override
    public void addMoreSubLayout()
    {
        // The seek bar row is added only when seekBarCount is positive; with zero, nothing is
        // added.
        if (seekBarCount > 0)
        {
            bottomSubLayout.addView(createSeekBarLayout());
        }
    }

    /**
     * Builds the overlay hidden, as 90%-opaque black over the whole action layout. It holds a
     * horizontal bar with an "applying" label and a spinner below it.
     */
    public void createProcessingLayout(final Context context)
    {
        RelativeLayout.LayoutParams processingLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        processingLayout = new RelativeLayout(context);
        processingLayout.setLayoutParams(processingLayoutParams);
        processingLayout.setBackgroundColor(Color.BLACK);
        processingLayout.setAlpha(0.9f);
        processingLayout.setVisibility(View.INVISIBLE);
        processingLayout.setOnTouchListener(Utils.noneListener);

        // The bar is 70% of the root layout's shorter measured side, so the root must already be
        // measured. For example, 1080x1920 gives a bar 756 px wide.
        RectF progressViewBounds = getProgressViewBounds();
        RelativeLayout.LayoutParams progressViewParams = new RelativeLayout.LayoutParams((int) progressViewBounds.width(),
                (int) progressViewBounds.height());
        progressViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressView = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressView.setLayoutParams(progressViewParams);
        progressView.setId(JBFeature.generateViewId());
        progressView.setMax(100);
        progressView.setProgress(0);
        // The bar's level clips the ScaleDrawable horizontally from the left, which makes the fill
        // follow progress. The -1 height scale leaves the height unscaled.
        progressView.setProgressDrawable(new ScaleDrawable(JBResource.getDrawable("load_progress_bar_in"), Gravity.LEFT, 1.0f, -1.0f));
        progressView.setBackgroundResource(JBResource.getId("drawable", "load_progress_bar"));
        processingLayout.addView(progressView);

        RelativeLayout.LayoutParams descriptionLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                getDescriptionLabelHeight());
        // The label row is placed under the bar by its id, which is why the bar gets a generated
        // id first.
        descriptionLayoutParams.addRule(RelativeLayout.BELOW, progressView.getId());
        descriptionLayoutParams.setMargins(0, (int) getProgressViewCenterMarginVertical(), 0, 0);
        LinearLayout descriptionLayout = new LinearLayout(context);
        descriptionLayout.setLayoutParams(descriptionLayoutParams);
        descriptionLayout.setOrientation(LinearLayout.HORIZONTAL);
        descriptionLayout.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams descriptionLabelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 0.0f);
        TextView descriptionLabel = new TextView(context);
        descriptionLabel.setLayoutParams(descriptionLabelParams);
        descriptionLabel.setText(JBResource.getString("adjust_applying"));
        descriptionLabel.setTextColor(Color.WHITE);
        descriptionLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.5f);
        descriptionLabel.setGravity(Gravity.CENTER);
        descriptionLayout.addView(descriptionLabel);

        int sizePx = JBResource.getPxInt(20);
        int marginPx = JBResource.getPxInt(9);
        LinearLayout.LayoutParams progressImageParams = new LinearLayout.LayoutParams(sizePx, sizePx, 0.0f);
        progressImageParams.setMargins(marginPx, 0, 0, 0);
        ProgressBar progressImageView = new ProgressBar(context, null, android.R.attr.progressBarStyle);
        progressImageView.setLayoutParams(progressImageParams);
        // Tints the indeterminate spinner white to match the label.
        progressImageView.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        descriptionLayout.addView(progressImageView);
        processingLayout.addView(descriptionLayout);

        actionLayout.addView(processingLayout);
    }

    @Override
    public void dismiss()
    {
        if (actionLayout != null)
        {
            actionLayout.removeAllViews();
        }
        if (bottomSubLayout != null)
        {
            bottomSubLayout.removeAllViews();
        }
        bottomSubLayout = null;

        // Only the reference is dropped; the preview bitmap itself is not released here.
        previewBitmapInfo = null;

        // The tiny bitmap is freed only when this controller created it.
        if (useTinyBitmap)
        {
            if (tinyBitmapInfo != null)
            {
                JBImage.releaseBitmapInfo(tinyBitmapInfo);
                tinyBitmapInfo = null;
            }
        }

        if (processingLayout != null)
        {
            actionLayout.removeView(processingLayout);
            processingLayout.removeAllViews();
            processingLayout = null;
        }

        // The base dismiss runs last, after this class has cleaned up its own views and bitmaps.
        super.dismiss();
    }

    /**
     * Frees a rendered result unless it is the bitmap the image service currently holds as its
     * preview, so a result handed over on apply stays alive. Null is ignored.
     */
    public void removeEffectedBitmapInfo(JBBitmapInfo effectedBitmapInfo)
    {
        ImageService imageService = ImageService.sharedInstance();

        if (effectedBitmapInfo != null)
        {
            if (effectedBitmapInfo != imageService.getPreviewBitmapInfo())
            {
                JBImage.releaseBitmapInfo(effectedBitmapInfo);
            }
        }
    }

    @Override
    public ArrayList<Animator> changeToAction()
    {
        ArrayList<Animator> animations = super.changeToAction();
        // With animation off, the duration is 1 ms, which makes the move effectively instant. The
        // sub layout slides up from below, by the combined heights of the sub and apply rows, to
        // its resting offset of 0.
        long duration = changeActionWithAnimation ? 300 : 1;

        // Translate sub layout.
        Animator translateSubAnimation = AnimatorCreator.createTranslateYAnimator(bottomSubLayout,
                bottomSubLayoutHeight + bottomApplyLayoutHeight, 0.0f, null);
        translateSubAnimation.setDuration(duration);
        animations.add(translateSubAnimation);

        return animations;
    }

    private RectF getProgressViewBounds()
    {
        return new RectF(0, 0, ((rootHolder.rootLayout.getMeasuredWidth() < rootHolder.rootLayout.getMeasuredHeight()) ? rootHolder.rootLayout
                .getMeasuredWidth() : rootHolder.rootLayout.getMeasuredHeight()) * 0.70f, JBResource.getPx(18));
    }

    private float getProgressViewCenterMarginVertical()
    {
        return JBResource.getPx(9);
    }

    private int getDescriptionLabelHeight()
    {
        return JBResource.getPxInt(30);
    }

    @Override
    public int getResizeTargetSize()
    {
        // The image fits into the screen height left above both bottom rows. For example, 1920 -
        // 150 - 120 = 1650.
        return displayScreenHeight - bottomApplyLayoutHeight - bottomSubLayoutHeight;
    }

    @Override
    public void didShow()
    {
        super.didShow();

        // This runs on the same preview executor as the subclasses' renders. previewBitmapInfo
        // must already be set when the task runs.
        previewThreadPoolExecutor.execute(new Runnable() {

            @Override
            public void run()
            {
                if (useTinyBitmap)
                {
                    tinyBitmapSize = new Size<Integer>();
                    // Each side is scaled by 0.7 and truncated. A 1000x750 preview gives 700x525,
                    // about half the pixels.
                    tinyBitmapSize.set((int) (previewBitmapInfo.getWidth() * 0.7f), (int) (previewBitmapInfo.getHeight() * 0.7f));
                    // Get tiny bitmap info.
                    tinyBitmapInfo = JBImage.ResizeBitmap(tinyBitmapSize.width, tinyBitmapSize.height, previewBitmapInfo);
                }
            }
        });
    }

    @Override
    public void willShow()
    {
        super.willShow();
    }

    @Override
    public ArrayList<Animator> changeToMenu(boolean animated)
    {
        ArrayList<Animator> animations = super.changeToMenu(animated);

        // Skipped when the sub layout is already gone, for example after dismiss has set it to
        // null.
        if (bottomSubLayout != null)
        {
            // This reverses changeToAction, sliding the row down from 0 by the current heights of
            // the sub and apply rows.
            long duration = animated ? 300 : 1;

            // Translate sub layout.
            Animator translateSubAnimation = AnimatorCreator.createTranslateYAnimator(bottomSubLayout, 0.0f,
                    bottomSubLayout.getHeight() + bottomApplyLayout.getHeight(), null);
            translateSubAnimation.setDuration(duration);

            animations.add(translateSubAnimation);
        }

        return animations;
    }

    /**
     * An explicit progress report stops the automatic creep, and the bar then animates to the
     * given value, a fraction from 0 to 1 of the bar.
     */
    public void updateProgress(float progress)
    {
        autoProgressHandler.removeCallbacks(autoProgressRunnable);
        // For example, 0.45 on a bar with max 100 gives a target of 45. Posting to progressHandler
        // starts the animation on the looper of the thread that built this controller, so the call
        // can come from a worker.
        progressTo = (int) (progressView.getMax() * progress);
        progressHandler.post(progressRunnable);
    }

}
