/*
 * SeekBar subclass declaring itself an OnSeekBarChangeListener, but all three callbacks have empty
 * bodies and no constructor registers it as its own listener, so it behaves like a plain SeekBar.
 */
package com.minovo.nicecam.ui.texture;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class JBTextureSeekBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {

    public JBTextureSeekBar(Context context) {
        super(context);
    }

    public JBTextureSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JBTextureSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
