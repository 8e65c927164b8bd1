/*
 * Holds one camera's flash, focus and white-balance capabilities and its current choices, and
 * converts each mode between the string values of the older Camera API and the integer constants
 * of camera2. The setters parse raw device values into the supported lists and drop anything that
 * maps to UNKNOWN. The isSupported checks then read those lists, or the focus and metering area
 * counts. The static defaults are shared by every instance and are copied into an instance's
 * fields when it is built and again by initCachedValue. The setters only append, so calling one
 * twice repeats its entries.
 */
package com.privodex.lib.gl.camera;

import android.graphics.drawable.Drawable;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;

import com.privodex.lib.others.JBResource;

import java.util.ArrayList;
import java.util.List;

public class JBGLCameraApiFeature
{
	protected final String TAG = JBGLCameraApiFeature.class.getSimpleName();
	
    // Device options.
    public int deviceMaxExposure;
    public int deviceMinExposure;
    public float deviceExposureStep;	

    // Cached values.
    private static FlashMode DEFAULT_FLASH_MODE = FlashMode.AUTO;
    private static WhiteBalanceMode DEFAULT_WB_MODE = WhiteBalanceMode.AUTO;
    /**
     * Copied from the default once, at construction; changing the default later leaves this field
     * as it is until initCachedValue is called.
     */
    public FlashMode flashMode = DEFAULT_FLASH_MODE;
    /**
     * Written only by the camera2 focus setter, so it stays 0.0f when the API-one setter is used.
     */
    public float focusDistance = 0.0f;
    /**
     * Starts as CONTINUOUS_PICTURE whatever the device reports; nothing in this class checks it
     * against supportedFocusModeList.
     */
    public FocusMode focusMode = FocusMode.CONTINUOUS_PICTURE;

    public int cameraIdCount;
    /**
     * isSupportedMetering only tests this for being above zero, and no setter here writes it, so
     * it stays 0 unless assigned directly.
     */
    public int maxNumberMeteringArea;
    /**
     * Written by both focus setters; isSupportedFocus reports support only when it is above zero.
     */
    public int maxNumberFocusArea;
    
    // List of supported options.
    protected List<FlashMode> supportedFlashModeList = new ArrayList<FlashMode>();
    protected List<FocusMode> supportedFocusModeList = new ArrayList<FocusMode>();
    protected List<WhiteBalanceMode> supportedWhiteBalanceModeList = new ArrayList<WhiteBalanceMode>();
     
    /**
     * UNKNOWN marks a raw value with no mapping; isValid lets the list setters skip it.
     */
    public enum FlashMode {
        OFF, AUTO, ON, TORCH, UNKNOWN;

        public boolean isValid() {
            return this != UNKNOWN;
        }
        
        // API ONE
        public String asApiOneString() {
            // UNKNOWN falls through every branch and yields an empty string.
            if (this == OFF) {
                return "off";
            } else if (this == AUTO) {
                return "auto";
            } else if (this == ON) {
                return "on";
            } else if (this == TORCH) {
                return "torch";
            }
            
            return "";
        }
        
        /**
         * The match is exact and case-sensitive, so "Auto" gives UNKNOWN; a null argument throws
         * NullPointerException at mode.equals.
         */
        public static FlashMode fromApiOneString(String mode) {
            if (mode.equals("off")) {
                return OFF;
            } else if (mode.equals("auto")) {
                return AUTO;
            } else if (mode.equals("on")) {
                return ON;
            } else if (mode.equals("torch")) {
                return TORCH;
            }
            return UNKNOWN;
        }
        
        // API TWO
        public int asApiTwoFlashInt() {
            // ON becomes single flash, and TORCH becomes torch. AUTO and UNKNOWN reach the final
            // FLASH_MODE_OFF, because auto flash is expressed through asApiTwoAeInt instead. A
            // request therefore needs both values: for example AUTO gives flash OFF plus AE
            // ON_AUTO_FLASH.
            if (this == TORCH) {
                return CaptureRequest.FLASH_MODE_TORCH;
            } else if (this == OFF) {
                return CaptureRequest.FLASH_MODE_OFF;
            } else if (this == ON) {
                return CaptureRequest.FLASH_MODE_SINGLE;
            }
            
            return CaptureRequest.FLASH_MODE_OFF;
        }
        
        /**
         * Only AUTO and ON make the auto-exposure routine fire the flash. OFF, TORCH and UNKNOWN
         * get plain AE ON, so TORCH lights only through FLASH_MODE_TORCH from asApiTwoFlashInt.
         */
        public int asApiTwoAeInt() {
            if (this == AUTO) {
                return CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH;
            } else if (this == ON) {
                return CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH;
            } else {
                return CaptureRequest.CONTROL_AE_MODE_ON;
            }
        }
    }

    /**
     * Not every mode exists in both APIs. INFINITY and FIXED have API-one strings but no camera2
     * mapping: fromApiTwoInt never returns them and asApiTwoInt gives -1. OFF is the reverse,
     * since fromApiOneString never yields it and asApiOneString gives "".
     */
    public enum FocusMode {
        AUTO, INFINITY, MACRO, OFF, FIXED, EDOF, CONTINUOUS_PICTURE, CONTINUOUS_VIDEO, UNKNOWN;

        public boolean isValid() {
            return this != UNKNOWN;
        }
        
        public boolean isSetFocusArea() {
            // True only for AUTO, MACRO and the two continuous modes; OFF, INFINITY, FIXED, EDOF
            // and UNKNOWN all give false.
            return this == AUTO || this == MACRO || this == CONTINUOUS_PICTURE || this == CONTINUOUS_VIDEO;
        }
        
        // API ONE
        public static FocusMode fromApiOneString(String mode) {
            // There is no branch for an "off" string, so it parses to UNKNOWN, and a null argument
            // throws NullPointerException.
            if (mode.equals("auto")) {
                return AUTO;
            } else if (mode.equals("infinity")) {
                return INFINITY;
            } else if (mode.equals("macro")) {
                return MACRO;
            } else if (mode.equals("fixed")) {
                return FIXED;
            } else if (mode.equals("edof")) {
                return EDOF;
            } else if (mode.equals("continuous-picture")) {
                return CONTINUOUS_PICTURE;
            } else if (mode.equals("continuous-video")) {
                return CONTINUOUS_VIDEO;
            }
            return UNKNOWN;
        }

        public String asApiOneString() {
            if (this == AUTO) {
                return "auto";
            } else if (this == INFINITY) {
                return "infinity";
            } else if (this == MACRO) {
                return "macro";
            } else if (this == FIXED) {
                return "fixed";
            } else if (this == EDOF) {
                return "edof";
            } else if (this == CONTINUOUS_PICTURE) {
                return "continuous-picture";
            } else if (this == CONTINUOUS_VIDEO) {
                return "continuous-video";
            }
            
            // Reached by OFF and UNKNOWN.
            return "";
        }
        
        // API TWO
        public static FocusMode fromApiTwoInt(int mode) {
            // Any AF constant not listed here maps to UNKNOWN and is later dropped by
            // setSupportedFocusModeList.
            if (mode == CameraMetadata.CONTROL_AF_MODE_AUTO) {
                return  AUTO;
            } else if (mode == CameraMetadata.CONTROL_AF_MODE_MACRO) {
                return  MACRO;
            } else if (mode == CameraMetadata.CONTROL_AF_MODE_OFF) {
                return  OFF;
            } else if (mode == CameraMetadata.CONTROL_AF_MODE_EDOF) {
                return  EDOF;
            } else if (mode == CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE) {
                return  CONTINUOUS_PICTURE;
            } else if (mode == CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_VIDEO) {
                return  CONTINUOUS_VIDEO;
            }
            return UNKNOWN;
        }

        public int asApiTwoInt() {
            if (this == AUTO) {
                return CaptureRequest.CONTROL_AF_MODE_AUTO;
            } else if (this == MACRO) {
                return CaptureRequest.CONTROL_AF_MODE_MACRO;
            } else if (this == OFF) {
                return CaptureRequest.CONTROL_AF_MODE_OFF;
            } else if (this == EDOF) {
                return CaptureRequest.CONTROL_AF_MODE_EDOF;
            } else if (this == CONTINUOUS_PICTURE) {
                return CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE;
            } else if (this == CONTINUOUS_VIDEO) {
                return CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO;
            }
            
            // -1 is returned for INFINITY, FIXED and UNKNOWN and matches none of the AF constants
            // above.
            return -1;
        }
    }

    /**
     * Each mode has three encodings: API-one strings, camera2 AWB constants, and a 0 to 4 index in
     * declaration order used by fromInt and asInt.
     */
    public enum WhiteBalanceMode {

        AUTO, DAY_LIGHT, CLOUDY_DAY_LIGHT, INCANDESCENT, FLUORESCENT, UNKNOWN;

        public boolean isValid() {
            return this != UNKNOWN;
        }

        public boolean isAuto() {
            return this == AUTO;
        }
        
        // API ONE
        public static WhiteBalanceMode fromApiOneString(String mode) {
            // Exact, case-sensitive match; unlisted strings give UNKNOWN, and null throws
            // NullPointerException.
            if (mode.equals("auto")) {
                return AUTO;
            } else if (mode.equals("daylight")) {
                return DAY_LIGHT;
            } else if (mode.equals("cloudy-daylight")) {
                return CLOUDY_DAY_LIGHT;
            } else if (mode.equals("incandescent")) {
                return INCANDESCENT;
            } else if (mode.equals("fluorescent")) {
                return FLUORESCENT;
            }
            return UNKNOWN;
        }

        public String asApiOneString() {
            if (this == AUTO) {
                return "auto";
            } else if (this == DAY_LIGHT) {
                return "daylight";
            } else if (this == CLOUDY_DAY_LIGHT) {
                return "cloudy-daylight";
            } else if (this == INCANDESCENT) {
                return "incandescent";
            } else if (this == FLUORESCENT) {
                return "fluorescent";
            }
            
            return "";
        }

        // API TWO
        public static WhiteBalanceMode fromApiTwoInt(int mode) {
            // AWB constants other than these five, such as CONTROL_AWB_MODE_OFF, give UNKNOWN and
            // are skipped by the camera2 list setter.
            if (mode == CameraMetadata.CONTROL_AWB_MODE_AUTO) {
                return  AUTO;
            }else if (mode == CameraMetadata.CONTROL_AWB_MODE_DAYLIGHT) {
                return  DAY_LIGHT;
            }else if (mode == CameraMetadata.CONTROL_AWB_MODE_CLOUDY_DAYLIGHT) {
                return  CLOUDY_DAY_LIGHT;
            }else if (mode == CameraMetadata.CONTROL_AWB_MODE_INCANDESCENT) {
                return  INCANDESCENT;
            }else if (mode == CameraMetadata.CONTROL_AWB_MODE_FLUORESCENT) {
                return  FLUORESCENT;
            }
            return UNKNOWN;
        }

        public int asApiTwoInt() {
            if (this == AUTO) {
                return CaptureRequest.CONTROL_AWB_MODE_AUTO;
            } else if (this == DAY_LIGHT) {
                return CaptureRequest.CONTROL_AWB_MODE_DAYLIGHT;
            } else if (this == CLOUDY_DAY_LIGHT) {
                return CaptureRequest.CONTROL_AWB_MODE_CLOUDY_DAYLIGHT;
            } else if (this == INCANDESCENT) {
                return CaptureRequest.CONTROL_AWB_MODE_INCANDESCENT;
            } else if (this == FLUORESCENT) {
                return CaptureRequest.CONTROL_AWB_MODE_FLUORESCENT;
            }
            
            // Only UNKNOWN reaches this -1.
            return -1;
        }
        
        public static WhiteBalanceMode fromInt(int mode) {
            // Out-of-range input falls back to AUTO, not UNKNOWN. For example fromInt(7) gives
            // AUTO, and asInt then gives 0, so the round trip does not keep 7.
            if (mode == 0) {
                return AUTO;
            } else if (mode == 1) {
                return DAY_LIGHT;
            } else if (mode == 2) {
                return CLOUDY_DAY_LIGHT;
            } else if (mode == 3) {
                return INCANDESCENT;
            } else if (mode == 4) {
                return FLUORESCENT;
            }
            
            return AUTO;
        }
        
        public int asInt() {
            // Inverse of fromInt. UNKNOWN returns 0, the same as AUTO.
            if (this == AUTO) {
                return 0;
            } else if (this == DAY_LIGHT) {
                return 1;
            } else if (this == CLOUDY_DAY_LIGHT) {
                return 2;
            } else if (this == INCANDESCENT) {
                return 3;
            } else if (this == FLUORESCENT) {
                return 4;
            }
            
            return 0;
        }

        public String asString() {
            // Returns string keys in which INCANDESCENT is named "wb_tungsten". AUTO and UNKNOWN
            // both reach "wb_auto".
            if (this == DAY_LIGHT) {
                return "wb_daylight";
            } else if (this == CLOUDY_DAY_LIGHT) {
                return "wb_cloudy";
            } else if (this == INCANDESCENT) {
                return "wb_tungsten";
            } else if (this == FLUORESCENT) {
                return "wb_fluorescent";
            }
            return "wb_auto";
        }
        
        public Drawable asDrawable() {
    		// Passes a name to JBResource.getDrawable; UNKNOWN takes the default branch and gets
    		// the auto icon name.
    		switch (this) {
    		case DAY_LIGHT:
    			return JBResource.getDrawable("camera_wb_daylight");
    		case CLOUDY_DAY_LIGHT:
    			return JBResource.getDrawable("camera_wb_cloudy");
    		case INCANDESCENT:
    			return JBResource.getDrawable("camera_wb_tungsten");
    		case FLUORESCENT:
    			return JBResource.getDrawable("camera_wb_fluorescent");
    		case AUTO:
    			return JBResource.getDrawable("camera_wb_auto");
    		default:
    			return JBResource.getDrawable("camera_wb_auto");
    		}
    	}
        
        public Drawable asSubDrawable() {
    		// Unlike asDrawable, the auto case uses "camera_sub_wb" with no mode suffix; UNKNOWN
    		// shares it through default.
    		switch (this) {
    		case DAY_LIGHT:
    			return JBResource.getDrawable("camera_sub_wb_daylight");
    		case CLOUDY_DAY_LIGHT:
    			return JBResource.getDrawable("camera_sub_wb_cloudy");
    		case INCANDESCENT:
    			return JBResource.getDrawable("camera_sub_wb_tungsten");
    		case FLUORESCENT:
    			return JBResource.getDrawable("camera_sub_wb_fluorescent");
    		case AUTO:
    			return JBResource.getDrawable("camera_sub_wb");
    		default:
    			return JBResource.getDrawable("camera_sub_wb");
    		}
    	}        
    }
    
    public static void setDefaultFlashMode(FlashMode defaultFlashMode) {
    	// Existing instances keep their flashMode until their next initCachedValue call; instances
    	// created afterwards start with the new value.
    	DEFAULT_FLASH_MODE = defaultFlashMode;
    }
    
    public static void setDefaultWhiteBalanceMode(WhiteBalanceMode defaultWhiteBalanceMode) {
    	// Same scope as the flash default: it takes effect at construction or at initCachedValue,
    	// never on fields already set.
    	DEFAULT_WB_MODE = defaultWhiteBalanceMode;
    }
    
    public static FlashMode getDefaultFlashMode() {
    	return DEFAULT_FLASH_MODE;
    }
    
    public static WhiteBalanceMode getDefaultWhiteBalanceMode() {
    	return DEFAULT_WB_MODE;
    }
    
    // Check Support Function
    public boolean isSupportedWhiteBalance() {
        // Support means AUTO is in the list. A device whose list holds only DAY_LIGHT therefore
        // reports false here, even though isSupportedWhiteBalanceMode(DAY_LIGHT) is true.
        return isSupportedWhiteBalanceMode(WhiteBalanceMode.AUTO);
    }

    public boolean isSupportedWhiteBalanceMode(WhiteBalanceMode whiteBalanceMode) {
        return supportedWhiteBalanceModeList.contains(whiteBalanceMode);
    }

    public boolean isSupportedFlash() {
        // Flash counts as supported only when AUTO was parsed or added;
        // setSupportedFlashModeList(true) always adds AUTO.
        return isSupportedFlashMode(FlashMode.AUTO);
    }

    public boolean isSupportedFlashMode(FlashMode flashMode) {
        return supportedFlashModeList.contains(flashMode);
    }

    public boolean isSupportedFocus() {
        // Depends on the area count alone, not on supportedFocusModeList, so a device reporting
        // zero areas gives false even with modes listed.
        return maxNumberFocusArea > 0;
    }

    public boolean isSupportedFocusMode(FocusMode focusMode) {
        return supportedFocusModeList.contains(focusMode);
    }

    public boolean isSupportedMetering() {
        // Same rule as focus: zero metering areas means unsupported.
        return maxNumberMeteringArea > 0;
    }
    
    // Setter Function
    public void setSupportedWhiteBalanceModeList(List<String> supportedModeOneList) {
        // A null list leaves the current list untouched, and strings parsing to UNKNOWN are
        // skipped. Entries are appended, so calling this after the camera2 overload mixes both
        // sets.
        if (supportedModeOneList != null) {
            for (String s : supportedModeOneList) {
                WhiteBalanceMode mode = WhiteBalanceMode.fromApiOneString(s);
                if (mode.isValid()) {
                    supportedWhiteBalanceModeList.add(mode);
                }
            }
        }
    }

    public void setSupportedWhiteBalanceModeList(int[] supportedModeTwoIntArray) {
        // Each AWB constant is converted through fromApiTwoInt, and only valid modes are appended
        // in array order.
        if (supportedModeTwoIntArray != null) {
        	for (int mode : supportedModeTwoIntArray) {
				WhiteBalanceMode whiteBalanceMode = WhiteBalanceMode.fromApiTwoInt(mode);

				if (whiteBalanceMode.isValid()) {
					supportedWhiteBalanceModeList.add(whiteBalanceMode);
				}
			}
        }
    }

    public void setSupportedFlashModeList(List<String> supportedModeOneList) {
        // Same filtering as the white-balance setter; only "off", "auto", "on" and "torch"
        // survive.
        if (supportedModeOneList != null) {
            for (String s : supportedModeOneList) {
                FlashMode flashMode = FlashMode.fromApiOneString(s);
                if (flashMode.isValid()) {
                    supportedFlashModeList.add(flashMode);
                }
            }
        }
    }
    
    public void setSupportedFlashModeList(boolean isSupport) {
    	// A true flag adds all four valid modes in the order OFF, AUTO, ON, TORCH; false adds
    	// nothing and leaves the list as it was.
    	if (isSupport) {
    		supportedFlashModeList.add(FlashMode.OFF);
    		supportedFlashModeList.add(FlashMode.AUTO);
    		supportedFlashModeList.add(FlashMode.ON);
    		supportedFlashModeList.add(FlashMode.TORCH);
    	}
    }

    public void setSupportedFocusModeList(List<String> supportedModeOneList, int maxNumberFocusArea) {
        // The area count is stored even when the mode list is null, so isSupportedFocus can still
        // change.
        this.maxNumberFocusArea = maxNumberFocusArea;
        if (supportedModeOneList != null) {
            for (String s : supportedModeOneList) {
                FocusMode focusMode = FocusMode.fromApiOneString(s);
                if (focusMode.isValid()) {
                    supportedFocusModeList.add(focusMode);
                }
            }
        }
    }

    public void setSupportedFocusModeList(int[] supportedModeTwoIntArray, int maxNumberFocusArea, float focusDistance) {
    	// The distance and the area count are stored before the null check, so both update even
    	// with a null array.
    	this.focusDistance = focusDistance;
        this.maxNumberFocusArea = maxNumberFocusArea;
        if (supportedModeTwoIntArray != null) {
        	for (int mode : supportedModeTwoIntArray) {
				FocusMode focusMode = FocusMode.fromApiTwoInt(mode);

				if (focusMode.isValid()) {
					supportedFocusModeList.add(focusMode);
				}
			}
        }
    }
    
    // Getter Function
    public WhiteBalanceMode getWhiteBalanceModeAt(int index) {
        // Indexes follow insertion order, and an out-of-range index throws
        // IndexOutOfBoundsException from the list.
        return supportedWhiteBalanceModeList.get(index);
    }

    public FlashMode getFlashModeAt(int index) {
        return supportedFlashModeList.get(index);
    }

    public FocusMode getFocusModeAt(int index) {
        return supportedFocusModeList.get(index);
    }
    
    public List<WhiteBalanceMode> getSupportedWhiteBalanceModeList() {
    	// Returns the live list rather than a copy, so changes made by the caller alter what the
    	// isSupported checks report.
    	return this.supportedWhiteBalanceModeList;
    }
    
    public List<FlashMode> getSupportedFlashModeList() {
    	return this.supportedFlashModeList;
    }
    
    public List<FocusMode> getSupportedFocusModeList() {
    	return this.supportedFocusModeList;
    }
    
    public void initCachedValue(boolean forceFlashOff) {
    	// forceFlashOff takes precedence over the flash default. White balance is always reset to
    	// its default, and focusMode and focusDistance are left unchanged.
    	if (forceFlashOff) {
    		this.flashMode = FlashMode.OFF;
    	} else {
    		this.flashMode = DEFAULT_FLASH_MODE;
    	}
    	
    	this.whiteBalanceMode = DEFAULT_WB_MODE;
    }

    // White Balance Properties
    public WhiteBalanceMode whiteBalanceMode = DEFAULT_WB_MODE;
    
    
}
