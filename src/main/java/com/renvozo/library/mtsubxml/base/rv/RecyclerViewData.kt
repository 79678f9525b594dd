package com.renvozo.library.mtsubxml.base.rv

/** One item of a [BaseRecyclerViewAdapter]: its data and the view type that picks its handler. */
class RecyclerViewData<T>(val data: T, val viewType: Int)
