package app.director

import android.app.Application
import androidx.annotation.RestrictTo
import launch.AppLaunch.Builder

/**
 * 事件分发管理者，监听全局的 activity 状态，
 * 对 activity 有监听需求的项目需要实现自己的 tracker
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
class DefaultDirector(application: Application, builder: Builder) :
    BaseDirector(application, builder)
