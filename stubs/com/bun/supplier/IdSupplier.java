// Stand-in for the MSA device-identifier SDK's id holder (com.bun.supplier): the OAID it read.
package com.bun.supplier;

public interface IdSupplier {
    String getOAID();
}
