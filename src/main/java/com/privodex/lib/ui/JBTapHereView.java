/*
 * Draws a colored rounded bubble with centered text and a downward triangle below it. The view is
 * sized from the text's measured width and font height plus padding and room for the arrow. show
 * and hideWithCompletion animate the view's alpha and Y. The running show animation is kept so
 * that hiding can cancel it. Static helpers keep one boolean per key in a private preferences
 * file, independent of any view instance.
 */
package com.privodex.lib.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;

import com.privodex.lib.others.JBResource;

/**
 * A "tap here" speech bubble pointing down at a button. show(PointF) places its top left corner
 * and lets it bob up and down until it is hidden. Whether a hint was already used is kept per key
 * in the preferences (getTapHere / setTapHere).
 */
public class JBTapHereView extends View {

    private static final String PREFERENCES_NAME = "JBTapHereView";

    public enum Type {
        DEFAULT
    }

    private final String text;
    private final Paint bubblePaint;
    private final Paint textPaint;
    private final Path arrowPath = new Path();
    private final RectF bubbleRect = new RectF();

    private final float paddingH;
    private final float paddingV;
    private final float arrowSize;
    private final float cornerRadius;

    private AnimatorSet showAnimator;

    public JBTapHereView(Context context, Type type) {
        super(context);

        // The text is read once, so measuring and drawing always use the same string.
        this.text = JBResource.getString("tap_here");

        bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bubblePaint.setColor(Color.rgb(63, 177, 220));

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(JBResource.getPx(12));
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextAlign(Paint.Align.CENTER);

        // All sizes are fixed at construction, and onMeasure and onDraw both rely on them.
        paddingH = JBResource.getPx(10);
        paddingV = JBResource.getPx(6);
        arrowSize = JBResource.getPx(6);
        cornerRadius = JBResource.getPx(4);
    }

    public static boolean getTapHere(Context context, String key) {
        // A key that was never written reads as false, so a hint counts as unused until setTapHere
        // stores true.
        return getPreferences(context).getBoolean(key, false);
    }

    public static void setTapHere(Context context, String key) {
        setTapHere(context, key, true);
    }

    public static void setTapHere(Context context, String key, boolean tapped) {
        // apply updates the in-memory preferences at once and writes to disk later, so a following
        // getTapHere already sees the new value.
        getPreferences(context).edit().putBoolean(key, tapped).apply();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // The width is the text width plus the horizontal padding on both sides, rounded up. For
        // example, 40 px of text with 10 px padding gives 60.
        int width = (int) Math.ceil(textPaint.measureText(text) + paddingH * 2);
        // Ascent is negative, so descent minus ascent is the full line height. The padding on both
        // sides and the arrow's height are added to it.
        int height = (int) Math.ceil(metrics.descent - metrics.ascent + paddingV * 2 + arrowSize);
        // resolveSize keeps this size unless the parent gives an exact size or a smaller limit.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        // The bottom arrowSize pixels are left for the arrow, and the bubble fills the rest.
        float bubbleHeight = getHeight() - arrowSize;

        bubbleRect.set(0, 0, width, bubbleHeight);
        canvas.drawRoundRect(bubbleRect, cornerRadius, cornerRadius, bubblePaint);

        arrowPath.reset();
        // The triangle's base is 2 × arrowSize wide and centered on the bubble's bottom edge. Its
        // tip reaches arrowSize lower, at the view's bottom.
        arrowPath.moveTo(width / 2 - arrowSize, bubbleHeight);
        arrowPath.lineTo(width / 2 + arrowSize, bubbleHeight);
        arrowPath.lineTo(width / 2, bubbleHeight + arrowSize);
        arrowPath.close();
        canvas.drawPath(arrowPath, bubblePaint);

        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // Centers the text vertically. For example, bubble height 40, ascent −14 and descent 4
        // give (40 − 4 + 14) / 2 = 25.
        float baseline = (bubbleHeight - metrics.descent - metrics.ascent) / 2;
        canvas.drawText(text, width / 2, baseline, textPaint);
    }

    /**
     * Places the view with its top left corner at the point, fades it in and starts the bobbing.
     */
    public void show(PointF point) {
        setX(point.x);
        setY(point.y);
        // Alpha is zeroed before the view becomes visible, so no frame shows it fully opaque
        // before the fade starts.
        setAlpha(0.0f);
        setVisibility(VISIBLE);

        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(this, View.ALPHA, 0.0f, 1.0f);
        fadeIn.setDuration(200);

        // The view moves between the given Y and arrowSize above it, reversing every 500 ms. It
        // repeats without end, so the set never finishes on its own and must be cancelled.
        ObjectAnimator bob = ObjectAnimator.ofFloat(this, View.Y, point.y, point.y - arrowSize);
        bob.setDuration(500);
        bob.setRepeatCount(ValueAnimator.INFINITE);
        bob.setRepeatMode(ValueAnimator.REVERSE);

        showAnimator = new AnimatorSet();
        showAnimator.playTogether(fadeIn, bob);
        showAnimator.start();
    }

    /**
     * Stops the bobbing, fades the view out and then runs the completion.
     */
    public void hideWithCompletion(final Runnable completion) {
        if (showAnimator != null) {
            // Cancelling leaves Y and alpha wherever the animation had reached; the view does not
            // snap back to the shown point.
            showAnimator.cancel();
            showAnimator = null;
        }

        // Starting from the current alpha means a hide during the fade-in fades out from partial
        // opacity without a jump.
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(this, View.ALPHA, getAlpha(), 0.0f);
        fadeOut.setDuration(200);
        fadeOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // INVISIBLE keeps the view's layout space, and show can reuse the same view later.
                setVisibility(INVISIBLE);
                if (completion != null) {
                    completion.run();
                }
            }
        });
        fadeOut.start();
    }
}
