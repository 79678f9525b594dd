/*
 * Adds nothing to EffectParamItem, so its items behave exactly as the base class does.
 */
package app.beauty.effect

class NoneEffect(type: Int) : EffectParamItem(type)
