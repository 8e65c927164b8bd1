/*
 * A centered, single-line white label used as a list header. Its measuring can raise the height to
 * the one given in its layout params.
 */
package com.minovo.nicecam.ui.texture;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privodex.lib.others.JBResource;

public class JBTextureListHeaderItemView extends RelativeLayout {

	private static final String TAG = "ListHeaderItem";

	public TextView text;

	public JBTextureListHeaderItemView(Context context) {
		super(context);

		text = new TextView(getContext());

        text.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                (int) (JBResource.getDimension("filter_list_header_text_size")));
        
        text.setTextColor(Color.WHITE);
        text.setSingleLine();
        text.setGravity(Gravity.CENTER);

		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		text.setLayoutParams(layoutParams);
		addView(text);

		setGravity(Gravity.CENTER);
		setClipToPadding(false);
	}

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // heightMode is the size part of the spec. If it is below the layout-params height, the
        // spec is rebuilt with that height and the original mode: a size of 40 against a height of
        // 60 becomes 60. MATCH_PARENT and WRAP_CONTENT are negative, so they never raise it.
        int heightMode = MeasureSpec.getSize(heightMeasureSpec);
        int heightHint = getLayoutParams().height;
        
        if (heightMode < heightHint)
        {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(
            		getLayoutParams().height,  MeasureSpec.getMode(heightMeasureSpec));
        }
        
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
    }	
}
