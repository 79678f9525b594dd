// Stand-in for the MSA device-identifier SDK's callback (com.bun.supplier), as OaidHelper implements it.
package com.bun.supplier;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier idSupplier);
}
