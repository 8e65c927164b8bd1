/*
 * A header row that centres one line of white text and never lets itself be measured shorter than
 * the height in its layout params.
 */
package com.minovo.nicecam.ui.filter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privodex.lib.others.JBResource;

public class JBFilterListHeaderItemView extends RelativeLayout
{
	
	private static final String TAG = "ListHeaderItem";
	
	/**
	 * Built from getContext() during field setup, which works because field initialisers run after
	 * the super constructor has set the context.
	 */
	public TextView text = new TextView(getContext());
	
	public JBFilterListHeaderItemView(Context context)
	{

		super(context);
	
		// The size from JBResource is used as raw pixels, not scaled sp.
		text.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, (int)JBResource.getDimension("filter_list_header_text_size"));
		text.setTextColor(Color.WHITE);
		text.setSingleLine();
		text.setGravity(Gravity.CENTER);
	
		// HeaderView Text LayoutParams
		LayoutParams textParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		textParams.addRule(CENTER_IN_PARENT);
		text.setLayoutParams(textParams);
		
		addView(text);
		
		setGravity(Gravity.CENTER);
		setClipToPadding(false);
		
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		
		// The offered height is raised to the height in the layout params, keeping the mode. For
		// example, 40 px offered with params of 60 px is measured at 60. MATCH_PARENT and
		// WRAP_CONTENT are negative, so they never trigger the change. Layout params must be set
		// before the first measure.
		int height = View.MeasureSpec.getSize(heightMeasureSpec);
		
		if (height < this.getLayoutParams().height)
		{
			
			heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(this.getLayoutParams().height, View.MeasureSpec.getMode(heightMeasureSpec));
			
		}
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
}
