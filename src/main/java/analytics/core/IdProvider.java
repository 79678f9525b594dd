/*
 * Activity info source that also supplies a non-null id string.
 */
package analytics.core;

import androidx.annotation.NonNull;

import analytics.dispatch.ActivityInfoSource;

public interface IdProvider extends ActivityInfoSource {

    @NonNull
    String getId();

}
