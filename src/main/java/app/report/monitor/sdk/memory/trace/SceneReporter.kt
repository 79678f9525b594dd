package app.report.monitor.sdk.memory.trace

import com.renvozo.library.appcia.memory.bean.MtMemoryBean
import java.util.concurrent.ConcurrentHashMap

/**
 * The memory scenes in progress (an activity from its creation to its first pause, or a scene the
 * app traces): each memory record carries, per open scene, how far PSS moved since it began.
 */
object SceneReporter {
    private val scenes = ConcurrentHashMap<String, DirectController>()

    @JvmStatic
    fun record(scene: String, controller: DirectController) {
        scenes[scene] = controller
    }

    @JvmStatic
    fun stop(scene: String) {
        scenes.remove(scene)
    }

    /** One entry per open scene: its delta from totalPss, its key as type, its parameters. */
    @JvmStatic
    fun sceneInfo(totalPss: Long): List<MtMemoryBean.SceneRecord> {
        return scenes.map { (scene, controller) ->
            MtMemoryBean.SceneRecord().apply {
                this.scene = scene
                delta = totalPss - controller.beginPss
                type = controller.beginId
                params = controller.params
            }
        }
    }
}
