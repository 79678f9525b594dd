package render.config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What an AI engine manager is set up with: the shared model directory, a model directory per
 * detector tag, and per detector tag the folders of single model types (a type's folder wins over
 * the shared directory for that type).
 */
public class ComponentConfig {
    private String modelDir;
    private final Map<String, String> detectorValues = new HashMap<>();
    private final Map<String, List<ModelTypePath>> modelTypePaths = new HashMap<>();

    public String getModelDir() {
        return modelDir;
    }

    public void setModelDir(String modelDir) {
        this.modelDir = modelDir;
    }

    public Map<String, String> getDetectorValues() {
        return detectorValues;
    }

    public Map<String, List<ModelTypePath>> getModelTypePaths() {
        return modelTypePaths;
    }

    /** One model type of a detector and the folder that holds its files. */
    public static class ModelTypePath {
        private final String modelType;
        private final String folderPath;

        public ModelTypePath(String modelType, String folderPath) {
            this.modelType = modelType;
            this.folderPath = folderPath;
        }

        public String getModelType() {
            return modelType;
        }

        public String getFolderPath() {
            return folderPath;
        }
    }
}
