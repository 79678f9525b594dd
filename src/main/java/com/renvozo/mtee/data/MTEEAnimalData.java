/*
 * Collects the animals found in one frame for the effects engine. setAnimalCount records how many
 * there are, and each other setter stores its values under a name in the map of the given item
 * index through put.
 */
package com.renvozo.mtee.data;

/** Detected animals of a frame. Values are kept per item index. */
public class MTEEAnimalData extends MTEEBaseData {

    /**
     * Sets only count; items is neither grown nor trimmed to match it.
     */
    public void setAnimalCount(int count) {
        this.count = count;
    }

    public void setAnimalID(int index, int id) {
        put(index, "animalID", id);
    }

    public void setAnimalLabel(int index, int label) {
        put(index, "animalLabel", label);
    }

    public void setScore(int index, float score) {
        put(index, "score", score);
    }

    public void setAnimalRect(int index, float x, float y, float width, float height) {
        put(index, "animalRect", x, y, width, height);
    }

    public void setLandmark2D(int index, float[] points) {
        put(index, "landmark2D", points);
    }

    @Override
    public int getSubDataType() {
        return 0;
    }
}
