package app.director

/**
 * Interface for reporter manager.
 */
interface Director {

    /**
     * start to flush pending data.
     */
    fun start()

    /**
     * release.
     */
    fun release()

    /**
     * 设置 et 阈值
     *
     * @param et 需要设置的阈值
     */
    fun setEventThreshold(et: Long)

}
