/*
 * Image view that dims its drawable and background to preset alphas while selected or pressed, and
 * restores full opacity otherwise.
 */
package com.minovo.nicecam.ui;

import android.content.Context;
import android.widget.ImageView;

public class RKMainAlphaSelectorImageView extends ImageView {
    private int srcAlpha;
    private int bgAlpha;

    public RKMainAlphaSelectorImageView(Context context) {
        super(context);
        this.srcAlpha = 0xFF;
        this.bgAlpha = 0xFF;
    }

    /**
     * Stores the alphas only; they take effect on the next setSelected or setPressed call.
     */
    public void setSelectorWithAlpha(int srcAlpha_, int bgAlpha_) {
        this.srcAlpha = srcAlpha_;
        this.bgAlpha = bgAlpha_;
    }

    public void setSelected(boolean selected_) {
        super.setSelected(selected_);
        toggleAlphaState(selected_);
    }

    public void setPressed(boolean pressed_) {
        super.setPressed(pressed_);
        toggleAlphaState(pressed_);
    }

    /**
     * Either call switches the state, so releasing a press restores 255 even while the view is
     * still selected.
     */
    private void toggleAlphaState(boolean applyAlpha) {
        if (applyAlpha) {
            if (getDrawable() != null) {
                getDrawable().setAlpha(this.srcAlpha);
            }
            if (getBackground() != null) {
                getBackground().setAlpha(this.bgAlpha);
                return;
            }
            return;
        }
        if (getDrawable() != null) {
            getDrawable().setAlpha(255);
        }
        if (getBackground() != null) {
            getBackground().setAlpha(255);
        }
    }
}
