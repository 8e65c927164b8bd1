package com.minovo.nicecam.util.old;

/**
 * A width and height pair of one number type, e.g. Size&lt;Integer&gt; for pixels or Size&lt;Float&gt;
 * for scale ratios.
 */
public class Size<T> {
    public T width;
    public T height;

    public Size() {
    }

    public Size(T width, T height) {
        this.width = width;
        this.height = height;
    }

    public Size(Size<T> size) {
        this.width = size.width;
        this.height = size.height;
    }

    public void set(T width, T height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
