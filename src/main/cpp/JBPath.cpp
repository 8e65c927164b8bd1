// Native side of com.privodex.lib.engine.JBPath over the polygon clipping library (ClipperLib).
//
// The Java methods take no handle, so the subject, clip and result polygons live in one shared
// state here: polygons are added, one operation runs and writes the result, the result is read,
// and nativeClear empties everything for the next sequence. A mutex keeps one call at a time.
//
// Coordinates arrive as floats and are multiplied by the precision passed with them, then rounded
// to ClipperLib's integer points; reading divides by the precision again. A precision of 10 keeps
// one decimal place.

#include <jni.h>
#include <polyclipping/clipper.hpp>

#include <cmath>
#include <mutex>

using namespace ClipperLib;

namespace {

std::mutex stateLock;
Paths subjectPaths;
Paths clipPaths;
Paths resultPaths;

// Java codes (JBPath.pathClipTypeConverter): 0 Intersection, 1 Difference.
ClipType toClipType(jint code) {
    return code == 1 ? ctDifference : ctIntersection;
}

// Java codes (JBPath.pathFillRuleConverter): 0 EvenOdd, 1 NonZero, 2 Negative, 3 Positive.
PolyFillType toFillType(jint code) {
    switch (code) {
        case 1: return pftNonZero;
        case 2: return pftNegative;
        case 3: return pftPositive;
        default: return pftEvenOdd;
    }
}

// Java codes (JBPath.pathJoinTypeConverter): 0 Square, 1 Round, 2 Miter, the same order as
// ClipperLib.
JoinType toJoinType(jint code) {
    switch (code) {
        case 1: return jtRound;
        case 2: return jtMiter;
        default: return jtSquare;
    }
}

}  // namespace

extern "C" {

JNIEXPORT void JNICALL Java_com_privodex_lib_engine_JBPath_nativeAddPolygon(
        JNIEnv *env, jclass, jboolean isSubject, jfloatArray xArray, jfloatArray yArray,
        jfloat precision) {
    jsize count = env->GetArrayLength(xArray);
    jfloat *xs = env->GetFloatArrayElements(xArray, nullptr);
    jfloat *ys = env->GetFloatArrayElements(yArray, nullptr);

    Path polygon;
    polygon.reserve(count);
    for (jsize i = 0; i < count; i++) {
        polygon.push_back(IntPoint((cInt) std::llround((double) xs[i] * precision),
                                   (cInt) std::llround((double) ys[i] * precision)));
    }

    env->ReleaseFloatArrayElements(xArray, xs, JNI_ABORT);
    env->ReleaseFloatArrayElements(yArray, ys, JNI_ABORT);

    std::lock_guard<std::mutex> guard(stateLock);
    (isSubject ? subjectPaths : clipPaths).push_back(polygon);
}

// Runs clipType with the subject polygons against the clip polygons, each set filled by its own
// rule.
JNIEXPORT void JNICALL Java_com_privodex_lib_engine_JBPath_nativeClipPath(
        JNIEnv *, jclass, jint clipType, jint subjectFillType, jint clipFillType) {
    std::lock_guard<std::mutex> guard(stateLock);
    Clipper clipper;
    clipper.AddPaths(subjectPaths, ptSubject, true);
    clipper.AddPaths(clipPaths, ptClip, true);
    resultPaths.clear();
    clipper.Execute(toClipType(clipType), resultPaths, toFillType(subjectFillType),
                    toFillType(clipFillType));
}

// Merges the subject polygons (non-zero winding) and keeps only the outermost outlines, so holes
// and anything inside them disappear.
JNIEXPORT void JNICALL Java_com_privodex_lib_engine_JBPath_nativeRemoveHoleFromPath(
        JNIEnv *, jclass) {
    std::lock_guard<std::mutex> guard(stateLock);
    Clipper clipper;
    clipper.AddPaths(subjectPaths, ptSubject, true);
    PolyTree tree;
    clipper.Execute(ctUnion, tree, pftNonZero, pftNonZero);
    resultPaths.clear();
    for (int i = 0; i < tree.ChildCount(); i++) {
        resultPaths.push_back(tree.Childs[i]->Contour);
    }
}

// Grows (amount > 0) or shrinks (amount < 0) the subject polygons by amount, in path units.
// limit is the miter limit, a multiple of amount. JBPath sends only subpaths finished by CLOSE,
// so every polygon is offset as a closed polygon: the end type (JBPath.pathEndTypeConverter:
// 0 Square, 1 Round, 2 Butt, 3 Closed) only shapes the two ends of an open line, and no open line
// reaches this side. That is what lets getCenter shrink a closed outline with Square ends.
JNIEXPORT void JNICALL Java_com_privodex_lib_engine_JBPath_nativeOffsetPath(
        JNIEnv *, jclass, jfloat amount, jint joinType, jint, jfloat limit, jfloat precision) {
    std::lock_guard<std::mutex> guard(stateLock);
    // Round joins may stray a quarter of a path unit from the true arc.
    ClipperOffset offset(limit, 0.25 * precision);
    offset.AddPaths(subjectPaths, toJoinType(joinType), etClosedPolygon);
    resultPaths.clear();
    offset.Execute(resultPaths, (double) amount * precision);
}

JNIEXPORT jint JNICALL Java_com_privodex_lib_engine_JBPath_nativeGetResultNumberOfPolygon(
        JNIEnv *, jclass) {
    std::lock_guard<std::mutex> guard(stateLock);
    return (jint) resultPaths.size();
}

JNIEXPORT jint JNICALL Java_com_privodex_lib_engine_JBPath_nativeGetResultNumberOfPointsInPolygon(
        JNIEnv *, jclass, jint index) {
    std::lock_guard<std::mutex> guard(stateLock);
    return (jint) resultPaths[index].size();
}

// Fills xArray and yArray, sized by nativeGetResultNumberOfPointsInPolygon, with the points of
// result polygon index.
JNIEXPORT void JNICALL Java_com_privodex_lib_engine_JBPath_nativeGetResultPolygon(
        JNIEnv *env, jclass, jint index, jfloatArray xArray, jfloatArray yArray, jfloat precision) {
    std::lock_guard<std::mutex> guard(stateLock);
    const Path &polygon = resultPaths[index];
    jsize count = (jsize) polygon.size();
    jfloat *xs = env->GetFloatArrayElements(xArray, nullptr);
    jfloat *ys = env->GetFloatArrayElements(yArray, nullptr);
    for (jsize i = 0; i < count; i++) {
        xs[i] = (jfloat) (polygon[i].X / (double) precision);
        ys[i] = (jfloat) (polygon[i].Y / (double) precision);
    }
    env->ReleaseFloatArrayElements(xArray, xs, 0);
    env->ReleaseFloatArrayElements(yArray, ys, 0);
}

JNIEXPORT void JNICALL Java_com_privodex_lib_engine_JBPath_nativeClear(JNIEnv *, jclass) {
    std::lock_guard<std::mutex> guard(stateLock);
    subjectPaths.clear();
    clipPaths.clear();
    resultPaths.clear();
}

}  // extern "C"
