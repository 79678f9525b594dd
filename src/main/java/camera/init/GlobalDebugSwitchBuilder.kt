package camera.init

/**
 * Holds debug switches. Each setter returns this so calls chain, e.g.
 * setLogEnabled(true).setLogLevel(3). Values can change only through these setters.
 */
class GlobalDebugSwitchBuilder {
    /**
     * CameraInitializer reads this first and switches CameraLog and DebugLog on or off before any
     * init logging.
     */
    var logEnabled: Boolean = false
        private set
    var logLevel: Int = 0
        private set
    var isTraceEnabled: Boolean = false
        private set
    var isTimeCostEnabled: Boolean = false
        private set
    var isMonitorEnabled: Boolean = false
        private set
    var isFileLogEnabled: Boolean = false
        private set

    fun setLogEnabled(enable: Boolean): GlobalDebugSwitchBuilder  {
        this.logEnabled = enable
        return this
    }

    fun setLogLevel(level: Int): GlobalDebugSwitchBuilder {
    this.logLevel = level
    return this
}


    fun setTimeCostEnabled(enabled: Boolean): GlobalDebugSwitchBuilder  {
        this.isTimeCostEnabled = enabled
        return this
    }


    fun setTraceEnabled(enabled: Boolean): GlobalDebugSwitchBuilder  {
        this.isTraceEnabled = enabled
        return this
    }

    fun setMonitorEnabled(enabled: Boolean): GlobalDebugSwitchBuilder  {
        this.isMonitorEnabled = enabled
        return this
    }

    fun setFileLogEnabled(enabled: Boolean): GlobalDebugSwitchBuilder  {
        this.isFileLogEnabled = enabled
        return this
    }



    private var cacheSize = 0

    var isDumpEnabled = false
        private set
    var isStrictMode = false
        private set
    var isAppMessageEnabled = false
        private set

    var isVerbose = false
        private set
    var isParamsCapture = false
        private set
    /** Level the AI engine is created with. */
    var defaultLevel = 0
        private set

    // Only switch that is on by default: materials load unless a debug setting turns it off
    var isLoadMaterialEnabled = true
        private set
    /** Render debug mode of the effect hub: 0 draws, 2 skips rendering and material apply. */
    var renderDebugMode = 0
        private set
    // Switches the camera hub reads (fps overlay and input/output fps counters, saving each
    // picture for debugging, zoom off, default sizes only); all off.
    var isFpsEnabled = false
        private set
    var isInputEnabled = false
        private set
    var isOutputEnabled = false
        private set
    var isEnabled = false
        private set
    var isDisableZoom = false
        private set
    var isDefaultSizeOnly = false
        private set

    public fun getCacheSize(): Int {
        return cacheSize
    }


}
