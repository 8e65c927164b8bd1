package com.privodex.lib.others.geometry;

/**
 * An x and y pair. Both are public and mutable.
 */
public class JBPoint<T extends Number> {

    public T x;
    public T y;

    public JBPoint(T x, T y) {
        this.x = x;
        this.y = y;
    }
}
