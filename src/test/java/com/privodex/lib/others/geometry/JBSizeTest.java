package com.privodex.lib.others.geometry;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The short and long sides of a size, whichever way round it is. */
public class JBSizeTest {

    @Test
    public void shortAndLongLengthIgnoreOrientation() {
        JBSize<Integer> portrait = new JBSize<>(1080, 1920);
        JBSize<Float> landscape = new JBSize<>(1920.5f, 1080f);

        assertEquals(Integer.valueOf(1080), portrait.getShortLength());
        assertEquals(Integer.valueOf(1920), portrait.getLongLength());
        assertEquals(Float.valueOf(1080f), landscape.getShortLength());
        assertEquals(Float.valueOf(1920.5f), landscape.getLongLength());
    }
}
