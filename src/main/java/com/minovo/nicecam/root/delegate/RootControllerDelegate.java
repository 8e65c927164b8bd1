/*
 * Callbacks for switching the current action or menu to an ActionType.
 */
package com.minovo.nicecam.root.delegate;

import com.minovo.nicecam.root.RookieType;

public interface RootControllerDelegate {

    void onChangeActionTo(RookieType.ActionType actionType);
    void onChangeMenuTo(RookieType.ActionType actionType);
}
