/*
 * Abstract tagged result exposing an id, string labels, and a set of ModelType values per key.
 */
package ai.result

abstract class AiResult : AiTag {

    abstract fun getId(): String?

    abstract fun getLabels(): Map<String, String>

    abstract fun getDetailMap(): Map<String, Set<ModelType>>
}
