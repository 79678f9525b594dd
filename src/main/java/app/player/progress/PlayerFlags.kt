/*
 * Holds global orientation switches: isPortrait and isLandscape are true only when their mode
 * field equals 1 and overrideEnabled is not true, so a null or false override never blocks them.
 */
package app.player.progress

object PlayerFlags {
    
    /** 是否强制竖屏播放开关 */
    @JvmField
    var portraitMode = -1

    /** 是否强制横屏屏播放开关 */
    @JvmField
    var landscapeMode = -1

    /**
     * 设置是否开启播放器屏幕方向选项
     */
    @JvmField
    var overrideEnabled: Boolean? = null

    /**
     * @return true [portraitMode] 强制播放竖屏模式
     */
    @JvmStatic
    val isPortrait: Boolean
        get() = portraitMode == 1 && overrideEnabled != true

    /**
     * @return true [landscapeMode] 强制播放横屏模式
     */
    @JvmStatic
    val isLandscape: Boolean
        get() = landscapeMode == 1 && overrideEnabled != true
}
