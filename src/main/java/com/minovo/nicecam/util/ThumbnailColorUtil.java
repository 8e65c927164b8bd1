/*
 * Picks accent colors for filter thumbnails: getFilterColor maps a filter group name and item
 * index to a color from one of three fixed palettes, and getPointColor chooses between two
 * highlight colors based on an in-app purchase check and the filter name.
 */
package com.minovo.nicecam.util;

import android.graphics.Color;

import com.privodex.lib.control.inapp.JBCInAppService;

public class ThumbnailColorUtil {

        private static final int[] BASIC_FILTER_COLORS = new int[]{Color.rgb(255, 173, 10), Color.rgb(245, 148, 19), Color.rgb(143, 190, 29), Color.rgb(6, 119, 83), Color.rgb(38, 181, 173), Color.rgb(0, 103, 132),
            Color.rgb(228, 97, 56), Color.rgb(238, 64, 49), Color.rgb(109, 159, 243), Color.rgb(65, 112, 231), Color.rgb(70, 56, 45), Color.rgb(51, 51, 51)};

        private static final int[] BEAUTY_FILTER_COLORS = new int[]{Color.rgb(254, 130, 133), Color.rgb(253, 99, 103), Color.rgb(254, 114, 136), Color.rgb(245, 63, 93), Color.rgb(227, 132, 217),
            Color.rgb(171, 75, 155), Color.rgb(195, 89, 136), Color.rgb(191, 38, 107), Color.rgb(182, 61, 86), Color.rgb(131, 31, 52)};

        private static final int[] ORDINARY_FILTER_COLORS = new int[]{Color.rgb(68, 59, 50), Color.rgb(85, 83, 80), Color.rgb(64, 60, 57), Color.rgb(75, 66, 57), Color.rgb(59, 51, 44),
            Color.rgb(37, 35, 34), Color.rgb(71, 71, 70), Color.rgb(52, 52, 52), Color.rgb(42, 42, 42), Color.rgb(43, 37, 34), Color.rgb(21, 21, 21), Color.rgb(13, 13, 13)};

        /**
         * Index -1 returns 0, a fully transparent color. For any other index the increment and the
         * later index - 1 cancel out, so the original index is used: index 2 with "Natural Beauty"
         * gives BEAUTY_FILTER_COLORS[2]. Names match case-insensitively, and an unmatched name
         * falls to the basic palette. An index past the palette (10 beauty entries, 12 in the
         * others) throws ArrayIndexOutOfBoundsException.
         */
        public static int getFilterColor(String filterName, int index) {
            if (index == -1) {
                return 0;
            } else {
                index++;
            }
            if (filterName.equalsIgnoreCase("Natural Beauty")) {
                return BEAUTY_FILTER_COLORS[index - 1];
            } else if (filterName.equalsIgnoreCase("Ordinary Moment") || filterName.equalsIgnoreCase("Art Color") || filterName.equalsIgnoreCase("Fine Monotone")) {
                return ORDINARY_FILTER_COLORS[index - 1];
            } else {
                return BASIC_FILTER_COLORS[index - 1];
            }
        }

        public static int getPointColor(String filterName) {
            // When JBCInAppService reports the item as owned, every filter gets the orange color
            // and the name is not checked.
            if (JBCInAppService.getOwnedInApp("rookie.iap001.filter")) {
                return Color.rgb(255, 136, 35);
            } else if (filterName.equalsIgnoreCase("Ordinary Moment") || filterName.equalsIgnoreCase("Natural Beauty")
                    || filterName.equalsIgnoreCase("Vintage Classic") || filterName.equalsIgnoreCase("Heavy Rain")) {
                return Color.rgb(0, 170, 250);
            }
            return Color.rgb(255, 136, 35);
        }
}
