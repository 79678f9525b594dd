package app.player;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The cache server's side of a wrapping player: ends the proxy requests of its source, so their
 * proxy clients close (forced on stop, when last on a seek).
 */
public class CacheProxy {
    private final Function1<Boolean, Unit> finish;

    public CacheProxy(Function1<Boolean, Unit> finish) {
        this.finish = finish;
    }

    public void reset() {
        finish.invoke(false);
    }

    public void stop() {
        finish.invoke(true);
    }
}
