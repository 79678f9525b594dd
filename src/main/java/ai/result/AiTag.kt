package ai.result

/**
 * [AiTag] 分类
 */
interface AiTag
