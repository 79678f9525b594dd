/*
 * Builds the APM config from four app resources, passed in ApmConfig's constructor order: app key,
 * secret key, version and public key.
 */
package apm.upload;

import android.app.Application;
import android.content.res.Resources;

import com.renvozo.dalvovia.R;

/** The app's APM keys, from its resources. */
public final class ApmConfigs {
    private ApmConfigs() {
    }

    public static ApmConfig defaultConfig(Application application) {
        Resources resources = application.getResources();
        return new ApmConfig(resources.getString(R.string.apm_app_key), resources.getString(R.string.apm_secret_key),
                resources.getInteger(R.integer.apm_version), resources.getString(R.string.apm_public_key));
    }
}
