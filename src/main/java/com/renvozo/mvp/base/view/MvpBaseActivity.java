/*
 * Routes each activity lifecycle callback to an ActivityMvpDelegateImpl after the
 * AppCompatActivity super call, so the delegate sees the activity already past that stage. The
 * delegate is made on first use, with this activity as both host and DelegateCallback. It reaches
 * the presenter through getPresenter and setPresenter, which share the mPresenter field.
 * Subclasses must themselves implement V, since getMvpView casts this to it.
 */
package com.renvozo.mvp.base.view;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.renvozo.mvp.base.delegate.ActivityMvpDelegate;

import mvp.contract.MvpPresenter;
import mvp.contract.MvpView;
import mvp.core.DelegateCallback;
import mvp.delegate.ActivityMvpDelegateImpl;

/**
 * An activity that is the view of its presenter: the presenter is created in onCreate and detached
 * in onDestroy, through {@link ActivityMvpDelegateImpl}.
 */
public abstract class MvpBaseActivity<V extends MvpView, P extends MvpPresenter<V>> extends AppCompatActivity
        implements DelegateCallback<V, P>, MvpView {

    /**
     * Null until setPresenter is called; getPresenter returns it as is, without creating one.
     */
    private P mPresenter;
    private ActivityMvpDelegate mvpDelegate;

    /**
     * Created on the first call, normally from onCreate, and reused for the activity's life.
     */
    protected ActivityMvpDelegate getMvpDelegate() {
        if (mvpDelegate == null) {
            mvpDelegate = new ActivityMvpDelegateImpl<>(this, this);
        }
        return mvpDelegate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getMvpDelegate().onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getMvpDelegate().onPostCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        getMvpDelegate().onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        getMvpDelegate().onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        getMvpDelegate().onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getMvpDelegate().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        getMvpDelegate().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        getMvpDelegate().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getMvpDelegate().onDestroy();
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        getMvpDelegate().onContentChanged();
    }

    /**
     * Keeps the screen on while this activity's window is shown.
     */
    protected void keepScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @SuppressWarnings("unchecked")
    @Override
    public V getMvpView() {
        // Unchecked cast: a subclass that does not implement V gets a ClassCastException only
        // where the result is used as V.
        return (V) this;
    }

    @Override
    public P getPresenter() {
        return mPresenter;
    }

    @Override
    public void setPresenter(P presenter) {
        this.mPresenter = presenter;
    }
}
