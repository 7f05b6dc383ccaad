/*
 * Looks up resources by name at runtime with Resources.getIdentifier in the app's own package, and
 * hands out view ids. Colors, drawables and layouts are resolved through FunSdk.getActivity(),
 * booleans through the app context, and strings through FunLanguageUtils' context first. Missing
 * names give false, 0 or "" instead of throwing.
 */
package com.milavia.sdk.base.utils;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;

import androidx.annotation.NonNull;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 基于配置文件或者动态代码创建的View，ID值可能是变化的<br>
 */
public final class FunResUtil {

    /**
     * Counter for the pre-API-17 id path; it is created on first use, starting at 1.
     */
    private static AtomicInteger sNextGeneratedId;

    public static int generateViewId() {
        // From API 17 the platform generator is used and the local counter is never touched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return View.generateViewId();
        } else {
            if (sNextGeneratedId == null) {
                sNextGeneratedId = new AtomicInteger(1);
            }
            // Compare-and-set loop: if another thread changed the counter between get and
            // compareAndSet, it retries with the new value. For example, a current value
            // 0x00FFFFFF is returned and the counter wraps to 1.
            while (true) {
                final int result = sNextGeneratedId.get();
                // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
                int newValue = result + 1;
                if (newValue > 0x00FFFFFF) {
                    newValue = 1; // Roll over to 1, not 0.
                }
                if (sNextGeneratedId.compareAndSet(result, newValue)) {
                    return result;
                }
            }
        }
    }

    public static boolean getBool(String name) {
        Context ctx = FunSdk.getAppContext();
        Resources resources = ctx.getResources();
        int id = resources.getIdentifier(name, "bool", ctx.getPackageName());
        // getIdentifier returns 0 when no resource has that name and type.
        if (id <= 0) {
            FunLog.d("[FunResUtil|getBool] not found bool: {0}", name);
            return false;
        }
        return resources.getBoolean(id);
    }

    public static int getColor(String name) {
        Resources resources = FunSdk.getActivity().getResources();
        int id = resources.getIdentifier(name, "color", FunSdk.getActivity().getPackageName());
        if (id <= 0) {
            // Returns 0 for a missing color, which is also the ARGB value of fully transparent, so
            // callers cannot tell the two apart.
            return 0;
        }
        return resources.getColor(id);
    }

    public static int getDrawable(String name) {
        Resources resources = FunSdk.getActivity().getResources();
        // Returns 0 when the drawable is not found; the same holds for getLayout.
        return resources.getIdentifier(name, "drawable", FunSdk.getActivity().getPackageName());
    }

    public static int getLayout(String name) {
        Resources resources = FunSdk.getActivity().getResources();
        return resources.getIdentifier(name, "layout", FunSdk.getActivity().getPackageName());
    }

    @NonNull
    public static String getString(String name) {
        // The language context is preferred so that strings come from its resources; the app
        // context is used only when it is null.
        Context ctx = FunLanguageUtils.getContext();
        if (ctx == null) {
            ctx = FunSdk.getAppContext();
        }
        if (ctx == null) {
            return "";
        }
        Resources resources = ctx.getResources();
        int id = resources.getIdentifier(name, "string", ctx.getPackageName());
        if (id <= 0) {
            FunLog.d("[FunResUtil|getString]==> not found string: {0}", name);
            return "";
        }
        return resources.getString(id);
    }
}
