package mvp.delegate;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.renvozo.mvp.base.delegate.FragmentMvpDelegate;

import java.util.Objects;

import mvp.contract.MvpPresenter;
import mvp.contract.MvpView;
import mvp.core.DelegateCallback;

/**
 * Binds the presenter of a fragment to its MVP view.
 */

public class FragmentMvpDelegateImpl<V extends MvpView, P extends MvpPresenter> implements FragmentMvpDelegate {

    public Fragment fragment;
    public DelegateCallback<V, P> delegateCallback;

    /**
     * Creates a new instance of the FragmentMvpDelegateImpl class.
     *
     * @param fragment         host fragment
     * @param delegateCallback callBack for joining the two components together.
     */
    public FragmentMvpDelegateImpl(@Nullable Fragment fragment, DelegateCallback<V, P> delegateCallback) {
        // Despite the @Nullable annotation, a null fragment is rejected here, as is a null
        // callback.
        Objects.requireNonNull(fragment, "fragment is null");
        Objects.requireNonNull(delegateCallback, "delegateCallback is null");
        this.fragment = fragment;
        this.delegateCallback = delegateCallback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        FragmentMvpDelegate.FragmentState state = FragmentMvpDelegate.FragmentState.CREATED;
    }

    /**
     * Called when the fragment's view has been created.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        FragmentMvpDelegate.FragmentState state = FragmentMvpDelegate.FragmentState.VIEW_CREATED;
    }

    @Override
    public void onStart() {
        FragmentMvpDelegate.FragmentState state = FragmentMvpDelegate.FragmentState.START;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    }

    /**
     * Called when the fragment is attached to its activity.
     */
    @Override
    public void onAttach(Activity activity) {
        // An existing presenter is kept, so repeated calls reuse it instead of creating a new one.
        if (delegateCallback.getPresenter() != null) {
            // The delegate callback already contains a presenter.
        } else {
            P presenter = createPresenter();
            delegateCallback.setPresenter(presenter);
        }
        // The view is attached here, when the fragment attaches to its activity, not in onCreate;
        // each call attaches again.
        getPresenter().attachView(getMvpView());
        FragmentMvpDelegate.FragmentState state = FragmentMvpDelegate.FragmentState.ATTACH_ACTIVITY;
    }

    @Override
    public void onResume() {
        FragmentMvpDelegate.FragmentState state = FragmentMvpDelegate.FragmentState.RESUME;
    }

    /**
     * Called when the host activity has been created.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        FragmentMvpDelegate.FragmentState state = FragmentMvpDelegate.FragmentState.ACTIVITY_CREATED;
    }

    @Override
    public void onPause() {
        FragmentMvpDelegate.FragmentState state = FragmentMvpDelegate.FragmentState.PAUSE;
    }

    /**
     * Called when the fragment is detached from its activity.
     */
    @Override
    public void onDetach() {
        FragmentMvpDelegate.FragmentState state = FragmentMvpDelegate.FragmentState.DETACH_ACTIVITY;
    }

    /**
     * Called when the fragment's view is destroyed.
     */
    @Override
    public void onDestroyView() {
        FragmentMvpDelegate.FragmentState state = FragmentMvpDelegate.FragmentState.DESTORY_VIEW;
    }

    @Override
    public void onStop() {
        FragmentMvpDelegate.FragmentState state = FragmentMvpDelegate.FragmentState.STOP;
    }

    @Override
    public void onDestroy() {
        // Only onDestroy detaches the view; onDetach and onDestroyView leave it attached.
        getPresenter().detachView();
        FragmentMvpDelegate.FragmentState state = FragmentMvpDelegate.FragmentState.DESTORY;
    }

    /**
     * @return host activity
     */
    public Activity getHostActivity() {
        // Null while the fragment is not attached to an activity.
        return fragment.getActivity();
    }

    /**
     * Throws NullPointerException rather than attaching a null view.
     */
    public final V getMvpView() {
        V view = delegateCallback.getMvpView();
        Objects.requireNonNull(view, "View returned from getMvpView() is null");
        return view;
    }

    /**
     * Called only when the callback has no presenter; a null result throws with the fragment in
     * the message.
     */
    public final P createPresenter() {
        P presenter = delegateCallback.createPresenter();
        if (presenter == null) {
            throw new NullPointerException(
                    "Presenter return from createPresenter() is null. fragment is " + fragment
            );
        }
        return presenter;
    }

    /**
     * Throws NullPointerException if the callback returns null, so onDestroy fails when no
     * presenter was ever set.
     */
    public final P getPresenter() {
        P presenter = delegateCallback.getPresenter();
        Objects.requireNonNull(presenter, "Presenter returned from getPresenter() is null");
        return presenter;
    }
}
