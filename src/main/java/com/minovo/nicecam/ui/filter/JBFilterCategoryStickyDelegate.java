/*
 * Callbacks a sticky category list makes on item clicks, animation end, and finishing with
 * direction and duration.
 */
package com.minovo.nicecam.ui.filter;

public interface JBFilterCategoryStickyDelegate {
    void stickyListClickListener(int previousPosition, int nextPosition);
    void stickyListAnimationEnd(boolean fromBottomToTop);
    void stickyListFinishListener(boolean fromBottomToTop, float animationDuration);
}
