package com.privodex.lib.gl.capture.ui.layout;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.ImageView;

import com.privodex.lib.layout.JBLayout;
import com.privodex.lib.layout.JBLayoutDrawable;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.JBThread;

/**
 * A button for one layout, showing the layout's picture; selected, it is highlighted.
 */
public class JBGLCaptureLayoutButton extends ImageView {

    public boolean shown;

    private JBLayout layout;

    public JBGLCaptureLayoutButton(Context context) {
        super(context);
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[] {android.R.attr.state_selected}, new ColorDrawable(JBResource.getColor("capture_selected")));
        background.addState(new int[] {}, new ColorDrawable(0x00000000));
        setBackground(background);
    }

    public void setLayout(JBLayout layout) {
        this.layout = layout;
    }

    public JBLayout getLayout() {
        return layout;
    }

    /**
     * Shows the layout's picture. It is drawn on the main thread; completion runs after it on the
     * given thread type, or at once when type is null.
     */
    public void loadLayoutImageAsyncWithCompletion(JBThread.Type type, Runnable completion) {
        setImageDrawable(new JBLayoutDrawable(layout));
        if (completion != null) {
            if (type == null) {
                completion.run();
            } else {
                JBThread.runAsync(completion, type);
            }
        }
    }

    public void unloadLayoutImage() {
        setImageDrawable(null);
    }
}
