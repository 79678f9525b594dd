/*
 * Frame data type with no values of its own; its sub data type is 0.
 */
package com.renvozo.mtee.data;

public class MTEEFace extends MTEEBaseData {

    @Override
    public int getSubDataType() {
        return 0;
    }
}
