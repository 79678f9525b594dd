package com.renvozo.mtee.callback;

/** Events that the effects engine reports to the app (MTEEInterface forwards them to each one added). */
public interface MTEECallback {

    void messageCallback(String key, String value);

    void keysUpdateCallback(String[] updateKeys);

    void arIsCanUndoCallback(boolean canUndo);

    void arIsInPaintingCallback(boolean isInPainting);

    void arIsInFreezeCallback(boolean isInfreeze);
}
