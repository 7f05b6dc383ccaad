/*
 * A translucent full-window mask that shows itself through KGTools.showKGView and closes itself
 * after a given number of seconds. showAndAutoClose creates the autoClose runnable and posts it.
 * resetCloseTime reposts that same runnable, so it relies on showAndAutoClose having run first.
 * Detaching removes the pending runnable, so a mask closed early never fires its timer.
 */
package com.lorlabex.tools.widget;

import android.app.Activity;

import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;

import kg.sdk.tools.R;

public class KGMaskView extends KGView {

    private Activity activity;
    private Runnable autoClose;
    /**
     * Time of showing in whole seconds since the epoch, used only for the verbose close log.
     */
    private long     showTime;

    public KGMaskView(Activity activity) {
        super(activity);
        this.activity = activity;
        setBackgroundColor(getResources().getColor(R.color.kg_tools__translucent));
    }

    @Override
    public void closeCurrentWindow() {
        super.closeCurrentWindow();

        if (KGLog.isLogV()) {
            // Both values are whole seconds: shown at 1000 and closed at 1003 logs a difference of
            // 3.
            long closeTime = (System.currentTimeMillis() / 1000L) - showTime;
            KGLog.v("[sdk-log]", "[KGMaskView|closeCurrentWindow]==> time difference: " + closeTime);
        }
    }

    /**
     * 解绑遮罩view时回调
     */
    @Override
    protected void onDetached() {
        this.removeCallbacks(autoClose);
    }

    /**
     * 重新设置该界面自动关闭剩余时间
     *
     * @param closeTime 单位：秒，倒计时时间
     */
    public void resetCloseTime(long closeTime) {
        KGLog.i("[sdk-log]", "[KGMaskView|resetCloseTime]==> reset close time: seconds=", closeTime);
        // The old pending close is removed first, so only the new delay applies. For example,
        // closeTime 5 closes the mask 5000 ms from now.
        this.removeCallbacks(autoClose);
        this.postDelayed(autoClose, closeTime * 1000);
    }

    /**
     * 显示遮罩界面并且设置消失时间
     *
     * @param removeTime 单位：秒 在多少秒后关闭遮罩
     */
    public void showAndAutoClose(long removeTime) {
        showTime = System.currentTimeMillis() / 1000L;

        KGTools.showKGView(activity, this);

        // The runnable is stored in autoClose so onDetached and resetCloseTime can remove this
        // exact posted instance.
        postDelayed(autoClose = new Runnable() {
            @Override
            public void run() {
                closeCurrentWindow();
            }
        }, removeTime * 1000);
        KGLog.i("[sdk-log]", "[KGMaskView|showAndAutoClose]==> show mask view: seconds=", removeTime);
    }

}
