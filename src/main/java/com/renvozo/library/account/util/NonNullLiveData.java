package com.renvozo.library.account.util;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

/** A LiveData that always holds a value, starting with the one it is made with. */
public class NonNullLiveData<T> extends MutableLiveData<T> {

    public NonNullLiveData(@NonNull T value) {
        super(value);
    }

    @NonNull
    @Override
    @SuppressWarnings("ConstantConditions")
    public T getValue() {
        return super.getValue();
    }
}
