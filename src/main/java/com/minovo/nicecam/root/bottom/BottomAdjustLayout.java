/*
 * Builds the basic-adjustment bottom bar, a full-width strip anchored to the bottom of its parent
 * that holds a horizontal list of eleven adjustment icons. The adapter pairs three tables indexed
 * by position: the drawables from getBottomRes, the ActionType values in itemList and the icon
 * widths in uiSizeInfo. It stores each row's action as the row view's tag. A click reads that tag
 * back and hands the action to the delegate, so the three tables must keep the same length and
 * order.
 */
package com.minovo.nicecam.root.bottom;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.minovo.nicecam.R;
import com.minovo.nicecam.root.RookieType;
import com.minovo.nicecam.root.delegate.RootControllerDelegate;
import com.minovo.nicecam.ui.horizontallistview.RKSelectorHorizontalListView;
import com.minovo.nicecam.util.old.Size;
import com.minovo.nicecam.util.old.Utils;

public class BottomAdjustLayout extends BottomLayout {
	private RKSelectorHorizontalListView adjustmentItemList;

	public BottomAdjustLayout(Context context, RootControllerDelegate delegate) {
		super(context, RookieType.ActionCategoryType.ADJUST_BASIC, delegate);
	}

	@Override
	public void createBottomLayout(Context context) {
		RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, getBottomHeight(context));
		bottomParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		bottomLayout = new LinearLayout(context);
		bottomLayout.setLayoutParams(bottomParams);

		LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, getBottomHeight(context), 1);
		adjustmentItemList = new RKSelectorHorizontalListView(context);
		adjustmentItemList.setLayoutParams(listParams);
		adjustmentItemList.setAdapter(new AdjustItemListAdapter(context));
		adjustmentItemList.setOnItemClickListener(getItemClickListener1());
		adjustmentItemList.setBackgroundColor(Utils.getColor(context, R.color.bg_bottom_white));

		bottomLayout.addView(adjustmentItemList);
	}

	@Override
	public Integer[] getBottomRes() {
		// The order must match itemList and the uiSizeInfo widths: position 0 is crop and position
		// 10 is the double-exposure blend. getCount takes its length from this array.
		return new Integer[] { R.drawable.adjust_crop_off,
				R.drawable.adjust_rotate_off, R.drawable.adjust_clarity_off,
				R.drawable.adjust_exposure_off, R.drawable.adjust_color_off,
				R.drawable.adjust_vibrance_off,
				R.drawable.adjust_colortemp_off, R.drawable.adjust_fade_off,
				R.drawable.adjust_hs_off, R.drawable.adjust_sharpen_off,
				R.drawable.adjust_double_off };
	}

	public AdapterView.OnItemClickListener getItemClickListener1() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// The tag is the ActionType that getView stored for this row, so a reused row
				// still reports the action of the position it now shows.
				delegate.onChangeActionTo((RookieType.ActionType) view.getTag());
			}
		};
	}

	@Override
	public boolean isResetDismiss() {
		return false;
	}

	private class AdjustItemListAdapter extends BaseAdapter {

		/**
		 * itemLayout is only a scratch reference reused by each getView call; it keeps no per-row
		 * state between calls.
		 */
		private int listItemHeight;
		private Context context;
		private BottomAdjustItemLayout itemLayout;
		private Integer[] itemResList;
		private int[] uiSizeInfo;
		private int startSpacing, endSpacing, defaultSpacing;

		RookieType.ActionType itemList[] = { RookieType.ActionType.ACTION_ADJUST_CROP,
				RookieType.ActionType.ACTION_ADJUST_ROTATE, RookieType.ActionType.ACTION_ADJUST_AUTO,
				RookieType.ActionType.ACTION_ADJUST_EXPOSURE,
				RookieType.ActionType.ACTION_ADJUST_COLOR,
				RookieType.ActionType.ACTION_ADJUST_VIBRANCE,
				RookieType.ActionType.ACTION_ADJUST_WHITE_BALANCE,
				RookieType.ActionType.ACTION_ADJUST_FADE,
				RookieType.ActionType.ACTION_ADJUST_HIGHLIGHT,
				RookieType.ActionType.ACTION_ADJUST_SHARPEN, RookieType.ActionType.ACTION_ADJUST_BLEND };

		public AdjustItemListAdapter(Context context) {
			this.context = context;
			itemResList = getBottomRes();
			// getDimension returns pixels as a float, and the cast truncates it, so 47.6 px
			// becomes 47.
			this.listItemHeight = (int) context.getResources().getDimension(
					R.dimen.main_bot_icon_height);
			startSpacing = (int) context.getResources().getDimension(
					R.dimen.adjust_bot_icon_start_spacing);
			endSpacing = (int) context.getResources().getDimension(
					R.dimen.adjust_bot_icon_end_spacing);
			defaultSpacing = (int) context.getResources().getDimension(
					R.dimen.adjust_bot_icon_default_spacing);
			this.uiSizeInfo = new int[] {
					(int) context.getResources().getDimension(
							R.dimen.adjust_bot_icon_crop_width),
					(int) context.getResources().getDimension(
							R.dimen.adjust_bot_icon_rotate_width),
					(int) context.getResources().getDimension(
							R.dimen.adjust_bot_icon_auto_width),
					(int) context.getResources().getDimension(
							R.dimen.adjust_bot_icon_exposure_width),
					(int) context.getResources().getDimension(
							R.dimen.adjust_bot_icon_color_width),
					(int) context.getResources().getDimension(
							R.dimen.adjust_bot_icon_vibrance_width),
					(int) context.getResources().getDimension(
							R.dimen.adjust_bot_icon_whitebalance_width),
					(int) context.getResources().getDimension(
							R.dimen.adjust_bot_icon_fade_width),
					(int) context.getResources().getDimension(
							R.dimen.adjust_bot_icon_highlight_width),
					(int) context.getResources().getDimension(
							R.dimen.adjust_bot_icon_sharpen_width),
					(int) context.getResources().getDimension(
							R.dimen.adjust_bot_icon_blend_width) };
		}

		@Override
		public int getCount() {
			return itemResList.length;
		}

		@Override
		public Object getItem(int position) {
			// Rows carry their action in the view tag instead, so no item object is returned.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Size<Integer> sizeInfo = new Size<Integer>(uiSizeInfo[position],
					listItemHeight);

			// A new row is built at this position's icon width. A reused row keeps its old width
			// until itemParams.width below resets it.
			if (convertView == null) {
				itemLayout = new BottomAdjustItemLayout(context, sizeInfo);
				convertView = itemLayout;
			} else {
				itemLayout = (BottomAdjustItemLayout) convertView;
			}
			itemLayout.setTag(itemList[position]);
			itemLayout.setImageResoure(itemResList[position]);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) itemLayout
					.getLayoutParams();

			RelativeLayout.LayoutParams itemParams = (RelativeLayout.LayoutParams) itemLayout.item
					.getLayoutParams();
			itemParams.width = uiSizeInfo[position];
			// 첫 항목과 마지막 항목은 바깥쪽 여백을 따로 적용한다.
			if (position == 0) {
				itemParams.setMargins(startSpacing, 0, defaultSpacing, 0);
				layoutParams.width = startSpacing + uiSizeInfo[position]
						+ defaultSpacing;
			} else if (position == this.getCount() - 1) {
				itemParams.setMargins(defaultSpacing, 0, endSpacing, 0);
				layoutParams.width = defaultSpacing + uiSizeInfo[position]
						+ endSpacing;
			} else {
				itemParams.setMargins(defaultSpacing, 0, defaultSpacing, 0);
				layoutParams.width = defaultSpacing + uiSizeInfo[position]
						+ defaultSpacing;
			}
			// The params objects were changed in place, so they are set again to make both views
			// request a new layout with the new widths.
			itemLayout.setLayoutParams(layoutParams);
			itemLayout.item.setLayoutParams(itemParams);

			return convertView;
		}

	}
}
