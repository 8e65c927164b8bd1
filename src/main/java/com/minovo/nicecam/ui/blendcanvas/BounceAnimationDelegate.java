/*
 * Callback fired once the blend canvas finishes its bounce sequence.
 */
package com.minovo.nicecam.ui.blendcanvas;

public interface BounceAnimationDelegate {
    void bounceAnimationEnd();
}
