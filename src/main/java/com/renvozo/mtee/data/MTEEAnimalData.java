package com.renvozo.mtee.data;

public class MTEEAnimalData extends MTEEBaseData {

    @Override
    public int getSubDataType() {
        return 0;
    }
}
