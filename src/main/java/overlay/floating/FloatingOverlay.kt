/*
 * Top-level mutable state for a floating window: its view, layout params, visibility flag and an
 * id.
 */
package overlay.floating

import android.view.View
import android.view.WindowManager
import kotlin.properties.Delegates

// 悬浮窗runtime存储

var floatingView: View? = null
var floatingLayoutParams: WindowManager.LayoutParams? = null
private var uid: String by Delegates.notNull()
var uid2: String
    get() = uid
    set(value) {
        uid = value
    }
var isShowing: Boolean = false
