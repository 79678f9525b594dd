/*
 * Adapter for a list of MeltaZaUserHistoryBean entries, backed by a mutable ArrayList that
 * removeAccount edits in place. Setting accountList reports a full removal and then a full
 * insertion. Toggling editMode rebinds every row, so each holder gets the new flag along with the
 * click listener.
 */
package com.renvozo.library.account.activity.viewmodel

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import account.history.UserHistoryListener
import com.renvozo.library.account.R
import com.renvozo.library.account.bean.MeltaZaUserHistoryBean

class SwitchAccountAdapter(private val activity: Activity) :
    RecyclerView.Adapter<SwitchAccountViewHolder>() {
    var editMode = false
        set(value) {
            field = value
            // Reports a change over all rows so each one is rebound with the new editMode; nothing
            // is rebound when the list is empty.
            notifyItemRangeChanged(0, itemCount)
        }
    /**
     * Read only when a row is bound, so rows already on screen keep the old listener until they
     * are rebound.
     */
    private var itemClickListener: UserHistoryListener? = null
    var accountList: ArrayList<MeltaZaUserHistoryBean>? = null
        set(value) {
            // The old count must be read before field is replaced, because itemCount reads
            // accountList. Going from 3 to 5 entries reports removal of positions 0 to 2, then
            // insertion of 5 rows.
            val itemCount = this.itemCount
            if (itemCount != 0) {
                notifyItemRangeRemoved(0, itemCount)
            }
            field = value
            val newItemCount = value?.size ?: 0
            if (newItemCount != 0) {
                notifyItemRangeInserted(0, newItemCount)
            }
        }

    override fun onBindViewHolder(holder: SwitchAccountViewHolder, position: Int) {
        holder.bindData(accountList!![position], editMode, itemClickListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SwitchAccountViewHolder {
        return SwitchAccountViewHolder(activity, LayoutInflater.from(parent.context).inflate(R.layout.account_sdk_switch_account_item, parent, false))
    }

    override fun getItemCount(): Int {
        return accountList?.size ?: 0
    }

    /**
     * 从列表中移除账号并刷新
     *
     * @param meltaZaUserHistoryBean 需要移除的账号
     */
    fun removeAccount(meltaZaUserHistoryBean: MeltaZaUserHistoryBean) {
        accountList?.let {
            // indexOf uses the bean's equals, and only the first match is removed. An entry not in
            // the list, or a null list, changes nothing.
            val index = it.indexOf(meltaZaUserHistoryBean)
            if (index != -1) {
                it.removeAt(index)
                notifyItemRemoved(index)
            }
        }
    }

    /**
     * Stored without a rebind, so it reaches rows only as they are next bound.
     */
    fun setOnItemClickListener(itemClickListener: UserHistoryListener?) {
        this.itemClickListener = itemClickListener
    }
}
