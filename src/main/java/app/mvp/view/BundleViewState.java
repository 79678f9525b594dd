/*
 * A view state that can write itself into a Bundle and rebuild itself from one.
 */
package app.mvp.view;

import android.os.Bundle;

import androidx.annotation.NonNull;

import app.mvp.view.state.ViewStateModel;

public interface BundleViewState<V extends ViewStateModel> extends ViewStateApplier<V> {

  void saveState(@NonNull Bundle outState);

  BundleViewState restoreState(Bundle savedInstanceState);
}
