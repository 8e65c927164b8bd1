/*
 * Builds a scrolling list of filter previews by rendering a shrunken copy of the shared preview
 * image through each filter and caching each result as a JPEG in a temp "list" directory. init
 * must run first: it sizes the shrunken source and turns on getCount, while clear turns it off and
 * frees the source. getView maps a flat position to a group and filter, then either loads the
 * cached file or creates an AsyncTask that renders and caches it. Render tasks are queued through
 * taskList (positions in request order) and processTaskMap (position string to task). A finishing
 * task starts the queued tasks that have not run yet, and filterTaskCount tracks tasks in flight.
 */
package com.minovo.nicecam.ui.filter;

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
import com.minovo.nicecam.action.ActionFilterController;
import com.minovo.nicecam.filter.FilterObject;
import com.minovo.nicecam.filter.FilterProcessManager;
import com.minovo.nicecam.filter.FunctionObject;
import com.minovo.nicecam.filter.ThemeObject;
import com.minovo.nicecam.root.RookieType;
import com.minovo.nicecam.service.ImageService;
import com.minovo.nicecam.util.old.Executor;
import com.minovo.nicecam.util.old.Size;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class JBFilterListScrollAdapter extends BaseAdapter {

    private final static String TAG = "FXListScrollAdapter";

    private Context context;
    private FilterProcessManager processManager;
    /**
     * Raised in onPreExecute and lowered at the end of onPostExecute, both on the main thread;
     * clear's worker thread polls it and waits for zero before releasing the thumbnail source.
     */
    public volatile int filterTaskCount = 0;
    private int filterTotalCount = 0;
    /**
     * Shared render source for every thumbnail; set by init and released off-thread by clear.
     * While it is null, background renders return null and cacheBitmap does nothing.
     */
    public volatile JBBitmapInfo thumbPreviewBitmapInfo;
    private ImageListProcessTask processLoadBitmapTask;
    /**
     * Last task started through the queue. getView starts a newly queued task itself only while
     * this is null; otherwise onPostExecute chaining starts it.
     */
    public ImageListProcessTask processNextTask;
    private boolean isViewSet = false;

    // 아이템과 관련된 변수들
    private int itemWidth;
    private int itemHeight;
    private int itemSpacingBottom;
    private int itemSpacingLast;
    /**
     * Column count; the last itemColumnsNum filters of the last group take itemSpacingLast instead
     * of itemSpacingBottom.
     */
    private int itemColumnsNum; // 2줄 필터 레이아웃 처리

    /**
     * Position most recently bound in getView; renders farther than displayItemCount from it are
     * skipped in doInBackground.
     */
    public int lastPosition = 0;

    /**
     * Keyed by position as a string; a later put for the same position replaces the earlier task.
     */
    public HashMap<String, ImageListProcessTask> processTaskMap = new HashMap<String, ImageListProcessTask>();
    /**
     * Positions in request order; one head entry is removed whenever a chaining task finishes.
     */
    public ArrayList<Integer> taskList = new ArrayList();

    public int displayItemCount;

    /**
     * While true, getCount reports zero items.
     */
    private boolean isPreloading;

    /**
     * Flat index of the selected filter, computed in init and compared with the position in
     * getView to draw the border.
     */
    private int selectedFilterIndex;

    private int maxWidth;

    /**
     * For example, position 3 gives <temp path>/list/list_3.jpg; containsListFile and the tasks
     * rely on this same naming.
     */
    public static String getListFilePath(int position) {
        // 들어온 포지션값으로 리스트에서 필요한 파일의 절대경로를 반환한다.
        String path;
        path = JBFeature.getTempPath() + "/list" + File.separator + "list_" + position + ".jpg";
        return path;
    }

    public static boolean containsListFile(int position) {
        // 들어온 포지션값으로 리스트에서 필요한 파일이 존재하는지 반환한다.
        File file = new File(getListFilePath(position));
        return file.exists();
    }

    /**
     * A null image does nothing, and an existing file is never overwritten. If compression fails
     * or throws, the partly written file is deleted so that containsListFile does not report a
     * broken cache entry.
     */
    public static void cacheTempBitmap(String path, Bitmap image) {
        if (image != null) {
            // directory 가 없으면 생성한다.
            File directory = new File(JBFeature.getTempPath() + "/list");
            if (!directory.exists()) {
                directory.mkdirs();
            }

            File file = new File(path);
            if (!file.exists()) {
                FileOutputStream fileOutputStream = null;
                try {
                    file.createNewFile();

                    fileOutputStream = new FileOutputStream(file);
                    if (!image.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)) file.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                    file.delete();
                } finally {
                    if (fileOutputStream != null) {
                        try {
                            fileOutputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns null when the file is missing; BitmapFactory.decodeFile also returns null for an
     * undecodable file.
     */
    public static Bitmap loadTempBitmap(String path) {
        // 주어진 경로에 bitmap 이 존재하면 bitmap 을 반환한다.
        File file = new File(path);
        if (file.exists()) {
            return BitmapFactory.decodeFile(path, new BitmapFactory.Options());
        }

        return null;
    }

    public int getFilterTotalCount() {
        // 전체 필터 개수를 반환한다.
        return filterTotalCount;
    }

    public JBFilterListScrollAdapter(Context context) {
        // 기본 생성자
        this.context = context;

        processManager = new FilterProcessManager();
    }

    /**
     * Must run before the adapter reports any items, because it sets isViewSet, the thumbnail
     * source, the filter count and the selected index.
     */
    public void init(
            final int itemWidth,
            final int itemHeight,
            final int itemSpacingBottom,
            final int itemSpacingLast,
            final int itemColumnsNum) {
        // 아이템뷰가 생성되었음을 알린다.
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        this.itemSpacingBottom = itemSpacingBottom;
        this.itemSpacingLast = itemSpacingLast;
        this.itemColumnsNum = itemColumnsNum;
        // Integer division first. For example, heightPixels 1920 and itemHeight 200 give 9, times
        // 2 is 18, plus 4 is 22 positions.
        this.displayItemCount = context.getResources().getDisplayMetrics().heightPixels / itemHeight * 2 + 4;

        ImageService imageService = ImageService.sharedInstance();

        // 썸네일로 사용할 bitmap 정보를 구성한다.
        Size previewSize = imageService.getPreviewSize();
        // Width over height of the preview; the branches below pick the thumbnail shape from it.
        float previewScale = (float)((Integer) previewSize.width) / ((Integer) previewSize.height);
        float targetSize = itemWidth / JBDevice.getScreenDensity() * JBDevice.getScreenDensityRatio(0.5f);

        // Wider than 2:1, the height works out to targetSize / 2, so a targetSize of 120 yields a
        // 120x60 thumbnail whatever the real ratio is.
        if (previewScale > 2) { // 2 : 1 이상의 가로 너비가 클 경우
            thumbPreviewBitmapInfo = JBImage.ResizeBitmap(
                    (int)targetSize,
                    (int)(((Integer) previewSize.height) * (targetSize / (((Integer) previewSize.height) * 2))),
                    imageService.getPreviewBitmapInfo());
        } else if (previewScale < 0.5f) {
            // Taller than 1:2, the height works out to targetSize * 2, so 120 yields 120x240.
            thumbPreviewBitmapInfo = JBImage.ResizeBitmap(
                    (int)targetSize,
                    (int)(((Integer) previewSize.height) * (targetSize * 2 / ((Integer) previewSize.height))),
                    imageService.getPreviewBitmapInfo());
        } else {
            // Otherwise the aspect ratio is kept. For example, a 1080x1440 preview with targetSize
            // 120 scales by about 0.111 to 120x160.
            float dotPerPixel = targetSize / ((Integer) previewSize.width);

            thumbPreviewBitmapInfo = JBImage.ResizeBitmap(
                    (int)(((Integer) previewSize.width) * dotPerPixel),
                    (int)(((Integer) previewSize.height) * dotPerPixel),
                    imageService.getPreviewBitmapInfo());
        }

        filterTotalCount = ActionFilterController.getFilterTotalCount();

        selectedFilterIndex = ActionFilterController.getTotalIndexFromGroupFilterIndex(
                ActionFilterController.selectedFilterGroup,
                ActionFilterController.selectedFilterIndex);

        // From here getCount can return filterTotalCount.
        isViewSet = true;

        maxWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The adapter stops reporting items at once, but the thumbnail is freed later on a new thread,
     * after every in-flight task has finished using it.
     */
    public void clear() {
        // 사용되었던 데이터들을 전부 해제한다.
        isViewSet = false;
        final JBBitmapInfo releaseBitmapInfo = thumbPreviewBitmapInfo;

        JBThread.runAsync(new Runnable() {
            @Override
            public void run() {
                // 모든 작업이 완료될때까지 대기한다.
                while (filterTaskCount > 0) {
                    JBThread.sleepCurrentThreadUnException(0.01f);
                }

                // clear thumbnail bitmap
                JBImage.releaseBitmapInfo(releaseBitmapInfo);
                // The field is nulled only if it still holds the released object, so a thumbnail
                // set by a later init survives.
                if (thumbPreviewBitmapInfo == releaseBitmapInfo) {
                    thumbPreviewBitmapInfo = null;
                }
            }
        }, JBThread.Type.NEW);

        // The queues are emptied right away; tasks that are already running still finish and lower
        // filterTaskCount.
        taskList.clear();
        processTaskMap.clear();
    }

    public int getItemWidth() { return itemWidth; }

    public int getItemHeight() {
        return itemHeight;
    }

    /**
     * Renders one filter on the shared thumbnail and returns an independent bitmap. It runs on
     * background threads from doInBackground, and on the caller's thread from cacheBitmap.
     */
    public Bitmap getBitmap(ThemeObject themeObject, FilterObject filterObject) {
        Bitmap listBitmap;
        // Works on a copy of the theme's functions at default values, so changes to skip and
        // texture values stay in this list.
        ArrayList<FunctionObject> defaultFilterList = themeObject.copyFunctionsDefaultValue();

        // 모든 레이어를 skip 한다.
        for (int i = 0; i < defaultFilterList.size(); i++) {
            defaultFilterList.get(i).skip = true;
        }

        // 텍스쳐가 포함되어 있으면 세팅한다.
        for (int i = 0; i < defaultFilterList.size(); i++) {
            FunctionObject functionObject = defaultFilterList.get(i);
            if (FunctionObject.FunctionType.kRKFunctionTexture.equalsIgnoreCase(functionObject.functionType) ||
                    FunctionObject.FunctionType.kRKFunctionLightLeak.equalsIgnoreCase(functionObject.functionType) ||
                    FunctionObject.FunctionType.kRKFunctionFilmGrain.equalsIgnoreCase(functionObject.functionType)) {
                functionObject.resetValue();
                FilterProcessManager.refreshTextureWithFilter(filterObject, functionObject, JBAssetUtil.BitmapType.THUMBNAIL, JBImage.JBImageTextureTransform.JBImageTextureTransformNone);
            }
        }

        // bitmap 을 반환한다.
        JBBitmapInfo previewBitmapInfo = processManager.processedImage(
                thumbPreviewBitmapInfo,
                themeObject, filterObject, defaultFilterList,
                false);
        // The result is copied into a mutable ARGB_8888 bitmap before the processed info is
        // released on the next line, so the returned bitmap does not depend on it.
        listBitmap = previewBitmapInfo.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
        JBImage.releaseBitmapInfo(previewBitmapInfo);

        // 텍스쳐가 포함되어 있으면 해제해준다.
        for (int i = 0; i < defaultFilterList.size(); i++) {
            FunctionObject functionObject = defaultFilterList.get(i);
            if (FunctionObject.FunctionType.kRKFunctionTexture.equalsIgnoreCase(functionObject.functionType) ||
                    FunctionObject.FunctionType.kRKFunctionLightLeak.equalsIgnoreCase(functionObject.functionType) ||
                    FunctionObject.FunctionType.kRKFunctionFilmGrain.equalsIgnoreCase(functionObject.functionType)) {
                functionObject.resetValue();
            }
        }

        // 아이템 중복 방지를 위한 캐시 방지
        if (listBitmap != null) {
            if (!listBitmap.isRecycled()) {
                for (int i = 0; i < defaultFilterList.size(); i++) {
                    FunctionObject functionObject = defaultFilterList.get(i);
                    processManager.clearCacheWithFunctions(functionObject);
                }
            }
        }

        return listBitmap;
    }

    @Override
    public int getCount() {
        // Zero items unless init ran without a later clear, themes are loaded, a group is selected
        // and no preload is under way.
        if (isViewSet &&
                ActionFilterController.themes != null && !ActionFilterController.themes.isEmpty() &&
                ActionFilterController.selectedFilterGroup != -1 && !isPreloading) {
            return filterTotalCount;
        }

        return 0;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // position 값을 통해 리스트에서 데이터를 꺼내어 반환한다.
        // 그룹핑 된 필터 리스트를 위한 노가다
        int[] indexList = ActionFilterController.getGroupFilterIndexFromTotalIndex(position);
        int groupIndex = indexList[0];
        int groupIndexCount = indexList[1];
        int filterIndex = indexList[2];
        int filterIndexCount = indexList[3];

        JBFilterListItemView filterListItemView;

        if (convertView == null) {
            filterListItemView = new JBFilterListItemView(context);
        } else {
            filterListItemView = (JBFilterListItemView)convertView;
        }

        // Detects the bottom row. For example, with 10 filters in the last group and 2 columns,
        // filters 8 and 9 get itemSpacingLast.
        if (filterIndex >= filterIndexCount - itemColumnsNum && groupIndex == groupIndexCount - 1) {
            filterListItemView.setSize(itemWidth, itemHeight, itemSpacingLast);
        } else {
            filterListItemView.setSize(itemWidth, itemHeight, itemSpacingBottom);
        }

        ///////////////////////////////////////////////////////////////////////////////////////////////////

        lastPosition = position;

        // 이미지가 없어도 자리는 차지되도록 그린다.
        filterListItemView.imageView.setImageDrawable(null);

        if (selectedFilterIndex == position &&
                ActionFilterController.selectedFilterIndex != -1) {
            filterListItemView.imageView.setBorderEnable(true);
        } else {
            filterListItemView.imageView.setBorderEnable(false);
        }

        // The tag records which position the view shows now; tasks compare it with their own
        // position so that results for views recycled in the meantime are dropped.
        filterListItemView.imageView.setTag(String.valueOf(position));

        filterListItemView.textView.setText(ActionFilterController.themes.get(groupIndex).getFilterAt(filterIndex).getFilterName2().toUpperCase());

        ///////////////////////////////////////////////////////////////////////////////////////////////////

        if (containsListFile(position)) {
            // 리스트 파일이 존재하면 모아놓은 작업에 추가하지 않고 bitmap 을 로드한다. 다른 작업보다 먼저 실행된다.
            processLoadBitmapTask = new ImageListProcessTask(filterListItemView, groupIndex, filterIndex, position, false);
            processLoadBitmapTask.execute(RookieType.ActionTaskId.TASK_SUB);
        } else {
            // 리스트 파일이 존재하지 않으면 모아놓은 작업에 추가한다.

            if (taskList.isEmpty()) {
                ImageListProcessTask processImageTask = new ImageListProcessTask(filterListItemView, groupIndex, filterIndex, position, true);

                // 기존 작업을 먼저 제거한다.
                if (!processTaskMap.containsKey(String.valueOf(position))) {
                    processTaskMap.remove(String.valueOf(position));
                }

                // 현재 작업을 추가한다.
                processTaskMap.put(String.valueOf(position), processImageTask);
                taskList.add(position);

                processImageTask.execute(RookieType.ActionTaskId.TASK_SUB);
            } else {
                ImageListProcessTask processImageTask = new ImageListProcessTask(filterListItemView, groupIndex, filterIndex, position, true);

                // 기존 작업을 먼저 제거한다.
                if (!processTaskMap.containsKey(String.valueOf(position))) {
                    processTaskMap.remove(String.valueOf(position));
                }

                // 현재 작업을 추가한다.
                processTaskMap.put(String.valueOf(position), processImageTask);
                taskList.add(position);

                // 실행되고 있는 작업이 없으면 실행을 요청한다.
                if (processNextTask == null) {
                    processNextTask = processImageTask;
                    processImageTask.execute(RookieType.ActionTaskId.TASK_SUB);
                }
            }
        }

        return filterListItemView;
    }

    /**
     * Renders and writes synchronously on the caller's thread. It does nothing if the file already
     * exists or the thumbnail source is not ready.
     */
    public void cacheBitmap(int position) {
        // 백그라운드에서 캐싱한다.
        if (!containsListFile(position)) {
            // 그룹핑 된 필터 리스트를 위한 노가다
            int[] indexList = ActionFilterController.getGroupFilterIndexFromTotalIndex(position);
            int groupIndex = indexList[0];
            int filterIndex = indexList[2];

            ThemeObject themeObject = ActionFilterController.themes.get(groupIndex);
            FilterObject filterObject = themeObject.getFilterAt(filterIndex);

            String path = getListFilePath(position);
            if (thumbPreviewBitmapInfo != null) {
                Bitmap listBitmap = getBitmap(themeObject, filterObject);

                cacheTempBitmap(path, listBitmap);
            }
        }
    }

    /**
     * Produces one item's bitmap off the main thread, either by loading the cached file or by
     * rendering and caching it, and then puts it into the item view if that view still shows the
     * same position.
     */
    private class ImageListProcessTask extends AsyncTask<Object, Integer, Bitmap> {

        // 완료 후 다음 작업을 이어서 실행할지 여부
        private final boolean doNextProcess;

        // 아이템뷰
        private JBFilterListItemView filterItemView;

        // position 을 설정한다.
        private int position;
        private String tag;

        /**
         * When set, the task is exempt from the distance skip and this executor runs after the
         * result is delivered.
         */
        private Executor completion = null;

        private ThemeObject theme;
        private FilterObject filter;

        public ImageListProcessTask(JBFilterListItemView filterItemView, final int groupIndex, final int filterIndex, final int position, final boolean doNextProcess) {
            super();
            // 아이템뷰, 포지션, 인덱스로 초기화한다.
            this.filterItemView = filterItemView;
            this.position = position;
            // Captures the view's tag, set by getView just before construction, for the position
            // check in doInBackground.
            tag = (String)filterItemView.imageView.getTag();
            this.doNextProcess = doNextProcess;
            theme = ActionFilterController.themes.get(groupIndex);
            filter = theme.getFilterAt(filterIndex);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // 메인스레드에서 작업을 진행한다.
            filterTaskCount++;

            if (filterItemView != null) {
                filterItemView.progressBar.startProgress();

                filterItemView.imageView.setImageDrawable(null);
            }
        }

        @Override
        public Bitmap doInBackground(final Object... params) {
            // 백그라운드 스레드에서 작업을 진행한다.
            if (!isCancelled() && position == Integer.parseInt(tag)) {
                String path = getListFilePath(position);

                if (containsListFile(position)) {
                    return loadTempBitmap(path);
                } else {
                    // The && binds tighter than the ||. For example, with lastPosition 40,
                    // displayItemCount 22 and position 10, the distance 30 exceeds 22, so nothing
                    // is rendered or cached and the item renders again when it is bound later.
                    if (Math.abs(position - lastPosition) > displayItemCount && completion == null || thumbPreviewBitmapInfo == null) {
                        return null;
                    }

                    Bitmap listBitmap = getBitmap(theme, filter);
                    cacheTempBitmap(path, listBitmap);

                    return listBitmap;
                }
            }

            return null;
        }

        @Override
        public void onPostExecute(Bitmap image) {

            // 이미지값에 의해 처리를 달리한다.
            if (image != null) {
                // Rereads the live tag, because the view may have been rebound during the
                // background work; the progress indicator stops only on this path.
                if (filterItemView != null && position == Integer.parseInt((String)(filterItemView.imageView.getTag()))) {
                    filterItemView.progressBar.stopProgress();
                    filterItemView.imageView.setImageBitmap(image);
                }
            }

            // 다음 작업이 진행될 수 있도록한다.
            if (doNextProcess) {
                if (!taskList.isEmpty()) {
                    // Removes the head of the list, which need not be this task's position.
                    taskList.remove(0);
                }

                if (!taskList.isEmpty()) {
                    // Starts every queued task that has not run yet. Checking the status avoids
                    // calling execute twice on the same AsyncTask, which throws. processNextTask
                    // ends up reflecting the last entry examined.
                    for (int i = 0; i < taskList.size(); i++) {
                        ImageListProcessTask nextProcessTask = processTaskMap.get(String.valueOf(taskList.get(i)));
                        if (nextProcessTask.getStatus() != Status.RUNNING && nextProcessTask.getStatus() != Status.FINISHED) {
                            nextProcessTask.execute(RookieType.ActionTaskId.TASK_SUB);
                            processNextTask = nextProcessTask;
                        } else {
                            processNextTask = null;
                        }
                    }
                }
            }

            // 완료 블록이 존재하여면 실행한다.
            if (completion != null) {
                completion.execute();
            }

            // Lowered last, so clear's wait also covers this callback and the completion executor.
            filterTaskCount--;
        }
    }
}
