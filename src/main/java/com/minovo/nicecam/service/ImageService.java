/*
 * Holds the current picture in several sizes built from one another: the original (at most
 * 16,000,000 pixels), the main image (no side longer than the GL maximum texture length), the
 * preview (longest side Common.SIZE_MAX_PREVIEW), a 150-pixel thumbnail, a glass bitmap made from
 * the preview, and a compare image. The usual order is createOriginalBitmapInfo,
 * createMainBitmapInfo, createPreviewBitmapInfo, then createOtherBitmapInfo, which reads the
 * preview. Each setter or create method releases the bitmap it replaces, so the service owns the
 * bitmaps it holds. The size getters return the stored objects, which several setters change in
 * place.
 */
package com.minovo.nicecam.service;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.privodex.lib.engine.JBBitmap;
import com.privodex.lib.engine.JBBitmapInfo;
import com.privodex.lib.engine.JBImage;
import com.privodex.lib.engine.JBPictureInfo;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBMetadata;
import com.minovo.nicecam.util.old.Common;
import com.minovo.nicecam.util.old.Size;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.sanselan.Sanselan;

public class ImageService {

    // singleton
    private static ImageService sharedInstance;
    /**
     * Static and written through an instance method, so the flag is shared by every instance.
     */
    private static final String TAG = "ImageService";

    public static void setSharedInstance() {
        sharedInstance = new ImageService();
    }

    public static ImageService sharedInstance() {
        return sharedInstance;
    }

    private JBBitmapInfo mainBitmapInfo;
    private JBBitmapInfo previewBitmapInfo;
    private JBBitmapInfo thumbnailBitmapInfo;
    private JBBitmapInfo compareBitmapInfo;
    private Bitmap glassBitmap;

    private Size<Integer> originalImageSize;
    private Size<Integer> mainImageSize;
    private Size<Integer> previewImageSize;
    private Size<Integer> thumbnailImageSize;

    private JBMetadata metadata;

    private JBPictureInfo pictureInfo;

    // PUBLIC :

    public static boolean isPictureLoadComplete = false;

    public void setPictureLoadFlag(boolean flag)
    {
        isPictureLoadComplete = flag;
    }

    // 원본이 최대 픽셀 수(16,000,000 픽셀)를 넘으면 비율을 유지하며 줄임
    public JBBitmapInfo createOriginalBitmapInfo(JBPictureInfo info)
    {
        pictureInfo = info;
        originalImageSize = getOriginalBitmapSize(info);

        // The bitmap is decoded from the file as stored, while originalImageSize has width and
        // height swapped for 90 or 270 degree orientations.
        JBBitmapInfo originalBitmapInfo = JBImage.createBitmapInfoWithBitmap(getBitmap(info.getPath()));

        if(originalImageSize.height * originalImageSize.width > getMaxOriginalPixels())
        {
            // Cast to double so the ratio below is a floating division; e.g. 6000x4000 is
            // 24,000,000 pixels, scale sqrt(16,000,000 / 24,000,000) ≈ 0.8165, giving 4898x3265,
            // just under the cap.
            double imagePixels = (double) originalImageSize.width * originalImageSize.height;
            double scaleFactor = Math.sqrt(getMaxOriginalPixels() / imagePixels);

            originalImageSize = new Size<Integer> ((int) ((double)originalImageSize.width * scaleFactor), (int) ((double)originalImageSize.height * scaleFactor));

            JBBitmapInfo scaledOriginalBitmapInfo = JBImage.ResizeBitmap(originalImageSize.width, originalImageSize.height, originalBitmapInfo);
            // The unscaled bitmap is released once its resized copy exists, so only one large
            // bitmap is returned.
            JBImage.releaseBitmapInfo(originalBitmapInfo);

            originalBitmapInfo = scaledOriginalBitmapInfo;
        }

        return originalBitmapInfo;
    }

    /**
     * Returns null when the file is missing or can't be decoded; ARGB_8888 asks for 4 bytes per
     * pixel.
     */
    public Bitmap getBitmap(String imagePath) {
        File imgFile = new  File(imagePath);

        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;

        Bitmap b = null;
        FileInputStream in = null;
        try {
            in = new FileInputStream(imgFile);
            b = BitmapFactory.decodeStream(in, null, opt);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return b;
    }

    /**
     * Returns true when a resized copy became the main image, false when the passed bitmapInfo
     * itself was adopted as main; e.g. with a 4096 texture limit a 4898x3265 image becomes
     * 4096x2730.
     */
    public boolean createMainBitmapInfo(JBBitmapInfo bitmapInfo) {

        releaseMainBitmapInfo();

        Size<Integer> resultSize = new Size<Integer>();
        resultSize.set(bitmapInfo.getWidth(), bitmapInfo.getHeight());

        int maxLength = Math.max(resultSize.width, resultSize.height);
        int maxTextureLength = JBDevice.getGlMaximumTextureLength();

        if (maxLength > maxTextureLength) {

            mainImageSize = getScaledSize(maxTextureLength, resultSize.width, resultSize.height);
            mainBitmapInfo = JBImage.ResizeBitmap(mainImageSize.width, mainImageSize.height, bitmapInfo);

            return true;
        }
        else
        {
            mainImageSize = new Size<Integer>(resultSize);
            mainBitmapInfo = bitmapInfo;

            return false;
        }
    }

    // preview bitmap 설정
    public void createPreviewBitmapInfo(JBBitmapInfo bitmapInfo) {
        releasePreviewBitmapInfo();

        Size<Integer> resultSize = new Size<Integer>();
        resultSize.set(bitmapInfo.getWidth(), bitmapInfo.getHeight());

        // preview bitmap info 에서 사용할 preview size 단순히 preview 길이에 맞게 줄인것
        previewImageSize = getScaledSize(Common.SIZE_MAX_PREVIEW, resultSize.width, resultSize.height);
        previewBitmapInfo = JBImage.ResizeBitmap(previewImageSize.width, previewImageSize.height, bitmapInfo);
    }

    public void createOtherBitmapInfo() {

        releaseGlassBitmap();
        releaseThumbnailBitmapInfo();

        // Needs previewBitmapInfo and previewImageSize set, so run this only after
        // createPreviewBitmapInfo or setPreviewBitmapInfo.
        glassBitmap = JBBitmap.glassBitmap(previewBitmapInfo.getBitmap(), 0.23f, 4f);

        // 필터 썸네일 크기
        thumbnailImageSize = getScaledSize(150, previewImageSize.width, previewImageSize.height);
        thumbnailBitmapInfo = JBImage.ResizeBitmap(thumbnailImageSize.width, thumbnailImageSize.height, previewBitmapInfo);
    }

    public void setMainPreviewBitmapInfo(JBBitmapInfo bitmapInfo) {
        releaseMainBitmapInfo();

        // Changes mainImageSize in place, so it must already exist from createMainBitmapInfo or
        // setOriginalAndMainImageSize.
        mainImageSize.set(bitmapInfo.getWidth(), bitmapInfo.getHeight());

        mainBitmapInfo = bitmapInfo;
    }

    public void setPreviewBitmapInfo(JBBitmapInfo bitmapInfo) {
        releasePreviewBitmapInfo();

        // Changes previewImageSize in place, so a preview must have been created before.
        previewImageSize.set(bitmapInfo.getWidth(), bitmapInfo.getHeight());

        previewBitmapInfo = bitmapInfo;
    }

    public JBBitmapInfo setCompareBitmapInfo(JBBitmapInfo srcBitmapInfo) {
        releaseCompareBitmapInfo();

        int maxLength = Math.max(srcBitmapInfo.getWidth(), srcBitmapInfo.getHeight());
        int maxTextureLength = JBDevice.getGlMaximumTextureLength();

        // An oversized source is resized to the current mainImageSize, not to a size worked out
        // from itself, and the source is then released, so the caller must stop using it; a source
        // within the limit is adopted as is.
        if (maxLength > maxTextureLength) {

            compareBitmapInfo = JBImage.ResizeBitmap(mainImageSize.width, mainImageSize.height, srcBitmapInfo);
            JBImage.releaseBitmapInfo(srcBitmapInfo);
        } else {
            compareBitmapInfo = srcBitmapInfo;
        }

        return compareBitmapInfo;
    }

    public void setOriginalAndMainImageSize(int width, int height) {

        // Needs originalImageSize from an earlier createOriginalBitmapInfo, since it is changed in
        // place.
        originalImageSize.set(width, height);

        int maxLength = Math.max(width, height);
        int maxTextureLength = JBDevice.getGlMaximumTextureLength();

        if (maxLength > maxTextureLength) {
            mainImageSize = getScaledSize(JBDevice.getGlMaximumTextureLength(), width, height);
        } else {
            // Built as a new Size object so that later in-place changes to originalImageSize and
            // mainImageSize don't reach each other.
            mainImageSize = new Size<Integer>(originalImageSize);
        }
    }

    public void setPreviewImageSize(int width, int height) {
        previewImageSize.set(width, height);
    }

    public void setExifInterfaceWithUri(String uri) {

        File imgFile = new  File(uri);

        // File.lastModified gives 0 when the file doesn't exist.
        long lastModifiedLong = imgFile.lastModified();

        try {
            org.apache.sanselan.common.IImageMetadata imageMetadata = Sanselan.getMetadata(imgFile);
            metadata = new JBMetadata(imageMetadata, lastModifiedLong, 0, null);
        } catch (Exception e) {
            // 만약 org.apache.sanselan.getMetaData 에서 에러가 날 경우 JBMetada 만 생성
            metadata = new JBMetadata(lastModifiedLong, 0, null);
            e.printStackTrace();
        }
    }

    /**
     * Replaces main and preview with the stored history files for position, then rebuilds glass
     * and thumbnail from the new preview; the preview must be set before createOtherBitmapInfo
     * runs.
     */
    public void refreshSelectedActionInfo(int position)
    {
        StoreService storeService = StoreService.sharedInstance();

        setMainPreviewBitmapInfo(storeService.loadOriginalJBBitmapInfoPositionAt(position));
        setPreviewBitmapInfo(storeService.loadPreviewJBBitmapInfoPositionAt(position));
        createOtherBitmapInfo();
    }

    public JBPictureInfo getPictureInfo()
    {
        return pictureInfo;
    }

    public JBBitmapInfo getMainPreviewBitmapInfo() {
        return mainBitmapInfo;
    }

    public Bitmap getMainPreviewBitmapLimited() {
        return JBBitmap.resizeBitmapLimited(mainBitmapInfo.getBitmap());
    }

    public JBBitmapInfo getPreviewBitmapInfo() {
        return previewBitmapInfo;
    }

    public Bitmap getPreviewBitmap() {
        return previewBitmapInfo.getBitmap();
    }

    public JBBitmapInfo getThumbnailBitmapInfo() {
        return thumbnailBitmapInfo;
    }

    public JBBitmapInfo getCompareBitmapInfo() {
        return compareBitmapInfo;
    }

    public Bitmap getGlassBitmap() {
        return glassBitmap;
    }

    public Size<Integer> getOriginalImageSize() {
        return originalImageSize;
    }

    public Size<Integer> getMainPreviewSize() {
        return mainImageSize;
    }

    public Size<Integer> getPreviewSize() {
        return previewImageSize;
    }

    public Size<Integer> getThumbnailSize() {
        return thumbnailImageSize;
    }

    public JBMetadata getMetaData()
    {
        return metadata;
    }

    public static Size<Integer> getOriginalBitmapSize(JBPictureInfo pictureInfo)
    {
        // bitmap size
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the dimensions are read, with no pixel memory allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pictureInfo.getPath(), options);

        Size<Integer> imageSize = new Size<Integer>();

        // 회전 각도가 0, 180 도가 아니면 가로 세로를 바꿈
        int degree = pictureInfo.getOrientation();

        // A 90 or 270 degree orientation swaps the sides, e.g. a 4000x3000 file with orientation
        // 90 reports 3000x4000.
        if (degree == 0 || degree == 180) {
            imageSize.width = options.outWidth;
            imageSize.height = options.outHeight;
        } else {
            imageSize.width = options.outHeight;
            imageSize.height = options.outWidth;
        }

        return imageSize;
    }

    /**
     * Scales the longer side down to value and the other side by the same ratio, rounded; images
     * already smaller are returned unchanged, never enlarged. Square images take the height
     * branch; e.g. value 150 for 800x600 gives ratio 0.1875 and 150x113.
     */
    public Size<Integer> getScaledSize(int value, int originalWidth, int originalHeight)
    {
        Log.i("max", "value " + value);
        Size<Integer> resultSize;
        float ratio;

        if(Math.max(originalWidth, originalHeight) >= value) {
            if (originalWidth > originalHeight) {

                ratio = (float) value / originalWidth;
                Log.i("original", "width Ratio : " + ratio);

                resultSize = new Size<Integer>(value, Math.round((float) originalHeight * ratio));
            } else {

                ratio = (float) value / originalHeight;
                Log.i("original", "height Ratio : " + ratio);

                resultSize = new Size<Integer>(Math.round((float) originalWidth * ratio), value);
            }
        }
        else
        {
            resultSize = new Size<Integer>(originalWidth, originalHeight);
        }

        return resultSize;
    }

    public void printBitmapInfo()
    {
        Log.i(TAG, "PRINT BITMAP INFO");

        if(mainBitmapInfo != null)
            Log.i(TAG, "mainBitmapInfo.getIdentifier() = " + mainBitmapInfo.getIdentifier());
        if(thumbnailBitmapInfo != null)
            Log.i(TAG, "thumbnailBitmapInfo.getIdentifier() = " + thumbnailBitmapInfo.getIdentifier());
        if(previewBitmapInfo != null)
            Log.i(TAG, "previewBitmapInfo.getIdentifier() = " + previewBitmapInfo.getIdentifier());
    }

    public void releaseMainBitmapInfo()
    {
        if(mainBitmapInfo != null) {
            JBImage.releaseBitmapInfo(mainBitmapInfo);
            mainBitmapInfo = null;
        }
    }
    public void releasePreviewBitmapInfo()
    {
        if(previewBitmapInfo != null) {
            JBImage.releaseBitmapInfo(previewBitmapInfo);
            previewBitmapInfo = null;
        }
    }
    public void releaseThumbnailBitmapInfo()
    {
        if(thumbnailBitmapInfo != null) {
            JBImage.releaseBitmapInfo(thumbnailBitmapInfo);
            thumbnailBitmapInfo = null;
        }
    }
    public void releaseCompareBitmapInfo(){
        if(compareBitmapInfo != null) {
            JBImage.releaseBitmapInfo(compareBitmapInfo);
            compareBitmapInfo = null;
        }
    }
    public void releaseGlassBitmap() {
        if(glassBitmap != null) {
            glassBitmap.recycle();
            glassBitmap = null;
        }
    }

    /**
     * Releases every held bitmap; the stored sizes are left as they were.
     */
    public void releaseAllBitmapInfo()
    {
        releaseMainBitmapInfo();
        releasePreviewBitmapInfo();
        releaseThumbnailBitmapInfo();
        releaseCompareBitmapInfo();
        releaseGlassBitmap();
    }

    private int getMaxOriginalPixels()
    {
        return 16000000;
    }
}
