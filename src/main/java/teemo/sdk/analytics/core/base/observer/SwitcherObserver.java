/*
 * One call can carry several changed switchers, as a varargs array.
 */
package teemo.sdk.analytics.core.base.observer;

import com.renvozo.library.analytics.base.content.Switcher;

/**
 * Told which switchers changed.
 */
public interface SwitcherObserver {
    void onSwitchChanged(Switcher... switchers);
}
