/*
 * Callbacks a save controller uses to report that it finished and to request a dialog with
 * Executor button handlers.
 */
package com.minovo.nicecam.root.delegate;

import com.minovo.nicecam.util.old.Executor;

public interface SaveControllerDelegate {

    void saveControllerFinishListener();

    void saveControllerCreateDialogListener(String title, String message, String positiveText, String negativeText, Executor positiveExecutor, Executor negativeExecutor);
}
