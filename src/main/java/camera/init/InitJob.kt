package camera.init

import android.app.Application

/**
 * One unit of startup work. The UI-thread part runs for every job; the background part runs only
 * when hasBackgroundJob returns true. Every phase defaults to false, so a subclass overrides only
 * what it needs.
 */
abstract class InitJob(private val name: String) {

    /**
     * This name appears in the cost log lines for both phases.
     */
    fun name(): String {
        return name
    }

    /**
     * 在 UI 线程执行的初始化工作
     *
     * @param processName 进程名字
     * @param application 传入的 Application
     * @param source      对应该工作的配置
     * @return 是否执行了初始化工作，当 processName 或者其他原因不需要初始化的时候返回 false
     */
    open fun doOnUIThread(
        processName: String,
        application: Application,
        source: TagSource?
    ): Boolean {
        return false
    }

    /**
     * 是否含有后台工作
     *
     * 默认情况下是不含有后台工作
     *
     * @param processName 进程名字
     * @return true 表示含有后台工作，并且会调用 doOnBackgroundThread 方法
     */
    open fun hasBackgroundJob(processName: String): Boolean {
        return false
    }

    /**
     * 在后台线程执行的初始化工作
     *
     * @param processName 进程名字
     * @param application 传入的 Application
     * @param source      对应该工作的配置
     */
    open fun doOnBackgroundThread(
        processName: String,
        application: Application,
        source: TagSource?
    ): Boolean {
        return false
    }

    /**
     * TagSource 的配置名
     *
     * @return TagSource 的配置名
     */
    abstract fun getConfigName(): String
}
