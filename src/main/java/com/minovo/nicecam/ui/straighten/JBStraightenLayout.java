/*
 * Hosts the straighten editor: an image view and a line overlay view, both sized to the captured
 * image's display bounds and centred on top of each other. Seek bar events come in through
 * onStartTrackingTouch, onProgressChanged and onStopTrackingTouch. These push the angle into both
 * children and zoom them together with paired scale animators. itemListClickAction makes quarter
 * turns and horizontal or vertical flips by animating this layout itself, and the getApply*
 * methods report the results. initStraightenImageView must run before the seek bar handlers or
 * getters, which use the children, and dismiss tears everything down once.
 */
package com.minovo.nicecam.ui.straighten;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.privodex.lib.control.JBCInteraction;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBDevice;
import com.minovo.nicecam.util.animation.AnimationCommon;
import com.minovo.nicecam.util.animation.AnimatorCreator;

import java.util.List;

public class JBStraightenLayout extends RelativeLayout {

    private final String TAG = "JBStraightenLayout";
    public JBStraightenImageView straightenImageView;
    public JBStraightenLineImageView straightenLineImageView;
    /**
     * Both values equal the scale at which the image, turned a quarter turn, fits the container;
     * they are applied when rotating to 90 or 270 degrees.
     */
    public float rotateScaleX;
    public float rotateScaleY;
    private long animatorStartTime = 0;
    /**
     * The apply* fields are what the getters report; isFlipH and isFlipV toggle alongside them and
     * decide the flip animation direction and the rotation sign.
     */
    private boolean applyIsFlipH = false;
    private boolean applyIsFlipV = false;
    private int applyRotateValue = 0;
    private boolean isFlipH = false;
    private boolean isFlipV = false;
    private RectF imageDisplayBounds;
    private boolean release = false;
    private int rotateValue = 0;
    private float straightenDegree = 0.f;
    private AnimatorSet zoomInAnimator = null;
    private AnimatorSet zoomOutAnimator = null;

    public JBStraightenLayout(Context context, RectF SCREEN_CONTAINER_RECT, RectF CAPTURED_IMAGE_RECT, float g_imageScaleX) {
        super(context);

        initValues(SCREEN_CONTAINER_RECT, CAPTURED_IMAGE_RECT, g_imageScaleX);
    }

    private void initValues(RectF SCREEN_CONTAINER_RECT, RectF CAPTURED_IMAGE_RECT, float g_imageScaleX) {

        imageDisplayBounds = new RectF(CAPTURED_IMAGE_RECT);

        float imageWidth = CAPTURED_IMAGE_RECT.width();
        float imageHeight = CAPTURED_IMAGE_RECT.height();

        // Width and height are crossed against the container because the scale targets the image
        // turned 90 degrees. For example, a 1080x1920 container, a 1080x810 image and factor 1
        // give min(1080/810, 1920/1080) = 1.333, so the turned 810x1080 image fills the 1080
        // width.
        float maxScale = Math.min(SCREEN_CONTAINER_RECT.width() * g_imageScaleX / imageHeight, SCREEN_CONTAINER_RECT.height() * g_imageScaleX / imageWidth);
        // Multiplying and then dividing by the same dimension leaves both values equal to
        // maxScale.
        float rotateScaleX = imageWidth * maxScale / CAPTURED_IMAGE_RECT.width();
        float rotateScaleY = imageHeight * maxScale / CAPTURED_IMAGE_RECT.height();

        this.rotateScaleX = rotateScaleX;
        this.rotateScaleY = rotateScaleY;

        // A large camera distance, scaled by the density the helper returns, keeps the perspective
        // of this layout's ROTATION_X and ROTATION_Y flips from looking exaggerated.
        setCameraDistance(8000 * JBDevice.getScreenDensity());
    }

    public void initStraightenImageView(Context context, Bitmap bitmap) {

        // Both children share one centred params object sized to the image bounds, so the line
        // overlay lies exactly over the image.
        RelativeLayout.LayoutParams params = new LayoutParams((int) imageDisplayBounds.width(), (int) imageDisplayBounds.height());
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        straightenImageView = new JBStraightenImageView(context);
        straightenImageView.setLayoutParams(params);
        straightenImageView.setImageBitmap(bitmap);

        straightenLineImageView = new JBStraightenLineImageView(context);
        straightenLineImageView.setLayoutParams(params);

        addView(straightenImageView);
        addView(straightenLineImageView);

        straightenImageView.setDisplayRect(imageDisplayBounds);
        straightenLineImageView.setDisplayRect(imageDisplayBounds);
    }

    public void dismiss() {

        // The release flag makes teardown run once, whether it comes from an explicit call or from
        // finalize.
        if (!release) {
            cancelZoomInAnimator();
            cancelZoomOutAnimator();

            release = true;
            straightenImageView.setImageBitmap(null);
            straightenLineImageView.setImageBitmap(null);
            removeAllViews();
        }
    }

    @Override
    public void finalize() throws Throwable {
        if (!release)
            dismiss();
        super.finalize();
    }

    private void setRotateValue(int value) {
        // Steps wrap around: 0 minus 90 gives -90, which becomes 270, and 270 plus 90 gives 360,
        // which becomes 0.
        rotateValue = rotateValue + value;

        if (rotateValue < 0) {
            rotateValue = 270;
        } else if (rotateValue > 270) {
            rotateValue = 0;
        }

        applyRotateValue = rotateValue;
    }

    private void setFlipValue(boolean isFlip, JBAnimator.Property property) {

        // Rotates this layout about the given axis between 0 and 180, in the direction that
        // matches the new flip state.
        if (isFlip) {
            startFlipAnimation(0, 180, property);
        } else {
            startFlipAnimation(180, 0, property);
        }
    }

    public float getApplyStraightenDegree() {
        return straightenDegree;
    }

    public float getApplyStraightenScale() {
        return straightenLineImageView.getApplyScale();
    }

    public int getApplyRotateValue() {
        return applyRotateValue;
    }

    public boolean getApplyFlipH() {
        return applyIsFlipH;
    }

    public boolean getApplyFlipV() {
        return applyIsFlipV;
    }

    public void onSeekBarDoubleTap(SeekBar seekBar) {
        // Double tap stops any zoom without firing its listeners, resets the angle to zero and
        // draws at once in the clipped state, using the line view's mapped rect.
        cancelZoomInAnimator();
        cancelZoomOutAnimator();

        onProgressChanged(0.0f);
        straightenImageView.reset();
        straightenLineImageView.reset();

        straightenImageView.setDrawFlag(false, straightenLineImageView.mapDisplayRect());
        straightenLineImageView.setDrawFlag(false);

        straightenImageView.invalidate();
        straightenLineImageView.invalidate();
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
        cancelZoomOutAnimator();

        final long duration = 200;

        // While dragging, the image is clipped to its whole display rect rather than the inner
        // rect.
        straightenImageView.setDrawFlag(true, null);
        straightenLineImageView.setDrawFlag(true);

        straightenImageView.invalidate();
        straightenLineImageView.invalidate();

        // Dividing by the expand ratio shrinks both views; for example, scale 1 and ratio 1.25
        // animate to 0.8.
        final float scaleXY = straightenImageView.getScaleX() / straightenLineImageView.getExpandRatio();

        zoomInAnimator = new AnimatorSet();
        Animator scaleImageAnimator = AnimatorCreator.createScaleXYAnimator(straightenImageView, scaleXY);
        Animator scaleLineAnimator = AnimatorCreator.createScaleXYAnimator(straightenLineImageView, scaleXY);
        zoomInAnimator.playTogether(scaleImageAnimator, scaleLineAnimator);
        zoomInAnimator.setDuration(duration);
        zoomInAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);

                straightenLineImageView.setDrawGuideLineFlag(true);
                straightenLineImageView.invalidate();
            }
        });
        zoomInAnimator.start();
        // Recorded so that a release during this 200 ms zoom-in can delay the zoom-out until the
        // zoom-in would have finished.
        animatorStartTime = System.currentTimeMillis();
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
        // Ending the zoom-in first, with its listeners removed, jumps the views to the zoomed-in
        // scale, so the scale read next is that end value. Multiplying by the expand ratio then
        // returns to the pre-drag scale: 0.8 × 1.25 = 1.
        cancelZoomInAnimator();

        final long duration = 200;
        final float scaleXY = straightenImageView.getScaleX() * straightenLineImageView.getExpandRatio();

        if (zoomInAnimator != null && zoomInAnimator.isRunning()) {

            // The zoom-in's remaining time, measured from its start, is clamped at zero once it
            // has passed.
            long delay = (animatorStartTime + duration) - System.currentTimeMillis();

            if (delay < 0) {
                delay = 0;
            }

            zoomOutAnimator = new AnimatorSet();
            Animator scaleImageAnimator = AnimatorCreator.createScaleXYAnimator(straightenImageView, scaleXY);
            Animator scaleLineAnimator = AnimatorCreator.createScaleXYAnimator(straightenLineImageView, scaleXY);
            zoomOutAnimator.playTogether(scaleImageAnimator, scaleLineAnimator);
            zoomOutAnimator.setDuration(duration);
            zoomOutAnimator.setStartDelay(delay);
            zoomOutAnimator.start();
        } else {

            zoomOutAnimator = new AnimatorSet();
            Animator scaleImageAnimator = AnimatorCreator.createScaleXYAnimator(straightenImageView, scaleXY);
            Animator scaleLineAnimator = AnimatorCreator.createScaleXYAnimator(straightenLineImageView, scaleXY);
            zoomOutAnimator.playTogether(scaleImageAnimator, scaleLineAnimator);
            zoomOutAnimator.setDuration(duration);
        }

        zoomOutAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);

                straightenLineImageView.setDrawGuideLineFlag(false);
                straightenLineImageView.invalidate();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // Only after the zoom-out completes does the image go back to clipping to the
                // inner rect mapped by the line view, so the cropped look returns at full scale.
                straightenImageView.setDrawFlag(false, straightenLineImageView.mapDisplayRect());
                straightenLineImageView.setDrawFlag(false);

                straightenImageView.invalidate();
                straightenLineImageView.invalidate();
            }
        });
        zoomOutAnimator.start();
    }

    public void onProgressChanged(float degree) {

        this.straightenDegree = degree;
        straightenImageView.changeDegrees(degree);
        straightenLineImageView.changeDegrees(degree);
        straightenImageView.invalidate();
        straightenLineImageView.invalidate();
    }

    public void itemListClickAction(int position) {

        int degree = 0;

        if (position == 0) {
            // Positions 0 and 1 turn in opposite directions. A single mirror reverses the
            // on-screen sense of rotation, so the sign swaps when exactly one flip is active; with
            // no flip, position 0 turns -90.
            degree = (isFlipH == isFlipV) ? -90 : 90;
        } else if (position == 1) {
            degree = (isFlipH != isFlipV) ? -90 : 90;
        } else if (position == 2) {

            // Positions 2 and 3 toggle a flip without changing rotateValue. Any other position
            // falls through with degree 0, so the rotation animates from its current value to
            // itself.
            applyIsFlipH = !applyIsFlipH;
            isFlipH = !isFlipH;

            setFlipValue(isFlipH, JBAnimator.Property.ROTATION_Y);
            return;
        } else if (position == 3) {

            applyIsFlipV = !applyIsFlipV;
            isFlipV = !isFlipV;

            setFlipValue(isFlipV, JBAnimator.Property.ROTATION_X);
            return;
        }

        setRotateValue(degree);
        // Animates from the angle before the step to the new one. For example, 0 turned by -90
        // stores 270 and animates from 360 to 270, so the motion is a quarter turn rather than
        // three quarters.
        startRotateAnimation(rotateValue - degree, rotateValue);
    }

    private void startRotateAnimation(final float fromDegree, final float toDegree) {

        // Touch input is ignored and the shared isAnimationWorking flag is raised; the completion
        // runnable lowers the flag and ends the ignoring.
        JBCInteraction.beginIgnoringAllEvents();
        AnimationCommon.isAnimationWorking = true;

        float animDuration = 0.2f;

        JBAnimator.animateViews(animDuration, new JBAnimator.AnimatorsCallback() {
            @Override
            public void animatorsAnimateView(List<JBAnimator.ViewValuesHolder> viewValuesHolderList, List<Animator> animators) {

                // Upright or upside-down targets use scale 1, while quarter-turn targets apply
                // rotateScaleX and rotateScaleY so the turned image fits the container.
                if (toDegree == 0.f || toDegree == 180.f || toDegree == 360.f) {
                    viewValuesHolderList.add(JBAnimator.getVVH(JBStraightenLayout.this,
                            JBAnimator.getViewRotateHolder(1.f, 1.f, fromDegree, toDegree)));
                } else {
                    viewValuesHolderList.add(JBAnimator.getVVH(JBStraightenLayout.this,
                            JBAnimator.getViewRotateHolder(rotateScaleX, rotateScaleY, fromDegree, toDegree)));
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                AnimationCommon.isAnimationWorking = false;
                JBCInteraction.endIgnoringAllEvents();
            }
        });
    }

    private void startFlipAnimation(final int fromDegree, final int toDegree, final JBAnimator.Property property) {

        JBCInteraction.beginIgnoringAllEvents();
        AnimationCommon.isAnimationWorking = true;

        float animDuration = 0.2f;

        JBAnimator.animateViews(animDuration, new JBAnimator.AnimatorsCallback() {
            @Override
            public void animatorsAnimateView(List<JBAnimator.ViewValuesHolder> viewValuesHolderList, List<Animator> animators) {

                viewValuesHolderList.add(JBAnimator.getVVH(JBStraightenLayout.this,
                        JBAnimator.getPropertyHolder(property, fromDegree, toDegree)));
            }
        }, new Runnable() {
            @Override
            public void run() {
                AnimationCommon.isAnimationWorking = false;
                JBCInteraction.endIgnoringAllEvents();
            }
        });
    }

    private void cancelZoomInAnimator() {
        if (zoomInAnimator != null) {
            // Listeners are removed first so that end(), which jumps to final values, does not run
            // the onAnimationEnd handler and reset the draw flags.
            zoomInAnimator.removeAllListeners();
            zoomInAnimator.end();
            zoomInAnimator.cancel();
        }
    }

    private void cancelZoomOutAnimator() {
        if (zoomOutAnimator != null) {
            zoomOutAnimator.removeAllListeners();
            zoomOutAnimator.end();
            zoomOutAnimator.cancel();
        }
    }

}
