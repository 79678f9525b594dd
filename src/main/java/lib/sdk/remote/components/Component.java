package lib.sdk.remote.components;

import java.util.List;

/**
 * A registrar: names the components that one module provides. Registrars are listed in the
 * manifest as meta-data of {@code com.renvozo.remote.componets.RemoteDiscoveryService} and found by
 * {@link ComponentLocator}.
 */
public interface Component {
    List<Dependency<?>> getComponents();
}
