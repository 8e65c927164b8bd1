/*
 * Feeds a list with repeating banner images: it reports more positions than it has asset paths,
 * and each position shows the asset at position modulo the list size. getView returns a bare
 * square ImageView at once and fills it later. A background task looks the bitmap up in a shared
 * LruCache or decodes it, then posts it back to the main thread. clearCache recycles the cached
 * bitmaps and nulls the cache, and pending tasks check for that before they touch anything.
 */
package com.minovo.nicecam.setting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.JBThread;
import com.privodex.lib.others.geometry.JBSize;
import com.privodex.lib.others.util.JBAssetUtil;

import java.util.ArrayList;

public class SettingBannerAdapter extends BaseAdapter {

    private final String TAG = "BannerAdapter";

    private Context context;
    /**
     * Number of positions reported to the list; it is set once in initViewSize and stays fixed
     * after that.
     */
    private int childCount;

    public JBSize<Integer> resourceSize;
    public ArrayList<String> resourceList = new ArrayList<String>();

    /**
     * Uses the default entry size of one, so maxSize 20 holds up to 20 bitmaps whatever their byte
     * size. It is null after clearCache.
     */
    public LruCache<String, Bitmap> lruCache;

    public SettingBannerAdapter(Context context, ArrayList<String> resourceList) {
        this.context = context;
        this.resourceList = resourceList;

        lruCache = new LruCache<String, Bitmap>(20);

        initViewSize();
    }

    private void initViewSize() {

        int resourceSizeLength = (int) JBResource.getDimension("setting_shop_banner_list_height");
        resourceSize = new JBSize<Integer>(resourceSizeLength, resourceSizeLength);

        // Enough cells to span the screen plus two rounds of the list. For example, a 1080 px
        // display with 180 px cells and three assets gives 1080 / 180 + 3 * 2 = 12.
        childCount = (JBDevice.getDisplaySize().width / resourceSize.width) + (resourceList.size() * 2);

    }

    public JBSize<Integer> getResourceSize() {
        return this.resourceSize;
    }

    @Override
    public int getCount() {
        return childCount;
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        final View view;
        final ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder(context);
            view = holder.resourceImageView;
            view.setTag(holder);
        }
        else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        // Recorded on every bind so the callback can tell whether this view has since been rebound
        // to another position.
        holder.position = position;

        JBThread.runAsync(new Runnable() {

            @Override
            public void run() {

                // Wraps the position onto the list; for example, position 7 with three assets
                // reads index 1.
                int resourcePosition = position % resourceList.size();

                // Read into a local once, so the background work keeps one reference even if
                // clearCache nulls the field meanwhile.
                LruCache<String, Bitmap> cache = lruCache;
                if (cache == null)
                    return;
                Bitmap bitmap = cache.get(resourceList.get(resourcePosition));

                if (bitmap == null) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Asks for a decode at half width and half height, which is a quarter of the
                    // pixels.
                    options.inSampleSize = 2;

                    bitmap = JBAssetUtil.getBitmap(resourceList.get(resourcePosition), null, options);
                    cache.put(resourceList.get(resourcePosition), bitmap);
                }

                final Bitmap finalBitmap = bitmap;

                JBThread.runAsyncOnMain(new Runnable() {

                    @Override
                    public void run() {
                        // Drops the result if the cache was cleared, if the recycled view now
                        // shows another position, or if clearCache has recycled the bitmap.
                        // Drawing a recycled bitmap fails.
                        if (lruCache == null || holder.position != position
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

        // Releases the adapter's hold on the context.
        context = null;

        Bitmap bitmap;

        for (int i = 0; i < resourceList.size(); i++) {

            bitmap = lruCache.get(resourceList.get(i));

            if (bitmap != null) {
                Log.e(TAG, "bitmap : " + bitmap);
                bitmap.recycle();
            }
        }

        // putCount counts every put since creation, so evictAll runs only if something was ever
        // stored.
        if (lruCache.putCount() > 0) {
            lruCache.evictAll();
        }

        lruCache = null;

    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    // Class
    //////////////////////////////////////////////////////////////////////////////////////////////////

    private class ViewHolder {

        public ImageView resourceImageView = null;
        public int position;

        public ViewHolder(Context context) {
            this.resourceImageView = new ImageView(context);
            // Cells are square, at least as large as the banner list height dimension.
            this.resourceImageView.setMinimumWidth(resourceSize.width);
            this.resourceImageView.setMinimumHeight(resourceSize.height);
        }
    }

}
