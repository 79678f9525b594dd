/*
 * A kind of engine frame data that adds no setters to MTEEBaseData and reports sub-type 0.
 */
package com.renvozo.mtee.data;

public class MTEEImportImageData extends MTEEBaseData {

    @Override
    public int getSubDataType() {
        return 0;
    }
}
