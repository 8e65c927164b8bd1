/*
 * Maps an action type to a new controller and prepares it. The if-chain picks the class, then init
 * and changeToActionFromMenu run on it in that order before it is returned. A type with no branch
 * returns null and gets no setup call. Every call builds a fresh controller; nothing is cached.
 */
package com.minovo.nicecam.action;

import android.content.Context;

import com.minovo.nicecam.root.RookieType;
import com.minovo.nicecam.root.RootControllerViewHolder;
import com.minovo.nicecam.root.delegate.ActionControllerDelegate;

public abstract class ControllerFactory {
    public static ActionBaseController getActionController(Context context, RookieType.ActionType actionType, RootControllerViewHolder controllerViewHolder, ActionControllerDelegate actionControllerDelegate) {

        ActionBaseController actionController = null;

        // Enum constants are compared one at a time. A new action type needs its own branch here,
        // or this method returns null for it.
        if (actionType == RookieType.ActionType.ACTION_FX_FILTER) {
            actionController = new ActionFilterController(context, controllerViewHolder, actionControllerDelegate);
        }  else if (actionType == RookieType.ActionType.ACTION_FX_TEXTURE) {
            actionController = new ActionTextureController(context, controllerViewHolder, actionControllerDelegate);
        } else if (actionType == RookieType.ActionType.ACTION_FX_LIGHT_LEAK) {
            actionController = new ActionLightLeakController(context, controllerViewHolder, actionControllerDelegate);
        } else if (actionType == RookieType.ActionType.ACTION_ADJUST_CROP) {
            actionController = new ActionAdjustCropController(context, controllerViewHolder, actionControllerDelegate);
        } else if (actionType == RookieType.ActionType.ACTION_ADJUST_ROTATE) {
            actionController = new ActionAdjustRotateController(context, controllerViewHolder, actionControllerDelegate);
        } else if (actionType == RookieType.ActionType.ACTION_ADJUST_AUTO) {
            actionController = new ActionAdjustAutoController(context, controllerViewHolder, actionControllerDelegate);
        } else if (actionType == RookieType.ActionType.ACTION_ADJUST_EXPOSURE) {
            actionController = new ActionAdjustExposureController(context, controllerViewHolder, actionControllerDelegate);
        } else if (actionType == RookieType.ActionType.ACTION_ADJUST_COLOR) {
            actionController = new ActionAdjustColorController(context, controllerViewHolder, actionControllerDelegate);
        } else if (actionType == RookieType.ActionType.ACTION_ADJUST_VIBRANCE) {
            actionController = new ActionAdjustVibranceController(context, controllerViewHolder, actionControllerDelegate);
        } else if (actionType == RookieType.ActionType.ACTION_ADJUST_WHITE_BALANCE) {
            actionController = new ActionAdjustWhiteBalanceController(context, controllerViewHolder, actionControllerDelegate);
        } else if (actionType == RookieType.ActionType.ACTION_ADJUST_FADE) {
            actionController = new ActionAdjustFadeController(context, controllerViewHolder, actionControllerDelegate);
        } else if (actionType == RookieType.ActionType.ACTION_ADJUST_HIGHLIGHT) {
            actionController = new ActionAdjustHighlightController(context, controllerViewHolder, actionControllerDelegate);
        } else if (actionType == RookieType.ActionType.ACTION_ADJUST_SHARPEN) {
            // ACTION_ADJUST_SHARPEN is handled by the unsharp-mask controller, whose class name
            // differs from the type name.
            actionController = new ActionAdjustUnsharpMaskController(context, controllerViewHolder, actionControllerDelegate);
        } else if (actionType == RookieType.ActionType.ACTION_ADJUST_BLEND) {
            actionController = new ActionAdjustBlendController(context, controllerViewHolder, actionControllerDelegate);
        } else if (actionType == RookieType.ActionType.ACTION_DECO_SHAPE) {
            actionController = new ActionShapeController(context, controllerViewHolder, actionControllerDelegate);
        } else if (actionType == RookieType.ActionType.ACTION_DECO_STICKER) {
            actionController = new ActionStickerController(context, controllerViewHolder, actionControllerDelegate);
        } else if (actionType == RookieType.ActionType.ACTION_DECO_TEXT) {
            actionController = new ActionTextController(context, controllerViewHolder, actionControllerDelegate);
        }

        // An unmapped type, including a null actionType, returns null before any setup, so callers
        // must check the result.
        if (actionController == null) return null;

        // Every returned controller has had both calls, init first and changeToActionFromMenu
        // second.
        actionController.init();
        actionController.changeToActionFromMenu();

        return actionController;
    }
}
