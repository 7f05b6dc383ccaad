/*
 * Calls public methods by name: static ones through KGTools.invokeStaticMethod, instance ones by
 * reflection on the target's runtime class.
 */
package com.lorlabex.sdk.Utils;

import com.lorlabex.tools.KGTools;

/**
 * Public methods called by name; static calls go through KGTools.invokeStaticMethod.
 */
public class ReflectionUtils {

    public static Object invokeStaticMethod(String className, String methodName, Class<?>[] params, Object... args) throws Exception {
        return KGTools.invokeStaticMethod(className, methodName, params, args);
    }

    public static Object invokeInstanceMethod(Object target, String methodName, Class<?>[] params, Object... args) throws Exception {
        // getMethod finds only public methods, inherited ones included, matched on the exact
        // params types.
        return target.getClass().getMethod(methodName, params).invoke(target, args);
    }
}
