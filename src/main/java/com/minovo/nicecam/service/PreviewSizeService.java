/*
 * Picks a maximum preview dimension from the device's memory class, physical screen diagonal and
 * pixel density, and stores it in Common.SIZE_MAX_PREVIEW. It also records Common.MAX_MEMORY and,
 * on large-memory devices, Common.displaySize.
 */
package com.minovo.nicecam.service;

import android.app.ActivityManager;
import android.content.Context;
import android.util.DisplayMetrics;

import com.minovo.nicecam.util.old.Common;
import com.minovo.nicecam.util.old.Utils;

public class PreviewSizeService {
	
    public static void makePreviewSize(Context context) {
    	
        // Maximum heap in megabytes, at 1048576 bytes each.
        Common.MAX_MEMORY = (int) (Runtime.getRuntime().maxMemory() / 1048576L);
        
        ActivityManager activityManager = (ActivityManager) context.getSystemService("activity");
        activityManager.getMemoryClass();
        int largeMemoryClass = activityManager.getLargeMemoryClass();
        
        // A large memory class under 256 MB settles on 640 and returns before Common.displaySize
        // is set.
        if (largeMemoryClass < 256) {
            Common.SIZE_MAX_PREVIEW = 640;
            return;
        }
        
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        
        Common.displaySize = Utils.getDisplaySize(context);
        
        // screen diagonal in inches and pixel density along it
        double diagonalInches = Math.sqrt(Math.pow((double) (((float) Common.displaySize.width.intValue()) / displayMetrics.xdpi), 2.0d) + Math.pow((double) (((float) Common.displaySize.height.intValue()) / displayMetrics.ydpi), 2.0d));
        // Example: 1080x1920 pixels at 400 dpi on both axes gives 2.7 by 4.8 inches, a diagonal of
        // about 5.51 inches, and a density of about 2203 / 5.51 = 400 pixels per inch.
        double density = Math.sqrt(Math.pow((double) Common.displaySize.width.intValue(), 2.0d) + Math.pow((double) Common.displaySize.height.intValue(), 2.0d)) / diagonalInches;
        
        int sizeIndex = 0;   
        
        // Continuing the example, 5.51 falls in the range above 5.05 up to 5.7, so sizeIndex is 2.
        if (diagonalInches < 4.05d) {
            sizeIndex = 0;
        } else if (diagonalInches <= 5.05d) {
            sizeIndex = 1;
        } else if (diagonalInches > 5.05d && diagonalInches <= 5.7d) {
            sizeIndex = 2;
        } else if (diagonalInches > 5.7d && diagonalInches <= 6.95d) {
            sizeIndex = 3;
        } else if (diagonalInches > 6.95d && diagonalInches <= 8.05d) {
            sizeIndex = 4;
        } else if (diagonalInches > 8.05d) {
            sizeIndex = 5;
        }        
        
        // Density below 250 stays at 0, which maps to 640 in every row; the example's 400 gives 2,
        // so it reads table[2][2] = 1024.
        int densityIndex = 0;
        
        if (density >= 250.0d && density < 350.0d) {
            densityIndex = 1;
        } else if (density >= 350.0d && density < 450.0d) {
            densityIndex = 2;
        } else if (density >= 450.0d) {
            densityIndex = 3;
        }
        
        Common.SIZE_MAX_PREVIEW = getPreviewSize(sizeIndex, densityIndex);
        
    }

    // rows: screen size class, columns: density class
    private static int getPreviewSize(int sizeIndex, int densityIndex) {   	
    	
        // makePreviewSize, the only caller, keeps the indices within 0..5 and 0..3, so the lookup
        // stays in bounds.
        return new int[][]{
    		{640, 640, 720, 960}, 
    		{640, 720, 960, 1024}, 
    		{640, 960, 1024, 1280}, 
    		{640, 1024, 1280, 1600}, 
    		{640, 1280, 1600, 2048},
    		{640, 1600, 2048, 2048}
    		}[sizeIndex][densityIndex];
    }
    
}
