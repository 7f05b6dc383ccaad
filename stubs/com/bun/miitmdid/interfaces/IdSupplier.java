// Stand-in for the MSA OAID SDK (not on any registry here): what the device's ID service answers.
package com.bun.miitmdid.interfaces;

public interface IdSupplier {

    String getOAID();
}
