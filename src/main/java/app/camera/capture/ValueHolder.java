/*
 * Keeps the latest value it receives: onResult stores it and get returns it, so one object can act
 * as a listener on one side and a supplier on the other.
 */
package app.camera.capture;

public class ValueHolder<T> implements ValueSupplier<T>, CaptureResultListener<T>{

    public T value;

    public ValueHolder(T initValue){
        this.value = initValue;
    }

    @Override
    public void onResult(T result) {
        this.value = result;
    }

    @Override
    public T get() {
        return value;
    }
}
