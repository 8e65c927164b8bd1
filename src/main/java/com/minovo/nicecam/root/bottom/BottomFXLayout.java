/*
 * Builds the FX sub-menu bar with filter, texture and light-leak icons through the shared factory
 * in BottomLayout, and hands a tapped icon's action to the delegate as the new action.
 */
package com.minovo.nicecam.root.bottom;

import android.content.Context;
import android.view.View;

import com.minovo.nicecam.R;
import com.minovo.nicecam.root.RookieType;
import com.minovo.nicecam.root.delegate.RootControllerDelegate;
import com.minovo.nicecam.util.old.Size;

public class BottomFXLayout extends BottomLayout {
	public BottomFXLayout(Context context, RootControllerDelegate delegate) {
		super(context, RookieType.ActionCategoryType.FX, delegate);
	}

	@Override
	public void createBottomLayout(Context context) {
		int insideSpacing = (int) context.getResources().getDimension(
				R.dimen.main_sub_bot_icon_inside_spacing);
		int outsideSpacing = (int) context.getResources().getDimension(
				R.dimen.main_sub_bot_icon_outside_spacing);
		// The action array and getBottomRes must stay in step, with filter, texture and light leak
		// in that order. Icons are sized from the shared sub-menu icon dimensions.
		super.createBottomLayoutFactoryNew(
				context,
				new RookieType.ActionType[] { RookieType.ActionType.ACTION_FX_FILTER,
						RookieType.ActionType.ACTION_FX_TEXTURE,
						RookieType.ActionType.ACTION_FX_LIGHT_LEAK },
				getBottomRes(),
				new Size<Integer>((int) context.getResources().getDimension(
						R.dimen.main_sub_bot_icon_width), (int) context
						.getResources().getDimension(
								R.dimen.main_sub_bot_icon_height)),
				insideSpacing, outsideSpacing);
	}

	@Override
	public void onClickChild(View view) {
		// The tag is cast straight to ActionType, so a view whose tag is not one throws
		// ClassCastException.
		this.delegate.onChangeActionTo((RookieType.ActionType) view.getTag());
	}

	@Override
	public Integer[] getBottomRes() {
		return new Integer[] { R.drawable.main_fx_fx,
				R.drawable.main_fx_texture, R.drawable.main_fx_lightleak };
	}
}
