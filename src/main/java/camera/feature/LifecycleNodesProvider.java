/*
 * Relays a host screen's lifecycle to the nodes held by a NodeServer, whether the events come from
 * an activity callback, a fragment callback or an androidx Lifecycle observer. Each dispatch
 * method first records a state string. It then calls every LifecycleEventHandler from the server's
 * single-case observer manager, timing each call when method timing is enabled. Last, it calls
 * every feature in the observer list that implements LifecycleEventListener. View creation also
 * asks the first LayoutProvider for a camera layout and broadcasts it to the LayoutListeners.
 * setServer must run before any event, because every dispatch reads the manager.
 */
package camera.feature;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.renvozo.library.media.camera.MTCameraLayout;
import com.renvozo.library.media.camera.component.preview.MTSurfaceView;
import com.renvozo.library.media.camera.nodes.observer.InternalNodesLifecycleFragmentCallbackObserver;
import com.renvozo.library.media.renderarch.arch.common.lifecycle.UILifecycleFragmentCallback;

import app.camera.dispatch.CameraSession;
import graph.nodes.Node;
import graph.nodes.NodeServer;
import media.camera.listener.ActivityLifecycleListener;
import media.camera.listener.AnyThreadSizeListener;
import media.camera.listener.LayoutListener;
import media.camera.listener.LayoutProvider;
import media.camera.listener.LifecycleEventHandler;
import media.camera.listener.LifecycleEventListener;
import media.camera.listener.PermissionResultListener;
import g.p.g.p.g.r.o.callback.CameraFeature;
import app.camera.util2.CameraLog;
import app.camera.util2.MethodTimeUtils;
import app.camera.diagnostics.StatisticsHolder;
import android.app.Application;
import render.util.Clock;

import java.util.ArrayList;
import java.util.List;

public class LifecycleNodesProvider implements Node {
    /**
     * The state names match the androidx Lifecycle states, and the down events step back the same
     * way: pause returns to STARTED and stop returns to CREATED.
     */
    private static final String STATE_INITIALIZED = "INITIALIZED";
    private static final String STATE_CREATED = "CREATED";
    private static final String STATE_STARTED = "STARTED";
    private static final String STATE_RESUMED = "RESUMED";
    private static final String STATE_DESTROYED = "DESTROYED";
    /**
     * The builder's tag is appended to this default in the constructor, and the result is used
     * only for the verbose log in setState.
     */
    public String tag = "MTUILifecycleNodesProvider";
    /**
     * Volatile, so a thread calling isResumed or isStartedOrResumed sees the latest state written
     * by a dispatch method.
     */
    public volatile String state = STATE_INITIALIZED;
    /**
     * Each callback object keeps its own created flag, so create is deduplicated per callback
     * object, not across both callbacks.
     */
    public ActivityLifecycleCallback activityCallback = new ActivityLifecycleCallback();
    public FragmentLifecycleCallback fragmentCallback = new FragmentLifecycleCallback();
    /**
     * Set through setServer; every dispatch method and both callbacks dereference it, so it must
     * be set before the first event arrives.
     */
    public NodeServer manager;
    /**
     * Replaced on every view-created dispatch; it stays null when no feature in the observer list
     * is a LayoutProvider.
     */
    public MTCameraLayout cameraLayout;
    public CameraSession host;
    /**
     * Only decides whether dispatchPause records the camera_release timestamp; no other dispatch
     * reads it.
     */
    public boolean releaseOnPause;

    /**
     * The builder's fields are read once here, so changing the builder after build does not affect
     * this instance.
     */
    public LifecycleNodesProvider(Builder builder) {
        this.tag += Builder.getTag(builder);
        this.host = Builder.getHost(builder);
        this.releaseOnPause = Builder.isReleaseOnPause(builder);
    }

    public UILifecycleFragmentCallback getFragmentCallback() {
        return fragmentCallback;
    }

    public Application.ActivityLifecycleCallbacks getActivityCallback() {
        return activityCallback;
    }

    public final CameraSession getHost() {
        return host;
    }

    /**
     * 是否为Resume或者start状态
     *
     * @return 是start或者Resume状态则返回true，否则返回false
     */
    @MainThread
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public boolean isStartedOrResumed() {
        // Example: after resume then pause, state is STARTED, so this returns true while isResumed
        // returns false.
        return STATE_STARTED.equals(state) || STATE_RESUMED.equals(state);
    }

    /**
     * 是否为Resume状态
     *
     * @return 是Resume状态则返回true，否则返回false
     */
    @MainThread
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public boolean isResumed() {
        return STATE_RESUMED.equals(state);
    }

    @Override
    public void setServer(NodeServer manager) {
        // Stores the server that every dispatch later queries for both handler lists; there is no
        // null check here.
        this.manager = manager;
    }

    /**
     * Every dispatch except save-state and permissions calls this first, so observers that query
     * the state during their callback already see the new value.
     */
    public final void setState(String state) {
        this.state = state;
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(tag, "changed ui state:" + state);
        }
    }

    /**
     * Order is: set CREATED, then handlers get onCreate, then listener features get
     * onSessionCreate, then view-created is dispatched if the host is already attached.
     */
    public void dispatchCreate(@Nullable Bundle savedInstanceState) {
        setState(STATE_CREATED);
        //dispatch
        List<LifecycleEventHandler> hps = manager.getSingleCaseObserversManager().lifecycleHandlers;
        // The size is read once, so handlers added to the list during this loop are not called in
        // this pass.
        for (int i = 0, size = hps.size(); i < size; i++) {
            long time = 0;
            if (MethodTimeUtils.isEnabled()) {
                time = Clock.now();
            }
            hps.get(i).onCreate(host, savedInstanceState);
            if (MethodTimeUtils.isEnabled()) {
                MethodTimeUtils.logIfSlow(hps.get(i), "onCreate", time);
            }
        }

        List<CameraFeature> hs = manager.getObserverList();
        for (int i = 0; i < hs.size(); i++) {
            if (hs.get(i) instanceof LifecycleEventListener) {
                ((LifecycleEventListener) hs.get(i)).onSessionCreate(host, savedInstanceState);
            }
        }

        // When the host is not yet attached, view-created is not sent here and must come later
        // through dispatchFragmentViewCreated or a direct dispatchViewCreated call.
        if (host.isAttached()) {
            dispatchViewCreated(host, savedInstanceState);
        }
    }

    /**
     * The view argument is not used; nodes receive the host and the saved state only.
     */
    public void dispatchFragmentViewCreated(View view, @Nullable Bundle savedInstanceState) {
        dispatchViewCreated(host, savedInstanceState);
    }

    /**
     * Going through the activity callback, not dispatchCreate directly, lets its created flag
     * suppress a second create.
     */
    public void dispatchActivityCreated(Activity activity, @Nullable Bundle savedInstanceState) {
        getActivityCallback().onActivityCreated(activity, savedInstanceState);
    }

    /**
     * Hands the host screen's lifecycle after create on to the nodes (the hub dispatches create
     * itself when it is built). A host without a lifecycle is not observed.
     */
    public void observe(Object screen) {
        // A screen that is not a LifecycleOwner is ignored silently, and no events will reach the
        // nodes through this path.
        if (!(screen instanceof LifecycleOwner)) {
            return;
        }
        ((LifecycleOwner) screen).getLifecycle().addObserver((LifecycleEventObserver) (owner, event) -> {
            switch (event) {
                case ON_START: dispatchStart(); break;
                case ON_RESUME: dispatchResume(); break;
                case ON_PAUSE: dispatchPause(); break;
                case ON_STOP: dispatchStop(); break;
                case ON_DESTROY: dispatchDestroy(); break;
                // ON_CREATE and ON_ANY fall through here, so create must be dispatched some other
                // way.
                default: break;
            }
        });
    }

    /**
     * Requires the fragment to be attached, since its activity's support fragment manager is read
     * to build the callback arguments.
     */
    public void dispatchFragmentCreated(Fragment fragment, @Nullable Bundle savedInstanceState) {
        getFragmentCallback().onFragmentCreated(fragment.getActivity().getSupportFragmentManager(), fragment, savedInstanceState);
    }

    /**
     * Handlers get onViewCreated first, then listener features get onSessionViewCreated, and only
     * after both is the camera layout located and broadcast.
     */
    public final void dispatchViewCreated(@NonNull CameraSession host, Bundle savedInstanceState) {
        //dispatch
        List<LifecycleEventHandler> hps = manager.getSingleCaseObserversManager().lifecycleHandlers;

        for (int i = 0; i < hps.size(); i++) {
            long time = 0;
            if (MethodTimeUtils.isEnabled()) {
                time = Clock.now();
            }
            hps.get(i).onViewCreated(host, savedInstanceState);
            if (MethodTimeUtils.isEnabled()) {
                MethodTimeUtils.logIfSlow(hps.get(i), "onViewCreated", time);
            }
        }

        List<CameraFeature> hs = manager.getObserverList();
        for (int i = 0; i < hs.size(); i++) {
            if (hs.get(i) instanceof LifecycleEventListener) {
                ((LifecycleEventListener) hs.get(i)).onSessionViewCreated(host, savedInstanceState);
            }
        }

        // A null surface view is passed, so the provider builds its layout without one.
        cameraLayout = findCameraLayout(null);
        // The orientation is copied only when the host, its activity, its resources and the layout
        // are all non-null; otherwise the layout keeps whatever orientation it had.
        if (this.host != null && this.host.getSafeActivity() != null && this.host.getSafeActivity().getResources() != null) {
            if (cameraLayout != null) {
                cameraLayout.setActivityOrientation(this.host.getSafeActivity()
                        .getResources().getConfiguration().orientation);
            }
        }
        // Called even when no layout was found, so each LayoutListener must accept a null layout.
        notifyCameraLayoutCreated(cameraLayout);
    }

    /**
     * 在View Created生命周期事件中调用，将通过{@link #findCameraLayout(MTSurfaceView)}获取的
     * {@link MTCameraLayout}广播给各{@link LayoutListener}
     *
     * @param cameraLayout 具体的camera layout控件
     */
    public final void notifyCameraLayoutCreated(MTCameraLayout cameraLayout) {
        // Only the single-case layout listeners are notified; features in the observer list are
        // not scanned here.
        List<LayoutListener> listeners = manager.getSingleCaseObserversManager().layoutListeners;
        for (int i = 0; i < listeners.size(); i++) {
            long time = 0;
            if (MethodTimeUtils.isEnabled()) {
                time = Clock.now();
            }
            listeners.get(i).onLayoutCreated(cameraLayout);
            if (MethodTimeUtils.isEnabled()) {
                MethodTimeUtils.logIfSlow(listeners.get(i), "onCameraLayoutCreated", time);
            }
        }
    }

    /**
     * The first LayoutProvider in observer-list order wins; later providers are never asked.
     */
    public final MTCameraLayout findCameraLayout(MTSurfaceView view) {
        List<CameraFeature> hs = manager.getObserverList();
        for (int i = 0; i < hs.size(); i++) {
            if (hs.get(i) instanceof LayoutProvider) {
                // Its result is returned as is, even null, without trying the next provider.
                return ((LayoutProvider) hs.get(i)).createLayout(view);
            }
        }
        return null;
    }


    /**
     * Handlers get onStart before any listener feature gets onSessionStart, the same handler-first
     * order as every other dispatch.
     */
    public void dispatchStart() {
        setState(STATE_STARTED);
        //dispatch
        List<LifecycleEventHandler> hps = manager.getSingleCaseObserversManager().lifecycleHandlers;

        for (int i = 0; i < hps.size(); i++) {
            long time = 0;
            if (MethodTimeUtils.isEnabled()) {
                time = Clock.now();
            }
            hps.get(i).onStart(host);
            if (MethodTimeUtils.isEnabled()) {
                MethodTimeUtils.logIfSlow(hps.get(i), "onStart", time);
            }
        }

        List<CameraFeature> hs = manager.getObserverList();
        for (int i = 0; i < hs.size(); i++) {
            if (hs.get(i) instanceof LifecycleEventListener) {
                ((LifecycleEventListener) hs.get(i)).onSessionStart(host);
            }
        }
    }


    /**
     * Leaves the state unchanged; handlers write into outState first, then listener features, so a
     * later writer can overwrite a key set earlier.
     */
    public void dispatchSaveInstanceState(@NonNull Bundle outState) {
        //dispatch
        List<LifecycleEventHandler> hps = manager.getSingleCaseObserversManager().lifecycleHandlers;

        for (int i = 0; i < hps.size(); i++) {
            long time = 0;
            if (MethodTimeUtils.isEnabled()) {
                time = System.currentTimeMillis();
            }
            hps.get(i).onSaveInstanceState(host, outState);
            if (MethodTimeUtils.isEnabled()) {
                MethodTimeUtils.logIfSlow(hps.get(i), "onSaveInstanceState", time);
            }
        }

        List<CameraFeature> hs = manager.getObserverList();
        for (int i = 0; i < hs.size(); i++) {
            if (hs.get(i) instanceof LifecycleEventListener) {
                ((LifecycleEventListener) hs.get(i)).onSessionSaveState(host, outState);
            }
        }
    }


    /**
     * Sets RESUMED before any callback runs, so isResumed already returns true inside onResume
     * handlers.
     */
    public void dispatchResume() {
        setState(STATE_RESUMED);
        //dispatch
        List<LifecycleEventHandler> hps = manager.getSingleCaseObserversManager().lifecycleHandlers;

        for (int i = 0; i < hps.size(); i++) {
            long time = 0;
            if (MethodTimeUtils.isEnabled()) {
                time = Clock.now();
            }
            hps.get(i).onResume(host);
            if (MethodTimeUtils.isEnabled()) {
                MethodTimeUtils.logIfSlow(hps.get(i), "onResume", time);
            }
        }

        List<CameraFeature> hs = manager.getObserverList();
        for (int i = 0; i < hs.size(); i++) {
            if (hs.get(i) instanceof LifecycleEventListener) {
                ((LifecycleEventListener) hs.get(i)).onSessionResume(host);
            }
        }
    }


    /**
     * Pause steps the state down to STARTED, not to CREATED, so isStartedOrResumed stays true
     * until stop.
     */
    public void dispatchPause() {
        setState(STATE_STARTED);
        //dispatch
        List<LifecycleEventHandler> hps = manager.getSingleCaseObserversManager().lifecycleHandlers;

        for (int i = 0; i < hps.size(); i++) {
            long time = 0;
            if (MethodTimeUtils.isEnabled()) {
                time = Clock.now();
            }
            hps.get(i).onPause(host);
            if (MethodTimeUtils.isEnabled()) {
                MethodTimeUtils.logIfSlow(hps.get(i), "onPause", time);
            }
        }

        // Every AnyThreadSizeListener gets onUpdateFinished before any feature receives
        // onSessionPause. This uses a separate full pass, so the two calls are not interleaved per
        // feature.
        List<CameraFeature> hs = manager.getObserverList();
        for (int i = 0; i < hs.size(); i++) {
            if (hs.get(i) instanceof AnyThreadSizeListener) {
                ((AnyThreadSizeListener) hs.get(i)).onUpdateFinished();
            }
        }
        for (int i = 0; i < hs.size(); i++) {
            if (hs.get(i) instanceof LifecycleEventListener) {
                ((LifecycleEventListener) hs.get(i)).onSessionPause(host);
            }
        }

        // The statistics call runs after every pause callback has returned.
        if (releaseOnPause) {
            StatisticsHolder.getReporter().getBaseReporter()
                    .getTimestampFor("camera_release", 2);
        }
    }

    /**
     * Stop steps the state down to CREATED, so both state checks return false from here on.
     */
    public void dispatchStop() {
        setState(STATE_CREATED);
        //dispatch
        List<LifecycleEventHandler> hps = manager.getSingleCaseObserversManager().lifecycleHandlers;

        for (int i = 0; i < hps.size(); i++) {
            long time = 0;
            if (MethodTimeUtils.isEnabled()) {
                time = Clock.now();
            }
            hps.get(i).onStop(host);
            if (MethodTimeUtils.isEnabled()) {
                MethodTimeUtils.logIfSlow(hps.get(i), "onStop", time);
            }
        }


        List<CameraFeature> hs = manager.getObserverList();
        for (int i = 0; i < hs.size(); i++) {
            if (hs.get(i) instanceof LifecycleEventListener) {
                ((LifecycleEventListener) hs.get(i)).onSessionStop(host);
            }
        }
    }

    /**
     * Sets DESTROYED before the callbacks, so handlers running onDestroy already see both state
     * checks return false.
     */
    public void dispatchDestroy() {
        setState(STATE_DESTROYED);
        List<LifecycleEventHandler> hps = manager.getSingleCaseObserversManager().lifecycleHandlers;
        for (int i = 0; i < hps.size(); i++) {
            long time = 0;
            if (MethodTimeUtils.isEnabled()) {
                time = System.currentTimeMillis();
            }
            hps.get(i).onDestroy(host);
            if (MethodTimeUtils.isEnabled()) {
                MethodTimeUtils.logIfSlow(hps.get(i), "onDestroy", time);
            }
        }
        List<CameraFeature> hs = manager.getObserverList();
        for (int i = 0; i < hs.size(); i++) {
            if (hs.get(i) instanceof LifecycleEventListener) {
                ((LifecycleEventListener) hs.get(i)).onSessionDestroy(host);
            }
        }
    }

    /**
     * Only observer-list features that implement PermissionResultListener are called; single-case
     * handlers are not, and the state is not changed.
     */
    public void dispatchPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        List<CameraFeature> hs = manager.getObserverList();
        for (int i = 0; i < hs.size(); i++) {
            if (hs.get(i) instanceof PermissionResultListener) {
                ((PermissionResultListener) hs.get(i)).onPermissionResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * Collects the options read once by the provider's constructor; tag and releaseOnPause default
     * to null and false when never set.
     */
    public static class Builder {
        public String tag;
        public boolean releaseOnPause;
        public CameraSession host;

        /**
         * The host is the one required value, and it is passed to every lifecycle callback the
         * provider makes.
         */
        public Builder(CameraSession host) {
            this.host = host;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setReleaseOnPause(boolean releaseOnPause) {
            this.releaseOnPause = releaseOnPause;
            return this;
        }

        /**
         * Each call returns a new provider with its own callbacks and a fresh INITIALIZED state.
         */
        public LifecycleNodesProvider build() {
            return new LifecycleNodesProvider(this);
        }

        public static String getTag(Builder builder) {
            return builder.tag;
        }

        public static boolean isReleaseOnPause(Builder builder) {
            return builder.releaseOnPause;
        }

        public static CameraSession getHost(Builder builder) {
            return builder.host;
        }
    }

    /**
     * Maps fragment callbacks one to one onto the dispatch methods; create and destroy also
     * forward to features that implement InternalNodesLifecycleFragmentCallbackObserver.
     */
    public class FragmentLifecycleCallback extends UILifecycleFragmentCallback {
        public boolean created = false;

        @Override
        public void onFragmentCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @Nullable Bundle savedInstanceState) {
            // The flag is never reset, even on destroy, so a second create through this object is
            // ignored.
            if (created) {
                return;
            }
            created = true;
            LifecycleNodesProvider.this.dispatchCreate(savedInstanceState);
            // Internal observers are called after dispatchCreate has finished, so the nodes are
            // already created and view-created may already have run.
            List<CameraFeature> innerFeatures = manager.getObserverList();

            for (int i = 0; i < innerFeatures.size(); i++) {
                if (innerFeatures.get(i) instanceof InternalNodesLifecycleFragmentCallbackObserver) {
                    ((InternalNodesLifecycleFragmentCallbackObserver) innerFeatures.get(i)).onFragmentCreated(fm, f, savedInstanceState);
                }
            }
        }

        @Override
        public void onFragmentViewCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull View v, @Nullable Bundle savedInstanceState) {
            // The fragment manager and fragment are not used; only the view and the saved state
            // are passed on, and the view is then dropped too.
            LifecycleNodesProvider.this.dispatchFragmentViewCreated(v, savedInstanceState);
        }

        @Override
        public void onFragmentStarted(@NonNull FragmentManager fm, @NonNull Fragment f) {
            LifecycleNodesProvider.this.dispatchStart();
        }

        @Override
        public void onFragmentResumed(@NonNull FragmentManager fm, @NonNull Fragment f) {
            LifecycleNodesProvider.this.dispatchResume();
        }

        @Override
        public void onFragmentSaveInstanceState(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull Bundle outState) {
            LifecycleNodesProvider.this.dispatchSaveInstanceState(outState);
        }

        @Override
        public void onFragmentPaused(@NonNull FragmentManager fm, @NonNull Fragment f) {
            LifecycleNodesProvider.this.dispatchPause();
        }

        @Override
        public void onFragmentStopped(@NonNull FragmentManager fm, @NonNull Fragment f) {
            LifecycleNodesProvider.this.dispatchStop();
        }

        @Override
        public void onFragmentDestroyed(@NonNull FragmentManager fm, @NonNull Fragment f) {
            // Nodes are destroyed first, and the internal fragment observers are told afterwards.
            LifecycleNodesProvider.this.dispatchDestroy();
            List<CameraFeature> innerFeatures = manager.getObserverList();
            for (int i = 0; i < innerFeatures.size(); i++) {
                if (innerFeatures.get(i) instanceof InternalNodesLifecycleFragmentCallbackObserver) {
                    ((InternalNodesLifecycleFragmentCallbackObserver) innerFeatures.get(i)).onFragmentDestroyed(fm, f);
                }
            }
        }
    }

    /**
     * Forwards every activity event it receives without checking which activity sent it.
     */
    public class ActivityLifecycleCallback implements Application.ActivityLifecycleCallbacks {
        public boolean created;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Like the fragment callback's flag, this one is never cleared, so only the first
            // create through this object is dispatched.
            if (created) {
                return;
            }
            created = true;
            LifecycleNodesProvider.this.dispatchCreate(savedInstanceState);
            List<CameraFeature> innerFeatures = manager.getObserverList();
            // ActivityLifecycleListener features get onActivityCreated only after all nodes have
            // run their create and view-created dispatches.
            for (int i = 0, size = innerFeatures.size(); i < size; i++) {
                if (innerFeatures.get(i) instanceof ActivityLifecycleListener) {
                    ((ActivityLifecycleListener) innerFeatures.get(i)).onActivityCreated(activity, savedInstanceState);
                }
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            LifecycleNodesProvider.this.dispatchStart();
        }

        @Override
        public void onActivityResumed(Activity activity) {
            LifecycleNodesProvider.this.dispatchResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            LifecycleNodesProvider.this.dispatchPause();
        }

        @Override
        public void onActivityStopped(Activity activity) {
            LifecycleNodesProvider.this.dispatchStop();
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            // Save-state forwards outState without changing the recorded state.
            LifecycleNodesProvider.this.dispatchSaveInstanceState(outState);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // As on the fragment path, node destroy runs first, then ActivityLifecycleListener
            // features get onActivityDestroyed.
            LifecycleNodesProvider.this.dispatchDestroy();
            List<CameraFeature> innerFeatures = manager.getObserverList();
            for (int i = 0, size = innerFeatures.size(); i < size; i++) {
                if (innerFeatures.get(i) instanceof ActivityLifecycleListener) {
                    ((ActivityLifecycleListener) innerFeatures.get(i)).onActivityDestroyed(activity);
                }
            }
        }
    }
}
