/*
 * A Dialog that wraps every cancel, dismiss, key and show listener in an object holding only a
 * WeakReference, so the dialog does not keep the listener reachable. Once the listener is
 * collected, callbacks do nothing and key events are not consumed. Callers must keep their own
 * strong reference; a lambda passed inline can be collected at any garbage collection.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.KeyEvent
import java.lang.ref.WeakReference

class WeakListenerDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    /**
     * A null listener is still wrapped, and a wrapper with no referent does nothing when called.
     */
    override fun setOnCancelListener(listener: DialogInterface.OnCancelListener?) {
        super.setOnCancelListener(WeakCancelListener(listener))
    }

    override fun setOnDismissListener(listener: DialogInterface.OnDismissListener?) {
        super.setOnDismissListener(WeakDismissListener(listener))
    }

    override fun setOnKeyListener(onKeyListener: DialogInterface.OnKeyListener?) {
        super.setOnKeyListener(WeakKeyListener(onKeyListener))
    }

    override fun setOnShowListener(listener: DialogInterface.OnShowListener?) {
        super.setOnShowListener(WeakShowListener(listener))
    }

    class WeakCancelListener(listener: DialogInterface.OnCancelListener?) :
        DialogInterface.OnCancelListener {

        /**
         * This reference is the only link from the wrapper to the listener.
         */
        private val listenerRef = WeakReference(listener)

        override fun onCancel(dialog: DialogInterface) {
            listenerRef.get()?.onCancel(dialog)
        }
    }

    class WeakDismissListener(listener: DialogInterface.OnDismissListener?) :
        DialogInterface.OnDismissListener {

        private val listenerRef = WeakReference(listener)

        override fun onDismiss(dialog: DialogInterface) {
            listenerRef.get()?.onDismiss(dialog)
        }
    }

    class WeakKeyListener(listener: DialogInterface.OnKeyListener?) :
        DialogInterface.OnKeyListener {

        private val listenerRef = WeakReference(listener)

        /**
         * Returns false when the listener is gone, so the key event continues to default handling.
         */
        override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean =
            listenerRef.get()?.onKey(dialog, keyCode, event) ?: false
    }

    class WeakShowListener(listener: DialogInterface.OnShowListener?) :
        DialogInterface.OnShowListener {

        private val listenerRef = WeakReference(listener)

        override fun onShow(dialog: DialogInterface) {
            listenerRef.get()?.onShow(dialog)
        }
    }
}
