package com.minovo.nicecam.action.adapter;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.privodex.lib.engine.JBBitmapInfo;
import com.privodex.lib.others.util.JBAssetUtil;
import com.minovo.nicecam.R;
import com.minovo.nicecam.filter.FilterProcessManager;
import com.minovo.nicecam.texture.TextureController;
import com.minovo.nicecam.ui.JBBorderedImageView;
import com.minovo.nicecam.ui.texture.JBTextureThumbItemLayout;

import java.lang.ref.SoftReference;

/**
 * The type Texture thumbnail list adapter.
 */
public class TextureThumbnailListAdapter extends BaseAdapter {

    /** The Context. */
    Context context;

    /** The Texture list option item. */
    private int TEXTURE_LIST_OPTION_ITEM = 1;

    /** The Processing task private class. */
    private StickyListProcessTask processLoadBitmapTask;

    /** The filter process manager. */
    private FilterProcessManager processManager;

    /** The Memory cache. */
    private LruCache<String, Bitmap> memoryCache;

    /** The Thumb item layout. */
    private JBTextureThumbItemLayout thumbItemLayout;

    /** The Set select texture position. */
    private int selectItemPosition = -1;

    private JBBitmapInfo thumbnailBitmapInfo;
    private Bitmap targetBitmap;

    /**
     * Instantiates a new Texture thumbnail list adapter.
     *
     * @param context the context
     */
    public TextureThumbnailListAdapter(Context context) {

        this.context = context;

        init();
    }

    /**
     * Init.
     */
    private void init() {

        final int memClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .getMemoryClass();

        // getMemoryClass is in megabytes, so this is the heap limit in bytes. The cache gets 40%
        // of it: 128 MB gives 134217728 * 0.4 = 53687091 bytes.
        final int cacheSize = 1024 * 1024 * memClass;

        this.memoryCache = new CustomLruCache((int) (cacheSize * 0.4f));

        this.processManager = new FilterProcessManager();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {

        // One extra option cell comes after the textures.
        return TextureController.textureList.getItemSize() + TEXTURE_LIST_OPTION_ITEM;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {

        return null;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {

        return 0;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {

            thumbItemLayout = new JBTextureThumbItemLayout(context);
            // The layout is its own tag, so a recycled convertView can be cast back through
            // getTag().
            thumbItemLayout.setTag(thumbItemLayout);

        } else {
            thumbItemLayout = (JBTextureThumbItemLayout) convertView.getTag();
    	}

        // Padding depends on the position and on the total count, which includes the option cell.
        thumbItemLayout.setPaddingPositionAt(position, getCount());
        thumbItemLayout.image.setTag(position);


        // The option cell is the last position. It changes the background, scale type, border and
        // background flag.
        if (position >= TextureController.textureList.getItemSize() || position < 0) {
            thumbItemLayout.text.setText("");
            thumbItemLayout.image.setImageResource(R.drawable.fx_filterlist);
            thumbItemLayout.image.setBackgroundColor(Color.rgb(255, 136, 35));
            thumbItemLayout.image.setScaleType(ImageView.ScaleType.CENTER);
            thumbItemLayout.image.setBorderEnable(false);
            thumbItemLayout.image.setBgColorEnable(false);

        } else {
            thumbItemLayout.text.setText(TextureController.textureList.getItemInfo(position).getTextureName());
            // Recycled cells may have been the option cell, so the background and scale type are
            // reset for texture cells.
            thumbItemLayout.image.setBackgroundColor(0x00000000);
            thumbItemLayout.image.setScaleType(ImageView.ScaleType.FIT_XY);

            if (selectItemPosition == position && position > -1) {
                thumbItemLayout.image.setTotalEnable(true);
            } else
                thumbItemLayout.image.setTotalEnable(false);
		
            // On a cache miss the thumbnail loads on a background task. On a hit it is set
            // straight away.
            if (getBitmapMemCache(TextureController.textureList.getItemInfo(position).getTextureThumbnailName()) == null) {

                loadTextureThumbnail(thumbItemLayout, position);

            } else {
                thumbItemLayout.image.setImageBitmap(getBitmapMemCache(TextureController.textureList.getItemInfo(position).getTextureThumbnailName()));
            }
        }

        return thumbItemLayout;
    }
    
    private void loadTextureThumbnail(JBTextureThumbItemLayout thumbItemLayout, int position) {
    	
    	// Every cache miss starts a new task, and this field keeps only the latest one.
    	processLoadBitmapTask = new StickyListProcessTask(thumbItemLayout, position);
		processLoadBitmapTask.execute();
	}

    /**
     * Gets resource image.
     *
     * @param position the position
     * @return the resource image
     */
    public Bitmap getResourceImage(int position) {

        return JBAssetUtil.getTextureBitmap(TextureController.textureList.getItemInfo(position).getTextureThumbnailName(), JBAssetUtil.BitmapType.THUMBNAIL);
    }

    /**
     * The type Processing task private class.
     */
    private class StickyListProcessTask extends AsyncTask<Object, Integer, Bitmap> {

        /** The Position. */
        private int position;
        /** The Image view reference. */
        private SoftReference<JBBorderedImageView> imageViewReference;
        /** The Thumbnail item view. */
        private JBTextureThumbItemLayout thumbnailItemView;

        /**
         * Instantiates a new Stick list process task.
         *
         * @param view     the view
         * @param position the position
         */
        public StickyListProcessTask(JBTextureThumbItemLayout view, int position) {

            this.thumbnailItemView = view;

            this.position = position;
            this.imageViewReference = new SoftReference<JBBorderedImageView>(view.image);
        }

        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#onPreExecute()
         */
        @Override
        public void onPreExecute() {

            super.onPreExecute();

            // Clears the recycled cell's old bitmap while the new one loads.
            this.thumbnailItemView.image.setImageBitmap(null);
        }

        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#doInBackground(Params[])
         */
        @Override
        public Bitmap doInBackground(Object... params) {

            // Runs off the main thread. The bitmap is cached under its thumbnail name before it is
            // returned.
            Bitmap bitmap = getResourceImage(position);

            // add bitmap to cache
            addBitmapToMemoryCache(TextureController.textureList.getItemInfo(position).getTextureThumbnailName(), bitmap);

            return bitmap;
        }

        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
         */
        @Override
        public void onPostExecute(Bitmap result) {

            if (this.imageViewReference != null && result != null) {

                JBBorderedImageView imageView = this.imageViewReference.get();

                if (imageView != null && Integer.valueOf(position).equals(imageView.getTag())) {
                    this.thumbnailItemView.image = imageView;

                    this.thumbnailItemView.image.setImageBitmap(result);
                }
            }
        }
    }

    /**
     * Gets bitmap mem cache.
     *
     * @param key the key
     * @return the bitmap mem cache
     */
    private Bitmap getBitmapMemCache(String key) {

        return this.memoryCache.get(key);
    }

    /**
     * Add bitmap to memory cache.
     *
     * @param key    the key
     * @param bitmap the bitmap
     */
    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {

        // The first bitmap stored for a key is kept, and later loads of the same key do not
        // replace it.
        if (getBitmapMemCache(key) == null) {
            this.memoryCache.put(key, bitmap);
        }
    }

    /**
     * The type Custom lru cache.
     */
    private class CustomLruCache extends LruCache<String, Bitmap> {

        /**
         * Instantiates a new Custom lru cache.
         *
         * @param maxSize the max size
         */
        private CustomLruCache(int maxSize) {
            super(maxSize);
        }

        /**
         * Entries are counted in bytes, so the total is checked against the byte budget set in
         * init().
         */
        @Override
        public int sizeOf(String key, Bitmap value) {

            return value.getByteCount();
        }

    }

    /**
     * Set select item position.
     *
     * @param position the position
     */
    public void setSelectItemPosition(int position) {

        // Used on the next getView. This method does not call notifyDataSetChanged.
        this.selectItemPosition = position;
    }

    /**
     * Memory clear.
     */
    public void memoryClear() {

        // Empties the cache, so visible cells reload their thumbnails in later getView calls.
        this.memoryCache.evictAll();

        for (int i = 0; i < this.getCount(); i++) {
            Bitmap bitmap = thumbItemLayout.image.getDrawingCache();

            if (bitmap != null) bitmap.recycle();
            thumbItemLayout.removeAllViews();
        }
    }
}
