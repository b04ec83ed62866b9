// Stand-in for the MSA device-identifier service's id holder (see com.bun.miitmdid.core.MdidSdkHelper).
package com.bun.supplier;

public interface IdSupplier {
    String getOAID();
}
