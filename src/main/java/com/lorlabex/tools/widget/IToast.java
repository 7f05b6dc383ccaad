/*
 * Shows a custom toast: a TextView with padding, an optional background and a chosen text size.
 * Every public overload checks for an empty message and funnels into one of the two full show
 * methods. Those switch to the application context and build the toast either at once on the main
 * thread or through ThreadUtil.runOnUI.
 */
package com.lorlabex.tools.widget;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.UIUtil;

@Deprecated
public class IToast {

    /**
     * Fills in the default text size of 14 sp for callers that do not give one.
     */
    private static void makeToast(Context context, CharSequence msg, int gravity, int duration, int drawable) {
        makeToast(context, msg, gravity, duration, drawable, 14);
    }

    private static void makeToast(Context context, CharSequence msg, int gravity, int duration, int drawable, int textSizeSP) {

        Toast                  toast    = new Toast(context);
        TextView               textView = new TextView(context);
        ViewGroup.LayoutParams tvLp     = new ViewGroup.LayoutParams(-1, -2);

        textView.setGravity(17);
        textView.setTextColor(-1);
        textView.setTextSize(textSizeSP);
        int padding = UIUtil.dp2px(context, 7);
        textView.setPadding(padding, padding, padding, padding);
        // Zero or a negative value means no background, so the text sits straight on the toast
        // with no backing.
        if (drawable > 0) {
            textView.setBackgroundResource(drawable);
        }
        textView.setLayoutParams(tvLp);

        toast.setView(textView);
        // The vertical offset is one seventh of the screen height, using integer division: for
        // example, 1920 gives 274.
        toast.setGravity(gravity, 0, UIUtil.scHeight() / 7);
        toast.setDuration(duration);
        textView.setText(msg);

        toast.show();
    }

    /**
     * These shorter overloads fix the gravity to 55 and default duration and drawable to 0. They
     * repeat the empty check, which the full overload also performs.
     */
    public static void show(Context context, CharSequence msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        show(context, msg, 55, 0, 0);
    }

    public static void show(Context context, CharSequence msg, int drawable) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        show(context, msg, 55, 0, drawable);
    }

    public static void show(Context context, CharSequence msg, int duration, int drawable) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        show(context, msg, 55, duration, drawable);
    }

    /**
     * A null or empty message returns before any toast is built. The application context is used
     * so the toast does not hold the caller's context. Off the main thread, the build is posted
     * with ThreadUtil.runOnUI so the views are created on the UI thread.
     */
    public static void show(Context context, CharSequence msg, int gravity, int duration, int drawable) {

        if (TextUtils.isEmpty(msg)) {
            return;
        }

        Context appContext = context.getApplicationContext();

        if (Looper.myLooper() == Looper.getMainLooper()) {
            makeToast(appContext, msg, gravity, duration, drawable);
        } else {
            ThreadUtil.runOnUI(new Runnable() {
                @Override
                public void run() {
                    makeToast(appContext, msg, gravity, duration, drawable);
                }
            });
        }
    }

    /**
     * Same as the five-argument show, but passes textSizeSP through instead of the default 14.
     */
    public static void show(Context context, CharSequence msg, int gravity, int duration, int drawable, int textSizeSP) {

        if (TextUtils.isEmpty(msg)) {
            return;
        }

        Context appContext = context.getApplicationContext();

        if (Looper.myLooper() == Looper.getMainLooper()) {
            makeToast(appContext, msg, gravity, duration, drawable, textSizeSP);
        } else {
            ThreadUtil.runOnUI(new Runnable() {
                @Override
                public void run() {
                    makeToast(appContext, msg, gravity, duration, drawable, textSizeSP);
                }
            });
        }
    }

}
