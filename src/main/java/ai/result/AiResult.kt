package ai.result

import app.media.core.camera.toolkit.model.ModelType

/**
 * Abstract base for results that can also be used wherever an AiTag is expected.
 */
abstract class AiResult : AiTag {

    abstract fun getId(): String

    abstract fun getLabels(): Map<String, String>

    abstract fun getDetailMap(): Map<String, Set<ModelType>>
}
