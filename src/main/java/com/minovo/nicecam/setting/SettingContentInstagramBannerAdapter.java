/*
 * Feeds an AdapterView with square banner tiles whose images come from a list of asset paths. Each
 * bitmap is loaded on a new background thread and set on the main thread. The item count is larger
 * than the list, so positions wrap around it with a modulo and give a repeating strip that also
 * fills the screen width. Decoded bitmaps are shared through an LruCache; clearCache() recycles
 * them and nulls the cache, and pending loads check for that before touching views.
 */
package com.minovo.nicecam.setting;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.JBThread;
import com.privodex.lib.others.geometry.JBSize;
import com.privodex.lib.others.util.JBAssetUtil;

import java.util.ArrayList;

public class SettingContentInstagramBannerAdapter extends BaseAdapter {

	private final String TAG = "InstagramBanner";

	public JBSize<Integer> layoutSize, resourceSize;

	public ArrayList<String> resourceList = new ArrayList<String>();

	private Context context;
	/**
	 * Fixed at construction from the list size, so later changes to resourceList do not change
	 * getCount().
	 */
	private int childCount;

	public LruCache<String, Bitmap> lruCache;

	public SettingContentInstagramBannerAdapter(Context context, ArrayList<String> resourceList) {
		this.context = context;
		this.resourceList = resourceList;
		// With LruCache's default sizeOf of 1, the limit of 20 counts bitmaps, not bytes.
		this.lruCache = new LruCache<String, Bitmap>(20);

		this.initViewSize();
	}

	/**
	 * 뷰 사이즈 설정
	 */
	private void initViewSize() {

		int itemLayoutLength = (int) JBResource.getDimension("setting_instagram_banner_item_layout_length");
		int itemResourceLength = (int) JBResource.getDimension("setting_instagram_banner_item_resource_length");

		this.layoutSize = new JBSize<Integer>(itemLayoutLength, itemLayoutLength);
		this.resourceSize = new JBSize<Integer>(itemResourceLength, itemResourceLength);

		// Two passes over the list plus enough tiles to span the display; for 5 assets, a 1080 px
		// display and 200 px tiles this gives 5 × 2 + 1080 / 200 = 10 + 5 = 15 items.
		this.childCount = (this.resourceList.size() * 2) + (JBDevice
				.getDisplaySize().width / this.layoutSize.width);

	}

	public JBSize<Integer> getResourceSize() {
		return this.layoutSize;
	}

	@Override
	public int getCount() {
		return this.childCount;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, final View convertView,
						ViewGroup parent) {

		View view = convertView;
		final ViewHolder holder;

		// A new tile is built only when no view is offered; otherwise the holder is read back from
		// the view's tag.
		if(view == null) {
			holder = new ViewHolder(context);
			view = holder.layout;
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		holder.borderImageView.setBackgroundResource(JBResource.getId("drawable", "setting_insta"));
		// Stamped before the async load so the main-thread callback can tell whether this tile has
		// since been rebound to another position.
		holder.position = position;

		JBThread.runAsync(new Runnable() {
			@Override
			public void run() {
				// Wraps the position into the list; with 5 assets, position 7 shows asset 2.
				int index = position % resourceList.size();
				// The local copy keeps working even if clearCache() nulls the field while this
				// thread runs.
				LruCache<String, Bitmap> cache = lruCache;
				if(cache == null)
					return;
				Bitmap bitmap = cache.get(resourceList.get(index));

				if(bitmap == null) {
					bitmap = JBAssetUtil.getBitmap(resourceList.get(index));
					cache.put(resourceList.get(index), bitmap);
				}

				final Bitmap finalBitmap = bitmap;
				JBThread.runAsyncOnMain(new Runnable() {
					@Override
					public void run() {
						// Skips the update if the cache was cleared, if the holder now shows
						// another position, or if clearCache() recycled the bitmap.
						if(lruCache == null || holder.position != position
								|| (finalBitmap != null && finalBitmap.isRecycled()))
							return;
						holder.resourceImageView.setImageBitmap(finalBitmap);
					}
				});

			}
		}, JBThread.Type.NEW);

		return view;
	}

	public void clearCache() {
		this.context = null;
		for(int i = 0; i < this.resourceList.size(); i++) {
			Bitmap bitmap = this.lruCache.get(this.resourceList.get(i));
			if(bitmap != null)
				bitmap.recycle();
		}
		// A putCount() above zero means something was ever cached, so there may be entries to
		// evict.
		if(this.lruCache.putCount() > 0) {
			this.lruCache.evictAll();
		}
		// Nulling the field is what makes in-flight loads stop.
		this.lruCache = null;
	}

	private class ViewHolder {

		public RelativeLayout layout;
		public int position;

		public ImageView borderImageView;
		public ImageView resourceImageView;

		public ViewHolder(Context context) {

			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(layoutSize.width, layoutSize.height);

			this.layout = new RelativeLayout(context);
			this.layout.setLayoutParams(layoutParams);

			RelativeLayout.LayoutParams borderLayoutParams = new RelativeLayout.LayoutParams(layoutSize.width, layoutSize.height);

			borderLayoutParams.leftMargin = 0;
			borderLayoutParams.topMargin = 0;

			borderImageView = new ImageView(context);
			borderImageView.setLayoutParams(borderLayoutParams);

			RelativeLayout.LayoutParams resourceLayoutParams = new RelativeLayout.LayoutParams(resourceSize.width, resourceSize.height);

			// Centres the resource image in the tile; with a 120 px tile and a 100 px image, both
			// margins are 10 px.
			resourceLayoutParams.leftMargin = (layoutSize.width - resourceSize.width) / 2;
			resourceLayoutParams.topMargin = (layoutSize.height - resourceSize.height) / 2;

			this.resourceImageView = new ImageView(context);
			this.resourceImageView.setLayoutParams(resourceLayoutParams);

			// The border is added first, so the resource image draws on top of it.
			this.layout.addView(this.borderImageView);
			this.layout.addView(this.resourceImageView);
		}
	}
}
