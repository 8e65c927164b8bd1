/*
 * EditText that hands Back key-down events to a delegate before the input method sees them,
 * returning the delegate's answer; all other keys get default handling. The attribute-set
 * constructor also makes its text transparent.
 */
package com.minovo.nicecam.deco.text;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class TextKey_EditText extends EditText {


    private EditTextKeyDelegate editTextKeyListener;

    public TextKey_EditText(Context context) {
        super(context);
    }

    public TextKey_EditText(Context context, AttributeSet attrs) {

        super(context, attrs);

        setTextColor(Color.TRANSPARENT);
    }


    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {

        if(event.getAction() == KeyEvent.ACTION_DOWN){

            switch (keyCode) {

                case KeyEvent.KEYCODE_BACK:

                    // The delegate must be set before a Back press reaches this view.
                    return editTextKeyListener.onKeyPreImeListener(keyCode, event);
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }


    public void setOnKeyPreImeListener(EditTextKeyDelegate delegate) {

        this.editTextKeyListener = delegate;
    }


    public interface EditTextKeyDelegate {

        boolean onKeyPreImeListener(int keyCode, KeyEvent event);
    }
}
