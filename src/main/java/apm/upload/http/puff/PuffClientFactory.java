/*
 * Builds the file-upload client of the APM uploads from a PuffConfig, or from the context alone
 * when the config is null.
 */
package apm.upload.http.puff;

import android.content.Context;

import com.renvozo.puff.Puff;
import com.renvozo.puff.PuffConfig;

import puff.upload.PuffClient;

/** The file-upload client of the APM uploads. */
public final class PuffClientFactory {
    private PuffClientFactory() {
    }

    public static PuffClient create(Context context, PuffConfig config) {
        return (PuffClient) (config == null ? Puff.newPuff(context) : Puff.newPuff(config));
    }
}
