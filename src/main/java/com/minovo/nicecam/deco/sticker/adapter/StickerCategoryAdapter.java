/*
 * Supplies one icon cell per sticker category in the shared StickerObject.stickerCategoryList,
 * showing each category's small icon drawable. The cell whose index equals
 * StickerCategoryLayout.selectedCategory shows a border overlay and a half-transparent icon, while
 * the others hide the border and show the icon at full opacity. Cell size and spacing are read
 * once from dimension resources in the constructor.
 */
package com.minovo.nicecam.deco.sticker.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privodex.lib.others.JBResource;
import com.minovo.nicecam.deco.sticker.StickerBorderView;
import com.minovo.nicecam.deco.sticker.StickerCategoryLayout;
import com.minovo.nicecam.deco.sticker.StickerObject;
import com.minovo.nicecam.util.old.Utils;

public class StickerCategoryAdapter extends BaseAdapter {
	
	private final String TAG = "StickerAdapter";
	
	private Context context;

	private int spacing;
	public int itemSize;
	
	private final float defaultAlpha = 1.0f;
	private final float selectedAlpha = 0.5f;
	
	public StickerCategoryAdapter(Context context) {
		this.context = context;
		
		itemSize = (int) JBResource.getDimension("sticker_category_item_size");
		spacing = (int) JBResource.getDimension("sticker_category_item_spacing");
	}

	public int getCount() {

		// A null or empty list yields zero cells, so getView is then never asked for a position.
		if (StickerObject.stickerCategoryList == null || StickerObject.stickerCategoryList.isEmpty()) {			
			return 0;
		}
		
		return StickerObject.stickerCategoryList.size();
	}

	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return 0;
	}
	
	/**
	 * Stacks the icon and the border at the same square size; the border is added second, so it
	 * draws over the icon.
	 */
	private class StickerCategoryIconLayout extends RelativeLayout {
		
		public ImageView icon;
		public StickerBorderView selectedIcon;
		
		public StickerCategoryIconLayout(Context context) {
			super(context);
			init(context);
		}
		
		private void init(Context context) {
			
			LayoutParams params = new LayoutParams(itemSize, itemSize);
			this.setLayoutParams(params);
	
			icon = new ImageView(context);
			icon.setLayoutParams(new ViewGroup.LayoutParams(itemSize, itemSize));
			
			selectedIcon = new StickerBorderView(context);
			selectedIcon.setLayoutParams(new ViewGroup.LayoutParams(itemSize, itemSize));
			
			this.addView(icon);
			this.addView(selectedIcon);
		}
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		StickerCategoryIconLayout itemView;
		if(convertView == null) {
			itemView = new StickerCategoryIconLayout(context);
		} else {
			itemView = (StickerCategoryIconLayout) convertView;		
		}
		
		itemView.icon.setImageResource(Utils.getResourceIdFromFileName(context, StickerObject.stickerCategoryList.get(position).getSmallIconName(), "drawable"));
		
		// Both branches reset visibility and alpha, because a recycled cell keeps the state of the
		// category it showed last.
		if (StickerCategoryLayout.selectedCategory == position) {
			itemView.selectedIcon.setVisibility(View.VISIBLE);
			itemView.icon.setAlpha(selectedAlpha);
		} else {
			itemView.selectedIcon.setVisibility(View.INVISIBLE);
			itemView.icon.setAlpha(defaultAlpha);
		}
		
		// Each cell gets left padding of spacing and top padding of half of it, and only the last
		// also gets right padding. Setting padding in every branch clears a recycled cell's old
		// right padding. With a single category, position 0 takes the first branch, so no right
		// padding is added.
		if(position == 0) {            
			itemView.setPadding(spacing, spacing / 2, 0,0);
		        
		} else if(position == StickerObject.stickerCategoryList.size() - 1) {
			itemView.setPadding(spacing, spacing / 2, spacing, 0);
		}
		else {			
			itemView.setPadding(spacing, spacing / 2, 0,0);
		}
		
		
		return itemView;
	}
	
}
