/*
 * Singleton for image and file storage around the editing history. It saves bitmaps through
 * JBImage and loads original or preview bitmaps for ActionInfo entries held by ActionService. It
 * also resolves content or file Uris to filesystem paths, clears a directory under
 * JBFeature.getTempPath(), and copies files. setSharedInstance must be called before
 * sharedInstance() returns an object, and ActionService's own shared instance must be set before
 * the load methods are used.
 */
package com.minovo.nicecam.service;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.privodex.lib.engine.JBBitmapInfo;
import com.privodex.lib.engine.JBImage;
import com.privodex.lib.engine.JBPictureInfo;
import com.privodex.lib.others.JBFeature;
import com.minovo.nicecam.service.util.ActionInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class StoreService {
	
	private static final String TAG = "StoreService";

    private static StoreService sharedInstance = null;

    public static void setSharedInstance() {
        sharedInstance = new StoreService();
    }

    public static StoreService sharedInstance() {
        return sharedInstance;
    }

    public void saveTempImage(String fileName, JBBitmapInfo bitmapInfo) {
        saveImage(fileName, bitmapInfo);
    }
	
    /**
     * Ensures the history folder under the temp path exists, then writes bitmapInfo to fileName as
     * given, with orientation 0; fileName is not joined with that folder here.
     */
    private void saveImage(String fileName, JBBitmapInfo bitmapInfo) {
    	
    	File file = new File(JBFeature.getTempPath() + "/history");        
        
        if (!file.exists()) {
        	file.mkdirs();
        }    
        
        JBPictureInfo pictureInfo = new JBPictureInfo(fileName, 0);
        JBImage.saveBitmap(pictureInfo, bitmapInfo);
    }
    
    /**
     * position indexes ActionService's action list; the bitmap is decoded from that action's
     * original path with orientation 0.
     */
    public JBBitmapInfo loadOriginalJBBitmapInfoPositionAt(int position) {
        ActionService actionService = ActionService.sharedInstance();
        ActionInfo actionInfo = actionService.getActionAt(position);        
        return JBImage.createBitmapInfo(new JBPictureInfo(actionInfo.getOriginalPath(), 0));
    }

    public JBBitmapInfo loadPreviewJBBitmapInfoPositionAt(int position) {
        ActionService actionService = ActionService.sharedInstance();
        ActionInfo actionInfo = actionService.getActionAt(position);        
        return JBImage.createBitmapInfo(new JBPictureInfo(actionInfo.getPreviewPath(), 0));
    }
    
    /**
     * Uses the action that ActionService reports as selected, not a position.
     */
    public JBBitmapInfo loadSelectedPreviewJBBitmapInfo() {    	
        ActionService actionService = ActionService.sharedInstance();
        ActionInfo actionInfo = actionService.getSelectedActionInfo();        
        return JBImage.createBitmapInfo(new JBPictureInfo(actionInfo.getPreviewPath(), 0));
    }
    
    public void removeFileAt(String path) {
    	File file = new File(path);        
        file.delete();
    }
    
    /**
     * dir is appended directly to the temp path, so it needs its own leading separator, as in
     * "/history". A missing directory is created empty. An existing one loses only its direct
     * children, and File.delete does not remove a subdirectory that still holds files.
     */
    public void removeDirectoryFiles(String dir) {
    	
    	Log.e(TAG, "removeDirectoryFiles : " + dir);
    	
    	File file = new File(JBFeature.getTempPath() + dir);
    	
        if (!file.exists()) {
        	file.mkdirs();
        } else {
	    	if (file.isDirectory()) {
	    	    String[] children = file.list();
		        for (int i = 0; i < children.length; i++) {
		            new File(file, children[i]).delete();
		        }
		    }    	
        }
    }
    
    public JBPictureInfo getPictureInfo(Context context, Uri originUri) {
    	
        JBPictureInfo pictureInfo;
        
        if (originUri.toString().startsWith("file://")) {
            pictureInfo = new JBPictureInfo(originUri.getPath(), 0);
        } else {
        	
        	Cursor cursor = context.getContentResolver().query(originUri, new String[]{"_id", "_data", "orientation"}, null, null, null);
            cursor.moveToFirst();
            
            int column_index = cursor.getColumnIndexOrThrow("_data");
            int orientation = 0;
            
            // If reading the orientation throws a NullPointerException, orientation falls back to
            // 0.
            try {
                orientation = cursor.getInt(cursor.getColumnIndex("orientation"));
            } catch (NullPointerException e) {
                orientation = 0;
            }
            
            String filePath = cursor.getString(column_index);
            cursor.close();
            
            pictureInfo = new JBPictureInfo(filePath, orientation);
        }
        
        return pictureInfo;
    }

    /**
     * Maps a content Uri to a file Uri built from the _data column of its first row. Query and
     * column errors propagate to the caller, and the finally block closes the cursor on both
     * paths.
     */
    public Uri convertContentToFileUri(Context context, Uri uri) throws Exception {
        
    	Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            cursor.moveToNext();            
            Uri fromFile = Uri.fromFile(new File(cursor.getString(cursor.getColumnIndex("_data"))));            
            cursor.close();
            return fromFile;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    
    /**
     * Copies the whole source with FileChannel.transferFrom, writing from position 0 of the
     * target, which FileOutputStream creates or truncates. Identical paths and a missing source
     * return without copying; an IOException is printed rather than thrown.
     */
    public void copyFile(String from, String to) {    	
    	try {

    		Log.e(TAG, "copyFile from : " + from + " / to : " + to);
    		
    		if(from.equals(to)){
    			Log.e(TAG, "Same Path");
    			return;
    		}
    		
    		File fromFile = new File(from);
    	    File toFile = new File(to);

    	    if(fromFile.exists()){
    	    	
    	    	FileInputStream fis = new FileInputStream(fromFile);
    	    	FileOutputStream fos = new FileOutputStream(toFile);

    	        FileChannel fin  = fis.getChannel();
    	        FileChannel fout = fos.getChannel();

	    	        	if( (fout!=null) && (fin!=null) ){
	    	        		fout.transferFrom(fin, 0, fin.size());
	    	        	}

    	        if(fin!=null){
    	        	fin.close();
    	        }
    	        
    	        if(fout!=null){
    	        	fout.close();
    	        }
    	    }
    	    
    	} catch (IOException e) {
    		e.printStackTrace();
    	} finally {
    		Log.e(TAG, "copyFile end");
    	}
    }

}
