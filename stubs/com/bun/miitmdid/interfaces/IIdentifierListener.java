// Stand-in for the MSA OAID SDK (not on any registry here): told the device's ids once they are known.
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {

    void onSupport(IdSupplier supplier);
}
