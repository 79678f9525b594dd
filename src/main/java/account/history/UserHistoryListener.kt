/*
 * Callbacks for a click on, and deletion of, a user history entry.
 */
package account.history

import com.renvozo.library.account.bean.MeltaZaUserHistoryBean

interface UserHistoryListener {

    fun onHistoryClick(bean: MeltaZaUserHistoryBean)

    fun onHistoryDelete(bean: MeltaZaUserHistoryBean)
}
