/*
 * Recomputes the image alpha whenever the drawable state or any alpha setting changes. Each setter
 * stores its value and reapplies at once, so the image always shows the latest state and values.
 */
package com.privodex.lib.ui;

import android.content.Context;
import android.widget.ImageView;

/**
 * An ImageView that draws its image with an alpha chosen by its state: disabled, then pressed,
 * then selected, then normal. With setUseAlphaValue(false) the image is always drawn opaque.
 */
public class JBStateImageView extends ImageView {

    private boolean useAlphaValue = true;

    private float stateNormalAlpha = 1.0f;
    private float stateSelectedAlpha = 1.0f;
    private float statePressedAlpha = 0.5f;
    private float stateDisabledAlpha = 0.5f;

    public JBStateImageView(Context context) {
        super(context);
    }

    public void setUseAlphaValue(boolean useAlphaValue) {
        this.useAlphaValue = useAlphaValue;
        updateStateAlpha();
    }

    public void setStateNormalAlpha(float alpha) {
        this.stateNormalAlpha = alpha;
        updateStateAlpha();
    }

    public void setStateSelectedAlpha(float alpha) {
        this.stateSelectedAlpha = alpha;
        updateStateAlpha();
    }

    public void setStatePressedAlpha(float alpha) {
        this.statePressedAlpha = alpha;
        updateStateAlpha();
    }

    public void setStateDisabledAlpha(float alpha) {
        this.stateDisabledAlpha = alpha;
        updateStateAlpha();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        updateStateAlpha();
    }

    private void updateStateAlpha() {
        // 1.0 applies when state alphas are turned off, giving a fully opaque image.
        float alpha = 1.0f;
        if (useAlphaValue) {
            // The checks run in priority order, so a disabled view that is also pressed or
            // selected still gets the disabled alpha.
            if (!isEnabled()) {
                alpha = stateDisabledAlpha;
            } else if (isPressed()) {
                alpha = statePressedAlpha;
            } else if (isSelected()) {
                alpha = stateSelectedAlpha;
            } else {
                alpha = stateNormalAlpha;
            }
        }
        // setImageAlpha takes 0 to 255. For example, the default pressed alpha 0.5 gives
        // round(127.5) = 128.
        setImageAlpha(Math.round(alpha * 255));
    }
}
