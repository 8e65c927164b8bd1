/*
 * Defines the editor's action and category enums and maps them to analytics strings. ActionType
 * lists the load actions, the first-level menus, the FX, adjust and decoration sub-actions, and
 * history. Its three as... methods turn an action into an event name, a parameter name and a
 * value. They return null for the load, first-level, save and history entries. ActionCategoryType
 * does the same for top-level categories, and NONE yields null there. ActionTaskId only carries
 * the two values TASK_MAIN and TASK_SUB.
 */
package com.minovo.nicecam.root;

public class RookieType {
	//Action 타입
	public enum ActionType {
		/****************************************
		 * 1. Load
		 ****************************************/
		ACTION_LOAD_SETTING,
		ACTION_LOAD_CAMERA,
		ACTION_LOAD_PICTURE,
		ACTION_LOAD,

		/****************************************
		 * 2. 1차 메뉴
		 ****************************************/
		ACTION_FX,
		ACTION_ADJUST_BASIC,
		ACTION_ADJUST_DECO,
		ACTION_SAVE,

		/****************************************
		 * 3. FX 2차 메뉴
		 ****************************************/
		ACTION_FX_FILTER,
		ACTION_FX_TEXTURE,
		ACTION_FX_LIGHT_LEAK,

		/****************************************
		 * 4. Adjust 기본 보정 2차 메뉴
		 ****************************************/
		ACTION_ADJUST_CROP,
		ACTION_ADJUST_ROTATE,
		ACTION_ADJUST_AUTO,
		ACTION_ADJUST_EXPOSURE,
		ACTION_ADJUST_COLOR,
		ACTION_ADJUST_VIBRANCE,
		ACTION_ADJUST_WHITE_BALANCE,
		ACTION_ADJUST_FADE,
		ACTION_ADJUST_HIGHLIGHT,
		ACTION_ADJUST_SHARPEN,
		ACTION_ADJUST_BLEND,
		/****************************************
		 * 5. Adjust 장식 2차 메뉴
		 ****************************************/
		ACTION_DECO_TEXT, ACTION_DECO_STICKER, ACTION_DECO_SHAPE,
		/****************************************
		 * 6. History
		 ****************************************/
		ACTION_TASK_HISTORY;

		// 해당 액션에 대한 플러리어 액티비티 이벤트 이름을 리턴한다.
		public String asFlurryEventString() {
			// Sub-actions are grouped by menu, so all three FX actions share one event name; a
			// filter and a light leak report the same event.
			if (this == ACTION_FX_FILTER || this == ACTION_FX_TEXTURE || this == ACTION_FX_LIGHT_LEAK) {
				return "FilterMenu";
			}
			else if (this == ACTION_ADJUST_CROP || this == ACTION_ADJUST_ROTATE || this == ACTION_ADJUST_AUTO
					|| this == ACTION_ADJUST_EXPOSURE || this == ACTION_ADJUST_COLOR || this == ACTION_ADJUST_VIBRANCE
					|| this == ACTION_ADJUST_WHITE_BALANCE || this == ACTION_ADJUST_FADE || this == ACTION_ADJUST_HIGHLIGHT
					|| this == ACTION_ADJUST_SHARPEN || this == ACTION_ADJUST_BLEND) {
				return "AdjustmentMenu";
			}
			else if (this == ACTION_DECO_TEXT || this == ACTION_DECO_STICKER || this == ACTION_DECO_SHAPE) {
				return "Decoration";
			}
			
			// Load, first-level menu, save and history actions reach this line, so callers must
			// handle a null event name.
			return null;
		}

		// 해당 액션에 대한 플러리어 액티비티 파라메터 이름을 리턴한다.
		public String asFlurryParamString() {
			if (this == ACTION_FX_FILTER || this == ACTION_FX_TEXTURE || this == ACTION_FX_LIGHT_LEAK) {
				return "FilterMenu";
			}
			else if (this == ACTION_ADJUST_CROP || this == ACTION_ADJUST_ROTATE || this == ACTION_ADJUST_AUTO
					|| this == ACTION_ADJUST_EXPOSURE || this == ACTION_ADJUST_COLOR || this == ACTION_ADJUST_VIBRANCE
					|| this == ACTION_ADJUST_WHITE_BALANCE || this == ACTION_ADJUST_FADE || this == ACTION_ADJUST_HIGHLIGHT
					|| this == ACTION_ADJUST_SHARPEN || this == ACTION_ADJUST_BLEND) {
				return "AdjustmentMenu";
			}
			else if (this == ACTION_DECO_TEXT || this == ACTION_DECO_STICKER  || this == ACTION_DECO_SHAPE) {
				// This is the one group whose parameter name differs from its event name: the
				// event is "Decoration" but the parameter is "DecorationMenu". The FX and adjust
				// groups use the same string for both.
				return "DecorationMenu";
			}
			
			return null;
		}

		// 해당 액션에 대한 플러리어 액티비티 이벤트 밸류를 리턴한다.
		public String asFlurryValueString() {
			// Each sub-action gets its own value, and a few differ from the constant name:
			// ACTION_ADJUST_AUTO reports "Clarity", ACTION_ADJUST_WHITE_BALANCE reports "WB" and
			// ACTION_ADJUST_BLEND reports "DoubleExposure".
			if (this == ACTION_FX_FILTER) {
				return "Filter";
			}
			else if (this == ACTION_FX_TEXTURE) {
				return "Texture";
			}
			else if (this == ACTION_FX_LIGHT_LEAK) {
				return "LightLeak";
			}
			else if (this == ACTION_ADJUST_CROP) {
				return "Crop";
			}
			else if (this == ACTION_ADJUST_ROTATE) {
				return "Rotate";
			}
			else if (this == ACTION_ADJUST_AUTO) {
				return "Clarity";
			}
			else if (this == ACTION_ADJUST_EXPOSURE) {
				return "Exposure";
			}
			else if (this == ACTION_ADJUST_COLOR) {
				return "Color";
			}
			else if (this == ACTION_ADJUST_VIBRANCE) {
				return "Vibrance";
			}
			else if (this == ACTION_ADJUST_WHITE_BALANCE) {
				return "WB";
			}
			else if (this == ACTION_ADJUST_FADE) {
				return "Fade";
			}
			else if (this == ACTION_ADJUST_HIGHLIGHT) {
				return "HighlightShadow";
			}
			else if (this == ACTION_ADJUST_SHARPEN) {
				return "Sharpen";
			}
			else if (this == ACTION_ADJUST_BLEND) {
				return "DoubleExposure";
			}
			else if (this == ACTION_DECO_TEXT) {
				return "Text";
			}
			else if (this == ACTION_DECO_STICKER) {
				return "Sticker";
			}
			else if (this == ACTION_DECO_SHAPE) {
				return "Shape";
			}
			
			// The same actions fall through here as in the other two methods, so for any action
			// the event, parameter and value are either all non-null or all null.
			return null;
		}
	}
	
	// 해당 액션에 대한 열거형 테스크 아이템
    public enum ActionTaskId {
        TASK_MAIN,
        TASK_SUB;
    }

	//메인 Action Category 타입
	public enum ActionCategoryType {
		LOAD, NONE, FX, ADJUST_BASIC, ADJUST_DECO, SAVE, HISTORY;

		// 해당 카테고리에 대한 플러리어 액티비티 이름을 리턴한다.
		public String asFlurryEventString() {
			// LOAD reports as "CameraMenu". NONE has no branch and falls through to null.
			if (this == LOAD) {
				return "CameraMenu";
			}
			else if (this == FX) {
				return "Filters";
			}
			else if (this == ADJUST_BASIC) {
				return "Adjustment";
			}
			else if (this == ADJUST_DECO) {
				return "Decorations";
			}
			else if (this == SAVE) {
				return "Save";
			}
			else if (this == HISTORY) {
				return "History";
			}

			return null;
		}
	}

}
