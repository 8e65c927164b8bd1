/*
 * Callbacks an action controller uses to report back: cancelling a category, asking for a
 * confirmation dialog with an Executor per button, confirming with a raw HashMap, or cancelling
 * with or without a dialog.
 */
package com.minovo.nicecam.root.delegate;

import com.minovo.nicecam.util.old.Executor;

import java.util.HashMap;

public interface ActionControllerDelegate {

    void actionControllerStickerCategoryCancel();

    void actionControllerDoubleExposureCancel();

    void actionControllerFilterCategoryCancel();

    void actionControllerCreateDialog(String title, String message, String positiveText, String negativeText, Executor positiveExecutor, Executor negativeExecutor);

    void actionControllerDidOK(HashMap info);

    void actionControllerDidOKSync(HashMap info);

    void actionControllerCancel(boolean save);

    void actionControllerCancelWithDialog(String title, String message, String positiveText, String negativeText);

}
