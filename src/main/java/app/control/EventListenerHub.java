package app.control;

import android.os.Process;

import app.teemo.sdk.core.base.listener.AppLifecycleObserver;
import app.teemo.sdk.core.base.listener.Callback;
import app.teemo.sdk.core.base.listener.CallbackFactory;
import app.teemo.sdk.core.base.listener.CallbackHolder;
import app.teemo.sdk.core.base.listener.Event;
import app.teemo.sdk.core.base.listener.LogSwitcher;
import app.teemo.sdk.core.base.listener.ProcessStartObserver;
import app.teemo.sdk.core.base.listener.SoundManager;
import app.teemo.sdk.core.base.listener.TypeReference;

/**
 * 管理各类事件监听器
 */
public class EventListenerHub {
    /**
     * Each holder is an anonymous TypeReference subclass, so its generic type argument stays
     * readable at runtime.
     */
    public final CallbackHolder<AppLifecycleObserver> eventListeners = new TypeReference<AppLifecycleObserver>() {};
    public final CallbackHolder<Event> sessionListeners = new TypeReference<Event>() {};
    public final CallbackHolder<ProcessStartObserver> pidListeners = new TypeReference<ProcessStartObserver>() {};
    public final CallbackHolder<SoundManager> stateListeners = new TypeReference<SoundManager>() {};
    public final CallbackHolder<LogSwitcher> logSwitchers = new TypeReference<LogSwitcher>() {};

    public EventListenerHub() {
    }

    //切换日志开关状态
    public void setLoggingEnabled(boolean enabled) {
        // Does nothing when no switcher is registered; otherwise only the switcher returned by
        // get() is updated.
        if(logSwitchers.size() > 0) {
            logSwitchers.get().setEnabled(enabled);
        }
    }

    public void reportPid() {
        // With no listener nothing is sent. The pid goes out as a decimal string, e.g. pid 12345
        // becomes "12345".
        if(pidListeners.size() > 0) {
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

    /**
     * The factory registers straight into the shared holder, so its observers sit beside those
     * added one by one.
     */
    public void registerEventListeners(CallbackFactory<AppLifecycleObserver> factory) {
        factory.register(eventListeners);
    }

    public void addLogSwitcher(LogSwitcher switcher) {
        logSwitchers.add(switcher);
    }

    public void addSessionListener(Event listener) {
        sessionListeners.add(listener);
    }

    public void registerSessionListeners(CallbackFactory<Event> factory) {
        factory.register(sessionListeners);
    }

    public void addPidListener(ProcessStartObserver observer) {
        pidListeners.add(observer);
    }

    public void addStateListener(SoundManager listener) {
        stateListeners.add(listener);
    }

}
