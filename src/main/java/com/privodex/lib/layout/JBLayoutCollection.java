package com.privodex.lib.layout;

import java.util.ArrayList;
import java.util.List;

/**
 * A named group of collage layouts ("Basic", "Square", ...). A premium collection needs the
 * layout purchase.
 */
public class JBLayoutCollection {

    public String name;
    public boolean premium;

    private final List<JBLayout> layouts = new ArrayList<JBLayout>();

    public List<JBLayout> getLayouts() {
        return layouts;
    }
}
