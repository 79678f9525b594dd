package ai.result;

/**
 * One model file of a detector: its type, where it lies and its version. The init configs keep
 * them in sets per detector key (AIEngineInitConfig.typeMappings, AiResult.getDetailMap).
 */
public class ModelType {
    private final String type;
    private final String path;
    private final String version;

    public ModelType(String type, String path, String version) {
        this.type = type;
        this.path = path;
        this.version = version;
    }

    public String getType() {
        return type;
    }

    public String getPath() {
        return path;
    }

    public String getVersion() {
        return version;
    }
}
