package com.renvozo.library.datafinder;

/**
 * One DataFinder case upload: call() sends it at once on the caller's thread and returns the
 * outcome, which getResultCode() keeps.
 */
public interface SoloHandler {
    int call();

    int getResultCode();
}
