/*
 * Mutable holder of engine start-up options. The constructor sets the defaults: face mode 6, age
 * flag 8, body addition contour on, and CL use and multi-segment off.
 */
package effect.params;

/**
 * 初始引擎参数设置
 */

public class EngineParams implements Cloneable{

    /**
     * No range check is applied; EngineParamsFactory sets either 2 or 6.
     */
    public int faceMode;

    public int getFaceMode() {
        return faceMode;
    }

    public long getOptionAgeFlag() {
        return optionAgeFlag;
    }

    /**
     * Every field is a primitive, so the shallow copy from Object.clone already gives an
     * independent copy.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean isCgUseCl() {
        return cgUseCl;
    }

    public boolean isRequireBodyAdditionContour() {
        return requireBodyAdditionContour;
    }

    public boolean isUseMultiSegment() {
        return useMultiSegment;
    }

    public void setFaceMode(int faceMode) {
        this.faceMode = faceMode;
    }

    public boolean cgUseCl;

    public long optionAgeFlag;

    public boolean requireBodyAdditionContour;
    public boolean useMultiSegment;

    public EngineParams(){
        faceMode = 6;
        cgUseCl = false;
        optionAgeFlag = 8L;
        requireBodyAdditionContour = true;
        useMultiSegment = false;
    }

    @Override
    public String toString() {
        return "MTEEAiEngineParams{" +
                "faceMode=" + faceMode +
                ", isCgUseCl=" + cgUseCl +
                ", optionAgeFlag=" + optionAgeFlag +
                ", isSupportRequireBodyAdditionContour=" + requireBodyAdditionContour +
                ", isUseMultiSegment=" + useMultiSegment +
                '}';
    }
}
