/*
 * Mutable string pair whose constructor takes the value before the key; only the value has a
 * setter.
 */
package app.cache.model;

public class Item {
    public String key;
    public String value;
    public Item(String value,String key){
        this.key=key;
        this.value=value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
