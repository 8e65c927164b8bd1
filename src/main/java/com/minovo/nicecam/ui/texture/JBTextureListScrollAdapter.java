/*
 * Grid adapter that shows one thumbnail per entry of the shared texture list. Each thumbnail
 * blends the texture, plus its sub-texture when there is one, over a smaller copy of the camera
 * preview. Results are cached as JPEG files keyed by adapter name and position, so getView either
 * loads a cached file in its own task or queues a rendering task. Queued tasks are tracked in
 * taskList (positions in request order) and processTaskMap (position to task); a finishing queued
 * task starts the ones not yet started. init must run before views or blends are requested, and
 * clear waits for running tasks before releasing the preview copy.
 */
package com.minovo.nicecam.ui.texture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.privodex.lib.engine.JBBitmapInfo;
import com.privodex.lib.engine.JBImage;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBThread;
import com.privodex.lib.others.util.JBAssetUtil;
import com.minovo.nicecam.filter.FilterProcessManager;
import com.minovo.nicecam.root.RookieType;
import com.minovo.nicecam.service.ImageService;
import com.minovo.nicecam.texture.TextureController;
import com.minovo.nicecam.util.old.Size;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class JBTextureListScrollAdapter extends BaseAdapter {

    private static final String TAG = "ListScrollAdapter";
    // member : context : 사용영역 Context 객체
    private Context context;
    // member : adapterName : 사용 식별명칭
    private String adapterName;
    // member : itemWidth : 각 리스트 뷰 아이템의 넓이
    private int itemWidth;
    // member : itemHeight : 각 리스트 뷰 아이템의 높이
    private int itemHeight;
    // member : itemSpacingBottom : 각 리스트 뷰 아이템의 하단 마진
    private int itemSpacingBottom;
    // member : itemSpacingLast : 각 리스트 뷰 아이템의 하단 마진 (마지막 행)
    private int itemSpacingLast;
    // member : itemColumnsNum : 컬럼의 수
    private int itemColumnsNum;
    // 화면에 표시되는 아이템 수
    private int displayItemCount;
    /**
     * Set true by init and false by clear.
     */
    private boolean isViewSet = false;
    // 마지막 포지션
    private int lastPosition = 0;
    /**
     * Queued rendering task per position, keyed by the position as a decimal string; onPostExecute
     * looks tasks up by the integers held in taskList.
     */
    public HashMap<String, ImageListProcessTask> processTaskMap = new HashMap<String, ImageListProcessTask>();
    /**
     * Positions of queued rendering tasks in the order getView asked for them; each finished
     * queued task removes the first entry.
     */
    public ArrayList<Integer> taskList = new ArrayList<Integer>();
    /**
     * Last task made for an already cached file; such tasks never join the queue.
     */
    private ImageListProcessTask processLoadBitmapTask;
    /**
     * Task last started from the queue; getView starts a queued task itself only while this is
     * null.
     */
    public ImageListProcessTask processNextTask;
    /**
     * Tasks between onPreExecute and the end of onPostExecute; volatile so the release thread in
     * clear sees changes made on the UI thread.
     */
    public volatile int textureTaskCount = 0;
    /**
     * Item count taken in init; getView uses it to find the last row until init runs again.
     */
    private int textureTotalCount = 0;
    private FilterProcessManager processManager;
    private boolean isPreloading;
    /**
     * Position drawn with a border; -1 means no selection.
     */
    private int selectedTextureIndex;
    /**
     * Resized preview copy made in init and used as the base layer of every blend; released by
     * clear.
     */
    public JBBitmapInfo thumbPreviewBitmapInfo;
    private int maxWidth;

    public JBTextureListScrollAdapter(Context context, String adapterName) {
        this.context = context;
        this.adapterName = adapterName;
        // One FilterProcessManager per adapter, used by getBlendImage for texture transforms.
        this.processManager = new FilterProcessManager();
    }

    /**
     * Builds temp path + "/list/" + adapterName + "_" + position + ".jpg", e.g. adapter "tex" at
     * position 3 gives .../list/tex_3.jpg; the key is the list slot, not the texture itself.
     */
    public static String getListFilePath(String adapterName, int position) {
        return JBFeature.getTempPath() + "/list" + File.separator + adapterName + "_" + position + ".jpg";
    }

    public static boolean containsListFile(String adapterName, int position) {

        File file = new File(getListFilePath(adapterName, position));

        return file.exists();
    }

    /**
     * Writes the bitmap as a quality-100 JPEG only when nothing exists at path yet, creating the
     * list folder first.
     */
    public static void cacheTempBitmap(String path, Bitmap bitmap) {

        File tempFolder = new File(JBFeature.getTempPath() + "/list");

        if (!tempFolder.exists()) {
            tempFolder.mkdirs();
        }

        File file = new File(path);

        if (!file.exists()) {

            OutputStream output = null;
            boolean written = false;

            try {
                file.createNewFile();

                output = new FileOutputStream(file);

                written = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
            } catch (Exception e) {

                e.printStackTrace();

            } finally {
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e) {
                        written = false;
                        e.printStackTrace();
                    }
                }

                // Compress returned false, something threw, or close failed: the partial file is
                // deleted so a failed write leaves no file for containsListFile to find.
                if (!written) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Decodes at full size with default options; returns null when the file is absent, and
     * BitmapFactory also returns null for data it cannot decode.
     */
    public static Bitmap loadTempBitmap(String path) {

        File file = new File(path);

        if (file.exists()) {

            BitmapFactory.Options options = new BitmapFactory.Options();

            return BitmapFactory.decodeFile(path, options);
        } else {
            return null;
        }
    }

    public void init(int itemWidth,
                     int itemHeight,
                     int itemSpacingBottom,
                     int itemSpacingLast,
                     int itemColumnsNum,
                     int selectedIndex) {

        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        this.itemSpacingBottom = itemSpacingBottom;
        this.itemSpacingLast = itemSpacingLast;
        this.itemColumnsNum = itemColumnsNum;
        // Two screens of rows plus 4, with integer division: 1920 px tall and 240 px items give
        // 1920/240*2+4 = 20.
        this.displayItemCount = (this.context.getResources().getDisplayMetrics().heightPixels / itemHeight) * 2 + 4;

        ImageService service = ImageService.sharedInstance();

        Size previewSize = service.getPreviewSize();

        // Preview width divided by height as a float, e.g. 1000x1500 gives 0.667.
        float aspectRatio = (float) ((Integer) previewSize.width).intValue() / ((Integer) previewSize.height).intValue();

        // Thumbnail width comes from the item width divided by the screen density, then scaled by
        // JBDevice.getScreenDensityRatio(0.5f).
        float adjustWidth = itemWidth / JBDevice.getScreenDensity() * JBDevice.getScreenDensityRatio(0.5f);

        // Previews over twice as wide as tall: the height formula reduces to adjustWidth/2, giving
        // a 2:1 thumbnail, e.g. 100x50.
        if (aspectRatio > 2) {
            thumbPreviewBitmapInfo = JBImage.ResizeBitmap((int) adjustWidth, (int) (((Integer) previewSize.height).intValue() * (adjustWidth / (((Integer) previewSize.height).intValue() * 2))), service.getPreviewBitmapInfo());
        } else if (aspectRatio < 0.5) {
            thumbPreviewBitmapInfo = JBImage.ResizeBitmap((int) adjustWidth, (int) (((Integer) previewSize.height).intValue() * (adjustWidth * 2f / ((Integer) previewSize.height).intValue())), service.getPreviewBitmapInfo());
        } else {
            // Otherwise the preview is scaled evenly to adjustWidth: 1000x1500 with adjustWidth
            // 100 gives scale 0.1 and a 100x150 thumbnail.
            float scale = adjustWidth / ((Integer) previewSize.width).intValue();
            thumbPreviewBitmapInfo = JBImage.ResizeBitmap((int) (((Integer) previewSize.width).intValue() * scale), (int) (((Integer) previewSize.height).intValue() * scale), service.getPreviewBitmapInfo());
        }

        this.textureTotalCount = this.getCount();

        this.selectedTextureIndex = selectedIndex;

        this.isViewSet = true;

        maxWidth = this.context.getResources().getDisplayMetrics().widthPixels;
    }

    public void clear() {

        // Clears the flag at once; the rest of the teardown happens partly on another thread.
        this.isViewSet = false;
        // Captured locally so the release thread frees this exact bitmap, even if init later puts
        // a new one in the field.
        final JBBitmapInfo releaseBitmapInfo = thumbPreviewBitmapInfo;

        JBThread.runAsync(new Runnable() {
            @Override
            public void run() {
                // Polls with short sleeps until every running task has ended, so blends already in
                // progress do not read a freed preview copy.
                while (textureTaskCount > 0) {
                    JBThread.sleepCurrentThreadUnException(0.01f);
                }

                JBImage.releaseBitmapInfo(releaseBitmapInfo);
            }
        }, JBThread.Type.NEW);

        // The queue and map are emptied at once; tasks already executing still run their
        // callbacks.
        this.taskList.clear();
        this.processTaskMap.clear();
    }

    public int getItemHeight() {
        return itemHeight;
    }

    public int getItemWidth() {
        return itemWidth;
    }

    @Override
    public int getCount() {
        // Read from the shared texture list on each call, so it reflects the list as it is at that
        // moment.
        return TextureController.textureList.getItemSize();
    }

    @Override
    public Object getItem(int pos) {
        return null;
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    /**
     * Renders one position's thumbnail on the calling thread: doInBackground runs it for queued
     * tasks, cacheBitmap for direct callers. Each texture layer is loaded as a preview asset,
     * passed through NeoTextureImage and transformed to the thumbnail size with its own fill mode.
     * Two layers are first blended with each other, then the result goes over
     * thumbPreviewBitmapInfo. All intermediate infos and source bitmaps are released or recycled
     * before returning.
     */
    public Bitmap getBlendImage(int pos) {

        ArrayList<JBBitmapInfo> bitmapInfoArray = new ArrayList<JBBitmapInfo>();

        // Layer count: 2 when a subTexture exists, otherwise 1.
        int texturePosition = TextureController.textureList.getItemInfo(pos).subTexture != null ? 2 : 1;
        int width = 0;
        int height = 0;

        // Both branches end up with the preview copy's own size (w*h/w = h), so every layer is
        // transformed to match the base layer exactly.
        if (thumbPreviewBitmapInfo.getWidth() > thumbPreviewBitmapInfo.getHeight()) {
            width = thumbPreviewBitmapInfo.getWidth();
            height = thumbPreviewBitmapInfo.getWidth() * thumbPreviewBitmapInfo.getHeight() / thumbPreviewBitmapInfo.getWidth();
        } else {
            width = thumbPreviewBitmapInfo.getHeight() * thumbPreviewBitmapInfo.getWidth() / thumbPreviewBitmapInfo.getHeight();
            height = thumbPreviewBitmapInfo.getHeight();
        }

        JBBitmapInfo textureBitmapInfo = null;
        JBBitmapInfo blendBitmapInfo = null;
        Bitmap removeBitmap = null;
        Bitmap srcImage = null;
        Bitmap mainRemoveBitmap = null;
        Bitmap mainSrcImage = null;

        for (int n = 0; n < texturePosition; n++) {

            if (n == 0) {

                removeBitmap = JBAssetUtil.getTextureBitmap(TextureController.textureList.getItemInfo(pos).getTextureResourceName(), JBAssetUtil.BitmapType.PREVIEW);

                srcImage = FilterProcessManager.NeoTextureImage(removeBitmap, JBImage.JBImageTextureTransform.JBImageTextureTransformNone, removeBitmap.getWidth(), removeBitmap.getHeight());

                textureBitmapInfo = processManager.textureTransform(srcImage, processManager.textureTransformWithModeName(TextureController.textureList.getItemInfo(pos).getTextureFill()), width, height);

                bitmapInfoArray.add(textureBitmapInfo);
            } else {

                // The second pass reuses removeBitmap and srcImage, so the main texture's bitmaps
                // are kept here to be recycled at the end.
                mainRemoveBitmap = removeBitmap;
                mainSrcImage = srcImage;

                removeBitmap = JBAssetUtil.getTextureBitmap(TextureController.textureList.getItemInfo(pos).subTexture.getTextureResourceName(), JBAssetUtil.BitmapType.PREVIEW);

                srcImage = FilterProcessManager.NeoTextureImage(removeBitmap, JBImage.JBImageTextureTransform.JBImageTextureTransformNone, removeBitmap.getWidth(), removeBitmap.getHeight());

                textureBitmapInfo = processManager.textureTransform(srcImage, processManager.textureTransformWithModeName(TextureController.textureList.getItemInfo(pos).subTexture.getTextureFill()), width, height);

                bitmapInfoArray.add(textureBitmapInfo);
            }
        }

        // Counts down over the layers: with 2 layers, pass i=2 merges layer 0 and layer 1 into
        // blendBitmapInfo, and pass i=1 puts that over the preview; with 1 layer only pass i=1
        // runs, using layer 0.
        int i = bitmapInfoArray.size();

        Bitmap resultBitmap = null;

        while (i > 0) {

            if (i == 2) {

                blendBitmapInfo = JBImage.BlendImageSub(bitmapInfoArray.get(0), bitmapInfoArray.get(1), TextureController.textureList.getItemInfo(pos).getTextureBlending(), TextureController.textureList.getItemInfo(pos).getTextureOpacity());

            } else {

                JBBitmapInfo sourceBitmapInfo;

                if (blendBitmapInfo == null) {
                    sourceBitmapInfo = bitmapInfoArray.get(0);
                } else {
                    sourceBitmapInfo = blendBitmapInfo;
                }

                // AspectFit uses BlendImageSub, the same call that merges two layers, while other
                // fill modes use BlendImage; both take the main texture's blending mode and
                // opacity.
                if (TextureController.textureList.getItemInfo(pos).getTextureFill().equals("AspectFit")) {

                    textureBitmapInfo = JBImage.BlendImageSub(thumbPreviewBitmapInfo, sourceBitmapInfo, TextureController.textureList.getItemInfo(pos).getTextureBlending(), TextureController.textureList.getItemInfo(pos).getTextureOpacity());

                    resultBitmap = JBImage.getBitmap(textureBitmapInfo);

                    JBImage.releaseBitmapInfo(textureBitmapInfo);
                } else {

                    textureBitmapInfo = JBImage.BlendImage(thumbPreviewBitmapInfo, sourceBitmapInfo, TextureController.textureList.getItemInfo(pos).getTextureBlending(), TextureController.textureList.getItemInfo(pos).getTextureOpacity());

                    resultBitmap = JBImage.getBitmap(textureBitmapInfo);

                    JBImage.releaseBitmapInfo(textureBitmapInfo);
                }
            }

            i = i - 1;
        }

        // Frees every transformed layer, then the two-layer blend when one was made.
        for (JBBitmapInfo bitmapInfo : bitmapInfoArray) {
            JBImage.releaseBitmapInfo(bitmapInfo);
        }

        if (blendBitmapInfo != null) {
            JBImage.releaseBitmapInfo(blendBitmapInfo);
        }

        // srcImage and removeBitmap hold the last layer loaded; the main* pair holds the main
        // texture only when two layers ran, so each source bitmap is recycled once.
        if (srcImage != null) {
            srcImage.recycle();
        }

        if (removeBitmap != null) {
            removeBitmap.recycle();
        }

        if (mainSrcImage != null) {
            mainSrcImage.recycle();
        }

        if (mainRemoveBitmap != null) {
            mainRemoveBitmap.recycle();
        }

        return resultBitmap;
    }

    /**
     * Binds one grid cell (size and spacing, selection border, name, position tag) and starts a
     * task for its thumbnail. A cached file is loaded right away by a task outside the queue.
     * Otherwise a rendering task is registered and started now only when the queue was empty or
     * processNextTask is null; later tasks are started from onPostExecute.
     */
    public View getView(final int pos, View convertView, ViewGroup parent) {

        JBTextureListItemView itemView;

        if (convertView == null) {
            itemView = new JBTextureListItemView(this.context);
        } else {
            itemView = (JBTextureListItemView) convertView;
        }

        // Last row: with 10 items and 3 columns, only position 9 takes itemSpacingLast.
        if (pos >= this.textureTotalCount - ((this.textureTotalCount - 1) % this.itemColumnsNum + 1)) {
            itemView.setSize(this.itemWidth, this.itemHeight, this.itemSpacingLast);
        } else {
            itemView.setSize(this.itemWidth, this.itemHeight, this.itemSpacingBottom);
        }

        this.lastPosition = pos;

        // Drops the bitmap left by a reused view so an old thumbnail does not show while the new
        // one loads.
        itemView.imageView.setImageDrawable(null);

        if (this.selectedTextureIndex == pos && this.selectedTextureIndex != -1) {

            itemView.imageView.setBorderEnable(true);

        } else {

            itemView.imageView.setBorderEnable(false);
        }

        itemView.imageView.setTag(String.valueOf(pos));

        // The task compares this with its own position to discard results once the view is bound
        // to another position.
        itemView.itemPosition = pos;

        itemView.textView.setText(TextureController.textureList.getItemInfo(pos).getTextureName());

        // Cached files skip the queue: doNext is false, so this task leaves taskList alone when it
        // ends.
        if (containsListFile(this.adapterName, pos)) {

            this.processLoadBitmapTask = new ImageListProcessTask(itemView, this.adapterName, pos, false);

            this.processLoadBitmapTask.execute(RookieType.ActionTaskId.TASK_SUB);

        } else {

            if (this.taskList.isEmpty()) {

                ImageListProcessTask task = new ImageListProcessTask(itemView, this.adapterName, pos, true);

                if (!this.processTaskMap.containsKey(String.valueOf(pos))) {
                    this.processTaskMap.remove(String.valueOf(pos));
                }

                // put replaces any earlier task for this position, so the map keeps only the
                // newest, while taskList may list the position more than once.
                this.processTaskMap.put(String.valueOf(pos), task);

                this.taskList.add(Integer.valueOf(pos));

                task.execute(RookieType.ActionTaskId.TASK_SUB);

            } else {

                ImageListProcessTask task = new ImageListProcessTask(itemView, this.adapterName, pos, true);

                if (!this.processTaskMap.containsKey(String.valueOf(pos))) {
                    this.processTaskMap.remove(String.valueOf(pos));
                }

                this.processTaskMap.put(String.valueOf(pos), task);

                this.taskList.add(Integer.valueOf(pos));

                // With tasks already queued, this one starts only if no queued task is marked as
                // started; otherwise it waits in taskList.
                if (this.processNextTask == null) {

                    this.processNextTask = task;

                    task.execute(RookieType.ActionTaskId.TASK_SUB);
                }
            }
        }

        return itemView;
    }

    /**
     * Renders and writes the thumbnail on the calling thread, only when no cached file exists for
     * this position yet.
     */
    public void cacheBitmap(int position){

        if (!containsListFile(this.adapterName, position)) {

            Bitmap cacheBitmap = getBlendImage(position);

            cacheTempBitmap(getListFilePath(this.adapterName, position), cacheBitmap);
        }
    }

    /**
     * Loads or renders one thumbnail off the UI thread. onPreExecute and onPostExecute run on the
     * UI thread and bracket textureTaskCount. doNextProcess marks queued rendering tasks, which
     * advance the queue when done.
     */
    private class ImageListProcessTask extends AsyncTask<Object, Integer, Bitmap> {

        private JBTextureListItemView textureItemView;
        private int position;
        private String adapterName;
        private final boolean doNextProcess;

        public ImageListProcessTask(JBTextureListItemView itemView, String adapterName, int pos, boolean doNext) {

            this.adapterName = adapterName;
            this.textureItemView = itemView;
            this.position = pos;
            this.doNextProcess = doNext;
        }

        @Override
        public void onPreExecute() {

            super.onPreExecute();

            textureTaskCount++;

            this.textureItemView.progressBar.startProgress();
            this.textureItemView.imageView.setImageDrawable(null);
        }

        @Override
        public Bitmap doInBackground(Object... args) {

            Bitmap cacheBitmap = null;

            // Returns null without work if cancelled or if the view now shows another position.
            if (!isCancelled() && position == this.textureItemView.itemPosition) {

                String path = getListFilePath(adapterName, position);

                // Checked again here because the file may have been written after getView queued
                // this task; a render always tries to write the cache so later bindings load from
                // disk.
                boolean contains = containsListFile(this.adapterName, this.position);

                if (contains) {

                    cacheBitmap = loadTempBitmap(path);

                } else {

                    cacheBitmap = getBlendImage(position);

                    cacheTempBitmap(path, cacheBitmap);
                }
            }

            return cacheBitmap;
        }

        @Override
        public void onPostExecute(Bitmap result) {

            // The bitmap is shown only when the view still shows this position; otherwise, or for
            // a null result, the spinner keeps running.
            if (this.textureItemView != null) {

                if (result != null) {

                    if (position == this.textureItemView.itemPosition) {
                        this.textureItemView.progressBar.stopProgress();
                        this.textureItemView.imageView.setImageBitmap(result);
                    }
                }
            }

            // A queued task removes the first entry, whichever task finished, then starts every
            // queued task that is neither running nor finished. processNextTask ends as the last
            // entry's task if that one was just started, otherwise null.
            if (this.doNextProcess) {

                if (!taskList.isEmpty()) {
                    taskList.remove(0);
                }

                if (!taskList.isEmpty()) {

                    for (int n = 0; n < taskList.size(); n++) {

                        ImageListProcessTask task = processTaskMap.get(String.valueOf(taskList.get(n).intValue()));

                        if (task.getStatus() != Status.RUNNING &&
                                task.getStatus() != Status.FINISHED) {

                            task.execute(RookieType.ActionTaskId.TASK_SUB);
                            processNextTask = task;

                        } else {

                            processNextTask = null;
                        }
                    }
                }
            }

            // Decremented last, after the bitmap is set and the queue has moved on, so the release
            // thread in clear waits for this whole callback.
            textureTaskCount--;
        }
    }
}
