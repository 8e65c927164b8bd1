/*
 * Holds one adjustable image-editing parameter (opacity, exposure, vignetting and so on): its type
 * string, value range, current value, slider and button image names, and a dictionary that may own
 * bitmaps. setFunctionType derives every range, label and thumb name from the type string. copy
 * and initWithFunction rebuild an object from another one's type, code, default and value, and
 * resetValue frees any bitmaps in the dictionary and returns the value to its default. ThemeObject
 * builds these objects from theme XML and hands out copies of them.
 */
package com.minovo.nicecam.filter;

import android.graphics.Bitmap;

import com.privodex.lib.engine.JBBitmapInfo;
import com.privodex.lib.engine.JBImage;
import com.privodex.lib.others.JBResource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

public class FunctionObject {
    /**
     * Each constant carries the lowercase display string that theme data uses to name the
     * function, so matching is done on that string rather than on the constant name.
     */
    public enum FunctionType
    {
        kRKFunctionFilter("filter"),
        kRKFunctionOpacity("opacity"),
        kRKFunctionOpacity2("opacity2"),
        kRKFunctionExposure("exposure"),
        kRKFunctionSkinTone("skin tone"),
        kRKFunctionContrast("contrast"),
        kRKFunctionFade("fade"),
        kRKFunctionColorTemperature("color temp"),
        kRKFunctionVibrance("vibrance"),
        kRKFunctionVignetting("vignetting"),
        kRKFunctionFilmGrain("film grain"),
        kRKFunctionTexture("texture"),
        kRKFunctionLightLeak("light leak"),
        kRKFunctionTiltShift("tilt shift"),
        kRKFunctionSmoothing("smoothing"),
        kRKFunctionStrength("strength"),
        kRKFunctionClarity("clarity"),
        kRKFunctionOverlay("overlay");

        private final String name;
        private FunctionType( String name )
        {
            this.name = name;
        }

        /**
         * A null argument gives false. Case is ignored, so "Color Temp" matches
         * kRKFunctionColorTemperature and "FADE" matches kRKFunctionFade.
         */
        public boolean equalsIgnoreCase(String str){
            if( str == null )
            {
                return false;
            }

            return name.equalsIgnoreCase(str);
        }

        @Override
        public String toString(){
            return name;
        }

        /**
         * Returns the same string as toString and does no resource lookup.
         */
        public String toLocalizedString() {
            return name;
        }
    }

    public enum SliderTaskType
    {
        kRKSliderTaskNormal,
        kRKSliderTaskLast
    }

    // public
    public String functionType;
    /**
     * ThemeObject sets this to the function's position in the theme's function list, and copies
     * keep it.
     */
    public int functionCode;
    public String name;
    public String localizedName;
    public String uppercaseName;
    public String sliderThumbName;
    public String buttonThumbName;
    public float minimumValue;
    public float maximumValue;
    public float defaultValue;
    public float initValue;
    public float value;
    public boolean skip = false;
    /**
     * May hold Bitmap or JBBitmapInfo values, which resetValue frees. It stays null after
     * functionWithType and gets a new empty map from init or initWithFunction.
     */
    public HashMap<String, Object> valueDict;

    private final String TAG = FunctionObject.class.getSimpleName();

    /**
     * Sets only value and functionType, so name, range, thumbs and valueDict stay unset until
     * setFunctionType or init is called.
     */
    public static FunctionObject functionWithType( String functionType )
    {
        FunctionObject object = new FunctionObject();

        object.value = 1;
        object.functionType = functionType;

        return object;
    }

    /**
     * Must run before anything is stored in valueDict, because it creates the map.
     */
    public void init()
    {
        value = 1;
        valueDict = new HashMap<String, Object>();
    }

    /**
     * Rebuilds names, range and thumbs from the other object's type, and passes its defaultValue
     * through so that value survives the rebuild. Code and value are then copied over. The new
     * object gets an empty dictionary, so the two never share bitmaps, and skip is not copied.
     */
    public void initWithFunction( FunctionObject function )
    {
        // Locale.US keeps the decimal point as '.', so 0.5 becomes "0.500000", which Float.valueOf
        // can read back. A comma-decimal locale would give "0,500000", which it cannot parse.
        setFunctionType(function.functionType, String.format(Locale.US, "%f", function.defaultValue));
        functionCode = function.functionCode;
        value = function.value;
        valueDict = new HashMap<String, Object>();
    }

    /**
     * Makes an independent object whose range values are derived again from the type, not copied
     * field by field.
     */
    public FunctionObject copy()
    {
        FunctionObject object = new FunctionObject();
        object.initWithFunction(this);
        return object;
    }

    /**
     * Clears only the string fields; the numeric values and valueDict are left as they are.
     */
    public void dismiss()
    {
        functionType = null;
        name = null;
        localizedName = null;
        uppercaseName = null;
        sliderThumbName = null;
        buttonThumbName = null;
    }

    /**
     * Looks up a resource string for types that have one and returns fixed text for every other
     * type, including contrast, fade and color temp.
     */
    public String localizedNameWithFunctionType( String functionType )
    {
        if( FunctionType.kRKFunctionFilter.equalsIgnoreCase(functionType) )
        {
            return "FILTER";
        }
        else if( FunctionType.kRKFunctionOpacity.equalsIgnoreCase(functionType) ||
                FunctionType.kRKFunctionOpacity2.equalsIgnoreCase(functionType))
        {
            return JBResource.getString("filter_opacity");
        }
        else if( FunctionType.kRKFunctionExposure.equalsIgnoreCase(functionType) )
        {
            return JBResource.getString("filter_exposure");
        }
        else if( FunctionType.kRKFunctionVignetting.equalsIgnoreCase(functionType) )
        {
            return JBResource.getString("filter_vignetting");
        }
        else if( FunctionType.kRKFunctionFilmGrain.equalsIgnoreCase(functionType) )
        {
            return JBResource.getString("filter_texture");
        }
        else if( FunctionType.kRKFunctionTexture.equalsIgnoreCase(functionType) )
        {
            return JBResource.getString("filter_texture");
        }
        else if( FunctionType.kRKFunctionLightLeak.equalsIgnoreCase(functionType) )
        {
            return JBResource.getString("filter_light_leak");
        }
        else if( FunctionType.kRKFunctionSmoothing.equalsIgnoreCase(functionType) )
        {
            return JBResource.getString("filter_skin_smoothing");
        }
        else if( FunctionType.kRKFunctionStrength.equalsIgnoreCase(functionType) )
        {
            return JBResource.getString("filter_blur");
        }
        else
        {
            return "다국어 넣기";
        }
    }

    /**
     * The second argument, when non-null, overrides defaultValue after the per-type range is
     * applied. When it is null, the type's built-in default stays.
     */
    public void setFunctionType( String functionType, String minimumValueStr )
    {
        this.functionType = functionType;

        // capitalize the first letter
        StringBuilder name = new StringBuilder(functionType);
        // functionType must be non-null and non-empty, because the first character is read and
        // uppercased. For example, "color temp" becomes "Color temp".
        name.setCharAt(0, Character.toUpperCase(name.charAt(0)));
        this.name = name.toString();

        this.localizedName = localizedNameWithFunctionType(functionType);
        // Built from the localized label, not from the raw type.
        this.uppercaseName = localizedName.toUpperCase();

        // set function properties
        if( FunctionType.kRKFunctionOpacity.equalsIgnoreCase(functionType) ||
                FunctionType.kRKFunctionOpacity2.equalsIgnoreCase(functionType))
        {
            // Opacity starts fully applied: its range is 0 to 1 and both its value and default are
            // 1.
            minimumValue = 0;
            maximumValue = 1;
            defaultValue = 1;
            initValue = 1;
            value = 1;
        }
        else if( FunctionType.kRKFunctionFade.equalsIgnoreCase(functionType) ||
                FunctionType.kRKFunctionVignetting.equalsIgnoreCase(functionType) ||
                FunctionType.kRKFunctionFilmGrain.equalsIgnoreCase(functionType) ||
                FunctionType.kRKFunctionTexture.equalsIgnoreCase(functionType) ||
                FunctionType.kRKFunctionLightLeak.equalsIgnoreCase(functionType) ||
                FunctionType.kRKFunctionTiltShift.equalsIgnoreCase(functionType) ||
                FunctionType.kRKFunctionSmoothing.equalsIgnoreCase(functionType) ||
                FunctionType.kRKFunctionStrength.equalsIgnoreCase(functionType) ||
                FunctionType.kRKFunctionClarity.equalsIgnoreCase(functionType) ||
                FunctionType.kRKFunctionOverlay.equalsIgnoreCase(functionType))
        {
            // Effect-strength types run from 0 to 1 and start switched off at 0, while the default
            // they reset to is 1.
            minimumValue = 0;
            maximumValue = 1;
            defaultValue = 1;
            initValue = 0;
            value = 0;
        }
        else if( FunctionType.kRKFunctionExposure.equalsIgnoreCase(functionType))
        {
            // Exposure is two-sided, from -1 to 1, and starts at 0 with a default of 0.5.
            minimumValue = -1;
            maximumValue = 1;
            defaultValue = 0.5f;
            initValue = 0;
            value = 0;
        }
        else
        {
            // Every other type, for example contrast or vibrance, is centred on 0 within the range
            // -1 to 1.
            minimumValue = -1;
            maximumValue = 1;
            defaultValue = 0;
            initValue = 0;
            value = 0;
        }

        if( minimumValueStr != null )
        {
            // Throws NumberFormatException if the string is not a number.
            defaultValue = Float.valueOf(minimumValueStr);
        }

        if( FunctionType.kRKFunctionTiltShift.equalsIgnoreCase(functionType) ||
                FunctionType.kRKFunctionStrength.equalsIgnoreCase(functionType) )
        {
            // Tilt shift and strength share the blur thumb; types without their own image fall
            // through to "bar_but_off".
            sliderThumbName = "bar_but_blur";
        }
        else if( FunctionType.kRKFunctionLightLeak.equalsIgnoreCase(functionType) )
        {
            sliderThumbName = "bar_but_lightleak";
        }
        else if( FunctionType.kRKFunctionSmoothing.equalsIgnoreCase(functionType) )
        {
            sliderThumbName = "bar_but_smoothing";
        }
        else if( FunctionType.kRKFunctionVignetting.equalsIgnoreCase(functionType) )
        {
            sliderThumbName = "bar_but_vignetting";
        }
        else if( FunctionType.kRKFunctionTexture.equalsIgnoreCase(functionType))
        {
            sliderThumbName = "bar_but_texture";
        }
        else if( FunctionType.kRKFunctionExposure.equalsIgnoreCase(functionType))
        {
            sliderThumbName = "bar_but_exposure";
        }
        else
        {
            sliderThumbName = "bar_but_off";
        }

        buttonThumbName = "fx_thumb_on";
    }

    /**
     * Synchronized, so two threads cannot free the same dictionary entries at once. If valueDict
     * is null or empty, only the value is reset.
     */
    public synchronized void resetValue()
    {
        if( valueDict != null && !valueDict.isEmpty() )
        {
            Object object = null;
            // The keys are copied into a list first, because removing entries while iterating
            // keySet directly would throw ConcurrentModificationException.
            ArrayList<String> temp = new ArrayList<String>();

            Set<String> keys = valueDict.keySet();
            for(String it : keys){
                String key = it;
                temp.add(key);
            }

            // release bitmaps held in the value dictionary
            for( int i = 0; i < temp.size(); i++ )
            {
                object = valueDict.remove( temp.get(i) );

                // The exact-class comparison means subclasses of Bitmap or JBBitmapInfo are
                // removed without being freed.
                if (object.getClass() == Bitmap.class)
                {
                    ((Bitmap)object).recycle();
                }
                else if (object.getClass() == JBBitmapInfo.class)
                {
                    JBImage.releaseBitmapInfo((JBBitmapInfo)object);
                }
            }
            valueDict.clear();
        }
        // Returns the value to defaultValue, not to initValue; for fade, for example, the value
        // becomes 1 and not 0.
        value = defaultValue;
    }

    public String valueStringWithHundredFormat() {
        return "valueStringWithHundredFormat";
    }
}
