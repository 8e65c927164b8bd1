/*
 * Supplies a sticky-header grid of texture previews, with the item count taken from
 * TextureController.textureList and every item in one section under a single TEXTURE header.
 * getBlendImage builds one position's preview: it loads the entry's texture and optional
 * sub-texture from assets, fits them to a downscaled copy of the ImageService preview, and blends
 * them onto that copy. StickyListProcessTask runs this work off the UI thread and stores the
 * result in an LRU cache keyed by position. memoryClear frees the cache and the shared preview
 * copy, and refreshInit rebuilds both, so it must run before getBlendImage is used again.
 */
package com.minovo.nicecam.ui.texture;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.privodex.lib.engine.JBBitmapInfo;
import com.privodex.lib.engine.JBImage;
import com.privodex.lib.others.util.JBAssetUtil;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;
import com.minovo.nicecam.filter.FilterProcessManager;
import com.minovo.nicecam.service.ImageService;
import com.minovo.nicecam.texture.TextureController;
import com.minovo.nicecam.ui.JBBorderedImageView;
import com.minovo.nicecam.util.old.Size;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class Adapter_TextureStickyList extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

    /**
     * Its limit is in bytes, since CustomLruCache measures each entry with getByteCount.
     */
    private LruCache<String, Bitmap> memoryCache;
    private FilterProcessManager processManager;
    private Context context;
    private int itemW, itemH;

    private int cachePosition = 0;
    /**
     * Starts at -1 until setSelectItemPosition is called; the adapter only stores and returns it.
     */
    private int selectTextureIndex = -1;
    private StickyListProcessTask processLoadBitmapTask;
    /**
     * Downscaled preview that every blend draws onto; getBlendImage reads it and memoryClear
     * releases it.
     */
    private JBBitmapInfo gridListBitmapInfo;

    private Bitmap targetBitmap;

    public Adapter_TextureStickyList(Context context, int w, int h) {
        this.context = context;
        this.itemW = w;
        this.itemH = h;
        init();
    }


    /**
     * Also called by refreshInit, where it replaces the cache and the processor and builds a new
     * preview copy, dropping every cached entry.
     */
    private void init() {

        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int memoryClass = manager.getMemoryClass();

        int cacheMemory = 1024 * 1024 * memoryClass;
        // The compound assignment truncates back to int: a memory class of 64 gives 67,108,864
        // bytes, and about 26.8 million of those go to the cache.
        cacheMemory *= 0.4f;

        memoryCache = new CustomLruCache(cacheMemory);
        processManager = new FilterProcessManager();

        ImageService s = ImageService.sharedInstance();
        Size<Integer> targetSize = s.getPreviewSize();
        Size<Integer> targetScaleSize = s.getScaledSize(400, targetSize.width, targetSize.height);

        // Shrinks the service's preview bitmap info to the scaled size, so that blending works on
        // a small image.
        gridListBitmapInfo = JBImage.ResizeBitmap(targetScaleSize.width, targetScaleSize.height, s.getPreviewBitmapInfo());
    }

    @Override
    public int getCount() {
        return TextureController.textureList.getItemSize();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Builds one preview on a background thread and caches it; onPostExecute only stops the item's
     * progress bar.
     */
    private class StickyListProcessTask extends AsyncTask<Object, Integer, Bitmap> {
        private SoftReference<JBBorderedImageView> imageViewReference;
        private JBTextureListItemView textureItemView;
        private int position;

        public StickyListProcessTask(JBTextureListItemView textureView, int position) {
            textureItemView = textureView;
            this.position = position;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Bitmap doInBackground(Object... params) {
            Bitmap targetBitmap = getBlendImage(position);
            // Stored under the position number as a string; an entry already under that key is
            // kept.
            addBitmapToMemoryCache(String.valueOf(position), targetBitmap);
            return targetBitmap;
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            textureItemView.progressBar.stopProgress();
        }

    }

    /**
     * Each call replaces processLoadBitmapTask, so the field refers only to the latest task;
     * earlier tasks are not cancelled.
     */
    private void loadTexture(JBTextureListItemView layout, int position) {
        processLoadBitmapTask = new StickyListProcessTask(layout, position);
        processLoadBitmapTask.execute();
    }
    private Bitmap getBitmapMemCache(String key) {
        return memoryCache.get(key);
    }
    private class CustomLruCache extends LruCache<String, Bitmap> {
        private CustomLruCache(int maxSize) {
            super(maxSize);
        }
        @Override
        public int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    }

    /**
     * Calls put only when the key is absent, so the first bitmap stored for a position stays until
     * it is evicted.
     */
    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        if (getBitmapMemCache(key) == null) {
            memoryCache.put(key, bitmap);
        }
    }

    public Bitmap getBlendImage(int position) {

        JBBitmapInfo texBitmapInfo;
        Bitmap resizedBitmap = null;
        Bitmap texImage = null;

        ArrayList<JBBitmapInfo> blendBmpInfoList = new ArrayList<>();

        int texCnt;
        // Entries with a subTexture blend two textures; all others blend one.
        if (TextureController.textureList.getItemInfo(position).subTexture != null) {
            texCnt = 2;
        } else {
            texCnt = 1;
        }

        int preViewW, preViewH;
        // Both branches come down to the thumbnail's own size, since (w × h) / w is h in integer
        // math: a 400 × 300 thumbnail gives 400 × 300.
        if (gridListBitmapInfo.getWidth() > gridListBitmapInfo.getHeight()) {
            preViewW = gridListBitmapInfo.getWidth();
            preViewH = (gridListBitmapInfo.getWidth() * gridListBitmapInfo.getHeight()) / gridListBitmapInfo.getWidth();
        } else {
            preViewW = (gridListBitmapInfo.getHeight() * gridListBitmapInfo.getWidth()) / gridListBitmapInfo.getHeight();
            preViewH = gridListBitmapInfo.getHeight();
        }

        for (int i = 0; i < texCnt; i++) {
            if (i == 0) {
                resizedBitmap = JBAssetUtil.getTextureBitmap(TextureController.textureList.getItemInfo(position).getTextureResourceName(), JBAssetUtil.BitmapType.PREVIEW);
                texImage = FilterProcessManager.NeoTextureImage(resizedBitmap, JBImage.JBImageTextureTransform.JBImageTextureTransformNone, resizedBitmap.getWidth(), resizedBitmap.getHeight());
                texBitmapInfo = processManager.textureTransform(texImage, processManager.textureTransformWithModeName(TextureController.textureList.getItemInfo(position).getTextureFill()), preViewW, preViewH);
            } else {
                // The first texture's source bitmaps are recycled before the sub-texture reuses
                // these variables; its transformed info is already in the list.
                if (resizedBitmap != null)
                    resizedBitmap.recycle();
                if (texImage != null)
                    texImage.recycle();
                resizedBitmap = JBAssetUtil.getTextureBitmap(TextureController.textureList.getItemInfo(position).subTexture.getTextureResourceName(), JBAssetUtil.BitmapType.PREVIEW);
                texImage = FilterProcessManager.NeoTextureImage(resizedBitmap, JBImage.JBImageTextureTransform.JBImageTextureTransformNone, resizedBitmap.getWidth(), resizedBitmap.getHeight());
                texBitmapInfo = processManager.textureTransform(texImage, processManager.textureTransformWithModeName(TextureController.textureList.getItemInfo(position).subTexture.getTextureFill()), preViewW, preViewH);
            }
            blendBmpInfoList.add(texBitmapInfo);
        }

        Bitmap blendImage = null;
        JBBitmapInfo blendImageBitmapInfo = null;
        
        // Counts down so that, with two textures, j = 2 first merges texture and sub-texture into
        // one info and j = 1 then blends that result over the thumbnail. With one texture only j =
        // 1 runs, using the texture directly.
        for (int j = blendBmpInfoList.size(); j > 0; j--) {
            if (j == 2) {
                blendImageBitmapInfo = JBImage.BlendImageSub(blendBmpInfoList.get(0), blendBmpInfoList.get(1),
                        TextureController.textureList.getItemInfo(position).getTextureBlending(), TextureController.textureList.getItemInfo(position).getTextureOpacity());
            } else {
                if (blendImageBitmapInfo == null) {
                    blendImageBitmapInfo = blendBmpInfoList.get(0);
                }
                // An AspectFit fill goes through BlendImageSub; every other fill mode goes through
                // BlendImage.
                if (TextureController.textureList.getItemInfo(position).getTextureFill().equals("AspectFit")) {
                    blendImage = JBImage.getBitmap(JBImage.BlendImageSub(gridListBitmapInfo, blendImageBitmapInfo,
                            TextureController.textureList.getItemInfo(position).getTextureBlending(), TextureController.textureList.getItemInfo(position).getTextureOpacity()));
                } else {
                    blendImage = JBImage.getBitmap(JBImage.BlendImage(gridListBitmapInfo, blendImageBitmapInfo,
                            TextureController.textureList.getItemInfo(position).getTextureBlending(), TextureController.textureList.getItemInfo(position).getTextureOpacity()));
                }
            }
        }

        // With one texture this info is the list's only entry, so it is released exactly once
        // here. With two, it is the merged result, and the two list entries are released below.
        if (blendImageBitmapInfo != null)
            JBImage.releaseBitmapInfo(blendImageBitmapInfo);

        if (blendBmpInfoList.size() == 2) {
            JBImage.releaseBitmapInfo(blendBmpInfoList.get(0));
            JBImage.releaseBitmapInfo(blendBmpInfoList.get(1));
        }

        // Only the last loaded pair is still live, because when a sub-texture exists the first
        // pair was recycled inside the loop.
        if (resizedBitmap != null)
            resizedBitmap.recycle();

        if (texImage != null)
            texImage.recycle();

        return blendImage;

    }

    public int getCachePosition(){
        return cachePosition;
    }

    public void resetCachePosition(){
        this.cachePosition = 0;
    }

    public void refreshInit(){
        init();
    }

    public void setSelectItemPosition(int position){
        selectTextureIndex = position;
    }

    public int getSelectTextureIndex(){
        return selectTextureIndex;
    }


    /**
     * Leaves gridListBitmapInfo released but still referenced; refreshInit has to run before
     * getBlendImage is called again.
     */
    public void memoryClear(){
        memoryCache.evictAll();
        JBImage.releaseBitmapInfo(gridListBitmapInfo);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public View getHeaderView(int section, View convertView, ViewGroup parent) {
        JBTextureListHeaderItemView headerView = null;

        // A new header stores itself as its tag, so a recycled convertView can be cast back
        // through getTag.
        if (convertView == null) {
            headerView = new JBTextureListHeaderItemView(context);
            headerView.setTag(headerView);
        } else {
            headerView = (JBTextureListHeaderItemView)convertView.getTag();
        }

        headerView.text.setText("TEXTURE");

        return headerView;
    }

    @Override
    public long getHeaderId(int position) {
        // Every position returns 0, so the whole grid is one section under the single header.
        return 0;
    }
}
