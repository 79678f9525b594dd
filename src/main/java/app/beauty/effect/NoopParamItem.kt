package app.beauty.effect

/**
 * 没有实际的参数，这里只是简单的记录数值
 */
class NoopParamItem(type: Int) : EffectParamItem(type)
