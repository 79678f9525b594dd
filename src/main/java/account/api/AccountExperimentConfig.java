package account.api;

import java.util.HashSet;
import java.util.Set;

/**
 * The experiment switches of the account pages (for example which privacy dialog layout to show),
 * by key. A key is off until the host turns it on.
 */
public class AccountExperimentConfig {

    private final Set<String> enabled = new HashSet<>();

    public synchronized boolean isEnabled(String key) {
        return enabled.contains(key);
    }

    public synchronized void setEnabled(String key, boolean on) {
        if (on) {
            enabled.add(key);
        } else {
            enabled.remove(key);
        }
    }
}
