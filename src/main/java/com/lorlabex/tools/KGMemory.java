/*
 * Reports memory figures in bytes: the app's Java heap from Runtime, and device-wide RAM from
 * ActivityManager.MemoryInfo. The device methods look up the service from KGTools' application
 * context on every call.
 */
package com.lorlabex.tools;

import android.app.ActivityManager;
import android.content.Context;

public final class KGMemory {

    private KGMemory() {}

    /**
     * application 应用当前空闲内存
     *
     * @return 空闲内存(B)
     */
    public static long appFreeMemory() {
        // freeMemory counts only unused space within the heap currently allocated (totalMemory),
        // not the headroom up to maxMemory.
        return Runtime.getRuntime().freeMemory();
    }

    /**
     * 获取应用最大可以使用的内存,当堆(Heap)中占用的最大内存接近此值，将会抛出{@link OutOfMemoryError}
     *
     * @return 最大内存(B)
     */
    public static long appMaxMemory() {
        return Runtime.getRuntime().maxMemory();
    }

    /**
     * application 应用总共内存
     *
     * @return 总内存(B)
     */
    public static long appTotalMemory() {
        return Runtime.getRuntime().totalMemory();
    }

    /**
     * 获取当前设备的可用内存大小
     *
     * @return 可用内存(B)
     */
    public static long deviceAvailMemory() {
        ActivityManager activityManager = (ActivityManager) KGTools.getAppContext()
            .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // If the service lookup returns null, the fresh MemoryInfo is returned unfilled, so the
        // result is 0.
        if (activityManager != null) {
            activityManager.getMemoryInfo(memoryInfo);
        }
        return memoryInfo.availMem;
    }

    /**
     * 获取当前设备总共内存
     *
     * @return 总内存(B)
     */
    public static long deviceTotalMemory() {
        ActivityManager activityManager = (ActivityManager) KGTools.getAppContext()
            .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // Same fallback as deviceAvailMemory: with no ActivityManager, totalMem keeps its default
        // of 0.
        if (activityManager != null) activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.totalMem;
    }
}
