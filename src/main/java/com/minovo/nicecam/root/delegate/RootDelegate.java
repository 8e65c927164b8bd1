/*
 * Callbacks to the root for requesting a dialog with Executor button handlers and for camera or
 * gallery clicks.
 */
package com.minovo.nicecam.root.delegate;

import com.minovo.nicecam.util.old.Executor;

public interface RootDelegate {

    void onCreateDialog(String title, String message, String positiveText, String negativeText, Executor positiveExecutor, Executor negativeExecutor);

    void onClickCamera();

    void onClickGallery();
}
