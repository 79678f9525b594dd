package com.renvozo.mvp.base.delegate;

import android.os.Bundle;

/**
 * The activity lifecycle calls that an MVP activity hands on to its delegate.
 */
public interface ActivityMvpDelegate {

    enum ActivityState {
        CREATED, START, RESTART, RESUME, PAUSE, STOP, DESTORY
    }

    void onCreate(Bundle savedInstanceState);

    void onContentChanged();

    void onPostCreate(Bundle savedInstanceState);

    void onSaveInstanceState(Bundle state);

    void onStart();

    void onRestart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();
}
