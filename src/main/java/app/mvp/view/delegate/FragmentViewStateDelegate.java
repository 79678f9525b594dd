/*
 * Adds view-state handling to the fragment MVP delegate, split over two callbacks. onViewCreated
 * creates a state and lets a BundleViewState rebuild itself from the saved Bundle. It then hands
 * the chosen state to the view and records in viewStateRestored and restoredFromBundle whether the
 * state was restored. onActivityCreated reads those flags and applies the view's state only when
 * it was restored, so it depends on onViewCreated having run first. onSaveInstanceState writes the
 * state into the Bundle when shouldRetain allows it.
 */
package app.mvp.view.delegate;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import mvp.contract.MvpPresenter;
import mvp.delegate.FragmentMvpDelegateImpl;
import app.mvp.view.BundleViewState;
import app.mvp.view.ViewStateApplier;
import app.mvp.view.state.ViewStateModel;

public class FragmentViewStateDelegate<V extends ViewStateModel, P extends MvpPresenter<V>,
        VS extends ViewStateApplier<V>> extends FragmentMvpDelegateImpl<V, P> {

    public ViewStateMvpView<V, P, VS> mvpView;
    public boolean retainState;
    /**
     * Both flags are written only in onViewCreated, and there they are always set to the same
     * value.
     */
    public boolean viewStateRestored = false;
    public boolean restoredFromBundle = false;

    public FragmentViewStateDelegate(@Nullable Fragment fragment, ViewStateMvpView<V, P, VS> view, boolean retainInstance) {
        super(fragment, view);
        this.mvpView = view;
        this.retainState = retainInstance;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (retainState) {
            VS viewState = mvpView.getViewState();
            if (viewState == null) {
                throw new NullPointerException("getViewState() return null.");
            }
            if (shouldRetain(retainState, getHostActivity()) && viewState instanceof BundleViewState) {
                ((BundleViewState) viewState).saveState(outState);
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        VS viewState = mvpView.createViewState();
        if (viewState == null) {
            throw new NullPointerException("ViewState returned from createViewState() is null! " +
                    "MvpView that has returned null as ViewState is: " + mvpView.getMvpView());
        }

        // Check, if there is a saved state that we can restore
        if (savedInstanceState != null && viewState instanceof BundleViewState) {
            // View State restored from bundle
            VS restoredViewState = (VS) ((BundleViewState) viewState).restoreState(savedInstanceState);
            if (restoredViewState != null) {
                viewStateRestored = true;
                restoredFromBundle = true;
                ((ViewStateMvpView) mvpView).setViewState(restoredViewState);
                return;
            }
        }

        // Nothing restored, use the newly created view state
        mvpView.setViewState(viewState);
        // Resetting the flags stops a later onActivityCreated from applying a state when the view
        // was recreated without a saved state.
        viewStateRestored = false;
        restoredFromBundle = false;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (viewStateRestored) {
            VS viewState = mvpView.getViewState();
            // This local shadows the mvpView field, so the field is reached through this.mvpView.
            V mvpView = this.mvpView.getMvpView();
            if (viewState == null) {
                throw new NullPointerException("viewstate return from getViewState() is null. please implement created()");
            }
            viewState.applyViewState(mvpView, restoredFromBundle);
        }
    }

    public boolean shouldRetain(boolean retainState, Activity activity) {
        // Same rule as the activity delegate: with retainState true, state is saved unless the
        // host is finishing without a configuration change.
        return retainState && (activity.isChangingConfigurations() || !activity.isFinishing());
    }


}
