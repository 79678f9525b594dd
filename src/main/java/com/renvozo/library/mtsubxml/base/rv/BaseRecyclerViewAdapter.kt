/*
 * Binds a flat list of RecyclerViewData items to view holders whose behaviour comes from handler
 * classes registered per view type. Each item's viewType picks a handler class from holderClasses.
 * onCreateViewHolder creates that class by reflection and lets it build and wire its view for the
 * current viewMode, then pairs view and handler in an InternalViewHolder. Binding is delegated to
 * that handler, and handlers report user actions back through dispatchEvent to one
 * GlobalEventListener.
 */
package com.renvozo.library.mtsubxml.base.rv

import android.util.Log
import android.util.SparseArray
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

open class BaseRecyclerViewAdapter: RecyclerView.Adapter<InternalViewHolder>() {
    var globalEventListener: GlobalEventListener? = null

    var viewMode: Int = 0

    var holderClasses =SparseArray<Class<out BaseViewHolderHandler<out Any>>>(0)

    var items = listOf<RecyclerViewData<*>>()

    var meidouIcon: String = ""

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return items[position].viewType
    }
    override fun onBindViewHolder(holder: InternalViewHolder, position: Int) {
        holder.handler.jsBindViewHolder(holder,items[position],position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) : InternalViewHolder {
        val handlerCls = holderClasses.get(viewType)
        // Handler classes need a no-argument constructor, which is made accessible so private ones
        // work too.
        val constructor = handlerCls.getDeclaredConstructor()
        constructor.isAccessible = true
        val handler = constructor.newInstance()
        val view = handler.createView(parent,viewType,viewMode)
        handler.handleViewEvent(view,viewMode)
        handler.setAdapter(this)
        return InternalViewHolder(view,handler)
    }

    fun dispatchEvent(eventId : Int,position: Int,data : Any?=null) : Boolean {
        globalEventListener?.let {
            if (position >= 0 && position < items.size){
                return it.onEvent(eventId,position,items[position],data)
            }
        }
        Log.e("BaseRecyclerViewAdapter","Global Event listener is null or position is invalid")
        return false
    }

    interface GlobalEventListener {
        fun onEvent(eventId : Int,position: Int, item: RecyclerViewData<*>,data : Any?) : Boolean
    }

}
