/*
 * Static helpers for an Android app. They convert between dip, pixels and sp using the display
 * metrics, size thumbnails for a grid, and look up resources through the overload that suits the
 * running API level. They also remove a folder tree together with its media store rows, generate
 * view ids, log heap figures, build alert dialogs and log the signing key hash. The only shared
 * state is the id counter that generateViewId uses on older platforms. getLayoutThumbnailSize
 * builds on changeDipToPixels, and removeFolder calls itself for each subdirectory.
 */
package com.minovo.nicecam.util.old;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Debug;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 
 * 앱내에서 사용되는 공통 사용 유틸 클래스
 *
 */
public class Utils {

    /**
     * dip값을 픽셀로 변경해주는 함수
     * 
     * @param c       Context
     * @param dipSize dip사이즈
     * @return 변경된 픽셀
     */
    public static float changeDipToPixels(Context c, int dipSize) {
        // applyDimension in dip units multiplies by the display density, so 10 dip on a density of
        // 2.0 gives 20 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) dipSize, c.getResources().getDisplayMetrics());
    }

    public static float changePixelToDip(Context c, float pixelSize) {
        // densityDpi divided by the 160 dpi baseline gives the scale factor, so at 480 dpi the
        // factor is 3 and 90 px becomes 30 dip.
        float density = (float) c.getResources().getDisplayMetrics().densityDpi / 160F;

        return pixelSize / density;
    }

	public static float changePixelsToSp(Context c, Float pixSize) {
		float scaledDensity = c.getResources().getDisplayMetrics().scaledDensity;
		// scaledDensity includes the user's font scale as well as screen density, and a null
		// pixSize throws on unboxing.
		return pixSize / scaledDensity;
	}

    public static int getLayoutThumbnailSize(Context c, int windowWidth, float thumbNailCount, int padding, int defaultPadding) {
        // Takes count+1 padding gaps (between and beside the thumbnails) and two defaultPadding
        // edges from the width, then divides by the count and truncates. For example, at density 1
        // with width 1080, count 3, padding 10 and defaultPadding 20, the result is (1080 - 40 -
        // 40) / 3 = 333.
        return (int) ((windowWidth - (changeDipToPixels(c, padding) * (1 + thumbNailCount)) - (changeDipToPixels(c, defaultPadding) * 2)) / thumbNailCount);
    }

    /**
     * 화면의 density 구하는 함수
     *
     * @param c 현재의 Context
     * @return
     */
    public static float getDensity(Context c) {
        return c.getResources().getDisplayMetrics().density;
    }

    /**
     * ArrayList<Integer>내에 일치하는 num이 있으면 true, 없으면 false 리턴함
     *
     * @param al  ArrayList<Integer>
     * @param num 검색대상값
     * @return
     */
    public static boolean arrayContainsNum(ArrayList<Integer> al, int num) {
        for (int i = 0; i < al.size(); i++) {
            // The Integer element is unboxed for the comparison, so a null element throws
            // NullPointerException; the scan stops at the first match.
            if (num == al.get(i)) {
                return true;
            }
        }
        return false;
    }

    /**
     * StateListDrawable생성 함수
     *
     * @param d     background일때 Drawable
     * @param dsrc  disable일때 Drawable
     * @param msrc  selected일때 Drawable
     * @return [StateListDrawable]
     */
    public static StateListDrawable createStateListDrawable(Drawable d, Drawable dsrc, Drawable msrc) {
        // StateListDrawable uses the first entry whose states match, in the order they are added.
        // A selected view therefore shows msrc even when disabled, and the unselected entry added
        // last catches every other unselected view. With all three null the drawable has no
        // states.
        StateListDrawable cd = new StateListDrawable();
        if (msrc != null) {
            cd.addState(new int[]{android.R.attr.state_selected}, msrc);
        }
        if (dsrc != null) {
            // A negated attribute matches when that state is absent, here when the view is not
            // enabled.
            cd.addState(new int[]{-android.R.attr.state_enabled}, dsrc);
        }
        if (d != null) {
            cd.addState(new int[]{-android.R.attr.state_selected}, d);
        }
        return cd;
    }

    /**
     * 랜덤 숫자를 구하는 함수
     * @param exceptionNum  제외될 숫자
     * @param count         랜덤으로 추출될 숫자 카운트
     * @return
     */
    public static int RandomInt(int exceptionNum, int count) {
        // The candidates are 0..count-1 minus exceptionNum; shuffling and taking the first gives
        // each one an equal chance. With count 0, or count 1 and exceptionNum 0, the list is empty
        // and get(0) throws IndexOutOfBoundsException.
        ArrayList<Integer> rand = new ArrayList<Integer>();

        //제외하고자 하는 값 삭제 후 반환
        for (int i = 0; i < count; i++) {
            if (i != exceptionNum) {
                rand.add(i);
            }
        }

        Collections.shuffle(rand);
        return rand.get(0);
    }

    public static Size<Integer> getDisplaySize(Context c) {
        Resources r = c.getResources();

        int w = r.getDisplayMetrics().widthPixels;
        int fullH = r.getDisplayMetrics().heightPixels;
        int h = fullH;
        Size<Integer> size = new Size<Integer>();
        size.set(w, h);

        // The height grows by the system navigation_bar_height dimension whenever the platform
        // defines it (id above 0), so 1920 plus a 126 px bar gives 2046; the width is left
        // unchanged.
        int resourceId = r.getIdentifier("navigation_bar_height", "dimen", "android");
        Log.i("test", "navigation : " + resourceId + " / fullH : " + fullH);
        if (resourceId > 0) {
            h = fullH + r.getDimensionPixelSize(resourceId);
            size.set(w, h);
        }

        return size;
    }

    /**
     * color 리소스 가져오는 함수 (버전 호환성 문제)
     * @param c
     * @param resId
     * @return
     */
    public static int getColor(Context c, int resId){
        int ret = 0;
        // API 23 added the theme-aware getColor overload; a null theme is passed, and older
        // platforms use the single-argument form.
        if(Build.VERSION.SDK_INT >= 23){
            ret = c.getResources().getColor(resId, null);
        }else{
            ret = c.getResources().getColor(resId);
        }
        return  ret;
    }

    /**
     * Drawable 가져오는 함수 (버전 호환성 문제)
     * @param c
     * @param resId
     * @return
     */
    public static Drawable getDrawable(Context c, int resId){
        Drawable ret = null;
        // From API 21 the drawable is resolved against the context's current theme.
        if(Build.VERSION.SDK_INT >= 21){
            ret = c.getResources().getDrawable(resId, c.getTheme());
        }else{
            ret = c.getResources().getDrawable(resId);
        }
        return ret;
    }

    /**
     * res 리소스 id 가져오는 함수
     * @param c Context
     * @param type 리소스 타입명
     * @param resName 리소스 명
     * @return
     */
    public static int getResourceId(Context c, String type, String resName) {
        // getIdentifier returns 0 when no resource of that name and type exists in the app
        // package.
        return c.getResources().getIdentifier(resName, type, c.getPackageName());
    }

    /**
     * 리소스의 가로 세로 가져오는 함수
     * @return
     */
    public static Size<Integer> getDrawableSize(Context c, int res) {
        Drawable drawable = null;
        // Below API 22 the single-argument getDrawable is used; from 22 on the theme-aware
        // overload is called with a null theme.
        if (Build.VERSION.SDK_INT < 22) {
            drawable = c.getResources().getDrawable(res);
        } else {
            drawable = c.getResources().getDrawable(res, null);
        }
        Size<Integer> size = new Size<Integer>();
        // Drawables without an intrinsic size, such as plain colors, report -1 for both
        // dimensions.
        size.width = drawable.getIntrinsicWidth();
        size.height = drawable.getIntrinsicHeight();

        return size;
    }


    /**
     * Same lookup as getResourceId, with the name first and the type second, returned boxed; 0
     * means not found.
     */
    public static Integer getResourceIdFromFileName(Context c, String fileName, String resourceType) {
        return c.getResources().getIdentifier(fileName, resourceType, c.getPackageName());
    }

    /**
    * 해당 폴더 및 하위 파일을 포함한 모든 파일 삭제
    * @param path 접근 경로
    */
    public static void removeFolder(Context c, String path){
        Log.e("test", "REMOVE FOLDER : " + path);
        File dir = new File(path);
        // listFiles returns null when the path is not a directory or cannot be read, so a plain
        // file path skips the loop and is removed by the final delete.
        File[] childFileList = dir.listFiles();
        if (dir.exists()) {
            if (childFileList != null) {
                for (File childFile : childFileList) {
                    if (childFile.isDirectory()) {
                        removeFolder(c, childFile.getAbsolutePath());
                    } else {
                        // The media store row is removed by file path before the file itself is
                        // deleted.
                        c.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + "=?", new String[]{childFile.getAbsolutePath()});
                        // Return values of delete are ignored, so a file that cannot be removed is
                        // skipped silently.
                        childFile.delete();
                    }
                }
            }
            // The directory is deleted last because File.delete does not remove a directory that
            // still has contents.
            dir.delete();
        }
    }

    /**
     * Counter for the pre-API-17 fallback; it holds the next id to hand out and starts at 1.
     */
    private static final AtomicInteger nextGeneratedId = new AtomicInteger(1);

    /**
     * generateViewId (버전 호환성 문제 해결용)
     * @return
     */
    public static int generateViewId(){
        if(Build.VERSION.SDK_INT >=17){
            return View.generateViewId();
        }else{
            int resultIndex, newValue;
            // The compare-and-set loop retries if another thread moved the counter between the
            // read and the write. The value read is returned, so the first call returns 1 and
            // stores 2.
            do {
                resultIndex = nextGeneratedId.get();
                // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
                newValue = resultIndex + 1;
                if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            } while (!nextGeneratedId.compareAndSet(resultIndex, newValue));
            return resultIndex;
        }
    }

    public static void logHeap() {
        // Dividing by 1048576 turns byte counts into MiB.
        Double allocated = new Double(Debug.getNativeHeapAllocatedSize()) / new Double((1048576));
        Double available = new Double(Debug.getNativeHeapSize()) / 1048576.0;
        Double free = new Double(Debug.getNativeHeapFreeSize()) / 1048576.0;

        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        df.setMinimumFractionDigits(2);

        Log.d("test", "debug. =================================");
        Log.d("test", "debug.heap native: allocated " + df.format(allocated) + "MB of " + df.format(available) + "MB (" + df.format(free) + "MB free)");
        // Each division here is on longs before wrapping in Double, so these figures are whole MB
        // shown with two zero decimals.
        Log.d("test", "debug.memory: allocated: " + df.format(new Double(Runtime.getRuntime().totalMemory() / 1048576)) + "MB of " + df.format(new Double(Runtime.getRuntime().maxMemory() / 1048576)) + "MB (" + df.format(new Double(Runtime.getRuntime().freeMemory() / 1048576)) + "MB free)");

    }

    /**
     * Single-button dialog; okCallback is invoked without a null check when the button is pressed.
     */
    public static Dialog createDialog(Context c, String title, String message, String confirm, final Executor okCallback) {
        AlertDialog ad = new AlertDialog.Builder(c)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    okCallback.execute();
                    dialog.dismiss();
                }
            }).create();
    
        return ad;
    }

    /**
     * 경고창 팝업
     */
    public static AlertDialog.Builder createDialog(Context c, String title, String message, String okText, String cancelText, final Executor okCallback, final Executor cancelCallback) {
        // Each title, message and button is added only when its text is non-null. A null callback
        // still lets its button dismiss the dialog.
        final AlertDialog.Builder ad = new AlertDialog.Builder(c);
        if (title != null) ad.setTitle(title);
        if (message != null) ad.setMessage(message);
        if (okText != null) ad.setPositiveButton(okText, new Dialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (okCallback != null) okCallback.execute();
                dialog.dismiss();
            }
        });

        if (cancelText != null) ad.setNegativeButton(cancelText, new Dialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (cancelCallback != null) cancelCallback.execute();
                dialog.dismiss();
            }
        });

        // The dialog created here is not returned; callers get the builder and must create or show
        // their own dialog from it.
        ad.create();

        return ad;
    }

    /**
     * Logs a Base64 SHA-1 digest of each signing certificate; the DEFAULT flag ends each encoded
     * line with a newline. Any failure is logged rather than thrown.
     */
    public static void getAppKeyHash(Context c) {
        try {
            PackageInfo info = c.getPackageManager().getPackageInfo(c.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("test", "HASH KEY :: " + new String(Base64.encode(md.digest(), 0)));
            }
        } catch (Exception e) {
            Log.e("name not found", e.toString());
        }
    }

    /**
     * One shared listener that returns true for every touch, so any view it is attached to
     * consumes all touch events.
     */
    public static View.OnTouchListener noneListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    };
}
