package com.minovo.nicecam.Helpers;

/**
 * Single-method callback with no arguments and no result.
 */
public interface Executor {
    void execute();
}
