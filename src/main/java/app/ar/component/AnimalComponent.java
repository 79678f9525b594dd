/*
 * Turns animal detection results into the shared MTEEAnimalData and pushes it to the engine.
 * buildRequireFlags, run through applyRequire, decides whether any flag is requested.
 * processAnimal merges those flags into the detector option, and shouldDetectAnimal turns
 * detection off when none are set. setAnimalResult converts each result and hands the same
 * registry-held data object to the engine, and onReset clears it.
 */
package app.ar.component;

import android.graphics.RectF;

import androidx.annotation.Nullable;

import com.renvozo.mtee.data.MTEEAnimalData;
import com.renvozo.mtee.query.MTEEDataRequire;
import com.renvozo.mtlab.MTAiInterface.MTAnimalModule.MTAnimal;
import com.renvozo.mtlab.MTAiInterface.MTAnimalModule.MTAnimalOption;
import com.renvozo.mtlab.MTAiInterface.MTAnimalModule.MTAnimalResult;

import app.ai.engine.component.DetectorFrameState;
import app.camera.util2.CameraLog;
import app.detector.animal.AnimalNodesReceiver;
import effect.params.DataRegistry;

public class AnimalComponent extends BaseArComponent implements AnimalNodesReceiver {

    /**
     * Scratch array of interleaved x,y landmark values, reused across animals and frames and
     * reallocated only when the point count changes.
     */
    public float[] landmarkBuffer;
    /**
     * Taken from the DataRegistry, so every conversion fills and returns this one object rather
     * than a new one.
     */
    public MTEEAnimalData animalData = (MTEEAnimalData) DataRegistry.getInstance().getData(MTEEAnimalData.class);

    @Override
    public String getComponentName() {
        return "EEAnimalComponent";
    }

    @Override
    public void onReset() {
        animalData.reset();
    }

    @Override
    public void processAnimal(MTAnimalOption option, DetectorFrameState state) {
        // ORs in rather than assigns, so flags already set on the option by other code are kept.
        option.option |= getRequireFlags();
    }

    @Override
    public boolean shouldDetectAnimal() {
        return getRequireFlags() != 0;
    }

    @Override
    public long buildRequireFlags(MTEEDataRequire dataRequire) {
        long option = 0;
        // Only the animal-data requirement maps to a flag, 1; with it false the result is 0 and
        // shouldDetectAnimal returns false.
        if (dataRequire.requireAnimalData) {
            option |= 1L;
            if (CameraLog.isEnabled()) {
                logDebug("[AIEngine]aiEngine add option flag: MTAnimalOption.MT_ANIMAL_ENABLE_ANIMAL");
            }
        }
        return option;
    }

    @Override
    public void setAnimalResult(MTAnimalResult result) {
        // instanceof is false for null, so a null result is dropped here and nothing is sent to
        // the engine for that frame.
        if (result instanceof MTAnimalResult) {
            MTEEAnimalData newAnimal = convertAnimalResult(result);
            if (newAnimal != null) {
                getEngine().setNativeData(newAnimal);
            }
        }
    }

    public final MTEEAnimalData convertAnimalResult(@Nullable MTAnimalResult animalResult) {
        if (animalResult == null) {
            return null;
        }
        if (animalResult.animals == null) {
            animalData.setAnimalCount(0);
        }
        // Example: three animals give count 3 and slots 0 to 2 are filled; a null array sets the
        // count to 0 and the loop is skipped.
        int count = animalResult.animals == null ? 0 : animalResult.animals.length;
        animalData.setAnimalCount(count);
        for (int i = 0; i < count; i++) {
            MTAnimal animal = animalResult.animals[i];
            animalData.setAnimalID(i, animal.ID);
            animalData.setAnimalLabel(i, animal.label);
            animalData.setScore(i, animal.score);
            RectF bounds = animal.animalBounds;
            animalData.setAnimalRect(i, bounds.left, bounds.top, bounds.width(), bounds.height());
            if (animal.animalPoints.length > 0) {
                // Five points need ten floats; the buffer is reused when a previous animal had the
                // same count. An animal with no points makes no setLandmark2D call for its slot.
                if (landmarkBuffer == null || landmarkBuffer.length != (animal.animalPoints.length * 2)) {
                    landmarkBuffer = new float[2 * animal.animalPoints.length];
                }
                for (int j = 0; j < animal.animalPoints.length; j++) {
                    landmarkBuffer[2 * j] = animal.animalPoints[j].x;
                    landmarkBuffer[2 * j + 1] = animal.animalPoints[j].y;
                }
                animalData.setLandmark2D(i, landmarkBuffer);
            }
        }
        return animalData;
    }
}
