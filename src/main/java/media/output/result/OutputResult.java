/*
 * Generic holder that pairs one payload with an integer type tag chosen by the subclass
 * constructor.
 */
package media.output.result;

public abstract class OutputResult<DataType> {

    public DataType data;
    public int type;

    public OutputResult(int type) {
        this.type = type;

    }

    public DataType getData() {
        return data;
    }

    public int getType() {
        return type;
    }

    public void setData(DataType data) {
        this.data = data;
    }
}
