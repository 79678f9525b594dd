package app.imageconfig;

/**
 * The strategy settings of the remote configuration, read from one map of entries; the stores of
 * the single features read the same entries.
 */
public class SizeValue extends AbstractConfigStore {

    public GpuDetector detector;

    public SizeValue() {
        super("size_");
    }

    public GpuDetector getDetector() {
        if (detector == null) {
            detector = new GpuDetector(configMap);
        }
        return detector;
    }
}
