/*
 * An empty Dialog subclass whose protected constructor passes a null Context to Dialog.
 */
package app.dialog

import android.app.Dialog
import android.content.Context

class BaseDialog2 protected constructor() : Dialog(null as Context?) {
}
