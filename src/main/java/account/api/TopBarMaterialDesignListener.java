package account.api;

import android.app.Activity;
import android.view.View;

/**
 * MeltaZa.getTopBarListener may return null when none is registered.
 */
public abstract class TopBarMaterialDesignListener {
    public abstract void onTopBarReady(Activity activity, View topBar);
}
