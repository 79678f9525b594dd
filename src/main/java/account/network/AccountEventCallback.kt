/*
 * Callback receiving events keyed by flow and page ids, a key and three optional values.
 */
package account.network

interface AccountEventCallback {

    fun onEvent(flowId: Int, pageId: Int, key: String?, v1: String?, v2: String?, v3: String?)
}
