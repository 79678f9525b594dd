/*
 * Adds view-state handling to the activity MVP delegate. onCreate asks the view for a new state,
 * lets a BundleViewState rebuild itself from the saved Bundle, and hands the result to the view
 * through restoreViewState, which applies it only when it was restored. onSaveInstanceState writes
 * the current state into the Bundle when shouldRetain allows it and the state is a
 * BundleViewState. The view's setViewState must keep what it is given, because restoreViewState
 * reads it back through getViewState straight after.
 */
package app.mvp.view.delegate;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;

import mvp.contract.MvpPresenter;
import mvp.delegate.ActivityMvpDelegateImpl;
import app.mvp.view.BundleViewState;
import app.mvp.view.ViewStateApplier;
import app.mvp.view.state.ViewStateModel;

public class ActivityViewStateDelegate<V extends ViewStateModel, P extends MvpPresenter<V>,
        VS extends ViewStateApplier<V>> extends ActivityMvpDelegateImpl<V, P> {

  public ViewStateMvpView<V, P, VS> view;
  public boolean retainState;

  public ActivityViewStateDelegate(@NonNull Activity activity, ViewStateMvpView<V, P, VS> view,
      boolean retainInstance) {
    super(activity, view);
    this.view = view;
    this.retainState = retainInstance;
  }

  @Override public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (retainState) {
      VS viewState = view.getViewState();
      if (viewState == null) {
        // With retainState on, a missing state fails here even when shouldRetain would then skip
        // saving.
        throw new NullPointerException("getViewState() return null.");
      }
      if (shouldRetain(retainState, activity) && viewState instanceof BundleViewState) {
        ((BundleViewState) viewState).saveState(outState);
      }
    }
  }

  public boolean shouldRetain(boolean retainState, Activity activity) {
    // Example: an activity that is finishing with no configuration change gives false, so nothing
    // is saved.
    return retainState && (activity.isChangingConfigurations() || !activity.isFinishing());
  }

  @SuppressWarnings("unchecked")
  @Override public void onCreate(Bundle saveInstanceState) {
    super.onCreate(saveInstanceState);
    VS viewState = view.createViewState();
    if (viewState == null) {
      throw new NullPointerException("createViewState() return null.");
    }

    // Check, if there is a saved state that we can restore
    if (saveInstanceState != null && viewState instanceof BundleViewState) {
      // View State restored from bundle
      VS restoredViewState = (VS) ((BundleViewState) viewState).restoreState(saveInstanceState);
      if (restoredViewState != null) {
        restoreViewState(restoredViewState, true, true);
        return;

      }
    }
    // Without a restored state, the fresh one is set on the view but not applied here.
    restoreViewState(viewState, false, false);
  }

  public final void restoreViewState(@NonNull VS viewState, boolean restored,
      boolean restoredFromBundle) {
    view.setViewState(viewState);
    if (restored) {
      view.getViewState().applyViewState(view.getMvpView(), restoredFromBundle);
    }
  }
}
