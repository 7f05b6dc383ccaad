/*
 * Reports whether classes of the com.bun.miitmdid OAID library can be loaded. The
 * device-fingerprint setup uses this to choose its OAID path.
 */
package com.obterex.device.fingerprint;

public class FPCheckClass {
    public static boolean isClassExist(String classLog) {
        try {
            // A missing class (ClassNotFoundException) or a linkage error both lead to false.
            Class.forName(classLog);
            return true;
        } catch (NoClassDefFoundError | Exception e) {
            // class is not available
        }
        return false;
    }

    public static boolean isLaterOaidExist() {
        return isClassExist("com.bun.miitmdid.core.CertChecker");
    }

    public static boolean isSoonerOaidExist() {
        return isClassExist("com.bun.miitmdid.interfaces.IIdentifierListener");
    }

}
