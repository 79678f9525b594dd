/*
 * Fallback client that reports no A/B info and ignores any codes applied to it.
 */
package app.abtest;

import androidx.annotation.Nullable;

public class NoOpAbTestClient implements AbTestClient {

    @Nullable
    @Override
    public AbInfo loadAbInfo() {
        return null;
    }

    @Override
    public void applyCodes(@Nullable String code) {

    }
}
