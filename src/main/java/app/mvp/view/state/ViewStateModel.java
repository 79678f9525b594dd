/*
 * Marker type for MVP views that take a view state; it adds no methods.
 */
package app.mvp.view.state;

import mvp.contract.MvpView;

public interface ViewStateModel extends MvpView {
}
