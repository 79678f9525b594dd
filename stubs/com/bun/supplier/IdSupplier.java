// Stand-in for the MSA device-identifier SDK's id holder (com.bun.supplier): the OAID it read,
// whether the device supports the ids, and the vendor (VAID) and app (AAID) ids.
package com.bun.supplier;

public interface IdSupplier {
    String getOAID();

    boolean isSupported();

    String getVAID();

    String getAAID();
}
