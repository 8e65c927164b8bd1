/*
 * Keeps the edit history as a list of ActionInfo entries, each naming an original and a preview
 * file under the temp history folder, plus the entry currently selected. Adding an entry first
 * drops every entry after the selection (like a redo stack), then caps the list at 20 and selects
 * the new entry. File paths come from a running counter and the image format of ImageService's
 * current picture, so ImageService must hold a picture before entries are added.
 * clearActionInfoList empties both the list and the history folder on disk.
 */
package com.minovo.nicecam.service;

import com.privodex.lib.engine.JBPictureInfo;
import com.privodex.lib.others.JBFeature;
import com.minovo.nicecam.service.util.ActionInfo;

import java.io.File;
import java.util.ArrayList;

public class ActionService {

    // singleton
    private static ActionService sharedInstance;
    private static final String TAG = "ActionService";

    /**
     * Must run before sharedInstance() is used, which otherwise returns null; calling it again
     * replaces the instance and its history.
     */
    public static void setSharedInstance() {
        sharedInstance = new ActionService();
    }

    public static ActionService sharedInstance() {
        return sharedInstance;
    }

    public ArrayList<ActionInfo> actionList = new ArrayList<ActionInfo>();
    public ActionInfo selectedActionInfo;
    private boolean release = false;

    private static final int MAX_ACTION_COUNT = 20;

    /**
     * Increases on every added entry and is never reset here, so file names stay distinct even
     * after entries are removed or the list is cleared.
     */
    private int tempCount = 0;

    // PUBLIC :

    private void addActionInfo(ActionInfo info)
    {
        actionList.add(info);
    }

    public ActionInfo addNewActionInfo(String originalTempName, String previewTempName, int originalTempWidth, int originalTempHeight)
    {
        // Dropping entries after the selection first means the new entry always follows the
        // selected one; e.g. with five entries and the third selected, entries four and five and
        // their files go away.
        checkWillBeRemovedItems();

        JBPictureInfo pictureInfo = ImageService.sharedInstance().getPictureInfo();

        // Both names share the counter; the original_ and preview_ prefixes below keep the two
        // files apart.
        String originalTempPath = tempCount + "." + pictureInfo.getImageFormat();
        String previewTempPath = tempCount + "." + pictureInfo.getImageFormat();

        String originalPath = JBFeature.getTempPath() + "/history" + File.separator + "original_" + originalTempPath;
        String previewPath = JBFeature.getTempPath() + "/history" + File.separator + "preview_" + previewTempPath;

        tempCount++;

        ActionInfo info = new ActionInfo(originalPath, originalTempWidth, originalTempHeight, previewPath, originalTempName, previewTempName, pictureInfo.getImageFormat());

        // at the limit, drop the entry after the first one together with its files
        if (actionList.size() >= MAX_ACTION_COUNT) {
            // Index 0 is always kept; e.g. at 20 entries the second one and its two files go,
            // leaving 19, and the append below brings the list back to 20.
            final ActionInfo removeInfo = actionList.get(1);
            StoreService.sharedInstance().removeFileAt(removeInfo.getOriginalPath());
            StoreService.sharedInstance().removeFileAt(removeInfo.getPreviewPath());
            actionList.remove(removeInfo);
        }

        addActionInfo(info);

        setSelectedActionInfo(info);

        return info;
    }

    public void setSelectedActionInfo(int position)
    {
        selectedActionInfo = actionList.get(position);
    }

    public void setSelectedActionInfo(ActionInfo info)
    {
        selectedActionInfo = info;
    }

    private void checkWillBeRemovedItems()
    {

        if(selectedActionInfo != null) {

            int index = actionList.indexOf(selectedActionInfo);

            StoreService storeService = StoreService.sharedInstance();

            // Walks backwards so removal doesn't shift the indexes still to visit; if the
            // selection isn't in the list, indexOf gives -1 and every entry is removed.
            for(int i = actionList.size() - 1; i > index; i--) {

                final ActionInfo willBeRemovedInfo = actionList.remove(i);

                String willBeRemovePreviewPath = willBeRemovedInfo.getPreviewPath();
                String willBeRemoveOriginalPath = willBeRemovedInfo.getOriginalPath();

                storeService.removeFileAt(willBeRemovePreviewPath);
                storeService.removeFileAt(willBeRemoveOriginalPath);
            }
        }
    }

    public void clearActionInfoList()
    {
        // Marks the history as released so finalize doesn't clear it a second time.
        release = true;

        // create the history folder, or empty it if it already exists
        File historyFolder = new File(JBFeature.getTempPath() + "/history");
        if (!historyFolder.exists()) {
            historyFolder.mkdirs();
        } else if (historyFolder.isDirectory()) {
            for (String fileName : historyFolder.list()) {
                new File(historyFolder, fileName).delete();
            }
        }

        actionList.clear();

        selectedActionInfo = null;
    }

    /**
     * Clears the history on collection only if clearActionInfoList hasn't already run.
     */
    public void finalize() throws Throwable {

        if(!release)
            clearActionInfoList();

        super.finalize();
    }

    public String getOriginalPath(int position) {
        return actionList.get(position).getOriginalPath();
    }

    public String getPreviewPath(int position) {
        return actionList.get(position).getPreviewPath();
    }

    public ActionInfo getSelectedActionInfo()
    {
        return selectedActionInfo;
    }

    public ActionInfo getActionAt(int position)
    {
        return actionList.get(position);
    }

    public int getActionInfoIndex(Object object)
    {
        return actionList.indexOf(object);
    }

    public int getSelectedActionInfoIndex()
    {
        return getActionInfoIndex(selectedActionInfo);
    }


}
