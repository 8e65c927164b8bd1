package com.minovo.nicecam;

import android.os.Bundle;

import com.minovo.nicecam.root.RookieType;

/**
 * The editor's root screen when no photo is loaded, e.g. after a capture is cancelled. It shows
 * the LOAD row, from which the album, the camera and the settings open. It is a MainActivity, so
 * the tools that need their host as one still find it.
 */
public class RootActivity extends MainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a picture every menu change stops at the load flag, so the row is shown directly.
        if (!RookieApplication.getInstance().isSetLayoutMain) {
            rootController.bottomManager.changeMenuToNoAnimated(RookieType.ActionCategoryType.LOAD);
        }
    }

    /**
     * Back closes the settings when they are open. Otherwise there is no main menu to return to,
     * so back leaves.
     */
    @Override
    public void onBackPressed() {
        if (rootController.settingLayout != null && rootController.settingLayout.isShown()) {
            rootController.onBackPressed();
        } else {
            finish();
        }
    }
}
