/*
 * A MutableLiveData that holds BaseResp<T> values, created through a no-argument constructor.
 */
package com.renvozo.dalvovia.support

import androidx.lifecycle.MutableLiveData
import com.renvozo.dalvovia.base.BaseResp

class StateLiveData<T> : MutableLiveData<BaseResp<T>>{
    constructor():super()
}
