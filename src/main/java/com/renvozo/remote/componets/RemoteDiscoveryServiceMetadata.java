package com.renvozo.remote.componets;

import android.content.Context;
import android.os.Bundle;

import lib.sdk.remote.components.ComponentLocator;

/** The registrar list: the meta-data of {@link RemoteDiscoveryService} in the manifest. */
public final class RemoteDiscoveryServiceMetadata {
    private RemoteDiscoveryServiceMetadata() {
    }

    public static Bundle getMetadata(Context context) {
        return ComponentLocator.readServiceMetadata(context, RemoteDiscoveryService.class);
    }
}
