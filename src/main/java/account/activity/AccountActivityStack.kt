/*
 * Tracks login and register activities per Android task, each task holding a list in push order
 * whose last element is the top page. Activities are added with push and removed with pop. The
 * other methods read the stack of the given activity's task to derive page types, scene type,
 * screen name and counts. Storage is a plain HashMap with no locking.
 */
package account.activity

import android.app.Activity
import androidx.fragment.app.Fragment
import app.login.navigation.FragmentNavigator
import com.renvozo.library.account.activity.base.BaseAccountLoginRegisterActivity
import com.renvozo.library.account.activity.login.MeltaZaLoginBaseActivity
import com.renvozo.library.account.activity.screen.MeltaZaAdLoginScreenActivity
import com.renvozo.library.account.activity.screen.MeltaZaFragmentTransactionActivity
import com.renvozo.library.account.analytics.ScreenName
import com.renvozo.library.account.common.enums.SceneType
import com.renvozo.library.account.fragment.MeltaZaBaseFragment
import com.renvozo.library.account.util.MeltaZaLog
import java.util.HashMap
import java.util.LinkedList

internal object AccountActivityStack {

    /**
     * A task's list stays in the map even after pop empties it.
     */
    private val taskStacks: HashMap<Int, LinkedList<BaseAccountLoginRegisterActivity>> = HashMap()

    @JvmStatic
    fun getStackSize(activity: Activity): Int {
        return taskStacks[activity.taskId]?.size ?: 0
    }

    @JvmStatic
    fun countOfType(activity: Activity, type: Int): Int {
        val stack = taskStacks[activity.taskId] ?: return 0

        var count = 0
        for (page in stack) {
            if (page.bindType == type) {
                count++
            }
        }
        return count
    }

    @JvmStatic
    fun getTopPageType(activity: Activity): Int {
        if (getStackSize(activity) <= 0) {
            return -1
        }
        val stack = taskStacks[activity.taskId] ?: return -1
        // LinkedList.last throws on an empty list. The size check above keeps that from happening
        // here.
        val topActivity: BaseAccountLoginRegisterActivity = stack.last ?: return -1
        if (topActivity is FragmentNavigator) {
            val topFragment: Fragment? = topActivity.topFragment
            if (topFragment is MeltaZaBaseFragment) {
                return topFragment.defaultLayoutId
            }
        }
        return topActivity.bindType
    }

    @JvmStatic
    fun getSceneType(activity: Activity): SceneType {
        if (getStackSize(activity) <= 0) {
            return SceneType.FULL_SCREEN
        }
        val stack = taskStacks[activity.taskId] ?: return SceneType.FULL_SCREEN
        // Branches are tested in order, so an activity matching more than one type gets the first
        // match.
        return when (stack.last) {
            null -> SceneType.FULL_SCREEN
            is MeltaZaAdLoginScreenActivity -> SceneType.AD_HALF_SCREEN
            is MeltaZaLoginBaseActivity<*> -> SceneType.FULL_SCREEN
            is MeltaZaFragmentTransactionActivity -> SceneType.HALF_SCREEN
            else -> SceneType.FULL_SCREEN
        }
    }

    @JvmStatic
    fun getScreenName(activity: Activity): ScreenName {
        val type = getTopPageType(activity)

        // Both 3 and 10 map to QUICK. Unlisted values such as 11 to 13, 16, and -1 for no stack
        // fall back to SMS.
        return when (type) {
            0 -> ScreenName.SSO
            1 -> ScreenName.HISTORY
            2 -> ScreenName.PLATFORM
            3 -> ScreenName.QUICK
            4 -> ScreenName.SMS
            5 -> ScreenName.PASSWORD
            6 -> ScreenName.PHONE_REGISTER
            7 -> ScreenName.EMAIL
            8 -> ScreenName.EMAIL_REGISTER
            9 -> ScreenName.SMS_BIND
            10 -> ScreenName.QUICK
            14 -> ScreenName.RECENT
            15 -> ScreenName.SWITCH
            17 -> ScreenName.YunPanSmsLogin
            18 -> ScreenName.YunPanOnekeyLogin
            else -> ScreenName.SMS
        }
    }

    @JvmStatic
    fun countActivePages(activity: BaseAccountLoginRegisterActivity): Int {
        var count = 0
        val stack = taskStacks[activity.taskId] ?: return 0

        for (page in stack) {
            if (!page.isFinishing) {
                val type = page.bindType
                if (type in 0..8 || type == 14
                        || type == 15 || type == 17 || type == 18) {
                    count++
                }
            }
        }
        return count
    }

    @JvmStatic
    fun isTopPending(baseMeltaZaActivity: BaseAccountLoginRegisterActivity): Boolean {
        val stack = taskStacks[baseMeltaZaActivity.taskId] ?: return false
        val top = stack.peekLast() ?: return false
        return top.hasExitAnimation()
    }

    @JvmStatic
    fun pop(activity: BaseAccountLoginRegisterActivity): Boolean {
        MeltaZaLog.warn("AccountActivityStack-------- pop:$activity")
        val taskStack = taskStacks[activity.taskId]
        // LinkedList.remove removes only the first occurrence, and does nothing if the activity is
        // absent.
        taskStack?.remove(activity)
        MeltaZaLog.warn("AccountActivityStack-------- pop :$activity complete. size:" + taskStacks.size)
        return taskStack?.isEmpty() ?: return false
    }

    @JvmStatic
    fun push(activity: BaseAccountLoginRegisterActivity) {
        val taskId = activity.taskId
        MeltaZaLog.warn("AccountActivityStack-------- push:$activity")
        var taskStack = taskStacks[taskId]
        if (taskStack == null) {
            taskStack = LinkedList()
            taskStacks[taskId] = taskStack
        }
        taskStack.add(activity)
    }
}
