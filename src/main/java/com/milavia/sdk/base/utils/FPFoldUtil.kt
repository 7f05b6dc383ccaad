/*
 * Tracks whether the current activity's window reports a folding feature through Jetpack
 * WindowManager, and passes that open or closed state to callbacks registered under string keys.
 * init must run first: it builds the tracker, attaches one layout listener and ties that listener
 * to the SDK lifecycle. Each layout event hops to the UI thread, updates the shared isOpen flag
 * and notifies a snapshot of the callback map, which is guarded by lock. registerCallback replays
 * the last known state at once, so late subscribers still get a value. Reflection-based vendor
 * probes sit alongside, each returning false on any failure.
 */
package com.`milavia`.sdk.base.utils

import android.app.Activity
import androidx.core.util.Consumer
import androidx.window.java.layout.WindowInfoTrackerCallbackAdapter
import androidx.window.layout.FoldingFeature
import androidx.window.layout.WindowInfoTracker
import androidx.window.layout.WindowLayoutInfo
import com.`milavia`.sdk.base.FunSdk
import com.`milavia`.sdk.base.interfaces.ICommonCallback
import com.`milavia`.sdk.base.lifecycle.FunLifecycle
import com.`milavia`.sdk.base.log.FunLog
import com.`milavia`.sdk.base.utils.thread.ThreadUtil
import java.lang.reflect.Method

class FPFoldUtil private constructor() {
    /**
     * Keyed by the caller's key, so registering the same key again replaces the earlier callback;
     * notification follows insertion order.
     */
    private val callbacks: MutableMap<String, ICommonCallback<Boolean>> = LinkedHashMap()
    /**
     * Stays null until the first layout event, so registerCallback replays nothing before any
     * layout is known.
     */
    private var isOpen: Boolean? = null
    /**
     * Non-null means init has already succeeded, and a second init then returns early.
     */
    private var windowInfoTracker: WindowInfoTrackerCallbackAdapter? = null
    private val lock: Any = Object()

    /**
     * Probes for the adapter class at runtime, so the library is optional; init and
     * registerCallback both do nothing when it is absent.
     */
    private fun hasAndroidxWindow(): Boolean {
        return try {
            Class.forName("androidx.window.java.layout.WindowInfoTrackerCallbackAdapter")
            true
        } catch (throwable: Throwable) {
            false
        }
    }

    /**
     * 变为书本模式
     */
    private fun isBookPosture(foldFeature: FoldingFeature?): Boolean {
        // Only HALF_OPENED with a vertical fold matches; FLAT, null or a horizontal fold gives
        // false.
        return (foldFeature != null
                && foldFeature.state == FoldingFeature.State.HALF_OPENED
                && foldFeature.orientation == FoldingFeature.Orientation.VERTICAL)
    }

    /**
     * 变为桌子模式
     */
    private fun isTableTopPosture(foldFeature: FoldingFeature?): Boolean {
        return (foldFeature != null
                && foldFeature.state == FoldingFeature.State.HALF_OPENED
                && foldFeature.orientation == FoldingFeature.Orientation.HORIZONTAL)
    }

    private fun isVivoFold(): Boolean {
        try {
            val clazz = Class.forName("android.util.FtDeviceInfo")
            val method: Method = clazz.getMethod("getDeviceType")
            // Any missing class, missing method or invocation error lands in the catch and yields
            // false.
            val obj: Any? = method.invoke(clazz)
            FunLog.d("fold", "getDeviceType=$obj")
            // True only when the returned value equals "foldable"; null or any other object gives
            // false.
            return "foldable" == obj
        } catch (exception: Exception) {
            exception.printStackTrace()
            return false
        }
    }

    private fun onChanged(isOpen: Boolean) {
        val callbacks: List<ICommonCallback<Boolean>>
        // Copies the values under the lock, so callbacks run outside it and may register or
        // unregister without disturbing this loop.
        synchronized(lock) { callbacks = ArrayList(this.callbacks.values) }
        for (callback in callbacks) {
            // Each callback is isolated; if one throws, the error is logged and the rest still
            // run.
            try {
                callback.callback(isOpen)
            } catch (e: Throwable) {
                FunLog.e("ICommonCallback callback exception", e)
            }
        }
    }

    /**
     * 检测不同厂商的折叠屏设备，使用Jetpack WindowManager库
     */
    fun init() {
        if (!hasAndroidxWindow()) {
            return
        }
        if (this.windowInfoTracker != null) {
            return
        }
        val activity: Activity? = FunSdk.getActivity()
        // If there is no activity, the tracker stays null, so a later init call can try again.
        if (activity == null) {
            return
        }
        this.windowInfoTracker = WindowInfoTrackerCallbackAdapter(WindowInfoTracker.getOrCreate(activity))
        // one shared listener instance so that onStopped can remove what onStarted added
        val consumer: Consumer<WindowLayoutInfo> = Consumer({ newLayoutInfo: WindowLayoutInfo ->
            ThreadUtil.runOnUI(Runnable {
                // The listener posts to the UI thread, so isOpen writes and all callback dispatch
                // happen there.
                for (feature in newLayoutInfo.displayFeatures) {
                    // Any FoldingFeature counts as open, whatever its state. For example, a layout
                    // holding one FoldingFeature sets isOpen to true, while an empty
                    // displayFeatures list sets it to false.
                    if (feature is FoldingFeature) {
                        // Only transitions fire onChanged. The first event always fires because
                        // isOpen starts as null, and repeats of the same state are dropped.
                        if (true == this@FPFoldUtil.isOpen) {
                            return@Runnable
                        }
                        this@FPFoldUtil.isOpen = true
                        FunLog.e("检测到有打开的折叠屏")
                        onChanged(this@FPFoldUtil.isOpen!!)
                        return@Runnable
                    }
                }
                if (false == this@FPFoldUtil.isOpen) {
                    return@Runnable
                }
                this@FPFoldUtil.isOpen = false
                FunLog.e("未检测到有打开的折叠屏")
                onChanged(this@FPFoldUtil.isOpen!!)
            })
        })
        val callback: FunLifecycle.LifecycleCallback = object : FunLifecycle.LifecycleCallback() {
            public override fun onStarted() {
                super.onStarted()
                if (windowInfoTracker != null) {
                    // The executor runs the consumer on the delivering thread; the consumer itself
                    // does the hop to the UI thread.
                    windowInfoTracker!!.addWindowLayoutInfoListener(activity, { obj: Runnable -> obj.run() }, consumer)
                }
            }

            public override fun onStopped() {
                super.onStopped()
                if (windowInfoTracker != null) {
                    windowInfoTracker!!.removeWindowLayoutInfoListener(consumer)
                }
            }
        }
        // Called directly because the activity may already be started when init runs; this
        // attaches the listener now rather than at the next start.
        callback.onStarted()
        FunSdk.registerLifecycleCallback(this, callback)
    }

    /**
     * 是否是小米折叠屏
     */
    val isMiFold: Boolean
        get() {
            // Reads the property with a default of 0, so the result is true only when it is
            // exactly 2.
            val muiltDisplayType: Int = SystemProperties.getInt("persist.sys.muiltdisplay_type", 0)
            return muiltDisplayType == 2
        }

    /**
     * 是否是OPPO折叠屏
     */
    val isOPPOFold: Boolean
        get() {
            return try {
                val featureConfigClass = Class.forName("com.oplus.content.OplusFeatureConfigManager")
                val getInstanceMethod: Method = featureConfigClass.getMethod("getInstance")
                val obj: Any? = getInstanceMethod.invoke(null)
                val hasFeature: Method = featureConfigClass.getDeclaredMethod("hasFeature", String::class.java)
                val result: Any? = hasFeature.invoke(obj, "oplus.hardware.type.fold")
                // A non-Boolean or null result from hasFeature is treated as false, as is any
                // exception.
                if (result is Boolean) result else false
            } catch (e: Exception) {
                false
            }
        }

    fun registerCallback(key: String, callback: ICommonCallback<Boolean>) {
        if (!hasAndroidxWindow()) {
            return
        }
        synchronized(lock) { this.callbacks.put(key, callback) }
        // Replays the current state to the new callback at once, on the caller's thread rather
        // than the UI thread.
        if (this.isOpen != null) {
            callback.callback(this.isOpen!!)
        }
    }

    @Synchronized
    fun unRegisterCallback(key: String) {
        synchronized(lock) { this.callbacks.remove(key) }
    }

    companion object {
        private var obj: FPFoldUtil? = null

        /**
         * Created lazily; the synchronized getter ensures concurrent first calls share one
         * instance.
         */
        val instance: FPFoldUtil
            @JvmStatic
            @Synchronized
            get() {
                if (obj == null) {
                    obj = FPFoldUtil()
                }
                return obj!!
            }
    }
}
