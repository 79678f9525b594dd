/*
 * Routes each fragment lifecycle callback to a FragmentMvpDelegateImpl after the Fragment super
 * call. The delegate is made on first use, with this fragment as host and DelegateCallback. Unlike
 * the activity version, getPresenter builds the presenter through createPresenter when none is
 * set, so it may be called before the delegate has bound one; setPresenter can replace it.
 * getMvpView casts this to V, so subclasses must implement V.
 */
package com.renvozo.mvp.base.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.renvozo.mvp.base.delegate.FragmentMvpDelegate;

import mvp.contract.MvpPresenter;
import mvp.contract.MvpView;
import mvp.core.DelegateCallback;
import mvp.delegate.FragmentMvpDelegateImpl;

/**
 * A fragment that is the view of its presenter: the presenter is created and attached when the
 * fragment attaches to its activity and detached in onDestroy, through
 * {@link FragmentMvpDelegateImpl}.
 */
public abstract class MvpBaseFragment<V extends MvpView, P extends MvpPresenter<V>> extends Fragment
        implements DelegateCallback<V, P>, MvpView {

    private P mPresenter;
    /**
     * Created by the first getMvpDelegate call, which onAttach normally makes, and kept for the
     * fragment's life.
     */
    private FragmentMvpDelegate mvpDelegate;

    protected FragmentMvpDelegate getMvpDelegate() {
        if (mvpDelegate == null) {
            mvpDelegate = new FragmentMvpDelegateImpl<>(this, this);
        }
        return mvpDelegate;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Only an Activity context is forwarded, since the delegate's onAttach takes an Activity;
        // for any other host context the delegate never sees the attach.
        if (context instanceof Activity) {
            getMvpDelegate().onAttach((Activity) context);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getMvpDelegate().onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getMvpDelegate().onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getMvpDelegate().onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        getMvpDelegate().onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        getMvpDelegate().onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        getMvpDelegate().onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        getMvpDelegate().onStop();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        getMvpDelegate().onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getMvpDelegate().onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getMvpDelegate().onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        getMvpDelegate().onDetach();
    }

    @SuppressWarnings("unchecked")
    @Override
    public V getMvpView() {
        return (V) this;
    }

    @Override
    public P getPresenter() {
        // Made on first use: the activity binds the fragments' presenters before they attach.
        if (mPresenter == null) {
            // createPresenter runs whenever the field is null, so after setPresenter(null) the
            // next getPresenter builds a new one.
            mPresenter = createPresenter();
        }
        return mPresenter;
    }

    @Override
    public void setPresenter(P presenter) {
        this.mPresenter = presenter;
    }
}
