// Stand-in for the MSA device-identifier service's listener (see com.bun.miitmdid.core.MdidSdkHelper).
package com.bun.supplier;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
