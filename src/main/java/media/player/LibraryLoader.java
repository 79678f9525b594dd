/*
 * Loads a named native library, given a context.
 */
package media.player;

import android.content.Context;

public interface LibraryLoader {
    void loadLibrary(Context context, String libName) throws UnsatisfiedLinkError, SecurityException;
}
