package apm.upload;

import android.content.Context;

import java.util.List;

import org.json.JSONObject;

/**
 * Base of the APM uploader (ApmUploader). Its builder keeps the application context that the
 * APM cache reads through getContext().
 */
public class ApmInstance {
    private static volatile Context context;

    public static Context getContext() {
        return context;
    }

    /**
     * Sends one log of the given type. The base instance has no transport and drops it; the
     * APM uploader overrides it.
     */
    public void upload(String logType, JSONObject json, List<?> files, Object callback) {
    }

    public static class ApmInstanceBuilder {
        public ApmInstanceBuilder(Context app) {
            if (app != null) {
                context = app.getApplicationContext() != null ? app.getApplicationContext() : app;
            }
        }

        public ApmInstance build() {
            return new ApmInstance();
        }
    }
}
