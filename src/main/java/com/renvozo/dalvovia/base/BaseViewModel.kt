/*
 * Empty ViewModel base that adds no state or behavior of its own.
 */
package com.renvozo.dalvovia.base

import androidx.lifecycle.ViewModel

open class BaseViewModel : ViewModel()
