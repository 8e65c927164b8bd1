/*
 * Builds a dark overlay with thumbnails, a title, a progress bar, a sub description and a hidden
 * share bar, and sends its button clicks to the JBSocialViewManager it is attached to. The
 * constructor stacks the views bottom-up: each one is placed ABOVE the id of the one created
 * before it. The manager must be attached through attachManager before any button is clicked,
 * because the click handlers, the log parameters and share all read it. setSaveProgress animates
 * the bar from the last reached fraction, and each call cancels the one before it.
 * showShareViewAnimated and hideShareViewAnimated slide the share bar in and out by its own
 * height.
 */
package com.privodex.social.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minovo.nicecam.R;
import com.privodex.lib.control.JBCLog;

import java.util.HashMap;
import java.util.Map;

/**
 * The save screen over the photo: thumbnails, a save progress bar with a description, and, once
 * saved, the share panel with back, home, edit and share buttons.
 */
public class JBSocialSaveView extends RelativeLayout implements JBSocialViewable {

    /**
     * Fixed in the constructor; setProcessedThumbnail reads it to decide whether the original may
     * appear at all.
     */
    public enum Mode {
        /** Shows the processed and the original thumbnail side by side while saving. */
        THUMBNAILS,
        /** Shows only the saved image. */
        SAVE_COMPLETED
    }

    /**
     * Gives the bar its resolution: a fraction p is shown as round(p * 1000), so 0.5 shows as 500
     * of 1000.
     */
    private static final int PROGRESS_MAX = 1000;

    /**
     * Milliseconds for an animated move in setSaveProgress; an unanimated call uses a duration of
     * 0 instead.
     */
    private static final long PROGRESS_DURATION = 300;

    /**
     * Milliseconds for the share bar to fade and slide over its 56 dp height, in either direction.
     */
    private static final long SHARE_DURATION = 300;

    /**
     * The manager takes this as its first listener through getHost.
     */
    private final JBSocialViewManager.OnEventListener host;

    private final Mode mode;

    private final ImageView processedView;

    private final ImageView originalView;

    private final TextView titleLabel;

    private final TextView subDescriptionLabel;

    private final ProgressBar progressBar;

    private final LinearLayout shareBar;

    private final Button editButton;

    /**
     * Set by attachManager and set back to null on release; every button click and share
     * dereference it.
     */
    private JBSocialViewManager manager;

    /**
     * Replaces the processed image in setSaveCompleted; when it is null, the image already shown
     * stays.
     */
    private Bitmap thumbnail;

    /**
     * Sent as Route with every button click; it stays null until setLogRouteAndSendFlurry is
     * called.
     */
    private String logRoute;

    /**
     * Fraction last shown on the bar. The next animation starts here, so a move cancelled halfway
     * resumes from where it stopped.
     */
    private float saveProgress;

    private ValueAnimator progressAnimator;

    /** host receives the events until the manager is given another listener. */
    public JBSocialSaveView(Context context, JBSocialViewManager.OnEventListener host, Mode mode) {
        super(context);
        this.host = host;
        this.mode = mode;
        setBackgroundColor(0xE6000000);
        // Touches stop here, so the photo underneath is not zoomed while saving.
        setClickable(true);

        // Created first because the sub description, bar, title and thumbnails each chain ABOVE
        // the previous view's id, and the chain starts at this bar.
        shareBar = new LinearLayout(context);
        shareBar.setId(View.generateViewId());
        shareBar.setOrientation(LinearLayout.HORIZONTAL);
        shareBar.setGravity(Gravity.CENTER);
        shareBar.setVisibility(GONE);
        LayoutParams shareParams = new LayoutParams(LayoutParams.MATCH_PARENT, dp(56));
        shareParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(shareBar, shareParams);
        // The buttons share the width equally, left to right in the order they are added here.
        addShareButton(R.string.social_back, JBSocialViewable.Event.BACK, JBSocialViewManager.Event.BACK);
        addShareButton(R.string.social_home, JBSocialViewable.Event.HOME, JBSocialViewManager.Event.HOME);
        editButton = addShareButton(R.string.social_edit, JBSocialViewable.Event.EDIT, JBSocialViewManager.Event.EDIT);
        // A null manager event makes this click open the share chooser instead of notifying the
        // listener.
        addShareButton(R.string.social_share, JBSocialViewable.Event.SHARE, null);

        subDescriptionLabel = new TextView(context);
        subDescriptionLabel.setId(View.generateViewId());
        subDescriptionLabel.setTextColor(0xFFBBBBBB);
        subDescriptionLabel.setGravity(Gravity.CENTER);
        LayoutParams subParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        subParams.addRule(ABOVE, shareBar.getId());
        subParams.bottomMargin = dp(16);
        addView(subDescriptionLabel, subParams);

        // The horizontal style attribute gives a determinate bar; the plain constructor would give
        // a spinner.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setId(View.generateViewId());
        progressBar.setMax(PROGRESS_MAX);
        LayoutParams progressParams = new LayoutParams(LayoutParams.MATCH_PARENT, dp(8));
        progressParams.addRule(ABOVE, subDescriptionLabel.getId());
        progressParams.leftMargin = dp(32);
        progressParams.rightMargin = dp(32);
        progressParams.bottomMargin = dp(8);
        addView(progressBar, progressParams);

        titleLabel = new TextView(context);
        titleLabel.setId(View.generateViewId());
        titleLabel.setTextColor(Color.WHITE);
        titleLabel.setGravity(Gravity.CENTER);
        titleLabel.setText(R.string.social_saving);
        LayoutParams titleParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(ABOVE, progressBar.getId());
        titleParams.bottomMargin = dp(8);
        addView(titleLabel, titleParams);

        // Fills whatever height is left above the title, inset by 16 dp on each side.
        LinearLayout thumbnails = new LinearLayout(context);
        thumbnails.setOrientation(LinearLayout.HORIZONTAL);
        thumbnails.setGravity(Gravity.CENTER);
        LayoutParams thumbnailsParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        thumbnailsParams.addRule(ABOVE, titleLabel.getId());
        thumbnailsParams.setMargins(dp(16), dp(16), dp(16), dp(16));
        addView(thumbnails, thumbnailsParams);

        processedView = new ImageView(context);
        processedView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Width 0 with weight 1: the two images split the row equally, or the processed one takes
        // the full row while the original is GONE.
        thumbnails.addView(processedView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        originalView = new ImageView(context);
        originalView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        originalView.setVisibility(GONE);
        LinearLayout.LayoutParams originalParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        originalParams.leftMargin = dp(8);
        thumbnails.addView(originalView, originalParams);
    }

    /**
     * Adds one equal-width button to the share bar. A click first logs viewEvent with the route
     * and path, then forwards event to the manager, or shares when event is null.
     */
    private Button addShareButton(int textId, final JBSocialViewable.Event viewEvent, final JBSocialViewManager.Event event) {
        Button button = new Button(getContext());
        button.setText(textId);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                manager.notifyViewEvent(viewEvent, getLogParameters());
                if (event != null) {
                    manager.notifyEvent(event);
                } else {
                    share();
                }
            }
        });
        shareBar.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        return button;
    }

    /**
     * Rounds to the nearest whole pixel: 56 dp at density 2.75 gives 154 px.
     */
    private int dp(float value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /** Remembers the route the save screen was opened from and logs it. */
    public void setLogRouteAndSendFlurry(String route) {
        logRoute = route;
        JBCLog.logEvent("Save", JBCLog.getParam("Route", route));
    }

    /**
     * Shows the processed image and, in THUMBNAILS mode, the original beside it. original may be
     * null.
     */
    public void setProcessedThumbnail(Bitmap processed, Bitmap original) {
        processedView.setImageBitmap(processed);
        // In SAVE_COMPLETED mode, or without an original, the second view is hidden so the
        // processed image fills the row.
        if (mode == Mode.THUMBNAILS && original != null) {
            originalView.setImageBitmap(original);
            originalView.setVisibility(VISIBLE);
        } else {
            originalView.setVisibility(GONE);
        }
    }

    /** Whether the share panel offers the edit button. */
    public void setUseShareEditButton(boolean use) {
        // With GONE the three remaining buttons widen to share the bar; INVISIBLE would leave a
        // gap.
        editButton.setVisibility(use ? VISIBLE : GONE);
    }

    public void setSubDescriptionString(String description) {
        subDescriptionLabel.setText(description);
    }

    /**
     * Moves the bar to progress (0 to 1), over a short animation when animated; completion runs
     * on the main thread when the bar arrives.
     */
    public void setSaveProgress(float progress, boolean animated, final Runnable completion) {
        // Cancelling sets the old listener's canceled flag, so only the latest call's completion
        // can run.
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
        // Starts from the stored fraction rather than the bar's integer value, keeping the
        // movement continuous.
        progressAnimator = ValueAnimator.ofFloat(saveProgress, progress);
        // Even with a zero duration, the value still arrives through the update and end listeners
        // below.
        progressAnimator.setDuration(animated ? PROGRESS_DURATION : 0);
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                saveProgress = (Float) animation.getAnimatedValue();
                // For example, 0.42 becomes round(420.0) = 420 of 1000.
                progressBar.setProgress(Math.round(saveProgress * PROGRESS_MAX));
            }
        });
        progressAnimator.addListener(new AnimatorListenerAdapter() {
            // Animator calls onAnimationEnd after onAnimationCancel as well, so this flag keeps a
            // superseded call from running its completion.
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!canceled && completion != null) {
                    completion.run();
                }
            }
        });
        progressAnimator.start();
    }

    /**
     * Called with the manager on creation and with two nulls on release.
     */
    void attachManager(JBSocialViewManager manager, Bitmap thumbnail) {
        this.manager = manager;
        this.thumbnail = thumbnail;
    }

    JBSocialViewManager.OnEventListener getHost() {
        return host;
    }

    /** Switches the labels to the saved state and shows the saved image alone. */
    void setSaveCompleted(int width, int height) {
        // The sub description becomes the pixel size, for example "4032 x 3024".
        titleLabel.setText(R.string.social_saved);
        subDescriptionLabel.setText(width + " x " + height);
        if (thumbnail != null) {
            processedView.setImageBitmap(thumbnail);
        }
        originalView.setVisibility(GONE);
    }

    /**
     * Builds a new map on every click, holding Route (null if never set) and the manager's
     * original path.
     */
    private Map<String, Object> getLogParameters() {
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("Route", logRoute);
        parameters.put("Path", manager.getOriginalPath());
        return parameters;
    }

    /** Offers the saved JPEG to other apps through the system chooser. */
    private void share() {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("image/jpeg");
        // The manager gives the scanned content Uri when it has one, and a file Uri of the
        // original path otherwise.
        send.putExtra(Intent.EXTRA_STREAM, manager.getShareUri());
        // Lets the receiving app read a content Uri it has no permission of its own for.
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(send, getResources().getString(R.string.social_share_chooser));
        // Starting an activity from a non-Activity context requires NEW_TASK, otherwise
        // startActivity throws.
        if (!(getContext() instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        getContext().startActivity(chooser);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void showShareViewAnimated(final Runnable completion) {
        // Made visible at alpha 0 and pushed down by its own 56 dp, so it fades in while rising
        // into place.
        shareBar.setVisibility(VISIBLE);
        shareBar.setAlpha(0f);
        shareBar.setTranslationY(dp(56));
        shareBar.animate().alpha(1f).translationY(0f).setDuration(SHARE_DURATION).withEndAction(completion);
    }

    @Override
    public void hideShareViewAnimated(final Runnable completion) {
        // GONE is set only when the slide ends, so the bar stays visible while it leaves;
        // completion runs after that.
        shareBar.animate().alpha(0f).translationY(dp(56)).setDuration(SHARE_DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                shareBar.setVisibility(GONE);
                if (completion != null) {
                    completion.run();
                }
            }
        });
    }
}
