/*
 * Listener contract that mirrors an Activity's lifecycle, plus new intents, activity results and
 * state saving. Each call carries the Activity it concerns. The interface itself fixes no calling
 * order.
 */
package mtcp.web.callback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public interface ActivityLifecycleCallback {

    void onActivityStart(Activity activity);

    void onActivityCreate(Activity activity, Bundle savedInstanceState);

    void onActivityResume(Activity activity);

    void onActivityPause(Activity activity);

    void onActivityNewIntent(Activity activity, Intent intent);

    void onActivityStop(Activity activity);

    void onActivityDestroy(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onActivitySaveInstanceState(Activity activity, Bundle outState);
}
