/*
 * A fixed-size container holding one selectable icon for the adjust menu's horizontal list. The
 * size constructor builds the icon and sizes both the container and the icon to the given size.
 */
package com.minovo.nicecam.root.bottom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.minovo.nicecam.R;
import com.minovo.nicecam.ui.RKMainAlphaSelectorImageView;
import com.minovo.nicecam.util.old.Size;

public class BottomAdjustItemLayout extends RelativeLayout {
	public RKMainAlphaSelectorImageView item;

	public BottomAdjustItemLayout(Context context, Size<Integer> iconSize) {
		super(context);
		init(context, iconSize);

		// These are RelativeLayout.LayoutParams. BottomAdjustLayout's adapter casts this layout's
		// params to that type and widens them for spacing.
		LayoutParams params = new LayoutParams(iconSize.width, iconSize.height);
		setLayoutParams(params);
	}

	/**
	 * This constructor leaves item null, so setImageResoure and setItemPress need the size
	 * constructor.
	 */
	public BottomAdjustItemLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BottomAdjustItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	private void init(Context context, Size<Integer> iconSize) {
		item = new RKMainAlphaSelectorImageView(context);
		LayoutParams iconParams = new LayoutParams(iconSize.width, iconSize.height);
		item.setLayoutParams(iconParams);
        item.setSelectorWithAlpha(127, 255);
		item.setBackgroundResource(R.drawable.adjust_bot_bg_switch);
		addView(item);

	}

	public void setImageResoure(int id) {
		item.setImageResource(id);
	}

	public void setItemPress(boolean isPress) {
		item.setPressed(isPress);
	}
}
