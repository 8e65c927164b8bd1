/*
 * Interface for a single action that takes no arguments and returns nothing.
 */
package com.minovo.nicecam.util.old;

public interface Executor {
    void execute();
}
