package com.renvozo.library.mtsubxml.base.rv

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * Makes and binds the views of one view type of a [BaseRecyclerViewAdapter]; the adapter makes one
 * handler per view holder through its no-argument constructor.
 */
abstract class BaseViewHolderHandler<T> {

    /** The adapter that made this handler (null until it is attached). */
    var adapter: BaseRecyclerViewAdapter? = null
        private set

    /** The adapter's virtual-currency icon url (empty without an adapter). */
    val adapterName: String
        get() = adapter?.meidouIcon.orEmpty()

    abstract fun getLayoutId(): Int

    abstract fun bindData(viewHolder: InternalViewHolder, currentDataOrigin: RecyclerViewData<T>, position: Int)

    /** Looks up the item's views and sets their listeners, once per view. */
    open fun handleViewEvent(rootView: View, viewType: Int) {}

    open fun createView(parent: ViewGroup, viewType: Int, viewMode: Int): View =
        LayoutInflater.from(parent.context).inflate(getLayoutId(), parent, false)

    fun setAdapter(adapter: BaseRecyclerViewAdapter) {
        this.adapter = adapter
    }

    @Suppress("UNCHECKED_CAST")
    fun jsBindViewHolder(holder: InternalViewHolder, item: RecyclerViewData<*>, position: Int) {
        bindData(holder, item as RecyclerViewData<T>, position)
    }

    /** Hands an event of this item to the adapter's listener; false without an adapter. */
    fun dispatchEvent(eventId: Int, position: Int, data: Any? = null): Boolean =
        adapter?.dispatchEvent(eventId, position, data) ?: false
}
