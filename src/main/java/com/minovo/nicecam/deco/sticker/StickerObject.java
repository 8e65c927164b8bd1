/*
 * Static lookups of sticker category and item data by position in one shared category list. Each
 * getter indexes stickerCategoryList by category, and the item getters also pick an item by index.
 * The list must be assigned before any getter is called, and an index out of range throws.
 */
package com.minovo.nicecam.deco.sticker;

import com.minovo.nicecam.util.SVGUtil;

import java.util.ArrayList;

/**
 * 스티커 카테고리 정보를 설정하는 오브젝트 클래스.
 */
public class StickerObject {

    /**
     * Shared by all callers, ordered by category index; getStickerCategoryFolder keeps its own
     * fixed numbering, separate from this list.
     */
    public static ArrayList<StickerCategory> stickerCategoryList;

    /**
     * Each getter runs list.get(category), then for item data getItemAt(index), and returns one
     * field.
     */
    public static String getStickerCategoryId(int category)
    {
        return stickerCategoryList.get(category).getCategoryId();
    }

    public static String getStickerCategoryName(int category)
    {
        return stickerCategoryList.get(category).getCategoryName();
    }

    public static String getStickerFlurry(int category)
    {
        return stickerCategoryList.get(category).getFlurry();
    }

    public static String getStickerSmallIconName(int category)
    {
        return stickerCategoryList.get(category).getSmallIconName();
    }

    public static String getStickerSmallIconNameHighlighted(int category)
    {
        return stickerCategoryList.get(category).getSmallIconNameHighlighted();
    }

    public static SVGUtil.JBDecoItemType getStickerItemType(int category, int index)
    {
        return stickerCategoryList.get(category).getItemAt(index).getItemType();
    }

    public static StickerItem.JBStickerArrangeType getStickerArrangeType(int category, int index)
    {
        return stickerCategoryList.get(category).getItemAt(index).getArrangeType();
    }

    public static float getStickerArrangeValue(int category, int index)
    {
        return stickerCategoryList.get(category).getItemAt(index).getArrangeValue();
    }

    public static String getStickerSourceFileName(int category, int index)
    {
        return stickerCategoryList.get(category).getItemAt(index).getSourceFileName();
    }

    public static String getStickerThumbFileName(int category, int index)
    {
        return stickerCategoryList.get(category).getItemAt(index).getThumbFileName();
    }

    public static float getStickerScale(int category, int index)
    {
        return stickerCategoryList.get(category).getItemAt(index).getScale();
    }

    /** 특정 카테고리의 Path 정보 설정 */
    public static String getStickerCategoryFolder(int category) {
        // Maps a category number to its asset folder. Example: 3 gives
        // "stickers/sticker_06_decoline/". The folder numbers skip values, so they are not the
        // category number plus one.
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append("stickers/");

        if (category == 0)
        {
            strBuilder.append("sticker_01_love/");
        }
        else if (category == 1)
        {
            strBuilder.append("sticker_02_twinkle/");
        }
        else if (category == 2)
        {
            strBuilder.append("sticker_03_doodle/");
        }
        else if (category == 3)
        {
            strBuilder.append("sticker_06_decoline/");
        }
        else if (category == 4)
        {
            strBuilder.append("sticker_07_comic/");
        }
        else if (category == 5)
        {
            strBuilder.append("sticker_11_party/");
        }
        else if (category == 6)
        {
            strBuilder.append("sticker_12_daily/");
        }
        else if (category == 7)
        {
            strBuilder.append("sticker_13_season/");
        }
        else if (category == 8)
        {
            strBuilder.append("sticker_14_food/");
        }
        else if (category == 9)
        {
            strBuilder.append("sticker_15_love2/");
        }
        else if (category == 10)
        {
            strBuilder.append("sticker_16_family/");
        }
        else if (category == 11)
        {
            strBuilder.append("sticker_17_travel/");
        }
        else if (category == 12)
        {
            strBuilder.append("sticker_18_sports/");
        }

        // Any number outside 0 to 12 falls through with no match and returns only "stickers/".
        return strBuilder.toString();
    }
}
