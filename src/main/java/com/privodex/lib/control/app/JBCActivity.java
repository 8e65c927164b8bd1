/*
 * A base activity that adds shared behaviour to every screen. It locks orientation to portrait
 * unless a subclass opts out, and brackets the lifecycle with JBCLog and NiceCamSession calls.
 * Activity and permission results are forwarded to listeners that callers register. It wraps
 * startActivity and finish with named transition animations. Input and accessibility events are
 * swallowed while JBCInteraction reports that they are being ignored.
 */
package com.privodex.lib.control.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.accessibility.AccessibilityEvent;

import com.privodex.lib.control.JBCInteraction;
import com.privodex.lib.control.JBCLog;
import com.privodex.lib.others.JBResource;
import com.minovo.nicecam.NiceCamSession;

import java.util.LinkedHashMap;
import java.util.Map;

public class JBCActivity extends Activity {

    final private static String TAG = JBCActivity.class.getSimpleName();

    /**
     * Returns -1 when the intent is null or has no "requestCode" extra; for example, an intent
     * carrying requestCode 5 yields 5.
     */
    protected static int getRequestCode(Intent data) {
        int requestCode = -1;
        if (data != null && data.hasExtra("requestCode")) {
            requestCode = data.getExtras().getInt("requestCode");
        }
        return requestCode;
    }

    public static enum TransitionType {
        FADE_IN, FADE_OUT, UP;
    }

    public interface OnActivityResultListener {
        public void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    public interface OnRequestPermissionResultListener {
        public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults);
    }

    protected OnActivityResultListener onActivityResultListener;
    /**
     * Holds one listener per request code, so putting a second listener under the same code
     * replaces the first. An entry stays until it is removed, so it also fires for later results
     * with the same code.
     */
    protected Map<Integer, OnRequestPermissionResultListener> onRequestPermissionResultListenerMap = new LinkedHashMap<Integer, OnRequestPermissionResultListener>();

    protected int requestCode = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The orientation is requested before super.onCreate, and the useOrientation check runs
        // before onPreCreate, so a subclass must decide it from its override alone.
        if (useOrientation() == false) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // A hook for subclasses that runs before the framework's onCreate work.
        onPreCreate();
        super.onCreate(savedInstanceState);
        // The same value is passed as both flags and mask, which turns those window flag bits on
        // without clearing any others.
        getWindow().setFlags(16777216,16777216);

    }

    public void onPreCreate() {

    }

    public boolean useOrientation() {
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with stopSession in onStop, so each visible period of the activity is one logging
        // session.
        JBCLog.startSession(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        NiceCamSession.resume();

    }

    @Override
    protected void onPause() {
        super.onPause();
        NiceCamSession.pause();
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy, while the activity is still fully alive.
        NiceCamSession.destroy();
        super.onDestroy();
    }

    @Override
    public void onStop() {
        JBCLog.stopSession(this);
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // A subclass returns true from onDoBackPressed to consume the back press; false falls
        // through to the default behaviour, which finishes the activity.
        if (onDoBackPressed() == false) {
            super.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // At most one listener receives every result whatever its request code; super still runs
        // afterwards.
        if (onActivityResultListener != null) {
            onActivityResultListener.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only a listener registered under this exact request code is called; unknown codes go
        // straight to super.
        if (onRequestPermissionResultListenerMap.containsKey(requestCode) == true) {
            onRequestPermissionResultListenerMap.get(requestCode).onRequestPermissionResult(requestCode, permissions, grantResults);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public boolean onDoBackPressed() {
        return false;
    }

    public void setOnActivityResultListener(OnActivityResultListener onActivityResultListener) {
        this.onActivityResultListener = onActivityResultListener;
    }

    public void putOnRequestPermissionResult(int requestCode, OnRequestPermissionResultListener onResultListener) {
        this.onRequestPermissionResultListenerMap.put(requestCode, onResultListener);
    }


    public void removeOnRequestPermissionResult(int requestCode) {
        this.onRequestPermissionResultListenerMap.remove(requestCode);
    }

    public void startActivity(Intent intent, TransitionType transitionType) {
        startActivity(intent);
        // The transition is set after startActivity or finish, because the platform applies an
        // override only to the transition that was just requested.
        overridePendingTransition(transitionType);

    }

    public void finish(TransitionType transitionType) {

        finish();
        overridePendingTransition(transitionType);

    }

    /**
     * Resource ids are looked up by name at call time. A null type matches no branch and leaves
     * the default animation in place.
     */
    public void overridePendingTransition(TransitionType transitionType) {
        if (transitionType == TransitionType.FADE_IN) {
            overridePendingTransition(JBResource.getId("anim", "control_activity_fade_in"), JBResource.getId("anim", "control_activity_default"));

        } else if (transitionType == TransitionType.FADE_OUT) {
            overridePendingTransition(JBResource.getId("anim", "control_activity_fade_default"), JBResource.getId("anim", "control_activity_fade_out"));

        } else if (transitionType == TransitionType.UP) {
            overridePendingTransition(JBResource.getId("anim", "control_activity_up_in"), JBResource.getId("anim", "control_activity_fade_default"));

        }

    }

    public boolean useInApp() {
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Returning true reports the touch as handled, so it never reaches any view while touches
        // are being ignored.
        if (JBCInteraction.isIgnoringTouchEvents() == false) {
            return super.dispatchTouchEvent(event);

        } else {
            return true;
        }

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Key, generic motion, shortcut, accessibility and trackball events share the
        // isIgnoringOtherEvents flag, which is separate from the touch flag.
        if (JBCInteraction.isIgnoringOtherEvents() == false) {
            return super.dispatchKeyEvent(event);

        } else {
            return true;
        }

    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent ev) {
        if (JBCInteraction.isIgnoringOtherEvents() == false) {
            return super.dispatchGenericMotionEvent(ev);

        } else {
            return true;
        }

    }

    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        if (JBCInteraction.isIgnoringOtherEvents() == false) {
            return super.dispatchKeyShortcutEvent(event);

        } else {
            return true;
        }

    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        if (JBCInteraction.isIgnoringOtherEvents() == false) {
            return super.dispatchPopulateAccessibilityEvent(event);

        } else {
            return true;
        }

    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent ev) {
        if (JBCInteraction.isIgnoringOtherEvents() == false) {
            return super.dispatchTrackballEvent(ev);

        } else {
            return true;
        }

    }

}
