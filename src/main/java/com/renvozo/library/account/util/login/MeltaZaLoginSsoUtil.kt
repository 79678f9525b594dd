/*
 * Holds the account list returned by the SSO login request and chooses which of those accounts to
 * offer. requestSsoLoginData clears the list and restores SSO data from preferences. It then sends
 * the stored token map on the IO dispatcher and passes the returned access_token_list to setBeans.
 * setBeans keeps the entries whose client_id appears in the session token history, falls back to
 * the whole list when none match, and makes the first kept entry currentBean. Methods that read or
 * replace the lists lock on the class object.
 */
package com.renvozo.library.account.util.login

import android.app.Application
import account.api.MeltaZa
import com.renvozo.library.account.activity.model.AccountCommonModel
import com.renvozo.library.account.bean.MeltaZaLoginSsoCheckBean
import com.renvozo.library.account.bean.MeltaZaLoginSsoCheckBean.DataBean
import com.renvozo.library.application.BaseApplication
import account.model.SsoFileUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 登录互通帮助类<p></p>
 * 初始化：MeltaZaLoginSsoUtil.requestSsoLoginData()
 */
object MeltaZaLoginSsoUtil {
    /**
     * Full list from the last successful response, or null before a result or after a reset. It is
     * the same instance that was handed to setBeans, so removeBean changes it in place.
     */
    private var beans: MutableList<MeltaZaLoginSsoCheckBean.DataBean>? =
        null

    /**
     * client的数据筛选后的结果<br></br>
     * 在该list中筛选最有页应展示的账号
     */
    private val matchedBeans =
        ArrayList<MeltaZaLoginSsoCheckBean.DataBean>()

    /**
     * 本地存在该client的数据
     */
    var hasClientData = false
        private set
    /**
     * Read from the session on each access. Its order decides which matched account becomes
     * currentBean.
     */
    private val clientIds: List<String>
        get() = MeltaZa.session.tokenHistory ?: emptyList()

    val currentUid: String?
        get() = if (currentBean != null) (if (currentBean != null) currentBean!!.uid else null) else null

    /**
     * 获取当前账号
     */
    var currentBean: DataBean? = null
        private set

    /**
     * 取得符合条件的互通账号列表<br></br>
     * SDK会自动筛选client的数据，如果本地存在这些数据，则会直接返回，反之则会返回所有数据<br></br>
     */
    @JvmStatic
    fun getSsoBeans(vipOnly: Boolean): List<MeltaZaLoginSsoCheckBean.DataBean> {
        val list: MutableList<MeltaZaLoginSsoCheckBean.DataBean> = ArrayList()
        synchronized(MeltaZaLoginSsoUtil::class.java) {
            // When vipOnly is false, a copy of the matched list is returned. When it is true, the
            // full beans list is filtered by isVip instead, ignoring client matching, and a null
            // list gives an empty result.
            if (!vipOnly) {
                return ArrayList(matchedBeans)
            }
            val beans: List<DataBean>? = beans
            if (beans != null) {
                for (bean in beans) {
                    if (bean.isVip) {
                        list.add(bean)
                    }
                }
            }
        }
        return list
    }

    /**
     * 根据uid查找对应的bean
     *
     * @return DataBean
     */
    @JvmStatic
    fun findBeanByUid(uid: String?): DataBean? {
        synchronized(MeltaZaLoginSsoUtil::class.java) {
            if (beans == null) {
                return null
            }
            for (dataBean in beans!!) {
                // Returns the first entry with an equal uid. A null uid matches an entry whose uid
                // is null.
                if (uid == dataBean.uid) {
                    return dataBean
                }
            }
        }
        return null
    }

    /**
     * 请求登录互通数据
     */
    @JvmStatic
    fun requestSsoLoginData(context: Application) {
        // Clearing first means no accounts are visible while the request runs. None appear at all
        // if the token list is empty or the request fails.
        setBeans(null)
        SsoFileUtil.restoreSsoFromPrefs(BaseApplication.getApplication())
        GlobalScope.launch(Dispatchers.IO) {
            val mAccountCommonModel = AccountCommonModel(context)
            val tokenList = mAccountCommonModel.getSsoTokenList() as HashMap<String, String>?
            if (tokenList == null || tokenList.isEmpty()) {
                return@launch
            }

            val result =
                mAccountCommonModel.requestSsoLoginData(tokenList)
            if (result.isSuccess) {
                val data = result.data
                if (data != null) {
                    setBeans(data.access_token_list)
                }
            }
        }
    }

    /**
     * 删除对应数据的账号
     */
    fun removeBean(bean: DataBean?) {
        if (bean == null) {
            return
        }
        synchronized(MeltaZaLoginSsoUtil::class.java) {
            val beans: MutableList<DataBean>? = beans
            if (beans != null) {
                // setBeans runs only when something was removed, recomputing matchedBeans and
                // currentBean. Removing the last entry clears currentBean and hasClientData.
                if (beans.remove(bean)) {
                    setBeans(beans)
                }
            }
        }
    }

    fun setBeans(beans: MutableList<DataBean>?) {
        synchronized(MeltaZaLoginSsoUtil::class.java) {
            matchedBeans.clear()
            this.beans = beans
            if (beans == null || beans.isEmpty()) {
                hasClientData = false
                currentBean = null
                return
            }

            //检查当前SDK的client是否有数据
            val clientIds: List<String> = clientIds
            // Matches are collected in token-history order, not list order. With history [a, b]
            // and beans whose client_ids are b then a, the a entry comes first and becomes
            // currentBean.
            for (clientId in clientIds) {
                for (dataBean in beans) {
                    if (clientId == dataBean.client_id) {
                        matchedBeans.add(dataBean)
                    }
                }
            }
            hasClientData = !matchedBeans.isEmpty()

            //如果皆无，则返回原数据
            if (!hasClientData){
                // With no match the whole non-empty list is used, so matchedBeans is never empty
                // here and index 0 is valid.
                matchedBeans.addAll(beans)
            }
            currentBean = matchedBeans[0]
        }
    }
}
