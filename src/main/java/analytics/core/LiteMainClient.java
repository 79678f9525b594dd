/*
 * Lightweight client that answers id, status and switch queries by delegating to a
 * ProviderSwitchClient built from the builder's application. It reports itself as not started,
 * does nothing on attach, and configures the context with release mode off and GidHelper's data
 * provider.
 */
package analytics.core;

import androidx.annotation.RestrictTo;

import com.renvozo.library.analytics.base.content.Switcher;

import app.control.TeemoContext;
import app.analytics.event.ProviderSwitchClient;
import gid.request.GidHelper;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class LiteMainClient extends AbstractClient {

    public final ProviderSwitchClient switchClient;

    public LiteMainClient(Teemo.Builder builder) {
        super(builder);
        switchClient = new ProviderSwitchClient(builder.application);
    }

    @Override
    public void onAttach(TeemoContext teemoContext) {

    }

    @Override
    public boolean isStarted() {
        return false;
    }

    @Override
    public String getPrimaryId() {
        return switchClient.getPrimaryId();
    }

    @Override
    public String getSecondaryId() {
        return switchClient.getSecondaryId();
    }

    @Override
    public boolean isEnabled(Switcher switcher) {
        return switchClient.isEnabled(switcher);
    }

    @Override
    public int getStatus() {
        return switchClient.getStatus();
    }

    @Override
    public void configure(TeemoContext.Builder builder) {
        // Release mode false is the configure difference from MainClient, which sets true; both
        // install the same id provider.
        builder.setReleaseMode(false);
        builder.setIdProvider(GidHelper.getDataProvider());
    }
}
