package com.privodex.social.ui;

import android.view.View;

/**
 * The share panel a JBSocialViewManager shows once the photo is saved.
 */
public interface JBSocialViewable {

    /** What the user did on the panel, as reported to the manager's listener for logging. */
    enum Event {
        SAVED("Saved"),
        NONE("None"),
        PROMOTION("Promotion"),
        SHARE("Share"),
        HOME("Home"),
        EDIT("Edit"),
        BACK("Back");

        private final String logName;

        Event(String logName) {
            this.logName = logName;
        }

        /** The value logged for the "SaveMenu" parameter. */
        public String asLogName() {
            return logName;
        }
    }

    View getView();

    void showShareViewAnimated(Runnable completion);

    void hideShareViewAnimated(Runnable completion);
}
