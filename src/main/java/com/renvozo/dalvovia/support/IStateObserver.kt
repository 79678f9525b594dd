/*
 * Adapts a LiveData observer of Any into a typed callback by casting each value to BaseResp<T>
 * before calling onStateChanged.
 */
package com.renvozo.dalvovia.support

import androidx.lifecycle.Observer
import com.renvozo.dalvovia.base.BaseResp

abstract class IStateObserver<T>: Observer<Any> {
    override fun onChanged(o: Any) {
        onStateChanged(o as BaseResp<T>)
    }

    open fun onStateChanged(t: BaseResp<T>): Nothing {
        TODO("Not yet implemented")
    }
}
