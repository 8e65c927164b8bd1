package com.privodex.lib.layout;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * A collage frame: its width/height ratio and one rectangle per shot, each in 0..1 of the frame.
 * Shots fill the slots in order.
 */
public class JBLayout {

    public String name;
    public int slotCount;
    public float ratio = 1.0f;

    private JBLayoutCollection collection;
    private final List<RectF> slots = new ArrayList<RectF>();

    public JBLayout(JBLayoutCollection collection) {
        this.collection = collection;
    }

    public JBLayoutCollection getCollection() {
        return collection;
    }

    public List<RectF> getSlots() {
        return slots;
    }

    public void addSlot(RectF slot) {
        slots.add(slot);
        slotCount = slots.size();
    }
}
