/*
 * Applies stored state onto a view; delegates pass whether it came from a Bundle.
 */
package app.mvp.view;

import app.mvp.view.state.ViewStateModel;

public interface ViewStateApplier<V extends ViewStateModel> {

    void applyViewState(V mvpView, boolean firstTime);
}
