package com.privodex.lib.others.geometry;

/**
 * A width and height pair. Both are public and mutable.
 */
public class JBSize<T extends Number> {

    public T width;
    public T height;

    public JBSize(T width, T height) {
        this.width = width;
        this.height = height;
    }

    public void set(JBSize<T> size) {
        this.width = size.width;
        this.height = size.height;
    }

    /**
     * The smaller of width and height (width when they are equal).
     */
    public T getShortLength() {
        return width.doubleValue() <= height.doubleValue() ? width : height;
    }

    /**
     * The larger of width and height (height when they are equal).
     */
    public T getLongLength() {
        return width.doubleValue() <= height.doubleValue() ? height : width;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
