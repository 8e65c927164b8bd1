/*
 * Feeds a row of shape thumbnails for the category page currently selected in ShapeObject's static
 * state, with a back button in front of the items. The constructor reads item size and spacing
 * from dimension resources and calls setSelectedCategory, which records the page index and its
 * item list. getCount and getView then work from those two fields, so setSelectedCategory must be
 * called again whenever the selected page changes. Each row is a DetailItemLayout holding one
 * vertically centred ImageView.
 */
package com.minovo.nicecam.action.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privodex.lib.others.JBResource;
import com.minovo.nicecam.deco.shape.ShapeItem;
import com.minovo.nicecam.deco.shape.ShapeObject;

import java.util.ArrayList;

public class ShapeDetailListAdapter extends BaseAdapter {

	private static final String TAG = "ShapeDetailList";

    /**
     * Offset between adapter positions and itemList indices: position 0 is the back button, so
     * position p shows itemList.get(p - 1).
     */
    private final int BACKBUTTON = 1;

	private Context context;

    private int itemSize = 0;
	private int itemSpacing = 0;
	private int listHeight = 0;
    /**
     * Page index recorded by setSelectedCategory; getView compares it with
     * ShapeObject.selectedShapeCategory to decide whether this page holds the chosen shape.
     */
    private int selectedCategory = -1;
	
	private DetailItemLayout selectedItem = null;
	private int selectedPosition = -1;
	
	private ArrayList<ShapeItem> itemList;

	public ShapeDetailListAdapter(Context context, int listHeight) {
		this.context = context;
        this.itemSize = (int) JBResource.getDimension("shape_list_item_size");
        this.itemSpacing = (int) JBResource.getDimension("shape_list_item_spacing");
		this.listHeight = listHeight;
        this.setSelectedCategory();
	}

    /**
     * Reads the static selected page and its item list together so the two match, then
     * notifyDataSetChanged makes the list query getCount again and redraw.
     */
    public void setSelectedCategory() {
        this.selectedCategory = ShapeObject.selectedShapeCategoryPage;
        this.itemList = ShapeObject.shapeCategoryList.get(ShapeObject.selectedShapeCategoryPage).getItemList();

        notifyDataSetChanged();
    }


    @Override
	public int getCount() {
        // With 5 items this returns 6, the extra row being the back button; a null or empty list
        // or a -1 category yields no rows at all, not even the back button.
        if (itemList == null || itemList.isEmpty() || selectedCategory == -1)
            return 0;
        else
		    return itemList.size() + BACKBUTTON;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

        DetailItemLayout detailItem;

        if (convertView == null) {
            detailItem = new DetailItemLayout(context, itemSize, listHeight);
        } else {
            detailItem = (DetailItemLayout) convertView;
        }
        // The first cell is wider and shifts its image right so there is spacing on both outer
        // edges: with itemSize 60 and itemSpacing 10 it is 80 wide with the image at 10..70, while
        // later cells are 70 wide with the image at 0..60, leaving the gap on their right.
        if (position == 0) {

            ViewGroup.LayoutParams layoutParams = detailItem.getLayoutParams();
            layoutParams.width = itemSize + (itemSpacing * 2);
            detailItem.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams imageLayoutParams = (RelativeLayout.LayoutParams) detailItem.shapeItemImageView.getLayoutParams();
            imageLayoutParams.leftMargin = itemSpacing;
            detailItem.shapeItemImageView.setLayoutParams(imageLayoutParams);

        } else {

            // Recycled views may come from position 0, so width and left margin are set again here
            // rather than left as they were.
            ViewGroup.LayoutParams layoutParams = detailItem.getLayoutParams();
            layoutParams.width = itemSize + itemSpacing;
            detailItem.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams imageLayoutParams = (RelativeLayout.LayoutParams) detailItem.shapeItemImageView.getLayoutParams();
            imageLayoutParams.leftMargin = 0;
            detailItem.shapeItemImageView.setLayoutParams(imageLayoutParams);
        }

        String shapeItemString = null;

        // This check runs before the back-button case, so the highlight image wins over both other
        // choices; the position is turned into an item index by subtracting BACKBUTTON, so a
        // selected item index of 2 lights up position 3.
        if (ShapeObject.selectedShapeCategory != -1
                && selectedCategory == ShapeObject.selectedShapeCategory
                && ShapeObject.selectedShapeItem == position-BACKBUTTON) {
            shapeItemString = "sub_thumb_on";
        } else if (position == 0) {
            shapeItemString = "shape_back";
        } else {
            shapeItemString = itemList.get(position-BACKBUTTON).getThumbFileName();
        }

        if (!detailItem.shapeItemString.equals(shapeItemString))
            detailItem.shapeItemImageView.setImageResource(JBResource.getId("drawable", shapeItemString));

		return detailItem;

	}

	private class DetailItemLayout extends RelativeLayout {

		public String shapeItemString = "";
        public ImageView shapeItemImageView;

		public DetailItemLayout(Context ctx, int itemSize, int listHeight) {
			super(ctx);
			// Height is fixed to the list height passed in, while getView overwrites the width on
			// every bind.
			setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, listHeight));
			this.init(ctx, itemSize);
			addView(shapeItemImageView);
		}

		private void init(Context ctx, int itemSize) {
			RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(itemSize, itemSize);
			imageLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			this.shapeItemImageView = new ImageView(ctx);
			this.shapeItemImageView.setLayoutParams(imageLayoutParams);
		}
	}

}
