/*
 * Builds the load-screen row: three icons for picking a picture, opening the camera and opening
 * settings. The base class factory lays them out, with spacing and icon size taken from dimension
 * resources, and a tap reports an action rather than a menu change.
 */
package com.minovo.nicecam.root.bottom;

import android.content.Context;
import android.view.View;

import com.minovo.nicecam.R;
import com.minovo.nicecam.root.RookieType;
import com.minovo.nicecam.root.delegate.RootControllerDelegate;
import com.minovo.nicecam.util.old.Size;

public class BottomLoadLayout extends BottomLayout{

    public BottomLoadLayout(Context context, RootControllerDelegate delegate){
        super(context, RookieType.ActionCategoryType.LOAD, delegate);
    }

    @Override
    public void createBottomLayout(Context context){
    	int SUB_BOT_ICON_INSIDE_SPACE = (int) context.getResources().getDimension(R.dimen.main_sub_bot_icon_inside_spacing);
        int SUB_BOT_ICON_OUTSIDE_SPACE = (int) context.getResources().getDimension(R.dimen.main_sub_bot_icon_outside_spacing);

        // The three actions here and the three drawables from getBottomRes are matched by index,
        // so both lists must keep the same order and length.
        super.createBottomLayoutFactory(
                context,
                new RookieType.ActionType[]{ RookieType.ActionType.ACTION_LOAD_PICTURE, RookieType.ActionType.ACTION_LOAD_CAMERA, RookieType.ActionType.ACTION_LOAD_SETTING},
                getBottomRes(),
                new Size<>(
                        (int) context.getResources().getDimension(R.dimen.main_sub_bot_icon_width),
                        (int) context.getResources().getDimension(R.dimen.main_sub_bot_icon_height)
                ),
                SUB_BOT_ICON_INSIDE_SPACE,
                SUB_BOT_ICON_OUTSIDE_SPACE
        );
    }

    @Override
    public Integer[] getBottomRes(){
    	return new Integer[]{R.drawable.main_camera_album, R.drawable.main_camera_camera, R.drawable.main_camera_setting};
    }
    
    @Override
    public void onClickChild(View view){
        delegate.onChangeActionTo((RookieType.ActionType)view.getTag());
    }
}
