package com.privodex.lib.ui;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.SeekBar;

/**
 * A SeekBar working on a float range [minValue, maxValue]. The integer progress runs from 0 to
 * MAX_PROGRESS and is mapped linearly onto that range. A double tap on the bar asks the listener
 * to reset it (onSeekBarReset); the listener restores the default with resetSeekBarValue().
 * Values set from code (setValue, updateSeekBarValue, resetSeekBarValue) are not reported.
 */
public class JBSeekBar extends SeekBar {

    public static final int MAX_PROGRESS = 1000;

    public interface OnEventListener {
        void onStartTrackingTouch(SeekBar seekBar);

        /**
         * @param isReset true when this release completes a double tap, onSeekBarReset follows.
         */
        void onStopTrackingTouch(SeekBar seekBar, boolean isReset);

        /**
         * @param value    the value in [min, max]
         * @param progress the bar's integer progress (0..getMax())
         * @param isLast   false while dragging, true for the value at release
         */
        void onProgressChanged(SeekBar seekBar, float value, int progress, boolean isLast);

        void onSeekBarReset(SeekBar seekBar);
    }

    private float minValue;
    private float maxValue;
    private float defaultValue;

    private OnEventListener eventListener;

    private long lastTapUpTime = -1;
    private long downTime;
    private float downX, downY;
    private boolean moved;
    private boolean resetting;

    public JBSeekBar(Context context, float minValue, float maxValue, float defaultValue) {
        super(context);
        setMax(MAX_PROGRESS);
        setOnSeekBarChangeListener(changeListener);
        updateSeekBarValue(minValue, maxValue, defaultValue);
    }

    /**
     * Sets the range and the default, and moves the bar to the default.
     */
    public void updateSeekBarValue(float minValue, float maxValue, float defaultValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.defaultValue = defaultValue;
        setValue(defaultValue);
    }

    public void resetSeekBarValue() {
        setValue(defaultValue);
    }

    public float getDefaultValue() {
        return defaultValue;
    }

    public float getValue() {
        return getValue(getProgress());
    }

    /**
     * Moves the bar to the given value, clamped to the range.
     */
    public void setValue(float value) {
        setProgress(getProgress(value));
    }

    private float getValue(int progress) {
        return minValue + (maxValue - minValue) * progress / getMax();
    }

    private int getProgress(float value) {
        if (maxValue == minValue) {
            return 0;
        }
        int progress = Math.round((value - minValue) / (maxValue - minValue) * getMax());
        return Math.max(0, Math.min(getMax(), progress));
    }

    /**
     * The bar shows the off drawable over its whole length and the on drawable up to the thumb.
     */
    public void setProgressDrawable(Drawable onDrawable, Drawable offDrawable) {
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{
                offDrawable, new ClipDrawable(onDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL)});
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.progress);
        setProgressDrawable(layerDrawable);
    }

    public void setOnEventListener(OnEventListener eventListener) {
        this.eventListener = eventListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downTime = event.getEventTime();
                downX = event.getX();
                downY = event.getY();
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(event.getX() - downX) > slop || Math.abs(event.getY() - downY) > slop) {
                    moved = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                int timeout = ViewConfiguration.getDoubleTapTimeout();
                boolean tap = !moved && event.getEventTime() - downTime < timeout;
                resetting = tap && lastTapUpTime >= 0 && downTime - lastTapUpTime < timeout;
                lastTapUpTime = tap && !resetting ? event.getEventTime() : -1;
                break;
            case MotionEvent.ACTION_CANCEL:
                lastTapUpTime = -1;
                resetting = false;
                break;
        }
        return super.onTouchEvent(event);
    }

    private final OnSeekBarChangeListener changeListener = new OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser && eventListener != null) {
                eventListener.onProgressChanged(JBSeekBar.this, getValue(progress), progress, false);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (eventListener != null) {
                eventListener.onStartTrackingTouch(JBSeekBar.this);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            boolean reset = resetting;
            resetting = false;
            if (eventListener == null) {
                return;
            }
            if (!reset) {
                eventListener.onProgressChanged(JBSeekBar.this, getValue(), getProgress(), true);
            }
            eventListener.onStopTrackingTouch(JBSeekBar.this, reset);
            if (reset) {
                eventListener.onSeekBarReset(JBSeekBar.this);
            }
        }
    };
}
