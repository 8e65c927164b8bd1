/*
 * Builds and starts Android property animations on views and other objects, with easing picked
 * from a fixed table of curves. Callers either take plain ObjectAnimators or AnimatorSets from the
 * getObjectAnimator family, or pass an AnimatorCallback or AnimatorsCallback to animateView,
 * animateViews or animateViewsSequentially. Those methods collect PropertyValuesHolders from the
 * callback, build and start the animators, and report end or cancel back. The holder factories
 * turn Property values, points and rectangles into translation, scale, rotation, scroll and
 * progress holders. Static default and current ease and curve types are shared by all callers:
 * setAnimatorInterpolator(Animator) uses the current pair once and then resets it to the defaults.
 */
package com.privodex.lib.others;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.core.view.animation.PathInterpolatorCompat;

import com.privodex.lib.others.util.JBViewUtil;

import java.util.ArrayList;
import java.util.List;

public class JBAnimator {

    /**
     * Used by the log call in getViewToViewHolder.
     */
    private static final String TAG = "JBAnimator";

    /**
     * Shortcut to ViewValuesHolder.get, so it returns null when the view is null or no holder is
     * given; check the result before adding it to a list for animateViews.
     */
    public static ViewValuesHolder getVVH(View view, PropertyValuesHolder... valuesHolders) {
        return ViewValuesHolder.get(view, valuesHolders);
    }

    /**
     * In the result, entries from the list come before the varargs entries.
     */
    public static ViewValuesHolder getVVH(View view, List<PropertyValuesHolder> valuesHolderList, PropertyValuesHolder... valuesHolders) {
        return ViewValuesHolder.get(view, valuesHolderList, valuesHolders);
    }

    /*
     *  Curve & Ease Type
     */
    private static Interpolator.CurveType defaultCurveType = Interpolator.CurveType.Quad;
    /**
     * The pending pair. setAnimatorInterpolator(Animator) reads it and then resets it to the
     * defaults, so a setCurrent call affects only the next animator that consumes it.
     */
    private static Interpolator.CurveType currentCurveType;

    private static Interpolator.EaseType defaultEaseType = Interpolator.EaseType.EaseInOut;
    private static Interpolator.EaseType currentEaseType;

    static {
        // Both current types start equal to the defaults, Quad with EaseInOut, which
        // Interpolator.get maps to index 1*3+2 = 5, EASE_IN_OUT_QUAD.
        currentCurveType = defaultCurveType;
        currentEaseType = defaultEaseType;
    }

    public static Interpolator.CurveType getDefaultCurveType() {
        return defaultCurveType;
    }

    public static Interpolator.EaseType getDefaultEaseType() {
        return defaultEaseType;
    }

    public static Interpolator.CurveType getCurrentCurveType() {
        return currentCurveType;
    }

    public static Interpolator.EaseType getCurrentEaseType() {
        return currentEaseType;
    }

    /**
     * Looks up the interpolator for the current pair without consuming it; unlike
     * setAnimatorInterpolator(Animator), this leaves the current types as they are.
     */
    public static android.view.animation.Interpolator getCurrentInterpolator() {
        return Interpolator.get(currentEaseType, currentCurveType);
    }

    /**
     * Setting a default also overwrites any pending current value. It changes the animateView and
     * animateViews overloads that take no types, since they read the defaults on each call.
     */
    public static void setDefaultCurveType(Interpolator.CurveType defaultCurveType) {
        JBAnimator.defaultCurveType = defaultCurveType;
        JBAnimator.currentCurveType = defaultCurveType;
    }

    public static void setDefaultEaseType(Interpolator.EaseType defaultEaseType) {
        JBAnimator.defaultEaseType = defaultEaseType;
        JBAnimator.currentEaseType = defaultEaseType;
    }

    /**
     * Takes effect only for the next animator that goes through setAnimatorInterpolator(Animator);
     * after that the default applies again.
     */
    public static void setCurrentCurveType(Interpolator.CurveType currentCurveType) {
        JBAnimator.currentCurveType = currentCurveType;
    }

    public static void setCurrentEaseType(Interpolator.EaseType currentEaseType) {
        JBAnimator.currentEaseType = currentEaseType;
    }

    /*
     *  Single
     */
    public static ObjectAnimator getObjectAnimator(Object target, Property property, float value) {
        // Delegates with interpolation on, so this call consumes the current ease and curve types.
        return getObjectAnimator(target, property, value, true);
    }

    public static ObjectAnimator getObjectAnimator(Object target, Property property, float value, boolean applyInterpolator) {
        // With one value, ObjectAnimator reads the start value from the target's getter when it
        // starts. The target therefore needs a getter and a setter for the property name, e.g.
        // getAlpha and setAlpha for ALPHA.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(target, property.asString(), value);
        // Passing false keeps the animator's own default interpolator and leaves the current types
        // pending for a later call.
        if (applyInterpolator) setAnimatorInterpolator(objectAnimator);
        return objectAnimator;
    }

    /**
     * Explicit types bypass the current pair and leave it pending.
     */
    public static ObjectAnimator getObjectAnimator(Object target, Property property, float value, Interpolator.EaseType easeType, Interpolator.CurveType curveType) {
        ObjectAnimator objectAnimator;
        objectAnimator = ObjectAnimator.ofFloat(target, property.asString(), value);
        setAnimatorInterpolator(objectAnimator, easeType, curveType);
        return objectAnimator;
    }

    /**
     * Takes a raw property name, so any float setter on the target can be driven, not just the
     * Property constants. This overload always consumes the current types.
     */
    public static ObjectAnimator getObjectAnimator(Object target, String property, float from, float to) {
        ObjectAnimator objectAnimator;
        objectAnimator = ObjectAnimator.ofFloat(target, property, from, to);
        setAnimatorInterpolator(objectAnimator);
        return objectAnimator;
    }

    public static ObjectAnimator getObjectAnimator(Object target, Property property, float from, float to) {
        return getObjectAnimator(target, property, from, to, true);
    }

    public static ObjectAnimator getObjectAnimator(Object target, Property property, float from, float to, boolean applyInterpolator) {
        ObjectAnimator objectAnimator;
        objectAnimator = ObjectAnimator.ofFloat(target, property.asString(), from, to);
        if (applyInterpolator) setAnimatorInterpolator(objectAnimator);
        return objectAnimator;
    }

    public static ObjectAnimator getObjectAnimator(Object target, Property property, float from, float to, Interpolator.EaseType easeType, Interpolator.CurveType curveType) {
        ObjectAnimator objectAnimator;
        objectAnimator = ObjectAnimator.ofFloat(target, property.asString(), from, to);
        setAnimatorInterpolator(objectAnimator, easeType, curveType);
        return objectAnimator;
    }

    /*
     *  Multi
     */
    public static ObjectAnimator getObjectAnimator(Object target, PropertyValuesHolder... valuesHolders) {
        // Consumes the current types, like the single-property overloads.
        return getObjectAnimator(target, true, valuesHolders);
    }

    public static ObjectAnimator getObjectAnimator(Object target, List<PropertyValuesHolder> valuesHolderList) {
        // Copies the list into an array of its exact size; an empty list gives an animator with no
        // holders.
        PropertyValuesHolder[] valuesHolders = new PropertyValuesHolder[valuesHolderList.size()];
        valuesHolderList.toArray(valuesHolders);
        return getObjectAnimator(target, true, valuesHolders);
    }

    public static ObjectAnimator getObjectAnimator(Object target, boolean applyInterpolator, PropertyValuesHolder... valuesHolders) {
        // All holders animate together on one target, sharing one duration and one interpolator.
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(target, valuesHolders);
        if (applyInterpolator) setAnimatorInterpolator(objectAnimator);
        return objectAnimator;
    }

    /**
     * Builds one animator per target, and each gets its own copy of the holders. With
     * interpolation on, only the first animator gets the pending current types, because the first
     * use resets them to the defaults. An empty target list gives an empty set.
     */
    public static AnimatorSet getObjectAnimatorSet(List<Object> targetList, boolean applyInterpolator, PropertyValuesHolder... valuesHolders) {
        AnimatorSet set = new AnimatorSet();
        List<Animator> animatorList = new ArrayList<>();
        for (Object target : targetList) {
            PropertyValuesHolder[] targetHolders = new PropertyValuesHolder[valuesHolders.length];
            // Cloning keeps the caller's holders out of the built animators, so the same varargs
            // can be reused later; every target still gets the same values.
            for (int i = 0; i < valuesHolders.length; i++) targetHolders[i] = valuesHolders[i].clone();
            ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(target, targetHolders);
            if (applyInterpolator) setAnimatorInterpolator(objectAnimator);
            animatorList.add(objectAnimator);
        }
        // With playTogether all targets start at once. No duration is set on the set, so each
        // child keeps its own.
        set.playTogether(animatorList);
        return set;
    }

    /**
     * Walks an animator tree. Each AnimatorSet is opened recursively, because getChildAnimations
     * lists only its direct children. Each ObjectAnimator whose target is a View is handled, and
     * other animator kinds are ignored.
     */
    private static void changeAnimatorLayerType(Animator animator, final int layerType, List<View> views) {

        if (animator instanceof AnimatorSet) {
            for (Animator childAnimator : ((AnimatorSet) animator).getChildAnimations())
                changeAnimatorLayerType(childAnimator, layerType, views);
        } else if (animator instanceof ObjectAnimator) {
            final ObjectAnimator objectAnimator = (ObjectAnimator) animator;

            if (objectAnimator.getTarget() != null && objectAnimator.getTarget() instanceof View) {
                View view = (View) objectAnimator.getTarget();

                // 0 is View.LAYER_TYPE_NONE. Only views without a layer are switched and recorded,
                // so a view that already had a software or hardware layer keeps it and is left
                // alone when the layers are removed later.
                if (view.getLayerType() == 0) {
                    view.setLayerType(layerType, null);
                    // The list lets the reset undo exactly these views. A view targeted twice is
                    // added once, because its layer type is no longer 0 the second time.
                    views.add(view);
                }
            }
        }
    }

    /**
     * Undoes the three-argument overload with the same recursive walk: each recorded View goes
     * back to LAYER_TYPE_NONE, and views not in the list keep their layer.
     */
    public static void changeAnimatorLayerType(Animator animator, List<View> views) {
        if (animator instanceof AnimatorSet) {
            for (Animator childAnimator : ((AnimatorSet) animator).getChildAnimations())
                changeAnimatorLayerType(childAnimator, views);
        } else if (animator instanceof ObjectAnimator) {
            final ObjectAnimator objectAnimator = (ObjectAnimator) animator;

            if (objectAnimator.getTarget() != null && objectAnimator.getTarget() instanceof View) {
                View view = (View) objectAnimator.getTarget();

                if (views.contains(view)) {
                    view.setLayerType(View.LAYER_TYPE_NONE, null);
                }
            }
        }
    }

    /**
     * Applies hardware layers immediately, at this call rather than when the animator starts, and
     * removes them when the animator ends or is cancelled. The views list is local to each call,
     * so separate calls track their views separately.
     */
    public static void addAnimatorLayerTypeListener(Animator animator) {

        final List<View> views = new ArrayList<>();
        changeAnimatorLayerType(animator, View.LAYER_TYPE_HARDWARE, views);
        // AnimationListener routes both end and cancel into onAnimationCompleted, so the layer
        // reset runs on either outcome.
        animator.addListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationCompleted(Animator animation) {
                // Uses the captured outer animator; it is the same object the listener was added
                // to.
                changeAnimatorLayerType(animator, views);
            }
        });
    }

    /**
     * Always adds the layer listener before start, so views that had no layer get a hardware layer
     * for the run.
     */
    public static void startAnimator(Animator animator) {
        addAnimatorLayerTypeListener(animator);
        animator.start();
    }

    /**
     * The duration is in seconds and goes through setAnimatorFloat before the layer listener is
     * added and the animator starts.
     */
    public static void startAnimatorFloat(Animator animator, float duration, Animator.AnimatorListener listener) {
        setAnimatorFloat(animator, duration, listener);
        startAnimator(animator);
    }

    public static void startAnimatorLong(Animator animator, long duration, Animator.AnimatorListener listener) {
        setAnimatorLong(animator, duration, listener);
        startAnimator(animator);
    }

    public static void setAnimatorFloat(Animator animator, float duration, Animator.AnimatorListener listener) {
        // Converts seconds to milliseconds with truncation: 0.25 gives 250 ms and 0.0019 gives 1
        // ms. A negative result makes setDuration throw IllegalArgumentException.
        animator.setDuration((long) (1000f * duration));
        // A null listener is skipped. A non-null one is added next to any listeners already on the
        // animator.
        if (listener != null)
            animator.addListener(listener);
    }

    /**
     * Like setAnimatorFloat, except the duration is already in milliseconds.
     */
    public static void setAnimatorLong(Animator animator, long duration, Animator.AnimatorListener listener) {
        animator.setDuration(duration);
        if (listener != null)
            animator.addListener(listener);
    }

    /**
     * Applies the current pair and then resets it. Every path with applyInterpolator true, plus
     * getObjectAnimator(Object, String, float, float), comes through here.
     */
    public static Animator setAnimatorInterpolator(Animator animator) {
        setAnimatorInterpolator(animator, currentEaseType, currentCurveType);
        // The current types apply to a single animator, then fall back to the defaults.
        currentEaseType = defaultEaseType;
        currentCurveType = defaultCurveType;
        return animator;
    }

    /**
     * Sets the interpolator from the explicit pair and never touches the shared current types.
     */
    public static Animator setAnimatorInterpolator(Animator animator, Interpolator.EaseType easeType, Interpolator.CurveType curveType) {
        animator.setInterpolator(Interpolator.get(easeType, curveType));
        return animator;
    }

    /*
     *  Animation Callback
     */
    public static abstract class AnimatorsCallback {
        /**
         * Called once before anything is built, with both lists empty. The implementation adds one
         * ViewValuesHolder per view to the first list and any ready-made animators to the second.
         */
        public abstract void animatorsAnimateView(List<ViewValuesHolder> viewValuesHolderList, List<Animator> animatorList);
        /**
         * Receives true on cancel and false on a normal end; the default does nothing.
         */
        public void animatorsCompleted(boolean cancel) {}

    }

    public static abstract class AnimatorCallback {
        /**
         * Called once with the view being animated. The implementation adds holders to the list,
         * which starts empty.
         */
        public abstract void animatorAnimateView(View view, List<PropertyValuesHolder> animateHolderList);
        public void animatorCompleted(boolean cancel) {}
    }

    /*
     *  Animation Start
     */
    public static Animator animateView(View view, float duration, final AnimatorCallback callback) {
        // Overloads without types read the defaults at call time, not the pending current types.
        // They never add the layer listener, and a missing start delay means 0.
        return animateView(view, duration, 0, false, defaultEaseType , defaultCurveType, callback, null);
    }

    public static Animator animateView(View view, float duration, float startDelay, final AnimatorCallback callback) {
        return animateView(view, duration, startDelay, false, defaultEaseType , defaultCurveType, callback, null);
    }

    public static Animator animateView(View view, float duration, final AnimatorCallback callback, final Runnable completion) {
        return animateView(view, duration, 0, false, defaultEaseType , defaultCurveType, callback, completion);
    }

    public static Animator animateView(View view, float duration, float startDelay, final AnimatorCallback callback, final Runnable completion) {
        return animateView(view, duration, startDelay, false, defaultEaseType , defaultCurveType, callback, completion);
    }

    /**
     * Builds one ObjectAnimator on the view from the callback's holders and sets its interpolator,
     * plus its duration and delay in seconds. It then wires end and cancel to the callback and the
     * completion runnable and starts it. A null callback leaves the animator with no holders.
     */
    public static Animator animateView(View view, float duration, float startDelay, boolean applyLayerType, Interpolator.EaseType easeType, Interpolator.CurveType curveType, final AnimatorCallback callback, final Runnable completion) {

        ObjectAnimator objectAnimator;

        List<PropertyValuesHolder> holderList = new ArrayList<>();
        if (callback != null) callback.animatorAnimateView(view, holderList);

        PropertyValuesHolder[] holders = new PropertyValuesHolder[holderList.size()];
        holderList.toArray(holders);

        // false stops getObjectAnimator from consuming the current types, because the explicit
        // pair is applied on the next step.
        objectAnimator = getObjectAnimator(view, false, holders);

        setAnimatorInterpolator(objectAnimator, easeType, curveType);

        // Seconds to milliseconds: 0.3 gives 300 ms. The cast truncates, and a negative value
        // makes setDuration throw.
        objectAnimator.setDuration((long) (duration * 1000f));
        objectAnimator.setStartDelay((long) (startDelay * 1000f));
        objectAnimator.addListener(new AnimatorListenerAdapter() {

            // In both branches the callback runs before completion, so completion can rely on the
            // callback having seen the outcome.
            public void onAnimationEnd(Animator animation) {
                if (callback != null) callback.animatorCompleted(false);
                if (completion != null) completion.run();
            }

            public void onAnimationCancel(Animator animation) {
                if (callback != null) callback.animatorCompleted(true);
                if (completion != null) completion.run();
            }

        });

        // Layers are applied here, before start, so the views already have them during the start
        // delay.
        if (applyLayerType) addAnimatorLayerTypeListener(objectAnimator);

        // The returned animator lets the caller cancel it, which leads to onAnimationCancel.
        objectAnimator.start();

        return objectAnimator;
    }

    public static Animator animateViews(float duration, final AnimatorsCallback callback) {
        return animateViews(duration, 0, false, defaultEaseType , defaultCurveType,  callback, null);
    }

    public static Animator animateViews(float duration, float startDelay, final AnimatorsCallback callback) {
        return animateViews(duration, startDelay, false, defaultEaseType , defaultCurveType,  callback, null);
    }

    public static Animator animateViews(float duration, final AnimatorsCallback callback, final Runnable completion) {
        return animateViews(duration, 0, false, defaultEaseType , defaultCurveType,  callback, completion);
    }

    public static Animator animateViews(float duration, float startDelay, final AnimatorsCallback callback, final Runnable completion) {
        return animateViews(duration, startDelay, false, defaultEaseType , defaultCurveType,  callback, completion);
    }

    /**
     * Collects holders and extra animators from the callback and turns each ViewValuesHolder into
     * an ObjectAnimator. It then plays those together with the extra animators in one AnimatorSet
     * and starts it.
     */
    public static Animator animateViews(float duration, float startDelay, boolean applyLayerType, Interpolator.EaseType easeType, Interpolator.CurveType curveType, final AnimatorsCallback callback, final Runnable completion) {

        AnimatorSet set;

        List<ViewValuesHolder> viewAnimateHolderList = new ArrayList<>();
        List<Animator> animatorList = new ArrayList<>();
        if (callback != null) callback.animatorsAnimateView(viewAnimateHolderList, animatorList);

        set = new AnimatorSet();
        // AnimatorSet.setDuration applies to every child, so animators supplied by the callback
        // lose their own durations; e.g. 0.5 gives all children 500 ms.
        set.setDuration((long) (1000f * duration));
        // The delay applies to the set as a whole, not to each child.
        set.setStartDelay((long) (1000f * startDelay));
        // AnimatorSet.setInterpolator also applies to its children, so caller-supplied animators
        // take this interpolator as well.
        setAnimatorInterpolator(set, easeType, curveType);

        List<Animator> animators = new ArrayList<>();
        Animator animator;
        // Every entry is dereferenced, so a null entry, such as getVVH can return, throws
        // NullPointerException here.
        for (ViewValuesHolder anim : viewAnimateHolderList) {

            PropertyValuesHolder[] holders = new PropertyValuesHolder[anim.getValuesHolderList().size()];
            anim.getValuesHolderList().toArray(holders);
            animator = getObjectAnimator(anim.getView(), false, holders);
            // Each built animator also gets the pair directly, and the false above leaves the
            // current types pending.
            setAnimatorInterpolator(animator, easeType, curveType);

            animators.add(animator);

        }

        // Extra animators go after the built ones; with playTogether this order does not change
        // the timing.
        for (Animator anim : animatorList) animators.add(anim);

        set.playTogether(animators);
        set.addListener(new AnimatorListenerAdapter() {

            public void onAnimationEnd(Animator animation) {
                if (callback != null) callback.animatorsCompleted(false);
                if (completion != null) completion.run();
            }

            public void onAnimationCancel(Animator animation) {
                if (callback != null) callback.animatorsCompleted(true);
                if (completion != null) completion.run();
            }

        });

        if (applyLayerType) addAnimatorLayerTypeListener(set);

        set.start();

        return set;
    }

    public static Animator animateViewsSequentially(final AnimatorsCallback callback, final Runnable completion) {
        return animateViewsSequentially(defaultEaseType , defaultCurveType, false, callback, completion);
    }

    /**
     * Like animateViews, but the children run one after another in list order: first the built
     * animators, in ViewValuesHolder order, then the extra animators.
     */
    public static Animator animateViewsSequentially(Interpolator.EaseType easeType, Interpolator.CurveType curveType, boolean applyLayerType, final AnimatorsCallback callback, final Runnable completion) {

        AnimatorSet set;

        List<ViewValuesHolder> viewAnimateHolderList = new ArrayList<>();
        List<Animator> animatorList = new ArrayList<>();
        if (callback != null) callback.animatorsAnimateView(viewAnimateHolderList, animatorList);


        // No duration or delay is set on this set, so each child keeps its own. The animators
        // built below keep ObjectAnimator's default of 300 ms, since nothing sets theirs.
        set = new AnimatorSet();
        // The set's interpolator still replaces the interpolator of every child, extra animators
        // included.
        setAnimatorInterpolator(set, easeType, curveType);

        List<Animator> animators = new ArrayList<>();
        Animator animator;
        for (ViewValuesHolder anim : viewAnimateHolderList) {

            PropertyValuesHolder[] holders = new PropertyValuesHolder[anim.getValuesHolderList().size()];
            anim.getValuesHolderList().toArray(holders);
            animator = getObjectAnimator(anim.getView(), false, holders);
            setAnimatorInterpolator(animator, easeType, curveType);

            animators.add(animator);

        }

        for (Animator anim : animatorList) animators.add(anim);

        // Each child starts when the previous one ends, so the total time is the sum of the child
        // durations.
        set.playSequentially(animators);
        set.addListener(new AnimatorListenerAdapter() {

            public void onAnimationEnd(Animator animation) {
                if (callback != null) callback.animatorsCompleted(false);
                if (completion != null) completion.run();
            }

            public void onAnimationCancel(Animator animation) {
                if (callback != null) callback.animatorsCompleted(true);
                if (completion != null) completion.run();
            }

        });

        if (applyLayerType) addAnimatorLayerTypeListener(set);

        set.start();

        return set;
    }

    /**
     * Adapter that routes onAnimationEnd and onAnimationCancel into one abstract method and
     * ignores repeats. onAnimationStart stays abstract, so subclasses must implement it.
     */
    public static abstract class AnimationListener implements Animator.AnimatorListener {

        public void onAnimationEnd(Animator animation) {onAnimationCompleted(animation);}
        public void onAnimationCancel(Animator animation) {onAnimationCompleted(animation);}
        public abstract void onAnimationCompleted (Animator animation);

        public void onAnimationRepeat(Animator animation) {}

        @Override
        public abstract void onAnimationStart(Animator animation);
    }

    /*
     *  Property
     */
    public enum Property {

        /**
         * asString gives each constant the property name that ObjectAnimator resolves to a setter
         * by reflection, so the target needs that setter, e.g. setTranslationX for TRANSLATION_X.
         */
        TRANSLATION_X, TRANSLATION_Y,
        ALPHA,
        ROTATION, ROTATION_X, ROTATION_Y,
        SCALE_X, SCALE_Y,
        SCROLL_X, SCROLL_Y,
        /**
         * getProgressHolder pairs this name with int holders, so the target needs setProgress
         * taking an int.
         */
        PROGRESS;

        /**
         * Returns the camel-case property name used by every holder factory below.
         */
        public String asString() {
            switch (this) {
                case TRANSLATION_X:
                    return "translationX";
                case TRANSLATION_Y:
                    return "translationY";
                case ALPHA:
                    return "alpha";
                case ROTATION:
                    return "rotation";
                case ROTATION_X:
                    return "rotationX";
                case ROTATION_Y:
                    return "rotationY";
                case SCALE_X:
                    return "scaleX";
                case SCALE_Y:
                    return "scaleY";
                case SCROLL_X:
                    return "scrollX";
                case SCROLL_Y:
                    return "scrollY";
                case PROGRESS:
                    return "progress";
                default:
                    return "";
            }
        }

        /**
         * Exact, case-sensitive inverse of asString. An unknown name gives null, and a null
         * argument throws NullPointerException from equals.
         */
        public static Property fromString(String property) {
            if (property.equals("translationX")) return TRANSLATION_X;
            else if (property.equals("translationY")) return TRANSLATION_Y;
            else if (property.equals("alpha")) return ALPHA;
            else if (property.equals("rotation")) return ROTATION;
            else if (property.equals("rotationX")) return ROTATION_X;
            else if (property.equals("rotationY")) return ROTATION_Y;
            else if (property.equals("scaleX")) return SCALE_X;
            else if (property.equals("scaleY")) return SCALE_Y;
            else if (property.equals("scrollX")) return SCROLL_X;
            else if (property.equals("scrollY")) return SCROLL_Y;
            else if (property.equals("progress")) return PROGRESS;
            else return null;
        }

    }

    /**
     * Pairs one view with the holders to animate on it, for AnimatorsCallback implementations. The
     * private constructor means get is the only way to build one.
     */
    public static class ViewValuesHolder {

        private View view;
        private List<PropertyValuesHolder> valuesHolderList = new ArrayList<>();

        private ViewValuesHolder() {
        }

        public static ViewValuesHolder get(View view, PropertyValuesHolder... valuesHolders) {
            return get(view, null, valuesHolders);
        }

        /**
         * Returns null when the view is null or both inputs are null or empty. Otherwise it adds
         * the references into a new internal list, list entries first and then varargs. The
         * holders themselves are shared, not cloned.
         */
        public static ViewValuesHolder get(View view, List<PropertyValuesHolder> valuesHolderList, PropertyValuesHolder... valuesHolders) {

            boolean existList = valuesHolderList != null && valuesHolderList.size() != 0;
            boolean existArray = valuesHolders != null && valuesHolders.length != 0;

            if (view == null || (!existList && !existArray)) return null;

            ViewValuesHolder viewValuesHolder = new ViewValuesHolder();
            viewValuesHolder.view = view;
            if (valuesHolderList != null) {
                for (PropertyValuesHolder valuesHolder : valuesHolderList)
                    viewValuesHolder.valuesHolderList.add(valuesHolder);
            }
            if (valuesHolders != null) {
                for (PropertyValuesHolder valuesHolder : valuesHolders)
                    viewValuesHolder.valuesHolderList.add(valuesHolder);
            }

            return viewValuesHolder;
        }

        public View getView() {
            return view;
        }

        /**
         * Returns the internal list itself, so caller changes show up in animators built from this
         * holder later.
         */
        public List<PropertyValuesHolder> getValuesHolderList() {
        return valuesHolderList;
    }

    }

    /*
     *  Property Value Holder
     */
    public static PropertyValuesHolder getPropertyHolder(Property property, float value) {
        // With one value, the animation starts from the target's current value; the two-value form
        // fixes both ends.
        return PropertyValuesHolder.ofFloat(property.asString(), value);
    }

    public static PropertyValuesHolder getPropertyHolder(Property property, float from, float to) {
        return PropertyValuesHolder.ofFloat(property.asString(), from, to);
    }

    /**
     * Progress uses int holders, so the target's progress setter must take an int.
     */
    public static PropertyValuesHolder getProgressHolder(int progress) {
        return PropertyValuesHolder.ofInt(Property.PROGRESS.asString(), progress);
    }

    public static PropertyValuesHolder getProgressHolder(int from, int to) {
        return PropertyValuesHolder.ofInt(Property.PROGRESS.asString(), from, to);
    }

    public static PropertyValuesHolder getAlphaHolder(float alpha) {
        return PropertyValuesHolder.ofFloat(Property.ALPHA.asString(), alpha);
    }

    public static PropertyValuesHolder getRotationHolder(float angle) {
        return PropertyValuesHolder.ofFloat(Property.ROTATION.asString(), angle);
    }

    public static PropertyValuesHolder getRotationXHolder(float angle) {
        return PropertyValuesHolder.ofFloat(Property.ROTATION_X.asString(), angle);
    }

    public static PropertyValuesHolder getRotationXHolder(float from, float to) {
        return PropertyValuesHolder.ofFloat(Property.ROTATION_X.asString(), from, to);
    }

    public static PropertyValuesHolder getRotationYHolder(float rotationY) {
        return PropertyValuesHolder.ofFloat(Property.ROTATION_Y.asString(), rotationY);
    }

    public static PropertyValuesHolder getRotationYHolder(float from, float to) {
        return PropertyValuesHolder.ofFloat(Property.ROTATION_Y.asString(), from, to);
    }

    /**
     * Scroll positions are ints, so these use ofInt and drive View's setScrollX(int) and
     * setScrollY(int).
     */
    public static PropertyValuesHolder getScrollXHolder(int scrollX) {
        return PropertyValuesHolder.ofInt(Property.SCROLL_X.asString(), scrollX);
    }

    public static PropertyValuesHolder getScrollXHolder(int from, int to) {
        return PropertyValuesHolder.ofInt(Property.SCROLL_X.asString(), from, to);
    }

    public static PropertyValuesHolder getScrollYHolder(int scrollY) {
        return PropertyValuesHolder.ofInt(Property.SCROLL_Y.asString(), scrollY);
    }

    public static PropertyValuesHolder getScrollYHolder(int from, int to) {
        return PropertyValuesHolder.ofInt(Property.SCROLL_Y.asString(), from, to);
    }

    /**
     * Builds a rotation that takes the shorter way round. Both angles are first brought toward 0
     * to 360: a negative value gets 360 added once, and a non-negative one is taken modulo 360.
     * Then the end moves by 360 when the gap exceeds 180 degrees in either direction.
     */
    public static PropertyValuesHolder getRotationHolderShortWay(float from, float to) {

        if (from < 0) from += 360f;
        else from = from % 360f;

        if (to < 0) to += 360f;
        else to = to % 360f;

        // Example: from 350 to 10 gives angle -340, so to becomes 370 and the view turns 20
        // degrees forward. From 10 to 350 gives 340, so to becomes -10. A gap of exactly 180 is
        // left unchanged.
        float angle = to - from;
        if (angle > 180f) {
            to = to - 360f;
        } else if (angle < -180f) {
            to = to + 360f;
        }

        // The start is the normalised from, so a view at rotation 720 starts this animation from
        // 0, which looks the same.
        return PropertyValuesHolder.ofFloat(Property.ROTATION.asString(), from, to);
    }

    public static PropertyValuesHolder getTranslationXHolder(float translationX) {
        return PropertyValuesHolder.ofFloat(Property.TRANSLATION_X.asString(), translationX);
    }

    public static PropertyValuesHolder getTranslationXHolder(float from, float to) {
        return PropertyValuesHolder.ofFloat(Property.TRANSLATION_X.asString(), from, to);
    }

    public static PropertyValuesHolder getTranslationYHolder(float translationY) {
        return PropertyValuesHolder.ofFloat(Property.TRANSLATION_Y.asString(), translationY);
    }

    public static PropertyValuesHolder getTranslationYHolder(float from, float to) {
        return PropertyValuesHolder.ofFloat(Property.TRANSLATION_Y.asString(), from, to);
    }

    /**
     * Both end values come back in one list, ready to pass to getVVH or getObjectAnimator.
     */
    public static List<PropertyValuesHolder> getTranslationXYHolder(float translationX, float translationY) {
        List<PropertyValuesHolder> animHolderList = new ArrayList<>();
        animHolderList.add(PropertyValuesHolder.ofFloat(Property.TRANSLATION_X.asString(), translationX));
        animHolderList.add(PropertyValuesHolder.ofFloat(Property.TRANSLATION_Y.asString(), translationY));
        return animHolderList;
    }

    public static List<PropertyValuesHolder> getTranslationXYHolder(float fromX, float fromY, float toX, float toY) {
        List<PropertyValuesHolder> animHolderList = new ArrayList<>();
        animHolderList.add(PropertyValuesHolder.ofFloat(Property.TRANSLATION_X.asString(), fromX, toX));
        animHolderList.add(PropertyValuesHolder.ofFloat(Property.TRANSLATION_Y.asString(), fromY, toY));
        return animHolderList;
    }

    public static PropertyValuesHolder getScaleXHolder(float scaleX) {
        return PropertyValuesHolder.ofFloat(Property.SCALE_X.asString(), scaleX);
    }

    public static PropertyValuesHolder getScaleYHolder(float scaleY) {
        return PropertyValuesHolder.ofFloat(Property.SCALE_Y.asString(), scaleY);
    }

    /**
     * Both values are end values whatever their names say; the animation starts from the current
     * scale.
     */
    public static List<PropertyValuesHolder> getScaleXYHolder(float fromX, float fromY) {
        List<PropertyValuesHolder> animHolderList = new ArrayList<>();
        animHolderList.add(PropertyValuesHolder.ofFloat(Property.SCALE_X.asString(), fromX));
        animHolderList.add(PropertyValuesHolder.ofFloat(Property.SCALE_Y.asString(), fromY));
        return animHolderList;
    }

    public static List<PropertyValuesHolder> getScaleXYHolder(float fromX, float fromY, float toX, float toY) {
        List<PropertyValuesHolder> animHolderList = new ArrayList<>();
        animHolderList.add(PropertyValuesHolder.ofFloat(Property.SCALE_X.asString(), fromX, toX));
        animHolderList.add(PropertyValuesHolder.ofFloat(Property.SCALE_Y.asString(), fromY, toY));
        return animHolderList;
    }

    /**
     * Scale uses end values only, while rotation runs from fromRotate to toRotate.
     */
    public static List<PropertyValuesHolder> getViewRotateHolder(float scaleX, float scaleY, float fromRotate, float toRotate) {
        List<PropertyValuesHolder> animHolderList = new ArrayList<>();
        animHolderList.add(PropertyValuesHolder.ofFloat(Property.SCALE_X.asString(), scaleX));
        animHolderList.add(PropertyValuesHolder.ofFloat(Property.SCALE_Y.asString(), scaleY));
        animHolderList.add(PropertyValuesHolder.ofFloat(Property.ROTATION.asString(), fromRotate, toRotate));
        return animHolderList;
    }

    /*
     *  Animate Holder : PointF
     */
    public static List<PropertyValuesHolder> getViewToPointFOnParentHolder(View view, PointF pointF) {
        List<PropertyValuesHolder> animateHolderList = new ArrayList<>();
        RectF rectF = JBViewUtil.getRectFOnParent(view);

        animateHolderList.add(PropertyValuesHolder.ofFloat(Property.TRANSLATION_X.asString(), pointF.x - rectF.centerX()));
        animateHolderList.add(PropertyValuesHolder.ofFloat(Property.TRANSLATION_Y.asString(), pointF.y - rectF.centerY()));
        return animateHolderList;
    }

    /**
     * Translation equals the offset between the points: from (10, 10) to (40, 5) gives 30 and -5.
     */
    public static List<PropertyValuesHolder> getPointFToPointFHolder(PointF fromPointF, PointF toPointF) {
        List<PropertyValuesHolder> animateHolderList = new ArrayList<>();

        animateHolderList.add(PropertyValuesHolder.ofFloat(Property.TRANSLATION_X.asString(), toPointF.x - fromPointF.x));
        animateHolderList.add(PropertyValuesHolder.ofFloat(Property.TRANSLATION_Y.asString(), toPointF.y - fromPointF.y));
        return animateHolderList;
    }

    /*
     *  Animate Holder : RectF
     *      - Uses only translation / scale values.
     */
    public enum ScaleType { FILL, FIT_HEIGHT, FIT_WIDTH, FIT_ALL_SMALL, FIT_ALL_LARGE }
    /**
     * Measures the view on screen or in its parent and fits the target rectangle to the view's
     * aspect according to scaleType. It then returns scale and translation holders that start from
     * the view's current scale and translation.
     */
    public static List<PropertyValuesHolder> getViewToRectFHolder(View view, RectF toRectF, boolean onScreen, ScaleType scaleType) {

        RectF fromRectF;

        if (onScreen) fromRectF = JBViewUtil.getRectFOnScreen(view);
        else fromRectF = JBViewUtil.getRectFOnParent(view);

        // changeRectToRect rewrites toRectF in place, so for the FIT types the caller's rectangle
        // is changed.
        changeRectToRect(fromRectF, toRectF, scaleType);

        return getRectFToRectFHolder(fromRectF, toRectF, view.getScaleX(), view.getScaleY(), view.getTranslationX(), view.getTranslationY());
    }

    public static List<PropertyValuesHolder> getViewToViewHolder(View fromView, View toView, boolean onScreen, ScaleType scaleType) {

        RectF fromRectF, toRectF;

        if (onScreen) {
            fromRectF = JBViewUtil.getRectFOnScreen(fromView);
            toRectF = JBViewUtil.getRectFOnScreen(toView);
        } else {
            // A different parent only logs an error. The holders are still built, from rectangles
            // measured in two different coordinate spaces.
            if (fromView.getParent() != toView.getParent())
                Log.e(TAG, "getViewToViewHolder ERROR : PARENT MUST BE SAME");
            fromRectF = JBViewUtil.getRectFOnParent(fromView);
            toRectF = JBViewUtil.getRectFOnParent(toView);
        }

        changeRectToRect(fromRectF, toRectF, scaleType);

        // The target view's own scale and translation are factored out, as ratios for scale and
        // differences for translation.
        return getRectFToRectFHolder(fromRectF, toRectF, fromView.getScaleX() / toView.getScaleX(), fromView.getScaleY() / toView.getScaleY(),
                fromView.getTranslationX() - toView.getTranslationX(), fromView.getTranslationY() - toView.getTranslationY());
    }

    public static List<PropertyValuesHolder> getRectFToRectFHolder(RectF fromRectF, RectF toRectF) {
        return getRectFToRectFHolder(fromRectF, toRectF, 1, 1, 0, 0);
    }

    /**
     * Scale is the size ratio times the starting scale, and translation is the shift between
     * centers plus the starting translation. Centers work because a view scales about its center
     * unless its pivot is changed. Example: from 100x50 centered at (50, 25) to 200x100 centered
     * at (300, 200), with scale 1 and translation 0, gives scale 2 and 2 and translation 250 and
     * 175.
     */
    public static List<PropertyValuesHolder> getRectFToRectFHolder(RectF fromRectF, RectF toRectF, float fromScaleX, float fromScaleY, float fromTranslationX, float fromTranslationY) {

        List<PropertyValuesHolder> animateHolderList = new ArrayList<>();

        //   Scale   //
        animateHolderList.add(PropertyValuesHolder.ofFloat(Property.SCALE_X.asString(), (toRectF.width() / fromRectF.width()) * fromScaleX));
        // A zero-width or zero-height source gives an infinite or NaN scale, since float division
        // does not throw.
        animateHolderList.add(PropertyValuesHolder.ofFloat(Property.SCALE_Y.asString(), (toRectF.height() / fromRectF.height()) * fromScaleY));

        //   Translation   //
        float translationX = toRectF.centerX() - fromRectF.centerX() + fromTranslationX;
        animateHolderList.add(PropertyValuesHolder.ofFloat(Property.TRANSLATION_X.asString(), translationX));

        float translationY = toRectF.centerY() - fromRectF.centerY() + fromTranslationY;
        animateHolderList.add(PropertyValuesHolder.ofFloat(Property.TRANSLATION_Y.asString(), translationY));

        return animateHolderList;
    }

    /**
     * Adjusts toRectF to fromRectF's aspect ratio while keeping its center. FIT_HEIGHT keeps the
     * target height and computes a width, and FIT_WIDTH keeps the width and computes a height.
     * FILL leaves the target as it is, so the view may stretch.
     */
    private static void changeRectToRect(RectF fromRectF, RectF toRectF, ScaleType scaleType) {

        if (scaleType == ScaleType.FILL) return;

        if (scaleType == ScaleType.FIT_ALL_SMALL || scaleType == ScaleType.FIT_ALL_LARGE) {

            // fromFitHeight means the source is, in proportion, at least as wide as the target,
            // and fromFitWidth means it is at most as wide. Equal ratios make both true.
            boolean fromFitHeight = (fromRectF.width() / fromRectF.height()) >= (toRectF.width() / toRectF.height());
            boolean fromFitWidth = (fromRectF.width() / fromRectF.height()) <= (toRectF.width() / toRectF.height());

            // && binds tighter than ||. FIT_ALL_SMALL picks the side that makes the result fit
            // inside the target, and FIT_ALL_LARGE the side that makes it cover the target.
            // Example: from 100x50 to (0, 0, 100, 100): SMALL becomes FIT_WIDTH, giving top 25 and
            // bottom 75; LARGE becomes FIT_HEIGHT, giving left -50 and right 150.
            if (!fromFitHeight && scaleType == ScaleType.FIT_ALL_SMALL || (!fromFitWidth && scaleType == ScaleType.FIT_ALL_LARGE)) scaleType = ScaleType.FIT_HEIGHT;
            else scaleType = ScaleType.FIT_WIDTH;

        }

        if (scaleType == ScaleType.FIT_HEIGHT) {

            float width = (toRectF.height() * fromRectF.width() / fromRectF.height());
            // left is set first from the old center, and right then uses the new left. The int
            // cast truncates toward zero, e.g. -50.5 becomes -50, so the edges land on whole
            // numbers.
            toRectF.left = (int) (toRectF.centerX() - width / 2f);
            toRectF.right = (int) (toRectF.left + width);

        } else if (scaleType == ScaleType.FIT_WIDTH) {

            // Mirrors the FIT_HEIGHT branch on the vertical axis: top comes from the old center,
            // then bottom uses the new top.
            float height = (toRectF.width() * fromRectF.height() / fromRectF.width());
            toRectF.top = (int) (toRectF.centerY() - height / 2f);
            toRectF.bottom = (int) (toRectF.top + height);

        }
    }

    /*
     *  Interpolator
     */
    public static class Interpolator {

        public enum EaseType {
            EaseIn, EaseOut, EaseInOut, None;

            /**
             * None reaches the final return 0, so it selects the same table entry as EaseIn.
             */
            public int asInt() {
                if (this == EaseIn) return 0;
                else if (this == EaseOut) return 1;
                else if (this == EaseInOut) return 2;
                return 0;
            }
        }

        public enum CurveType {
            Sine, Quad, Cubic, Quart, Quint, Expo, Circle, Back, Linear;

            /**
             * Linear is 8, so get computes an index of 24 or more and falls back to the linear
             * interpolator.
             */
            public int asInt() {
                if (this == Sine) return 0;
                else if (this == Quad) return 1;
                else if (this == Cubic) return 2;
                else if (this == Quart) return 3;
                else if (this == Quint) return 4;
                else if (this == Expo) return 5;
                else if (this == Circle) return 6;
                else if (this == Back) return 7;
                else return 8;
            }
        }

        /**
         * Cubic Bézier easings from PathInterpolatorCompat.create(x1, y1, x2, y2). The order of
         * these fields does not matter; only their order in the table below does.
         */
        private static final android.view.animation.Interpolator EASE_IN_BACK = PathInterpolatorCompat.create(0.6f, -0.28f, 0.735f, 0.045f);
        private static final android.view.animation.Interpolator EASE_IN_CIRC = PathInterpolatorCompat.create(0.6f, 0.04f, 0.98f, 0.335f);
        private static final android.view.animation.Interpolator EASE_IN_CUBIC = PathInterpolatorCompat.create(0.550f, 0.055f, 0.675f, 0.19f);
        private static final android.view.animation.Interpolator EASE_IN_EXPO = PathInterpolatorCompat.create(0.95f, 0.05f, 0.795f, 0.035f);
        private static final android.view.animation.Interpolator EASE_IN_OUT_BACK = PathInterpolatorCompat.create(0.68f, -0.55f, 0.265f, 1.55f);
        private static final android.view.animation.Interpolator EASE_IN_OUT_CIRC = PathInterpolatorCompat.create(0.785f, 0.135f, 0.15f, 0.86f);
        private static final android.view.animation.Interpolator EASE_IN_OUT_CUBIC = PathInterpolatorCompat.create(0.645f, 0.045f, 0.355f, 1.0f);
        private static final android.view.animation.Interpolator EASE_IN_OUT_EXPO = PathInterpolatorCompat.create(1.0f, 0.0f, 0.0f, 1.0f);
        private static final android.view.animation.Interpolator EASE_IN_OUT_QUAD = PathInterpolatorCompat.create(0.455f, 0.03f, 0.515f, 0.955f);
        private static final android.view.animation.Interpolator EASE_IN_OUT_QUART = PathInterpolatorCompat.create(0.770f, 0.0f, 0.175f, 1.0f);
        private static final android.view.animation.Interpolator EASE_IN_OUT_QUINT = PathInterpolatorCompat.create(0.86f, 0.0f, 0.07f, 1.0f);
        private static final android.view.animation.Interpolator EASE_IN_OUT_SINE = PathInterpolatorCompat.create(0.445f, 0.05f, 0.55f, 0.95f);
        private static final android.view.animation.Interpolator EASE_IN_QUAD = PathInterpolatorCompat.create(0.55f, 0.085f, 0.68f, 0.53f);
        private static final android.view.animation.Interpolator EASE_IN_QUART = PathInterpolatorCompat.create(0.895f, 0.03f, 0.685f, 0.22f);
        private static final android.view.animation.Interpolator EASE_IN_QUINT = PathInterpolatorCompat.create(0.755f, 0.05f, 0.855f, 0.06f);
        private static final android.view.animation.Interpolator EASE_IN_SINE = PathInterpolatorCompat.create(0.47f, 0.0f, 0.745f, 0.715f);
        private static final android.view.animation.Interpolator EASE_OUT_BACK = PathInterpolatorCompat.create(0.175f, 0.885f, 0.32f, 1.275f);
        private static final android.view.animation.Interpolator EASE_OUT_CIRC = PathInterpolatorCompat.create(0.075f, 0.82f, 0.165f, 1.0f);
        private static final android.view.animation.Interpolator EASE_OUT_CUBIC = PathInterpolatorCompat.create(0.215f, 0.61f, 0.355f, 1.0f);
        private static final android.view.animation.Interpolator EASE_OUT_EXPO = PathInterpolatorCompat.create(0.19f, 1.0f, 0.22f, 1.0f);
        private static final android.view.animation.Interpolator EASE_OUT_QUAD = PathInterpolatorCompat.create(0.25f, 0.46f, 0.45f, 0.94f);
        private static final android.view.animation.Interpolator EASE_OUT_QUART = PathInterpolatorCompat.create(0.165f, 0.84f, 0.44f, 1.0f);
        private static final android.view.animation.Interpolator EASE_OUT_QUINT = PathInterpolatorCompat.create(0.23f, 1.0f, 0.32f, 1.0f);
        private static final android.view.animation.Interpolator EASE_OUT_SINE = PathInterpolatorCompat.create(0.39f, 0.575f, 0.565f, 1.0f);
        /**
         * Returned for any index past the table, which is every Linear request.
         */
        private static final android.view.animation.Interpolator linear = new LinearInterpolator();

        /**
         * Filled on the first get call. Position = curve * 3 + ease, so the add order must follow
         * CurveType.asInt and then EaseType.asInt.
         */
        private static final ArrayList<android.view.animation.Interpolator> interpolators = new ArrayList<>();

        /**
         * Looks up the interpolator by index. Quad with EaseInOut is 1*3+2 = 5, EASE_IN_OUT_QUAD,
         * and Back with EaseOut is 7*3+1 = 22, EASE_OUT_BACK. Linear with any ease is at least 24,
         * which gives linear.
         */
        public static android.view.animation.Interpolator get(Interpolator.EaseType easeType, Interpolator.CurveType curveType) {

            // The size check fills the table once; nothing in this class clears it.
            if (interpolators.size() == 0) {
                interpolators.add(EASE_IN_SINE);
                interpolators.add(EASE_OUT_SINE);
                interpolators.add(EASE_IN_OUT_SINE);
                interpolators.add(EASE_IN_QUAD);
                interpolators.add(EASE_OUT_QUAD);
                interpolators.add(EASE_IN_OUT_QUAD);
                interpolators.add(EASE_IN_CUBIC);
                interpolators.add(EASE_OUT_CUBIC);
                interpolators.add(EASE_IN_OUT_CUBIC);
                interpolators.add(EASE_IN_QUART);
                interpolators.add(EASE_OUT_QUART);
                interpolators.add(EASE_IN_OUT_QUART);
                interpolators.add(EASE_IN_QUINT);
                interpolators.add(EASE_OUT_QUINT);
                interpolators.add(EASE_IN_OUT_QUINT);
                interpolators.add(EASE_IN_EXPO);
                interpolators.add(EASE_OUT_EXPO);
                interpolators.add(EASE_IN_OUT_EXPO);
                interpolators.add(EASE_IN_CIRC);
                interpolators.add(EASE_OUT_CIRC);
                interpolators.add(EASE_IN_OUT_CIRC);
                interpolators.add(EASE_IN_BACK);
                interpolators.add(EASE_OUT_BACK);
                interpolators.add(EASE_IN_OUT_BACK);
            }

            // A null ease or curve type throws NullPointerException here.
            int curveIndex = (curveType.asInt() * 3) + easeType.asInt();

            if (curveIndex < interpolators.size()) {
                return interpolators.get(curveIndex);
            } else {
                return linear;
            }
        }
    }
}
