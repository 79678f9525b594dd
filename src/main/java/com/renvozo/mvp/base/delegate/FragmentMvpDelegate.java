/*
 * MvpBaseFragment calls each of these methods just after the matching Fragment super call, and
 * calls onAttach only when its context is an Activity. FragmentState names the stages an
 * implementation may record, listed from CREATED to DESTORY.
 */
package com.renvozo.mvp.base.delegate;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * The fragment lifecycle calls that an MVP fragment hands on to its delegate.
 */
public interface FragmentMvpDelegate {

    enum FragmentState {
        CREATED, VIEW_CREATED, ATTACH_ACTIVITY, ACTIVITY_CREATED, START, RESUME, PAUSE, STOP,
        DESTORY_VIEW, DETACH_ACTIVITY, DESTORY
    }

    void onCreate(Bundle savedInstanceState);

    void onViewCreated(View view, Bundle savedInstanceState);

    void onStart();

    void onSaveInstanceState(Bundle savedInstanceState);

    void onAttach(Activity activity);

    void onResume();

    void onActivityCreated(Bundle savedInstanceState);

    void onPause();

    void onDetach();

    void onDestroyView();

    void onStop();

    void onDestroy();
}
