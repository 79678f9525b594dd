/*
 * Declares abstract prepare, start, stop and release callbacks that subclasses implement.
 */
package app.input.source;

public abstract class SourceLifecycle {

    public abstract void onPrepare();

    public abstract void onStart();

    public abstract void onStop();

    public abstract void onRelease();
}
