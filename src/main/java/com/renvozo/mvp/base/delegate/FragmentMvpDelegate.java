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

    /** onViewCreated */
    void c(View view, Bundle savedInstanceState);

    void onStart();

    /** onSaveInstanceState */
    void a(Bundle savedInstanceState);

    /** onAttach */
    void d(Activity activity);

    void onResume();

    /** onActivityCreated */
    void e(Bundle savedInstanceState);

    void onPause();

    /** onDetach */
    void b();

    /** onDestroyView */
    void f();

    void onStop();

    void onDestroy();
}
