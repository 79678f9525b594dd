package app.mvp.view.delegate;

import androidx.annotation.NonNull;

import mvp.core.DelegateCallback;
import mvp.contract.MvpPresenter;
import app.mvp.view.ViewStateApplier;
import app.mvp.view.state.ViewStateModel;

/**
 * Implemented by the view owner so the delegates can create, store and read its view state.
 * getViewState must return what setViewState last received, because the delegates read it back
 * before applying. A null from createViewState or getViewState makes the delegates throw
 * NullPointerException.
 */
public interface ViewStateMvpView<V extends ViewStateModel, P extends MvpPresenter<V>, VS extends ViewStateApplier<V>> extends
        DelegateCallback<V, P> {

    /**
     * Set the ViewState for this {@link ViewStateMvpView}. This is set by the view state delegate
     * after creating or restoring it.
     *
     * @param viewState a viewState that was created or restored
     */
    void setViewState(VS viewState);

    /**
     * Get the {@link ViewStateMvpView}'s ViewState
     *
     * @return the {@link ViewStateMvpView}'s ViewState
     */
    VS getViewState();

    /**
     * Creates the ViewState for the {@link ViewStateMvpView} to use to persist its state.
     * This method is called by the view state delegate when the view is created.
     *
     * @return a new ViewState instance for the {@link ViewStateMvpView} to use.
     */
    @NonNull
    VS createViewState();
}
