package mvp.contract;

import java.lang.ref.WeakReference;

/**
 * The presenter side of an MVP pair: it holds its view weakly between attachView and detachView.
 */
public abstract class MvpPresenter<V extends MvpView> {

    private WeakReference<V> viewRef;

    public void attachView(V view) {
        viewRef = new WeakReference<>(view);
    }

    public void detachView() {
        if (viewRef != null) {
            viewRef.clear();
            viewRef = null;
        }
    }

    /** The attached view; null once detached. */
    public V getView() {
        return viewRef == null ? null : viewRef.get();
    }

    public boolean isViewAttach() {
        return viewRef != null && viewRef.get() != null;
    }
}
