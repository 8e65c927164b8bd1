/*
 * Feeds a sticky-header grid of filter thumbnails: each cell shows the shared preview image run
 * through one filter, and each header names the theme that owns that run of cells. init scales the
 * preview down once into thumbPreviewBitmapInfo, which every background task filters. getView
 * binds a cell and starts an ImageListProcessTask, which takes the result from MemCache, then from
 * a temp JPEG recorded in processedPathMap, and otherwise renders it, saves it and records the
 * path. Render tasks started from getView are queued in taskList and processTaskMap and started
 * from one another's onPostExecute, while preloadCategoryImage renders the first cells of the
 * selected group before getCount stops returning 0. clear() stops this and refreshInit starts it
 * again.
 */
package com.minovo.nicecam.ui.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.privodex.lib.engine.JBBitmapInfo;
import com.privodex.lib.engine.JBImage;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.util.JBAssetUtil;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;
import com.minovo.nicecam.R;
import com.minovo.nicecam.action.ActionFilterController;
import com.minovo.nicecam.filter.FilterObject;
import com.minovo.nicecam.filter.FilterProcessManager;
import com.minovo.nicecam.filter.FunctionObject;
import com.minovo.nicecam.filter.ThemeObject;
import com.minovo.nicecam.root.RookieType;
import com.minovo.nicecam.service.ImageService;
import com.minovo.nicecam.util.old.Executor;
import com.minovo.nicecam.util.old.MemCache;
import com.minovo.nicecam.util.old.Size;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class Adapter_FilterStickyList extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

    /**
     * Shared by every adapter instance and kept across clear(), mapping a position string such as
     * "12" to the temp JPEG written for it; reads and writes lock on the map itself because
     * background tasks add entries.
     */
    public static HashMap<String, String> processedPathMap = new HashMap<>();

    public FilterProcessManager processManager;

    /**
     * The queued render task most recently started by getView or onPostExecute; getView starts a
     * newly queued task at once only while this is null.
     */
    public ImageListProcessTask processNextTask;
    /**
     * The last disk-load task created by getView; clear() cancels it if it is still running.
     */
    private ImageListProcessTask processLoadBitmapTask;

    /**
     * Downscaled preview that every render task filters; guarded by the adapter's monitor together
     * with isViewSet, so clear() cannot release it while a task is processing it.
     */
    public JBBitmapInfo thumbPreviewBitmapInfo;

    private Context context;
    private int itemW;
    private int itemH;
    private int maxWidth;

    /**
     * How many cells a preload renders, and how many positions a view-bound render may be from
     * lastPosition before it is skipped.
     */
    public int displayItemCount;
    private int selectedFilterIndex;

    private int filterTotalCount = 0;
    /**
     * While true, getCount returns 0, so the grid stays empty until the preload completion resets
     * it.
     */
    public boolean isPreloading = false;

    private boolean isViewSet = false;

    /**
     * Position most recently bound in getView; render tasks compare against it to drop work for
     * cells scrolled far away.
     */
    public int lastPosition = 0;

    /**
     * Latest task created for each position string, looked up when a finished queued task starts
     * the others.
     */
    public HashMap<String, ImageListProcessTask> processTaskMap = new HashMap<>();
    /**
     * Positions of queued render tasks in the order getView added them; each finished queued task
     * removes the head.
     */
    public ArrayList<Integer> taskList = new ArrayList<>();


    public Adapter_FilterStickyList(Context c, int _itemW, int _itemH) {
        this.context = c;
        init(_itemW, _itemH);
    }

    private void init(int _itemW, int _itemH) {
        itemW = _itemW;
        itemH = _itemH;
        // Two screens' worth of rows plus four, e.g. heightPixels 1920 and _itemH 200 give
        // 1920/200 = 9 (integer division), then 9*2+4 = 22.
        displayItemCount = (context.getResources().getDisplayMetrics().heightPixels / _itemH) * 2 + 4;

        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;

        processManager = new FilterProcessManager();

        ImageService imageService = ImageService.sharedInstance();
        Size<Integer> previewSize = imageService.getPreviewSize();
        float scale;
        float imageRatio = (float) previewSize.width / previewSize.height;
        float baseSize;
        int cellSize = (int) (context.getResources().getDimension(R.dimen.filter_list_item_width));
        if (previewSize.width < previewSize.height) baseSize = previewSize.width;
        else baseSize = previewSize.height;
        // The shorter preview side is scaled by cellSize/screenWidth, e.g. a 1080x1440 preview,
        // screenWidth 1080 and cellSize 200 give baseSize 1080 and scale 200.
        scale = ((float) cellSize * (baseSize / (float) screenWidth));
        // Very wide or very tall previews get a thumbnail height derived from the cell width
        if (imageRatio > 2) {
            // A preview wider than 2:1 becomes scale wide and scale/2 tall, e.g. 2000x900 with
            // screenWidth 1080 and cellSize 200 gives scale 166.67 and a 166x83 thumbnail.
            thumbPreviewBitmapInfo = JBImage.ResizeBitmap(
                    (int) scale,
                    (int) ( previewSize.height * ( scale / ( previewSize.height * 2 ) ) ) ,
                    imageService.getPreviewBitmapInfo());
        } else if (imageRatio < 0.5f) {
            // A preview taller than 1:2 becomes scale wide and 2*scale tall.
            thumbPreviewBitmapInfo = JBImage.ResizeBitmap(
                    (int) scale,
                    (int) ( previewSize.height * ( scale * 2 / previewSize.height ) ) ,
                    imageService.getPreviewBitmapInfo());
        } else {
            // Otherwise both sides are multiplied by scale/width, keeping the aspect ratio: the
            // 1080x1440 example gives 200x266 (1440*200/1080 = 266.67, truncated).
            thumbPreviewBitmapInfo = JBImage.ResizeBitmap(
                    (int) (previewSize.width * ( scale / previewSize.width ) ),
                    (int) (previewSize.height * ( scale / previewSize.width ) ),
                    imageService.getPreviewBitmapInfo());
        }

        filterTotalCount = ActionFilterController.getFilterTotalCount();
        // The selection is read only here, so the border in getView follows a later selection
        // change only after refreshInit.
        selectedFilterIndex = ActionFilterController.getTotalIndexFromGroupFilterIndex(ActionFilterController.selectedFilterGroup, ActionFilterController.selectedFilterIndex);

        // Setting the flag under the adapter's monitor pairs with clear() and the check in
        // doInBackground, so render tasks resume only once the new thumbnail exists.
        synchronized (this) {
            isViewSet = true;
        }

        maxWidth = context.getResources().getDisplayMetrics().widthPixels;

    }

    /**
     * Rebuilds the thumbnail, process manager and counts and sets isViewSet again, which is how
     * processing restarts after clear().
     */
    public void refreshInit(int _itemW, int _itemH) {
        init(_itemW, _itemH);
    }

    @Override
    public int getCount() {
        // Empty until the adapter is set up, themes are loaded, a group is selected and no preload
        // is running; otherwise every filter of every theme is a cell.
        if (!isViewSet || ActionFilterController.themes == null || ActionFilterController.themes.isEmpty() || ActionFilterController.selectedFilterGroup == -1 || this.isPreloading) return 0;
        return filterTotalCount;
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
        // Splits the flat position into the theme index [0] and the filter index within that theme
        // [1].
        int[] indexes = ActionFilterController.getGroupFilterIndexFromTotalIndex(position);
        final int themeIndex = indexes[0];
        final int filterIndex = indexes[1];

        JBFilterListItemView view;

        if (convertView == null) view = new JBFilterListItemView(this.context);
        else view = (JBFilterListItemView) convertView;

        // Recorded before any task is created, so render tasks for far-off positions compare
        // against the newest bind.
        lastPosition = position;

        Bitmap currentBitmap = null;
        BitmapDrawable drawable = (BitmapDrawable) view.imageView.getDrawable();
        if (drawable != null) currentBitmap = drawable.getBitmap();
        else currentBitmap = null;

        // The bitmap a reused view showed is detached and recycled before rebinding, so the cell
        // does not keep a previous position's image.
        view.imageView.setImageBitmap(null);
        if (currentBitmap != null) currentBitmap.recycle();

        // The border marks the cell at the selected total index, and only while a filter is
        // selected (not -1).
        if (selectedFilterIndex == position && ActionFilterController.selectedFilterIndex != -1) {
            view.imageView.setBorderEnable(true);
        } else {
            view.imageView.setBorderEnable(false);
        }

        // The tag ties the view to this position; tasks capture it, and onPostExecute sets the
        // image only while the tag still matches.
        String viewTag = String.valueOf(position);
        view.imageView.setTag(viewTag);

        view.textView.setText(ActionFilterController.themes.get(themeIndex).getFilterAt(filterIndex).getFilterName2().toUpperCase());

        // A thumbnail already on disk is loaded by a task that never joins the queue
        // (doNextProcess false).
        if (hasProcessedPath(position)) {
            processLoadBitmapTask = new ImageListProcessTask(view, themeIndex, filterIndex, position, false);
            processLoadBitmapTask.execute(RookieType.ActionTaskId.TASK_SUB);
        } else {
            // With an empty queue the new render task starts at once; processNextTask is not set
            // here, so a later bind may start another one too.
            if (taskList.isEmpty()) {
                ImageListProcessTask processTask = new ImageListProcessTask(view, themeIndex, filterIndex, position, true);

                if (!processTaskMap.containsKey(String.valueOf(position))) {
                    processTaskMap.remove(String.valueOf(position));
                }
                // put replaces any earlier task kept for this position, so the queue walk in
                // onPostExecute finds the newest one.
                processTaskMap.put(String.valueOf(position), processTask);
                taskList.add(position);
                processTask.execute(RookieType.ActionTaskId.TASK_SUB);
            } else {
                ImageListProcessTask processTask = new ImageListProcessTask(view, themeIndex, filterIndex, position, true);

                if (!processTaskMap.containsKey(String.valueOf(position))) {
                    processTaskMap.remove(String.valueOf(position));
                }
                processTaskMap.put(String.valueOf(position), processTask);
                taskList.add(position);
                // Otherwise the task waits in the queue until a finished queued task starts it
                // from onPostExecute, unless no queued task is marked as started.
                if (processNextTask == null) {
                    processNextTask = processTask;
                    processTask.execute(RookieType.ActionTaskId.TASK_SUB);
                }
            }
        }

        return view;
    }

    /**
     * Both lookups key on the position string and lock the static map because render tasks add to
     * it from background threads.
     */
    private static boolean hasProcessedPath(int position) {
        synchronized (processedPathMap) {
            return processedPathMap.containsKey(String.valueOf(position));
        }
    }

    private static String getProcessedPath(int position) {
        synchronized (processedPathMap) {
            return processedPathMap.get(String.valueOf(position));
        }
    }

    /**
     * Writes the bitmap as a quality-100 JPEG, creating the temp list directory first; an existing
     * file is left as is, and a failed compress or any exception deletes the partial file, so the
     * caller's exists check does not record it.
     */
    public void saveTempFilterBitmap(String path, Bitmap bitmap) {
        File rootDirectory = new File(JBFeature.getTempPath() + "/list");
        if (!rootDirectory.exists()) rootDirectory.mkdirs();

        FileOutputStream fileOutputStream = null;

        File tempFile = new File(path);

        if (!tempFile.exists()) {
            try {
                tempFile.createNewFile();
                fileOutputStream = new FileOutputStream(tempFile);

                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)) tempFile.delete();
            } catch (Exception e) {
                e.printStackTrace();
                tempFile.delete();
            } finally {
                try {
                    if (fileOutputStream != null) fileOutputStream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }

    }

    /**
     * Returns null when the file is missing; decoding as RGB_565 uses two bytes per pixel instead
     * of four, halving the memory of each opaque thumbnail.
     */
    public Bitmap loadTempFilterBitmap(String path) {
        File tempFile = new File(path);
        if (!tempFile.exists()) return null;

        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeFile(path, bitmapOptions);
    }

    /**
     * Renders the first displayItemCount filters of the selected group in the background, hiding
     * the grid meanwhile, and calls completion once enough of them are done; positions already on
     * disk count as done at once.
     */
    public void preloadCategoryImage(final Executor completion) {
        Executor preloadCompletion = new Executor() {
            // Counted per batch, so a task of this batch finishing late does not count towards
            // the next batch.
            private int batchFinishedCount = 0;

            @Override
            public void execute() {
                batchFinishedCount++;
                // Completion fires one short of the full batch. For example, displayItemCount 22
                // fires on the 21st finished task, then lastPosition resets and getCount stops
                // returning 0.
                if (batchFinishedCount == displayItemCount - 1) {
                    completion.execute();
                    lastPosition = 0;
                    isPreloading = false;
                }
            }
        };

        // Set before any task starts, so getCount returns 0 for the whole preload.
        isPreloading = true;
        for (int i = 0; i < displayItemCount; i++) {
            // i is the filter index within the selected group; it is turned into a total index and
            // back so the task receives theme and filter indexes.
            int filterIndex = ActionFilterController.getTotalIndexFromGroupFilterIndex(ActionFilterController.selectedFilterGroup, i);
            int[] resultIndex = ActionFilterController.getGroupFilterIndexFromTotalIndex(filterIndex);

            int themeIndex = resultIndex[0];
            int filterIndex2 = resultIndex[1];

            if (hasProcessedPath(filterIndex)) {
                Log.i("test", "preload : " + filterIndex + " / group : " + themeIndex + " / filter : " + filterIndex2);
                preloadCompletion.execute();
            } else {
                // Preload tasks carry the counting completion and no view, so they are not skipped
                // for distance from lastPosition and never join the queue.
                ImageListProcessTask processTask = new ImageListProcessTask(themeIndex, filterIndex2, filterIndex, preloadCompletion);
                processTask.execute(RookieType.ActionTaskId.TASK_SUB);

                Log.d("test", "preload : " + filterIndex + " / group : " + themeIndex + " / filter : " + filterIndex2);
            }
        }

    }

    /**
     * Produces one cell's thumbnail off the UI thread: from MemCache, from the temp JPEG, or by
     * running the filter over thumbPreviewBitmapInfo and saving the result.
     */
    private class ImageListProcessTask extends AsyncTask<Object, Integer, Bitmap> {

        private JBFilterListItemView filterItemView;
        private ThemeObject theme;
        private FilterObject filter;
        private ArrayList<FunctionObject> functions;
        private String tag;
        private int position;
        /**
         * True only for render tasks that getView queued; such a task, on finishing, dequeues
         * itself and starts the waiting ones.
         */
        private final boolean doNextProcess;

        private Executor completion = null;

        /**
         * Preload constructor: there is no view, and the tag is simply the position.
         */
        public ImageListProcessTask(int themeIndex, int filterIndex, int position, Executor completion) {

            this.position = position;
            this.tag = String.valueOf(position);

            this.completion = completion;

            doNextProcess = false;

            theme = ActionFilterController.themes.get(themeIndex);
            filter = theme.getFilterAt(filterIndex);
            // Each task works on its own copy of the theme's default function values, and every
            // copy is marked skip before processing.
            functions = theme.copyFunctionsDefaultValue();

            for (int i = 0; i < functions.size(); i++) {
                functions.get(i).skip = true;
            }

        }

        /**
         * View-bound constructor: the tag is read from the view, which getView has just set to
         * this position.
         */
        public ImageListProcessTask(JBFilterListItemView view, int themeIndex, int filterIndex, int position, boolean needTempCache) {

            this.filterItemView = view;
            this.position = position;
            this.tag = (String) view.imageView.getTag();

            doNextProcess = needTempCache;

            theme = ActionFilterController.themes.get(themeIndex);
            filter = theme.getFilterAt(filterIndex);
            functions = theme.copyFunctionsDefaultValue();

            for (int i = 0; i < functions.size(); i++) {
                functions.get(i).skip = true;
            }

        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            // Only view-bound tasks show progress and clear the cell's current image, recycling it
            // unless it is already recycled.
            if (filterItemView != null) {
                filterItemView.progressBar.startProgress();

                Bitmap currentBitmap = null;
                BitmapDrawable drawable = (BitmapDrawable) filterItemView.imageView.getDrawable();
                if (drawable != null) currentBitmap = drawable.getBitmap();
                else currentBitmap = null;

                filterItemView.imageView.setImageBitmap(null);

                if (currentBitmap != null && !currentBitmap.isRecycled()) currentBitmap.recycle();
            }
        }

        @Override
        public Bitmap doInBackground(Object... params) {
            // A cancelled task does nothing, and the tag captured at construction must still name
            // this position.
            if (this.isCancelled() || position != Integer.parseInt(tag)) return null;

            // The same key onPostExecute stores under, so a rendered thumbnail is reused while
            // MemCache holds it.
            String cacheKey = "FilterCategoryChild_" + this.position;
            Bitmap bitmap = MemCache.memCache.get(cacheKey);
            if (bitmap != null && !bitmap.isRecycled()) {
                return bitmap;
            } else {

                if (hasProcessedPath(position)) {

                    return loadTempFilterBitmap(getProcessedPath(position));

                } else {

                    // A view-bound render more than displayItemCount positions from the last bound
                    // cell is dropped, e.g. lastPosition 40, position 10, displayItemCount 22: 30
                    // > 22 returns null. Preload tasks carry a completion and always render.
                    if (Math.abs(position - lastPosition) > displayItemCount) {
                        if (completion == null) {
                            return null;
                        }
                    }

                    for (int i = 0; i < functions.size(); i++) {
                        FunctionObject function = functions.get(i);

                        // Texture, light leak and film grain functions are reset and their
                        // textures reloaded at thumbnail size before processing.
                        if (FunctionObject.FunctionType.kRKFunctionTexture.equalsIgnoreCase(function.functionType)
                                || FunctionObject.FunctionType.kRKFunctionLightLeak.equalsIgnoreCase(function.functionType)
                                || FunctionObject.FunctionType.kRKFunctionFilmGrain.equalsIgnoreCase(function.functionType)) {

                            function.resetValue();

                            FilterProcessManager.refreshTextureWithFilter(
                                    filter,
                                    function,
                                    JBAssetUtil.BitmapType.THUMBNAIL,
                                    JBImage.JBImageTextureTransform.JBImageTextureTransformNone);
                        }
                    }


                    JBBitmapInfo processedBitmapInfo;
                    // Holding the adapter's monitor while checking isViewSet and processing keeps
                    // clear() from releasing thumbPreviewBitmapInfo mid-render; it also makes this
                    // adapter's renders run one at a time.
                    synchronized (Adapter_FilterStickyList.this) {
                        if (!isViewSet) return null;
                        processedBitmapInfo = processManager.processedImage(
                                thumbPreviewBitmapInfo,
                                theme,
                                filter,
                                functions,
                                false);
                    }

                    // A mutable ARGB_8888 copy is taken so the processed bitmap info can be
                    // released straight after.
                    Bitmap newBitmap = processedBitmapInfo.getBitmap().copy(Bitmap.Config.ARGB_8888, true);

                    JBImage.releaseBitmapInfo(processedBitmapInfo);



                    for (int i = 0; i < functions.size(); i++) {
                        FunctionObject function = functions.get(i);

                        // The same three function types are reset again once processing is done.
                        if (FunctionObject.FunctionType.kRKFunctionTexture.equalsIgnoreCase(function.functionType)
                                || FunctionObject.FunctionType.kRKFunctionLightLeak.equalsIgnoreCase(function.functionType)
                                || FunctionObject.FunctionType.kRKFunctionFilmGrain.equalsIgnoreCase(function.functionType)) {

                            function.resetValue();

                        }
                    }

                    // One file per position, e.g. position 7 gives list_7.jpg in the temp list
                    // directory; saveTempFilterBitmap keeps an existing file rather than
                    // overwriting it.
                    String path = JBFeature.getTempPath() + "/list" + File.separator + "list_" + position +  ".jpg";

                    saveTempFilterBitmap(path, newBitmap);

                    // The path is recorded after the save, and only if the file was written, so
                    // later binds of this position take the disk path.
                    if (new File(path).exists()) {
                        synchronized (processedPathMap) {
                            processedPathMap.put(String.valueOf(position), path);
                        }
                    }

                    // After a successful render, the process manager's cache for each function is
                    // cleared.
                    if (newBitmap != null && !newBitmap.isRecycled()) {
                        int count = functions.size();
                        for (int i = 0; i < count; i++) processManager.clearCacheWithFunctions(functions.get(i));
                    }

                    return newBitmap;
                }
            }

        }

        @Override
        public void onPostExecute(Bitmap result) {
            // Every non-null result is cached, even if its cell has since been rebound to another
            // position.
            if (result != null && !result.isRecycled()) {
                String cacheKey = "FilterCategoryChild_" + position;

                Log.i("test", "cache : " + position + " / filter : " + filter.getFilterName2());

                MemCache.memCache.put(cacheKey, result);
            }

            // The image is shown only if the view's tag still names this position; otherwise the
            // result waits in MemCache for a later bind.
            if (result != null && filterItemView != null && position == Integer.parseInt((String) filterItemView.imageView.getTag())) {
                Log.i("test", "image : " + position + " / filter : " + filter.getFilterName2());

                filterItemView.progressBar.stopProgress();
                filterItemView.imageView.setImageBitmap(result);
            }

            if (doNextProcess) {
                // remove(0) removes by index, taking the head position off the queue rather than
                // the value 0.
                if (!taskList.isEmpty()) taskList.remove(0);

                if (!taskList.isEmpty()) {
                    // Each queued task not yet running or finished is started, and processNextTask
                    // ends as the last one started, or null when the last entry checked was
                    // already running or finished.
                    for (int i = 0; i < taskList.size(); i++) {
                        ImageListProcessTask task = processTaskMap.get(String.valueOf(taskList.get(i)));
                        if (task.getStatus() == AsyncTask.Status.RUNNING  || task.getStatus() == AsyncTask.Status.FINISHED) {
                            processNextTask = null;
                        } else {
                            task.execute(RookieType.ActionTaskId.TASK_SUB);
                            processNextTask = task;
                        }
                    }
                }

            }

            // Preload tasks report here whether or not they produced a bitmap, so a null result
            // still counts toward the batch.
            if (completion != null) completion.execute();
        }

    }

    @Override
    public long getHeaderId(int position) {
        // Filters of one theme share the theme's index as header id, so the grid groups them under
        // one header.
        return getHeaderIndexAt(position);
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        JBFilterListHeaderItemView view;

        if (convertView == null) view = new JBFilterListHeaderItemView(this.context);
        else view = (JBFilterListHeaderItemView) convertView;

        // The header shows the name of the theme whose range holds this position, upper-cased.
        view.text.setText(ActionFilterController.themes.get(getHeaderIndexAt(position)).getFilterGroupName().toUpperCase());

        return view;
    }

    /**
     * Finds the theme whose range [start, start + count) holds the total index, e.g. start 10 and
     * count 5 cover 10 to 14; an index no theme covers falls back to theme 0.
     */
    private int getHeaderIndexAt(int index) {
        for (int i = 0; i < ActionFilterController.themes.size(); i++) {
            ThemeObject theme = ActionFilterController.themes.get(i);
            int startIndex = theme.getFilterStartIndex();
            int count = theme.getFilterCount();
            if (startIndex <= index && startIndex + count > index) {
                return i;
            }
        }
        return 0;
    }

    public void clear() {
        // Only the last disk-load task is tracked, so only it can be cancelled here; render tasks
        // stop at the isViewSet check instead.
        if (processLoadBitmapTask != null && processLoadBitmapTask.getStatus() == AsyncTask.Status.RUNNING) processLoadBitmapTask.cancel(true);

        // Clearing the flag and releasing the thumbnail under the lock render tasks hold means no
        // render is using it while it is freed.
        synchronized (this) {
            isViewSet = false;
            JBImage.releaseBitmapInfo(thumbPreviewBitmapInfo);
        }
        // Every cached thumbnail is recycled, but processedPathMap is static and kept, so temp
        // JPEGs are reused after refreshInit.
        MemCache.memCache.recycleAll();

        // Emptying the queue lets the next getView start a render at once.
        taskList.clear();
        processTaskMap.clear();
    }

}
