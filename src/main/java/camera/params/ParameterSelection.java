/*
 * Holds a chosen index and label plus a secondary pair; both indexes start at -1 and both labels
 * at null.
 */
package camera.params;

/**
 * 相机参数的选择结果，包括选择的索引和对应的标签
 */
public class ParameterSelection implements Cloneable {

    public int index = -1;
    public int secondaryIndex = -1;

    public String label = null;

    public String secondaryLabel = null;


}
