/*
 * Holds parsed texture and light-leak categories, plus a second pair for store items, as shared
 * static fields.
 */
package com.minovo.nicecam.texture;

public class TextureController {

    public enum TEXTURE_TYPE {
        TEXTURE, LIGHT_LEAK
    }

    public static TextureObject textureList;
    public static TextureObject lightLeakList;

    public static TextureObject storeTextureList;
    public static TextureObject storeLightLeakList;

    
}
