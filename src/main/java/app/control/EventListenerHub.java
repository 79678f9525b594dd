/*
 * Keeps five separate listener registries, one CallbackHolder per observer type, which other code
 * fills through the add methods or hands whole to a CallbackFactory. Notification goes through
 * holder.get() and is skipped when a holder is empty. TeemoContext's init thread connects
 * stateListeners to the switch manager and then calls reportPid.
 */
package app.control;

import android.os.Process;

import teemo.sdk.analytics.core.base.observer.AppLifecycleObserver;
import teemo.sdk.analytics.core.base.observer.Callback;
import teemo.sdk.analytics.core.base.observer.CallbackFactory;
import teemo.sdk.analytics.core.base.observer.CallbackHolder;
import teemo.sdk.analytics.core.base.observer.Event;
import teemo.sdk.analytics.core.base.observer.PrivacyObserver;
import teemo.sdk.analytics.core.base.observer.ProcessStartObserver;
import teemo.sdk.analytics.core.base.observer.SwitcherObserver;

/**
 * 管理各类事件监听器
 */
public class EventListenerHub {
    /**
     * Each holder is an anonymous CallbackHolder subclass, so its generic type argument stays
     * readable at runtime.
     */
    public final CallbackHolder<AppLifecycleObserver> eventListeners = new CallbackHolder<AppLifecycleObserver>() {};
    public final CallbackHolder<Event> sessionListeners = new CallbackHolder<Event>() {};
    public final CallbackHolder<ProcessStartObserver> pidListeners = new CallbackHolder<ProcessStartObserver>() {};
    /**
     * Filled by addStateListener; TeemoContext.initialize gives this holder to the switch manager.
     */
    public final CallbackHolder<SwitcherObserver> stateListeners = new CallbackHolder<SwitcherObserver>() {};
    public final CallbackHolder<PrivacyObserver> logSwitchers = new CallbackHolder<PrivacyObserver>() {};

    public EventListenerHub() {
    }

    //切换日志开关状态
    public void setLoggingEnabled(boolean enabled) {
        // Notifies only when at least one switcher has been added; with none, the call does
        // nothing.
        if(logSwitchers.size() > 0) {
            logSwitchers.get().onPrivacyChanged(enabled);
        }
    }

    public void reportPid() {
        if(pidListeners.size() > 0) {
            // The current process id is sent as a decimal string, so pid 4321 arrives as "4321".
            Callback<String> ret = new Callback<>(String.valueOf(Process.myPid()));
            pidListeners.get().onProcessStart(ret);
        }
    }

    /**
     * 添加一个生命周期观察者
     */
    public void addEventListener(AppLifecycleObserver observer) {
        eventListeners.add(observer);
    }

    public void registerEventListeners(CallbackFactory<AppLifecycleObserver> factory) {
        // The factory is given this holder object itself, so observers added later through
        // addEventListener go into the holder it received.
        factory.setCallback(eventListeners);
    }

    public void addLogSwitcher(PrivacyObserver switcher) {
        logSwitchers.add(switcher);
    }

    public void addSessionListener(Event listener) {
        sessionListeners.add(listener);
    }

    public void registerSessionListeners(CallbackFactory<Event> factory) {
        factory.setCallback(sessionListeners);
    }

    public void addPidListener(ProcessStartObserver observer) {
        pidListeners.add(observer);
    }

    public void addStateListener(SwitcherObserver listener) {
        stateListeners.add(listener);
    }

}
