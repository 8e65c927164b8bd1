/*
 * Fills a sticker grid with the items of the category picked from the shared category list,
 * decoding each thumbnail from a drawable resource named by the item. Ordinary categories show one
 * square thumbnail per slot. The deco category treats slots as rows of three: the first 18 slots
 * form six rows with a wide item at each side and an empty middle slot, mapped by getRealPosition,
 * and later slots show square thumbnails shifted back by the six empty slots. setSelectedCategory
 * swaps the item list and refreshes the grid, and dismiss cancels any load task and empties the
 * bitmap cache.
 */
package com.minovo.nicecam.deco.sticker.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.ui.JBStateImageView;
import com.minovo.nicecam.deco.sticker.StickerItem;
import com.minovo.nicecam.deco.sticker.StickerObject;
import com.minovo.nicecam.util.old.LruSoftCache;
import com.minovo.nicecam.util.old.Utils;

import java.util.ArrayList;

public class StickerItemAdapter extends BaseAdapter {

	public ArrayList<StickerItem> itemList;
	public Context context;
	public LruSoftCache<String, Bitmap> memCache;
	private StickerItemLoadTask processManager;
		
	/**
	 * Count of empty middle slots among the first 18 deco positions; it is both the extra cell
	 * count and the offset for later deco positions.
	 */
	private final int HIDDEN_ITEM_COUNT	= 6;
	
	private boolean isDecoLineCategory	= false;
	
	private int selectedCategoryIndex	= 0;
	private int itemSize;
	
	private int wideItemWidth;
	private int wideItemHeight;
	
	private int wideItemVerticalSpacing;
	private int gridItemVerticalSpacing;
	private int gridItemHorizontalSpacing;
	
	private int gridTotalWidth;
	private int gridSidePadding;
	
	private int gridTopBottomMargin;
	private int wideItemExtraWidth;
	
	/**
	 * setSelectedCategory runs first, so the category index must be valid in the shared list. Grid
	 * width is span items plus the gaps between them; for example, span 3, item 100 and spacing 10
	 * give 320, and a 720 short screen edge leaves 200 of side padding.
	 */
	public StickerItemAdapter(Context context, int selectedCategory, int gridSpan) {
		
		this.context = context;

		setSelectedCategory(selectedCategory);
		
		memCache = new LruSoftCache<String, Bitmap>(20);
		
		itemSize = (int) JBResource.getDimension("sticker_grid_item_size");
		wideItemWidth =  (int) JBResource.getDimension("sticker_grid_wide_item_width");
		wideItemHeight =  (int) JBResource.getDimension("sticker_grid_wide_item_height");
		wideItemVerticalSpacing = (int) JBResource.getDimension("sticker_grid_wide_item_vertical_spacing");
		gridItemVerticalSpacing = (int) JBResource.getDimension("sticker_grid_item_vertical_spacing"); 
		gridItemHorizontalSpacing = (int) JBResource.getDimension("sticker_grid_item_horizontal_spacing");
		
		gridTotalWidth = (itemSize * gridSpan) + gridItemHorizontalSpacing * (gridSpan - 1);
		gridSidePadding = (JBDevice.getDisplaySize().getShortLength() - gridTotalWidth) / 2;
		
		// Extra height a wide row needs beyond the grid's own vertical spacing, and half of the
		// amount by which a wide item is wider than a square one; for example, wide 160 against
		// item 100 gives 30.
		gridTopBottomMargin = wideItemVerticalSpacing - gridItemVerticalSpacing;
		wideItemExtraWidth = (wideItemWidth - itemSize) / 2;

	}
	
	public boolean isDecoLineCategory() {
		return isDecoLineCategory;
	}

	public void setSelectedCategory(int category) {
		
		this.selectedCategoryIndex = category;
		isDecoLineCategory = false;
		
		// Only a category whose id matches STICKER.DECO, ignoring case, switches to the wide-row
		// layout; notifyDataSetChanged makes the grid query the count and views again.
		if (StickerObject.stickerCategoryList.get(selectedCategoryIndex).getCategoryId().equalsIgnoreCase("STICKER.DECO")) {
 			isDecoLineCategory = true;
 		}
		
		itemList = StickerObject.stickerCategoryList.get(selectedCategoryIndex).getItemList();
		notifyDataSetChanged();
	}

	public int getCount() {
		
		if (itemList == null || itemList.isEmpty()) {
			return 0;
		}
		
		// The six empty slots are added on top of the items, so 12 deco items give 18 cells.
		if (isDecoLineCategory) {
			return itemList.size() + HIDDEN_ITEM_COUNT;
		} else {
			return itemList.size();
		}									
	}

	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return 0;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		
		StickerItemLayout itemView;
		View returnView;
		
		if(convertView == null) {
			itemView = new StickerItemLayout(context);
			returnView = itemView;
		} else {
			itemView = (StickerItemLayout) convertView;
			returnView = convertView;
		}
		
		// Clears the horizontal shift that a recycled wide cell may still carry.
		itemView.setTranslationX(0);
		
		if (!isDecoLineCategory) {
			
			// Fresh RelativeLayout params drop any alignment rules left on the image by a recycled
			// wide cell.
			itemView.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
			itemView.imageView.setLayoutParams(new RelativeLayout.LayoutParams(itemSize, itemSize));
			itemView.imageView.setTag(position);
			
			Bitmap bitmapDrawable = BitmapFactory.decodeResource(context.getResources(), Utils.getResourceIdFromFileName(context, itemList.get(position).getThumbFileName(), "drawable"));
			itemView.imageView.setImageBitmap(bitmapDrawable);
		} else {
			
			// Slots 0 to 17 are the six wide rows; later slots show square thumbnails, and
			// subtracting the six empty slots maps slot 18 to item 12.
			if (position > 17) {
				
				position = position - HIDDEN_ITEM_COUNT;
				
			    itemView.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
	
			    itemView.setTag(position);
				itemView.imageView.setTag(position);
				itemView.imageView.setLayoutParams(new RelativeLayout.LayoutParams(itemSize, itemSize));
				
				Bitmap bitmapDrawable = BitmapFactory.decodeResource(context.getResources(), Utils.getResourceIdFromFileName(context, itemList.get(position).getThumbFileName(), "drawable"));
				itemView.imageView.setImageBitmap(bitmapDrawable);
			} else {
				
				int realPosition = getRealPosition(position);
				itemView.setTag(realPosition);
				itemView.imageView.setTag(realPosition);
				
				// An empty middle slot collapses to zero size, so only the two side items show in
				// that row.
				if (realPosition == -1) {
					itemView.setLayoutParams(new AbsListView.LayoutParams(0, 0));
				} else {
				
					AbsListView.LayoutParams gridItemLayoutParams;
					// The recycled params object is edited in place, so each branch turns off the
					// rule the other branch set (a value of 0 in addRule disables the rule).
					RelativeLayout.LayoutParams imageViewLayoutParams = (RelativeLayout.LayoutParams) itemView.imageView.getLayoutParams();
					
					imageViewLayoutParams.width = wideItemWidth;
					imageViewLayoutParams.height = wideItemHeight;
					
					// Slots 0 to 14, the first five rows, get one extra margin with the image
					// aligned to the bottom; slots 15 to 17, the last wide row, get the margin
					// twice with the image centred.
					if (position < 15) {
						gridItemLayoutParams = new AbsListView.LayoutParams(wideItemWidth, wideItemHeight + gridTopBottomMargin);
						
						imageViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
						imageViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					} else {
						gridItemLayoutParams = new AbsListView.LayoutParams(wideItemWidth, wideItemHeight + (gridTopBottomMargin) * 2);
						
						imageViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
						imageViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
					}
					
					itemView.setLayoutParams(gridItemLayoutParams);
					itemView.imageView.setLayoutParams(imageViewLayoutParams);

					itemView.setTag(realPosition);
					itemView.imageView.setTag(realPosition);

					// Columns follow position % 3, and column 1 never reaches here because it is
					// always empty. Both expressions reduce to plus or minus wideItemExtraWidth,
					// so column 0 moves right and column 2 moves left, by 30 with the sizes above.
					int columnIndex = position % 3;
					if (columnIndex == 0) {
						itemView.setTranslationX(gridSidePadding - (gridSidePadding - wideItemExtraWidth));
					} else if (columnIndex == 2) {
						itemView.setTranslationX(-gridSidePadding + (gridSidePadding - wideItemExtraWidth));
					}
					
					Bitmap bitmapDrawable = BitmapFactory.decodeResource(context.getResources(), Utils.getResourceIdFromFileName(context, itemList.get(realPosition).getThumbFileName(), "drawable"));
					itemView.imageView.setImageBitmap(bitmapDrawable);
				}
			}
		}
		
		return returnView;
	}
	
	// Maps a grid slot of the deco rows to an item index; -1 marks an empty slot
	private int getRealPosition(int position) {
		
		// Each row of three reads left item, empty, right item; for example, slot 5 gives item 3.
		// getView only calls this for slots up to 17, which keeps the index inside the array.
		int[] indexList = {0, -1, 1, 2, -1, 3, 4, -1, 5, 6, -1, 7, 8, -1, 9, 10, -1, 11};
		return indexList[position];
	}
	
    /**
     * Cancels the load task only while it is pending or running, then empties the bitmap cache.
     */
    public void dismiss() {

		if (processManager != null && (processManager.getStatus() == AsyncTask.Status.RUNNING || processManager.getStatus() == AsyncTask.Status.PENDING)) {
			processManager.cancel(true);
		}
    	
		memCache.evictAll();
    }
	
    /**
     * Loads one thumbnail off the UI thread, returning a cached bitmap keyed by "Sticker_" plus
     * the position when one exists, and caching any bitmap it decodes.
     */
    private class StickerItemLoadTask extends AsyncTask<Object, Integer, Bitmap> {

    	private int position;
    	private ImageView imageView;
    	private final String STICKER_TAG = "Sticker_";
    	
    	public StickerItemLoadTask(ImageView imageView, int position) {
    		this.imageView = imageView;
    		this.position = position;
    	}

        @Override
        public void onPreExecute() {
        	
        }
        
		@Override
        public Bitmap doInBackground(Object... params) {

			Bitmap bitmapCache = memCache.get(context, STICKER_TAG + position);

			if (bitmapCache != null) {
				return bitmapCache;
			}

			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), Utils.getResourceIdFromFileName(context, itemList.get(position).getThumbFileName(), "drawable"));
			memCache.put(STICKER_TAG + position, bitmap);

    		return bitmap;
        }
		
        @Override
        public void onPostExecute(Bitmap bitmap) {
        	
        	if (bitmap != null) {
        		
                // The view may have been recycled for another slot during decoding, so its Integer
                // tag must still equal this position before the bitmap is set.
                if (imageView.getTag().equals(position)) {
                	imageView.setImageBitmap(bitmap);
                }
        	}
        }
    }
    
    private class StickerItemLayout extends RelativeLayout {
    	
    	public JBStateImageView imageView;
    	
    	public StickerItemLayout(Context context) {
    		super(context);
    		init(context);
    		
    		this.addView(imageView);
    	}
    	
    	private void init(Context context) {
    		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
   			imageView = new JBStateImageView(context);
   			imageView.setLayoutParams(params);
   			imageView.setStateSelectedAlpha(1.0f);
    	}
    }
}
