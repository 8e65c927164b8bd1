package com.larvalabs.svgandroid;

/**
 * An SVG document that could not be read. Unchecked, so parse methods can throw it without
 * declaring it.
 */
public class SVGParseException extends RuntimeException {

    public SVGParseException(Exception cause) {
        super(cause);
    }
}
