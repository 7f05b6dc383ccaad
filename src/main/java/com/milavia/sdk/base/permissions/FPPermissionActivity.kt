/*
 * Runs a transparent screen that ignores the back key, asks for each pending permission of an
 * FPPermissionParam in turn, and reports the final states. onCreate reads the param and callback
 * code from the intent. requestPermissions then fills queueMap with one Runnable per type whose
 * state isn't 1. sendFirst runs one queued Runnable. When the system answers,
 * onRequestPermissionsResult removes that entry, records the outcome and calls sendFirst again.
 * Once the queue is empty, checkQueue finishes the activity and hands the state map to
 * FunPermissionsUtil.callbackPermissions with callbackCode.
 */
package com.`milavia`.sdk.base.permissions

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.core.app.ActivityCompat
import androidx.core.view.WindowCompat
import com.`milavia`.sdk.base.log.FunLog
import com.`milavia`.sdk.base.utils.FunPermissionsUtil
import com.`milavia`.sdk.base.utils.thread.ThreadUtil

/**
 * 权限申请类，实际进行权限申请的界面
 *
 */
internal class FPPermissionActivity : Activity(), ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Pending requests keyed by FPermissionType.code. That code is also the requestCode sent to
     * the system, so a result can find and drop its own entry. mutableMapOf keeps insertion order.
     */
    private val queueMap = mutableMapOf<Int, Runnable>()
    private var param: FPPermissionParam? = null
    private var callbackCode = 0

    companion object {
        /**
         * Static flag: each instance's init clears it and onDestroy sets it again. It starts true
         * before any instance exists.
         */
        @JvmStatic
        var isFinish = true
        internal const val PERMISSION_PARAM = "PermissionParam"
        internal const val PERMISSION_CODE = "PermissionCode"
    }

    init {
        isFinish = false
    }

    override fun onBackPressed() {
        // 屏蔽返回键
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTransparent()
        // The typed getParcelableExtra overload exists only from API 33, so older levels use the
        // untyped one.
        param = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            this.intent?.getParcelableExtra(PERMISSION_PARAM, FPPermissionParam::class.java)
        else
            this.intent?.getParcelableExtra(PERMISSION_PARAM)
        // Keeps 0 when the intent or the extra is missing.
        callbackCode = this.intent?.getIntExtra(PERMISSION_CODE, callbackCode) ?: callbackCode
        FunLog.i("permissionParam: ${param ?: "null"}")
        // A null param or an empty state map skips requesting and reports null at once.
        if (param?.permissions?.isEmpty() == false) {
            requestPermissions(param!!)
            overridePendingTransition()
            return
        }
        callbackPermissions(null)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        isFinish = true
    }

    /**
     * Each finger lift passes checkQueue to ThreadUtil.runOnUI with 200, so a touch can close the
     * screen once every request has settled.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            ThreadUtil.runOnUI({ checkQueue() }, 200)
        }
        return super.onTouchEvent(event)
    }

    /**
     * Types already at state 1 are skipped. A nonzero result means no system answer will come, for
     * example -1 from ApiVersionHandle above its max API or from a failed call. In that case the
     * Runnable stores the state, drops its entry and moves on. A 0 result leaves the entry queued
     * until onRequestPermissionsResult.
     */
    fun requestPermissions(param: FPPermissionParam) {
        for (fPermission in param.permissions) {
            if (fPermission.value == 1) {
                continue
            }
            queueMap[fPermission.key.code] = Runnable {
                val result = fPermission.key.requestPermissions(this)
                if (result != 0) {
                    param.updatePermissionState(fPermission.key, result)
                    queueMap.remove(fPermission.key.code)
                    sendFirst()
                }
            }
        }
        // Starts the chain. If every type was skipped, the queue is empty and checkQueue reports
        // at once.
        sendFirst()
    }

    /**
     * After finishSelf, isFinishing is true, so a second call does not report twice.
     */
    private fun callbackPermissions(permissions: Map<FPermissionType, Int>?) {
        if (!isFinishing) {
            finishSelf()
            FunPermissionsUtil.callbackPermissions(callbackCode, permissions)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty permissions array, as Android gives for an interrupted request, keeps the entry
        // queued. The same first entry is retried through ThreadUtil.runOnUI with 500.
        if (permissions.isEmpty() == true) {
            ThreadUtil.runOnUI({ sendFirst() }, 500)
            return
        }
        // requestCode equals the type's code, so this drops the answered entry before the next
        // sendFirst.
        queueMap.remove(requestCode)
        val fPermissionType = FPermissionType.getPermissionType(requestCode)
        // If all are granted, the state becomes 1. After a denial, -1 is set only when the system
        // would not show a rationale for some permission of the type; otherwise the earlier state
        // stays. Exceptions from that query are ignored.
        val isSuccess = fPermissionType?.onRequestPermissionsResult(permissions, grantResults)
        if (isSuccess == true) {
            fPermissionType?.let {
                param?.updatePermissionState(it)
            }
        } else if (fPermissionType != null) {
            fPermissionType.geRequestPermission()?.forEach { permission ->
                try {
                    val isShow = ActivityCompat.shouldShowRequestPermissionRationale(this, permission)
                    if (!isShow) {
                        param?.updatePermissionState(fPermissionType, -1)
                    }
                } catch (e: Exception) {
                    // 忽略异常
                }
            }
        }
        // The next request is started through ThreadUtil.runOnUI instead of directly inside this
        // callback.
        ThreadUtil.runOnUI({ sendFirst() }, true)
    }

    /**
     * Runs only the first entry in insertion order. The following entry runs after that one's
     * result arrives.
     */
    private fun sendFirst() {
        if (queueMap.isEmpty()) {
            checkQueue()
        } else {
            queueMap.iterator().let {
                if (it.hasNext()) {
                    it.next().value.run()
                }
            }
        }
    }

    /**
     * Without a param the screen just finishes, with no callback. With an empty queue it reports
     * the current map. Otherwise it does nothing, so touches while requests are pending have no
     * effect.
     */
    private fun checkQueue() {
        if (param == null) {
            finishSelf()
            return
        } else if (queueMap.isEmpty()) {
            param?.permissions?.let {
                callbackPermissions(it)
            }
        }
    }

    private fun finishSelf() {
        finish()
        overridePendingTransition()
    }

    private fun overridePendingTransition() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            overrideActivityTransition(OVERRIDE_TRANSITION_CLOSE, 0, 0, 0)
        } else {
            overridePendingTransition(0, 0)
        }
    }

    /**
     * Transparent empty content, edge-to-edge layout and a hidden navigation bar let the dialogs
     * appear over the previous screen. The finally block sets the transparent background on every
     * path, including the early return on API 30 and above.
     */
    private fun setTransparent() {
        val root = LinearLayout(this)
        root.setBackgroundColor(Color.TRANSPARENT)
        setContentView(root)

        try {
            WindowCompat.setDecorFitsSystemWindows(window, false)
            // 隐藏导航栏逻辑
            hideSystemNavigationBar()

            //版本大于等于R
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // If setTranslucent fails, fullscreen and translucent-status window flags are set
                // instead.
                if (!setTranslucent(true)) {
                    window.setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN
                    )
                    window.setFlags(
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    )
                }
                return
            }
        } finally {
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    private fun hideSystemNavigationBar() {
        // Legacy decor flags: API 12 to 18 only hides navigation, and from 19 on immersive-sticky
        // and fullscreen are added.
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
            val v: View = window.decorView
            v.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // if below 4.4, use this.
        } else if (Build.VERSION.SDK_INT >= 19) {
            //for new api versions.
            val decorView: View = window.decorView
            val uiOptions = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    or View.SYSTEM_UI_FLAG_FULLSCREEN)
            decorView.systemUiVisibility = uiOptions
        }

        // From API 28 the window also extends into display cutouts on the short edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val lp = window.attributes
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            window.attributes = lp
        }
    }

}
