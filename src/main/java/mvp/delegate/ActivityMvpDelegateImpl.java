/*
 * Connects an activity's lifecycle to an MVP presenter through a DelegateCallback supplied by the
 * host. onCreate asks the callback to build a presenter and stores it back on the callback. It
 * then attaches the callback's view to that presenter, and onDestroy detaches it again. The
 * presenter is kept only on the callback, so every access reads it back from there and fails fast
 * with NullPointerException when it is missing. onCreate must therefore run before onDestroy.
 */
package mvp.delegate;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.renvozo.mvp.base.delegate.ActivityMvpDelegate;

import java.util.Objects;

import mvp.contract.MvpPresenter;
import mvp.contract.MvpView;
import mvp.core.DelegateCallback;

/**
 * Binds the presenter of an activity to its MVP view.
 */

public class ActivityMvpDelegateImpl<V extends MvpView, P extends MvpPresenter> implements ActivityMvpDelegate {

    /**
     * Source of both presenter and view; this delegate holds no presenter of its own.
     */
    public DelegateCallback<V, P> delegateCallback;
    public Activity activity;

    public ActivityMvpDelegateImpl(@NonNull Activity activity, DelegateCallback<V, P> delegateCallback) {
        // Both arguments are checked at construction so later lifecycle calls can dereference them
        // without further null checks.
        this.activity = Objects.requireNonNull(activity, "activity is null");
        this.delegateCallback = Objects.requireNonNull(delegateCallback, "delegateCallback is null");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Create presenter and set it to the delegate callback.
        P presenter = createPresenter();
        // Storing the presenter on the callback first is what lets getPresenter below find it;
        // running attachView before this would make getPresenter throw.
        delegateCallback.setPresenter(presenter);

        getPresenter().attachView(getMvpView());
        ActivityMvpDelegate.ActivityState state = ActivityMvpDelegate.ActivityState.CREATED;
    }

    /**
     * @see Activity#onContentChanged()
     */
    @Override
    public void onContentChanged() {

    }


    @Override
    public void onPostCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onSaveInstanceState(Bundle state) {

    }

    /**
     * @see Activity#onStart()
     */
    @Override
    public void onStart() {
        ActivityMvpDelegate.ActivityState state = ActivityMvpDelegate.ActivityState.START;
    }

    /**
     * Called when the activity restarts.
     */
    @Override
    public void onRestart() {
        ActivityMvpDelegate.ActivityState state = ActivityMvpDelegate.ActivityState.RESTART;
    }


    /**
     * see {@link android.app.Activity#onResume()}
     */
    @Override
    public void onResume() {
        ActivityMvpDelegate.ActivityState state = ActivityMvpDelegate.ActivityState.RESUME;
    }

    @Override
    public void onPause() {
        ActivityMvpDelegate.ActivityState state = ActivityMvpDelegate.ActivityState.PAUSE;
    }


    /**
     * see {@link Activity#onStop()}
     */
    @Override
    public void onStop() {
        ActivityMvpDelegate.ActivityState state = ActivityMvpDelegate.ActivityState.STOP;
    }

    /**
     * This method detaches the view from the presenter. You should see this method as the same as
     * {@link Activity#onDestroy()}
     */
    @Override
    public void onDestroy() {
        // Throws NullPointerException if no presenter was ever set on the callback, for example
        // when onCreate did not run.
        getPresenter().detachView();
        ActivityMvpDelegate.ActivityState state = ActivityMvpDelegate.ActivityState.DESTORY;
    }

    public final P createPresenter() {
        P presenter = delegateCallback.createPresenter();
        // A null from the host's factory is rejected here, naming the activity in the message,
        // instead of failing later inside attachView.
        if (presenter == null) {
            throw new NullPointerException(
                    "Presenter return from createPresenter() is null. Activity is " + activity
            );
        }
        return presenter;
    }

    public final P getPresenter() {
        P presenter = delegateCallback.getPresenter();
        // requireNonNull throws NullPointerException with this message when the callback holds no
        // presenter.
        Objects.requireNonNull(presenter, "Presenter returned from getPresenter() is null");
        return presenter;
    }

    public final V getMvpView() {
        V view = delegateCallback.getMvpView();
        // Same fail-fast rule for the view, so attachView never receives null.
        Objects.requireNonNull(view, "View returned from getMvpView() is null");
        return view;
    }
}
