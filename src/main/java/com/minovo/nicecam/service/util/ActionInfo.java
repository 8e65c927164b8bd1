/*
 * Holds one history entry: the original image's path and size, its preview path, a name, a
 * description, an image format and a creation time, exposed through getters only.
 */
package com.minovo.nicecam.service.util;

import java.util.Date;

public class ActionInfo {

    private final String TAG = "ActionInfo";
    
    private String originalPath = "";
    private int originalWidth;
    private int originalHeight;
    private String previewPath;
    private String name;
    private String desc;
    private Date date;    
    private String imageFormat;

    public ActionInfo(String originalPath, int originalWidth, int originalHeight, String previewPath, String name, String description, String imageFormat) {
    	
        this.originalPath = originalPath;
        
        this.originalWidth = originalWidth;
        this.originalHeight = originalHeight;
        this.previewPath = previewPath;
        this.name = name;
        this.desc = description;
        
        // Records when this object was constructed, not when the image file was made.
        this.date = new Date();
        
        this.imageFormat = imageFormat;
    }
    
    public String getOriginalPath() {
		return originalPath;
	}

    public int getOriginalWidth() {
        return this.originalWidth;
    }

    public int getOriginalHeight() {
        return this.originalHeight;
    }

    public String getPreviewPath() {
        return this.previewPath;
    }

    
    /**
     * Splits the preview path on ".jpg", rejoins the pieces in order and appends "_small.jpg", so
     * "/tmp/p1.jpg" becomes "/tmp/p1_small.jpg". A path without ".jpg", such as "p.png", becomes
     * "p.png_small.jpg".
     */
    public String getSmallPreviewPath() {
        String result = "_small.jpg";
        String[] split = this.previewPath.split("\\.jpg");
        for (int size = split.length -1; size >=0; size--) {
            result = split[size] + result;
        }
        return result;
    }
    

    public String getName() {
        return this.name;
    }

    public String getDescription() {
        return this.desc;
    }

    public Date getDate() {
        return this.date;
    }
    
    public String getImageFormat() {
    	return imageFormat;
    }
}
