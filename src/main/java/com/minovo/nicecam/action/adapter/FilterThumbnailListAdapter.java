/*
 * Backs the filter thumbnail strip for the theme at ActionFilterController.selectedFilterGroup,
 * with one item per filter plus a trailing non-filter item. resetFilterGroup renders the first
 * visible thumbnails synchronously into thumbBitmapList, keyed by position string. getView binds
 * each item, and when no usable cached bitmap exists it starts a ThumbnailProcessTask that renders
 * in the background and caches the result. The selected position shows a solid filter color and an
 * icon instead of its thumbnail. groupGeneration and processingOrFinishedList, guarded by locking
 * on the list, stop tasks from an older group from caching results and stop two tasks in one group
 * from rendering the same position.
 */
package com.minovo.nicecam.action.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.privodex.lib.engine.JBBitmapInfo;
import com.privodex.lib.engine.JBImage;
import com.privodex.lib.engine.JBImage.JBImageTextureTransform;
import com.privodex.lib.others.util.JBAssetUtil;
import com.minovo.nicecam.R;
import com.minovo.nicecam.action.ActionFilterController;
import com.minovo.nicecam.filter.FilterObject;
import com.minovo.nicecam.filter.FilterProcessManager;
import com.minovo.nicecam.filter.FunctionObject;
import com.minovo.nicecam.filter.FunctionObject.FunctionType;
import com.minovo.nicecam.filter.ThemeObject;
import com.minovo.nicecam.root.RookieType;
import com.minovo.nicecam.service.ImageService;
import com.minovo.nicecam.ui.filter.JBFilterThumbItemLayout;
import com.minovo.nicecam.util.ThumbnailColorUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 하단 GUI의 Filter ListView에 대한 Adapter
 */
public class FilterThumbnailListAdapter extends BaseAdapter {

    public static final int FILTER_LIST_OPTION_ITEM = 1;

    private static final String TAG = "FilterThumbList";

    /**
     * Applied to every item's content view on each bind.
     */
    private float childContentViewDefaultAlpha = 1f;

    /**
     * Holds only the latest task; earlier tasks keep running unreferenced.
     */
    private ThumbnailProcessTask processTask;
    private Context context;

    /**
     * The view last drawn in the selected state; reset to null when the group changes.
     */
    private JBFilterThumbItemLayout selectedItem;
    private int curSelectedPosition = -1;
    // 뷰 계산 X, Y 값
    private int layoutWidth;
    private int layoutHeight;
    private int heightPadding;
    private int leftPadding;
    private int rightPadding;
    private int preLoadCount = 0;
    /**
     * Incremented by each resetFilterGroup; tasks capture it at construction and discard their
     * work when it no longer matches.
     */
    private int groupGeneration = 0;

    // 프로세스 매니저
    FilterProcessManager processManager = new FilterProcessManager();
    /**
     * Positions whose background render has been claimed. The list is also the lock for itself and
     * for groupGeneration changes.
     */
    public ArrayList<String> processingOrFinishedList = new ArrayList<>();
    /**
     * Source thumbnail, read once at construction and used as the input of every render.
     */
    public JBBitmapInfo thumbBitmapInfo = ImageService.sharedInstance().getThumbnailBitmapInfo();
    /**
     * Cached rendered thumbnails keyed by String.valueOf(position).
     */
    public HashMap<String, Bitmap> thumbBitmapList = new HashMap<>();

    public FilterThumbnailListAdapter(Context context) {
        this.context = context;

        layoutWidth = (int)context.getResources().getDimension(R.dimen.filter_bot_sub_width);
        layoutHeight = (int)context.getResources().getDimension(R.dimen.filter_bot_sub_height);
        heightPadding = (int)context.getResources().getDimension(R.dimen.filter_bot_sub_height_padding);
        leftPadding = (int)context.getResources().getDimension(R.dimen.filter_bot_sub_item_padding_short);
        rightPadding = (int)context.getResources().getDimension(R.dimen.filter_bot_sub_item_padding_long);
    }

	/**
	 * The previous view is redrawn as a thumbnail only if its tag still equals the old position,
	 * since it may since have been recycled for another one. curSelectedPosition is already
	 * updated, so that redraw takes the unselected branch of setImageViewState.
	 */
	public void setSelectedPosition(View view, int position) {
        // 기존값을 취득
        int preSelectedPosition = curSelectedPosition;
        // 들어온 값으로 변경
        curSelectedPosition = position;

        ThemeObject selected = ActionFilterController.themes.get(ActionFilterController.selectedFilterGroup);

        if (selectedItem != null) {
            // 클릭된 아이템이 있다면 기본모양 필터 이미지 표시
            if (Integer.parseInt((String)selectedItem.image.getTag()) == preSelectedPosition) {
                setImageViewState(selectedItem, selected, selected.getFilterAt(preSelectedPosition), preSelectedPosition);
            }
        }
        // 클릭된 아이템은 아이콘으로 표시
        JBFilterThumbItemLayout itemView = (JBFilterThumbItemLayout)view;
        setImageViewState(itemView, selected, selected.getFilterAt(curSelectedPosition), curSelectedPosition);

        selectedItem = itemView;

	}

    public void resetFilterGroup(int position, float listWidth) {

        // 선택 위치 설정
        curSelectedPosition = position;

        // 기존 bitmap initialize
        if (thumbBitmapList != null && !thumbBitmapList.isEmpty()) {
            // Recycles every stored bitmap. clear() then drops the entries.
            for (Bitmap b : thumbBitmapList.values()) {
                if (b != null) {
                    b.recycle();
                }
            }
            thumbBitmapList.clear();
        }
        // Clearing the claims and bumping the generation under one lock means a task's
        // check-and-claim sees either the old group or the new one, never a mix.
        synchronized (processingOrFinishedList) {
            processingOrFinishedList.clear();
            groupGeneration++;
        }
        selectedItem = null;

        // 2. 선택된 필터리스트를 취득
        ThemeObject selected = ActionFilterController.themes.get(ActionFilterController.selectedFilterGroup);
        // 3. 선택된 필터 그룹에 대한 썸네일 얻기
        // preLoadCount 설정
        preLoadCount = (int)Math.ceil(listWidth / (layoutWidth + leftPadding));
        if (preLoadCount > selected.getFilterCount()) {
            preLoadCount = selected.getFilterCount();
        }

        for (int i = 0; i < preLoadCount; i++) {
            // 처리할 필터
            FilterObject loadFilter = selected.getFilterAt(i);

            // 필터 오브젝트의 모든 기능을 취득
            ArrayList<FunctionObject> functions = selected.copyFunctionsDefaultValue();
            // 필터에 포함된 기능 리스트
            ArrayList<FunctionObject> checkFunctions = new ArrayList<FunctionObject>();
            // 기능의 수만큼 루프
            for (int j = 0; j < functions.size(); j++) {
                // 기능 얻기
                FunctionObject functionObject = functions.get(j);
                // 1. light leak, fx 설정
                if (FunctionType.kRKFunctionTexture.equalsIgnoreCase(functionObject.functionType)
                        || FunctionType.kRKFunctionLightLeak.equalsIgnoreCase(functionObject.functionType)
                        || FunctionType.kRKFunctionFilmGrain.equalsIgnoreCase(functionObject.functionType)) {

                    FilterProcessManager.refreshTextureWithFilter(loadFilter, functionObject,
                            JBAssetUtil.BitmapType.THUMBNAIL, JBImageTextureTransform.JBImageTextureTransformNone);

                    checkFunctions.add(functionObject);

                } else if (FunctionType.kRKFunctionFilter.equalsIgnoreCase(functionObject.functionType)) {
                    // 2. 필터 설정
                    checkFunctions.add(functionObject);
                }
            }

            // Renders on the calling thread, so the whole preload loop blocks until done; the
            // bitmap is taken out before the info is released.
            JBBitmapInfo processedImage = processManager.processedImage(thumbBitmapInfo, selected, loadFilter, checkFunctions, false);
            thumbBitmapList.put(String.valueOf(i), processedImage.getBitmap());
            JBImage.releaseBitmapInfo(processedImage);

            // Texture, LightLeak, FilterGrain 관련 기능에 대해 동작 초기화
            for (int j = 0; j < functions.size(); j++) {

                // 기능 얻기
                FunctionObject functionObject = functions.get(j);
                if (FunctionType.kRKFunctionTexture.equalsIgnoreCase(functionObject.functionType)
                        || FunctionType.kRKFunctionLightLeak.equalsIgnoreCase(functionObject.functionType)
                        || FunctionType.kRKFunctionFilmGrain.equalsIgnoreCase(functionObject.functionType)) {

                    // Restores texture, light leak and grain functions once their values for this
                    // filter have been used.
                    functionObject.resetValue();
                }
            }
        }
        // Rebinds the list: preloaded positions show cached bitmaps, and the rest start background
        // tasks from setImageViewState.
        notifyDataSetChanged();
    }

    public int getListLastPositionX() {

        // Example: count 6, layoutWidth 200, leftPadding 16, rightPadding 24 gives 6 * 240 + 40 =
        // 1480.
        return (this.getCount()) * (layoutWidth + leftPadding + rightPadding ) + leftPadding + rightPadding;
    }

    /**
     * Cached by getCount; getView compares against it to spot the trailing item.
     */
    private int totalCount = 0;

    @Override
    public int getCount() {
        // Empty when there are no themes or no group is selected.
        if (ActionFilterController.themes == null || ActionFilterController.themes.isEmpty() || ActionFilterController.selectedFilterGroup == -1) {
            return 0;
        }

        // The extra 1 is the trailing item, which has no filter.
        totalCount = ActionFilterController.themes.get(ActionFilterController.selectedFilterGroup).getFilterList().size() + 1;
        return totalCount;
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
        View returnValue;
        JBFilterThumbItemLayout itemView;
        if (convertView == null) {

            itemView = new JBFilterThumbItemLayout(context, true);
            returnValue = itemView;

        } else {
            itemView = (JBFilterThumbItemLayout)convertView;
            returnValue = convertView;
        }

        itemView.setContentViewAlpha(childContentViewDefaultAlpha);
        // The first item doubles its left padding and the last item uses double leftPadding on its
        // right; all others use leftPadding and rightPadding.
        if (position == 0) {
            // spacing before
            itemView.setInnerPadding(leftPadding * 2, heightPadding, rightPadding, heightPadding);
        } else if (position == getCount()-1) {
            // spacing after
            itemView.setInnerPadding(leftPadding, heightPadding, leftPadding * 2, heightPadding);
        } else {
            itemView.setInnerPadding(leftPadding, heightPadding, rightPadding, heightPadding);
        }

        // Records the position this view now shows; tasks and setSelectedPosition compare against
        // it to detect recycling.
        itemView.image.setTag(String.valueOf(position));
        // Visible by default for the trailing item; filter items hide it below.
        itemView.listIconImage.setVisibility(View.VISIBLE);

        ThemeObject theme = ActionFilterController.themes.get(ActionFilterController.selectedFilterGroup);
        itemView.refreshView(theme, position);

        if (position == totalCount-1) {
            // 마지막 포지션 처리
            itemView.listIconImage.setBackgroundColor(ThumbnailColorUtil.getPointColor(theme.getFilterGroupName()));
            itemView.textLayout.textView.setText("");
        } else {
            // 필터 아이템 처리
            FilterObject filter = theme.getFilterAt(position);
            int filterColor = ThumbnailColorUtil.getFilterColor(theme.getFilterGroupName(), position);

            itemView.listIconImage.setVisibility(View.INVISIBLE);
            itemView.textLayout.textView.setText(filter.getFilterName2().toUpperCase());
            itemView.setContentBackgroundColor(filterColor);

            setImageViewState(itemView, theme, filter, position);
        }

		return returnValue;
	}


    /**
     * The selected position shows the filter color centered with the icon and becomes
     * selectedItem. Any other position shows its cached bitmap when present and not recycled, or
     * else starts a background render.
     */
    private void setImageViewState(JBFilterThumbItemLayout itemView, ThemeObject theme,  FilterObject filter, int position) {
        if (position == curSelectedPosition) {
            int filterColor = ThumbnailColorUtil.getFilterColor(theme.getFilterGroupName(), position);
            itemView.image.setImageBitmap(null);
            itemView.image.setScaleType(ImageView.ScaleType.CENTER);
            itemView.image.setBackgroundColor(filterColor);
            itemView.icon.setVisibility(View.VISIBLE);

            selectedItem = itemView;

        } else {
            itemView.icon.setVisibility(View.INVISIBLE);
            itemView.image.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // 렌더처리후의 이미지 처리
            Bitmap bitmap = thumbBitmapList.get(String.valueOf(position));
            if (bitmap != null && !bitmap.isRecycled()) {
                itemView.image.setImageBitmap(bitmap);
            } else {
                // 백그라운드에서 렌더링 시작
                processTask = new ThumbnailProcessTask(itemView, theme, filter, position);
                processTask.execute(RookieType.ActionTaskId.TASK_SUB);
            }
        }
    }

	public void setContentViewDefaultAlpha(float defaultAlpha) {
		childContentViewDefaultAlpha = defaultAlpha;
	}

    private class ThumbnailProcessTask extends AsyncTask<Object, Integer, Bitmap> {

        private final FilterObject filter;
        private final ThemeObject theme;
        private int position;
        private JBFilterThumbItemLayout filterItemView;
        private int tag;
        /**
         * Captured from groupGeneration at construction, so the comparison reflects the group
         * current when getView asked for this thumbnail.
         */
        private final int generation;
        private ArrayList<FunctionObject> functions;

        public ThumbnailProcessTask(JBFilterThumbItemLayout filterItemView, ThemeObject theme, FilterObject filter, int position) {
            this.filterItemView = filterItemView;
            this.position = position;
            this.theme = theme;
            this.filter = filter;
            // The task owns its function copies, all flagged skip before rendering, so it shares
            // none with the preload or with other tasks.
            this.functions = theme.copyFunctionsDefaultValue();
            this.generation = groupGeneration;

            for(int i = 0; i < functions.size(); i++) {
                FunctionObject function = functions.get(i);
                function.skip = true;
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            // 이미지 먼저 clear 하고 시작.
            filterItemView.image.setImageBitmap(null);

            // Runs on the UI thread before the background work; drops and recycles any cached
            // bitmap for this position.
            if (thumbBitmapList.containsKey(String.valueOf(position))) {
                thumbBitmapList.remove(String.valueOf(position)).recycle();
            }

            // Snapshot of the view's position at start; doInBackground compares against it without
            // touching the view.
            tag = Integer.parseInt((String)filterItemView.image.getTag());
        }

        @Override
        public Bitmap doInBackground(Object... arg) {

            // The view was rebound before work began, or the task was cancelled; the claim is
            // removed only in the same generation, so a newer group's claims stay intact.
            if (isCancelled() || position != tag) {
                Log.d("test", "------------ ");
                Log.d("test", "thumbnail Thread CANCEL 2 ");
                Log.d("test", "------------ ");
                synchronized (processingOrFinishedList) {
                    if (generation == groupGeneration) {
                        processingOrFinishedList.remove(String.valueOf(position));
                    }
                }
            } else {

                // Proceeds only if the group is unchanged and no other task has claimed this
                // position; otherwise the task returns null. Claims are kept after a successful
                // render.
                boolean claimed = false;
                synchronized (processingOrFinishedList) {
                    if (generation == groupGeneration && !processingOrFinishedList.contains(String.valueOf(position))) {
                        processingOrFinishedList.add(String.valueOf(position));
                        claimed = true;
                    }
                }
                if (claimed) {

                    // 필터 오브젝트의 모든 기능을 취득
                    ArrayList<FunctionObject> functions = this.functions;
                    // 필터에 포함된 기능 리스트
                    ArrayList<FunctionObject> checkFunctions = new ArrayList<FunctionObject>();
                    // 기능의 수만큼 루프
                    for (int j = 0; j < functions.size(); j++) {
                        // 기능 얻기
                        FunctionObject functionObject = functions.get(j);
                        // 1. light leak, fx 설정
                        if (FunctionType.kRKFunctionTexture.equalsIgnoreCase(functionObject.functionType)
                                || FunctionType.kRKFunctionLightLeak.equalsIgnoreCase(functionObject.functionType)
                                || FunctionType.kRKFunctionFilmGrain.equalsIgnoreCase(functionObject.functionType)) {

                            FilterProcessManager.refreshTextureWithFilter(this.filter, functionObject,
                                    JBAssetUtil.BitmapType.THUMBNAIL, JBImageTextureTransform.JBImageTextureTransformNone);

                            checkFunctions.add(functionObject);

                        } else if (FunctionType.kRKFunctionFilter.equalsIgnoreCase(functionObject.functionType)) {
                            // 2. 필터 설정
                            checkFunctions.add(functionObject);
                        }
                    }

                    // Renders off the UI thread, sharing processManager and thumbBitmapInfo with
                    // the adapter.
                    JBBitmapInfo processedImage = processManager.processedImage(thumbBitmapInfo, this.theme, this.filter, checkFunctions, false);
                    Bitmap ret = processedImage.getBitmap();
                    JBImage.releaseBitmapInfo(processedImage);

                    // Texture, LightLeak, FilterGrain 관련 기능에 대해 동작 초기화
                    for (int j = 0; j < functions.size(); j++) {

                        // 기능 얻기
                        FunctionObject functionObject = functions.get(j);
                        if (FunctionType.kRKFunctionTexture.equalsIgnoreCase(functionObject.functionType)
                                || FunctionType.kRKFunctionLightLeak.equalsIgnoreCase(functionObject.functionType)
                                || FunctionType.kRKFunctionFilmGrain.equalsIgnoreCase(functionObject.functionType)) {

                            functionObject.resetValue();
                        }
                    }

                    return ret;
                }

            }

            return null;
        }

        @Override
        public void onPostExecute(Bitmap result) {

            if (isCancelled()) {
                // 처리 중 목록에서 제거
                Log.d("", "------------ " );
                Log.d("test", "thumbnail Thread CANCEL 1 " );
                Log.d("test", "------------ " );
                synchronized (processingOrFinishedList) {
                    if (generation == groupGeneration) {
                        processingOrFinishedList.remove(String.valueOf(position));
                    }
                }
                return;
            }

            // A newer group exists, so the result is recycled rather than cached under a position
            // that now means another filter.
            if (generation != groupGeneration) {
                if (result != null) {
                    result.recycle();
                }
                return;
            }
            if (result != null) {
                thumbBitmapList.put(String.valueOf(position), result);
            }

            // The tag is checked again because the view may have been recycled while rendering;
            // the bitmap stays cached for later binds either way.
            if (result != null && position == Integer.parseInt((String)filterItemView.image.getTag())) {
                filterItemView.image.setImageBitmap(result);
            }
        }
    }
}
