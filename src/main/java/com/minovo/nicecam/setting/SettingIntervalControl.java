/*
 * A horizontal row of four text buttons for choosing an interval of off, 1, 2 or 5 seconds. The
 * constructor first reads the sizes, then sets up the row, then builds the buttons. A tap does not
 * change the selection: it only reports that button's tag to the listener. The selected button and
 * the background drawable change only through setIntervalTime, and nextIntervalTime steps through
 * the four values in a cycle.
 */
package com.minovo.nicecam.setting;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.geometry.JBSize;

import java.util.ArrayList;

public class SettingIntervalControl extends LinearLayout {

    public interface Listener {
        public void intervalControlClicked(SettingIntervalControl control, float value);
    }

    private final int INTERVAL_TEXT_COLOR = Color.parseColor("#2f3336");
    private final String TAG = "RKSettingIntervalControl";
    private float intervalTextSize;
    private JBSize<Integer> intervalButtonSize;

    public Listener listener;

    private ArrayList<TextView> intervalButtons;
    public float intervalTime;

    /**
     * Tags hold second values (0, 1, 2, 5), not list positions, and are passed as floats to the
     * callback. With no listener set, a tap has no effect.
     */
    private View.OnClickListener intervalClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.intervalControlClicked(SettingIntervalControl.this, (int) v.getTag());
            }
        }
    };

    public SettingIntervalControl(Context context) {
        super(context);

        // Order matters: initIntervalView builds its layout params from intervalButtonSize, which
        // initViewSize fills.
        initViewSize();
        initLayout(context);
        initIntervalView(context);
    }

    private void initViewSize() {
        this.intervalTextSize = JBResource.getDimension("setting_interval_button_text_size");
        this.intervalButtonSize = new JBSize<>(
                (int) JBResource.getDimension("setting_interval_button_width"),
                (int) JBResource.getDimension("setting_interval_button_height")
        );
    }

    private void initLayout(Context context) {
        this.setOrientation(HORIZONTAL);
        this.setBackgroundResource(JBResource.getId("drawable", "setting_interval_01"));
    }

    private void initIntervalView(Context context) {
        // Selected buttons get white text and every other state gets the dark color. The empty
        // state set matches any state, so it has to come last.
        ColorStateList textColors = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_selected},
                        new int[]{},
                },
                new int[]{
                        Color.WHITE,
                        INTERVAL_TEXT_COLOR
                });

        // This one params object is shared by all four buttons, so they all get the same width and
        // height.
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
                this.intervalButtonSize.width,
                this.intervalButtonSize.height
        );

        TextView intervalButton0 = new TextView(context);
        intervalButton0.setText("off");
        intervalButton0.setTag(0);
        intervalButton0.setTextColor(textColors);
        intervalButton0.setTextSize(TypedValue.COMPLEX_UNIT_PX, intervalTextSize);
        intervalButton0.setGravity(Gravity.CENTER);
        intervalButton0.setLayoutParams(buttonLayoutParams);
        intervalButton0.setOnClickListener(intervalClickListener);

        TextView intervalButton1 = new TextView(context);
        intervalButton1.setText("1s");
        intervalButton1.setTag(1);
        intervalButton1.setTextColor(textColors);
        intervalButton1.setTextSize(TypedValue.COMPLEX_UNIT_PX, intervalTextSize);
        intervalButton1.setGravity(Gravity.CENTER);
        intervalButton1.setLayoutParams(buttonLayoutParams);
        intervalButton1.setOnClickListener(intervalClickListener);

        TextView intervalButton2 = new TextView(context);
        intervalButton2.setText("2s");
        intervalButton2.setTag(2);
        intervalButton2.setTextColor(textColors);
        intervalButton2.setTextSize(TypedValue.COMPLEX_UNIT_PX, intervalTextSize);
        intervalButton2.setGravity(Gravity.CENTER);
        intervalButton2.setLayoutParams(buttonLayoutParams);
        intervalButton2.setOnClickListener(intervalClickListener);

        TextView intervalButton3 = new TextView(context);
        intervalButton3.setText("5s");
        // The fourth button carries value 5, not 3. setIntervalTime maps 5 back to list position
        // 3.
        intervalButton3.setTag(5);
        intervalButton3.setTextColor(textColors);
        intervalButton3.setTextSize(TypedValue.COMPLEX_UNIT_PX, intervalTextSize);
        intervalButton3.setGravity(Gravity.CENTER);
        intervalButton3.setLayoutParams(buttonLayoutParams);
        intervalButton3.setOnClickListener(intervalClickListener);

        intervalButtons = new ArrayList<TextView>();

        intervalButtons.add(intervalButton0);
        intervalButtons.add(intervalButton1);
        intervalButtons.add(intervalButton2);
        intervalButtons.add(intervalButton3);

        addView(intervalButton0);
        addView(intervalButton1);
        addView(intervalButton2);
        addView(intervalButton3);
    }

    /**
     * Afterwards intervalButtons is null. Any setIntervalTime call that has to change the
     * selection indexes into it, so such calls belong before release. The buttons stay attached as
     * child views.
     */
    public void release() {
        intervalButtons.clear();
        intervalButtons = null;
        listener = null;
    }

    public void setIntervalValueControlListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Returns the first selected child, or null before any setIntervalTime call has selected one.
     */
    public View selectedButton() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).isSelected()) {
                return getChildAt(i);
            }
        }

        return null;
    }

    public void setIntervalTime(float intervalTime) {
        this.intervalTime = intervalTime;

        View button = selectedButton();

        // The Integer tag is unboxed and compared with the float, so tag 2 equals 2.0f and nothing
        // changes. A null button, as on the first call, always leads to a fresh selection.
        if (button == null || !((Integer) button.getTag() == intervalTime)) {

            if (button != null) {
                button.setSelected(false);
            }

            // Each branch selects a list position and the background drawable that matches it. For
            // example, 2 selects position 2 with setting_interval_03.
            if (intervalTime == 1) {
                intervalButtons.get(1).setSelected(true);
                setBackgroundResource(JBResource.getId("drawable", "setting_interval_02"));
            } else if (intervalTime == 2) {
                intervalButtons.get(2).setSelected(true);
                setBackgroundResource(JBResource.getId("drawable", "setting_interval_03"));
            } else if (intervalTime == 5) {
                intervalButtons.get(3).setSelected(true);
                setBackgroundResource(JBResource.getId("drawable", "setting_interval_04"));
            } else {
                // Any other value, such as 0 or 3.5, shows "off" with the first background. The
                // field still keeps the value as given, e.g. 3.5.
                intervalButtons.get(0).setSelected(true);
                setBackgroundResource(JBResource.getId("drawable", "setting_interval_01"));
            }
        }
    }

    /**
     * Cycles 0 → 1 → 2 → 5 → 0. From 0 or 1 the last branch adds one, and 2 jumps to 5. A value
     * outside the cycle such as 3 becomes 4, which setIntervalTime shows as off.
     */
    public void nextIntervalTime() {
        if (this.intervalTime == 5) {
            setIntervalTime(0);
        } else if (this.intervalTime == 2) {
            setIntervalTime(5);
        } else {
            setIntervalTime(this.intervalTime + 1);
        }
    }
}
