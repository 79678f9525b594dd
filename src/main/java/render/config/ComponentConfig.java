package render.config;

import java.util.ArrayList;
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

    /** The model directory of one detector. */
    public void putLabel(String detectorTag, String modelDir) {
        detectorValues.put(detectorTag, modelDir);
    }

    /** The folder of one model type of a detector. */
    public void addModel(String detectorTag, String modelType, String folderPath) {
        List<ModelTypePath> paths = modelTypePaths.get(detectorTag);
        if (paths == null) {
            paths = new ArrayList<>();
            modelTypePaths.put(detectorTag, paths);
        }
        paths.add(new ModelTypePath(modelType, folderPath));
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
