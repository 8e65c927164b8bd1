/*
 * Builds a fixed-height list row holding one label whose text colors come from a color-state XML
 * chosen by action type. Only the constructor taking an action type and a width sets the height,
 * opens the color XML and calls init, which creates the label; the two attribute-set constructors
 * leave text null. onLayout centers the label vertically and starts it at innerPaddingLeft.
 */
package com.minovo.nicecam.ui.texture;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privodex.lib.others.JBResource;
import com.minovo.nicecam.R;
import com.minovo.nicecam.root.RookieType;

public class JBBlendModeItemLayout extends RelativeLayout {

    private static final String TAG = "ModeItemLayout";

    private int layoutH;

    public TextView text;

    private int innerPaddingLeft;

    private RookieType.ActionType type;
    /**
     * Parser opened by the action-type constructor and closed by init once the colors are read; it
     * stays null for other action types.
     */
    private XmlResourceParser xrp;

    public JBBlendModeItemLayout(Context context, AttributeSet attrs,
                                 int defStyle) {
        super(context, attrs, defStyle);

    }

    public JBBlendModeItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public JBBlendModeItemLayout(Context context, RookieType.ActionType actionType,
                                 int width) {
        super(context);
        this.type = actionType;
        //Set the height of the individual elements.
        if (actionType.compareTo(RookieType.ActionType.ACTION_ADJUST_BLEND) == 0) {
            layoutH = (int) context.getResources().getDimension(
                    R.dimen.adjust_blend_list_height);
            xrp = getResources().getXml(
                    JBResource.getId("drawable",
                            "blendmode_double_color_switch"));


        } else if (actionType
                .compareTo(RookieType.ActionType.ACTION_FX_LIGHT_LEAK) == 0 || actionType
                .compareTo(RookieType.ActionType.ACTION_FX_TEXTURE) == 0) {
            layoutH = (int) context.getResources().getDimension(
                    R.dimen.adjust_blend_list_height);
            xrp = getResources().getXml(
                    JBResource.getId("drawable",
                            "blendmode_fx_color_switch"));

        } else {
            // Any other action type gets a zero-height row and no color XML.
            layoutH = 0;
        }
        setLayoutParams(new RelativeLayout.LayoutParams(width, layoutH));
        init(context);
    }

    private void init(Context context) {

        text = new TextView(context);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
        text.setGravity(Gravity.CENTER_VERTICAL);

        // An exception while reading the colors leaves the label with its default text color.
        try {
            ColorStateList textColorList = ColorStateList.createFromXml(			// 텍스트 색.
                    getResources(), xrp);
            text.setTextColor(textColorList);
        } catch (Exception e) {
        } finally {
            if (xrp != null) {
                xrp.close();
            }
        }

        addView(text);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {

        // Centers the label vertically: a 48 px row holding a 16 px label gives textTop = 16.
        int textTop = (getMeasuredHeight() - text.getMeasuredHeight()) / 2;

        // The right edge is the row's full width, r - l, so the label spans from the left padding
        // to the end of the row.
        text.layout(innerPaddingLeft, textTop, r - l,
                textTop + text.getMeasuredHeight());


    }

    /**
     * Changes only the label's left offset; requestLayout reruns onLayout to apply it.
     */
    public void setInnerPaddingLeft(int left) {
        innerPaddingLeft = left;
        requestLayout();
    }

}
