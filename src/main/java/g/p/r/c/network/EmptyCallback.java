/*
 * Gives onStart and onComplete empty bodies, so subclasses only implement the result and error
 * hooks of ApiCallback.
 */
package g.p.r.c.network;

public abstract class EmptyCallback<T> implements ApiCallback<T> {

    @Override
    public void onStart() {

    }

    @Override
    public void onComplete() {

    }
}
