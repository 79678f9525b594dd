package com.renvozo.library.account.activity.login

import androidx.lifecycle.MutableLiveData

/**
 * Why a phone bind or SMS login step failed (1 or 2, as the view models post it); the pages go
 * back to the phone input when it changes.
 */
class BindFailLiveData : MutableLiveData<Int>()
