package com.milavia.sdk.base.utils;

/**
 * Reads system properties through CommandUtil's reflective lookup.
 */
final class SystemProperties {

    private SystemProperties() {
    }

    /**
     * def when the property is missing or not a number.
     */
    static int getInt(String key, int def) {
        return (int) FunStrUtil.toLong(CommandUtil.getSingleInstance().getProperty(key), def);
    }
}
