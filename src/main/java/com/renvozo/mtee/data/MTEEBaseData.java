package com.renvozo.mtee.data;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One kind of frame data that the app hands to the effects engine (MTEEInterface.setNativeData).
 * nativeInstance is the engine's handle of it; 0 while the engine holds none.
 */
public abstract class MTEEBaseData {

    public long nativeInstance;

    /** How many items (faces, hands, bodies, ...) the data holds. */
    public int count;

    /**
     * The values of each item by name. Arrays are copied, since the callers refill one scratch
     * array for every item.
     */
    public final ArrayList<HashMap<String, Object[]>> items = new ArrayList<>();

    public abstract int getSubDataType();

    public void reset() {
        count = 0;
        items.clear();
    }

    protected final void put(int index, String name, Object... values) {
        while (items.size() <= index) {
            items.add(new HashMap<>());
        }
        for (int i = 0; i < values.length; i++) {
            if (values[i] instanceof float[]) {
                values[i] = ((float[]) values[i]).clone();
            } else if (values[i] instanceof int[]) {
                values[i] = ((int[]) values[i]).clone();
            }
        }
        items.get(index).put(name, values);
    }
}
