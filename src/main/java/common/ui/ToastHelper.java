/*
 * Caches a single empty short-duration Toast tied to one context through a weak reference, so the
 * context can still be collected.
 */
package common.ui;

import android.content.Context;
import android.widget.Toast;

import java.lang.ref.WeakReference;

public class ToastHelper {

    public static WeakReference<Context> contextRef;
    public static Toast toast;

    public static void showToast(Context context) {
        // Rebuilds the toast when there is no cache, the cached context was collected or differs,
        // or no toast exists.
        if (contextRef == null || contextRef.get() != context || toast == null) {
            contextRef = new WeakReference<Context>(context);
            toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
        }
    }

}
