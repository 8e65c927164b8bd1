/*
 * Builds the decoration sub-menu bar with text, sticker and shape icons through the shared factory
 * in BottomLayout, and forwards a tapped icon's action to the delegate.
 */
package com.minovo.nicecam.root.bottom;

import android.content.Context;
import android.view.View;

import com.minovo.nicecam.R;
import com.minovo.nicecam.root.RookieType;
import com.minovo.nicecam.root.delegate.RootControllerDelegate;
import com.minovo.nicecam.util.old.Size;

public class BottomDecoLayout extends BottomLayout {
	public BottomDecoLayout(Context context, RootControllerDelegate delegate) {
		super(context, RookieType.ActionCategoryType.ADJUST_DECO, delegate);
	}

	@Override
	public void createBottomLayout(Context context) {
		int insideSpacing = (int) context.getResources().getDimension(
				R.dimen.main_sub_bot_icon_inside_spacing);
		int outsideSpacing = (int) context.getResources().getDimension(
				R.dimen.main_sub_bot_icon_outside_spacing);

		// The action array and getBottomRes list the same three entries in the same order (text,
		// sticker, shape), and both go to the factory together with the icon size and spacings.
		super.createBottomLayoutFactoryNew(
				context,
				new RookieType.ActionType[] { RookieType.ActionType.ACTION_DECO_TEXT,
						RookieType.ActionType.ACTION_DECO_STICKER,
						RookieType.ActionType.ACTION_DECO_SHAPE },
				getBottomRes(),
				new Size<Integer>((int) context.getResources().getDimension(
						R.dimen.main_sub_bot_icon_width), (int) context
						.getResources().getDimension(
								R.dimen.main_sub_bot_icon_height)),
				insideSpacing, outsideSpacing);
	}

	@Override
	public void onClickChild(View view) {
		// The clicked view's tag must be an ActionType; any other tag type throws
		// ClassCastException.
		this.delegate.onChangeActionTo((RookieType.ActionType) view.getTag());
	}

	@Override
	public Integer[] getBottomRes() {
		return new Integer[] { R.drawable.main_deco_text,
				R.drawable.main_deco_sticker, R.drawable.main_deco_shape };
	}
}
