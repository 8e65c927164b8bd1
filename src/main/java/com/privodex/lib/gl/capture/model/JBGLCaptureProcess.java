package com.privodex.lib.gl.capture.model;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.privodex.lib.engine.JBBitmapInfo;
import com.privodex.lib.engine.JBImage;

import java.util.HashMap;
import java.util.Map;

/**
 * One image operation of a filter, read from a process element of the theme XML.
 * Attributes: name (the operation), key (stored-opacity key, default the name), value and
 * value2 (its parameters), color and mode (for Blend) and opacity (default 1). Operations:
 * Brighten(value), Contrast(value), HueSaturation(value = hue, value2 = saturation),
 * TemperatureTint(value = temperature, value2 = tint), Fade(value), Vignetting(value) and
 * Blend (a solid color layer blended with mode at value).
 */
public class JBGLCaptureProcess {

    public static final String ATTR_NAME = "name";
    public static final String ATTR_KEY = "key";
    public static final String ATTR_VALUE = "value";
    public static final String ATTR_VALUE2 = "value2";
    public static final String ATTR_COLOR = "color";
    public static final String ATTR_MODE = "mode";
    public static final String ATTR_OPACITY = "opacity";

    protected String name = "";
    protected String keyName = "";
    protected float opacity = 1.0f;
    protected Map<String, String> attributes = new HashMap<String, String>();

    public void setProcessAttributes(Map<String, String> attributes) {
        this.attributes = attributes;
        name = attributes.containsKey(ATTR_NAME) ? attributes.get(ATTR_NAME) : "";
        keyName = attributes.containsKey(ATTR_KEY) ? attributes.get(ATTR_KEY) : name;
        if (attributes.containsKey(ATTR_OPACITY)) {
            opacity = Float.parseFloat(attributes.get(ATTR_OPACITY));
        }
    }

    public String getName() {
        return name;
    }

    public String getKeyName() {
        return keyName;
    }

    public float getOpacity() {
        return opacity;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    /**
     * Returns a new image: the operation applied to src, mixed over src at opacity times
     * strength. src itself is left as it is.
     */
    public JBBitmapInfo apply(JBBitmapInfo src, float strength) {
        return mix(src, operate(src), opacity * strength);
    }

    /**
     * Blends processed over src at the given opacity and releases processed, unless the opacity
     * is full, when processed itself is the result.
     */
    protected static JBBitmapInfo mix(JBBitmapInfo src, JBBitmapInfo processed, float opacity) {
        if (opacity >= 1.0f) {
            return processed;
        }
        JBBitmapInfo blended = JBImage.BlendImage(src, processed, "Normal", Math.max(0.0f, opacity));
        JBImage.releaseBitmapInfo(processed);
        return blended;
    }

    private JBBitmapInfo operate(JBBitmapInfo src) {
        float value = getFloat(ATTR_VALUE, 0.0f);
        float value2 = getFloat(ATTR_VALUE2, 0.0f);

        if ("Brighten".equals(name)) {
            return JBImage.Brighten(value, src);
        } else if ("Contrast".equals(name)) {
            return JBImage.Contrast(value, src);
        } else if ("HueSaturation".equals(name)) {
            return JBImage.HueSaturation(value, value2, src);
        } else if ("TemperatureTint".equals(name)) {
            return JBImage.TemperatureTint(value, value2, src);
        } else if ("Fade".equals(name)) {
            return JBImage.Fade(value, 1.0f, src);
        } else if ("Vignetting".equals(name)) {
            return JBImage.Vignetting3(value, src);
        } else if ("Blend".equals(name)) {
            Bitmap layer = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
            layer.eraseColor(Color.parseColor(attributes.get(ATTR_COLOR)));
            JBBitmapInfo layerInfo = JBImage.createBitmapInfoWithBitmap(layer);
            layer.recycle();
            JBBitmapInfo blended = JBImage.BlendImage(src, layerInfo, attributes.get(ATTR_MODE), value);
            JBImage.releaseBitmapInfo(layerInfo);
            return blended;
        }
        throw new IllegalArgumentException("Unknown capture process: " + name);
    }

    private float getFloat(String key, float defaultValue) {
        String value = attributes.get(key);
        return value == null || value.isEmpty() ? defaultValue : Float.parseFloat(value);
    }
}
