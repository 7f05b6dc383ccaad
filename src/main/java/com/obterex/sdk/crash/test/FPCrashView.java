/*
 * Builds an overlay with two translucent buttons, "Do Crash" and "Do ANR", that call
 * FPCrashActivity.doCrash and doANR when tapped. Each instance adds itself to the static SHOW_LIST
 * when attached to a window and leaves it when detached, so removeAll can detach every overlay
 * that is still showing. Identity-based equals and hashCode keep each instance a distinct set
 * entry.
 */
package com.obterex.sdk.crash.test;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

public class FPCrashView extends RelativeLayout implements View.OnClickListener {
    /**
     * Attached overlays, kept in step by onAttachedToWindow and onDetachedFromWindow.
     */
    private final static Set<FPCrashView> SHOW_LIST = new HashSet<>();

    private final TextView tvCrash;
    private final TextView tvAnr;

    public FPCrashView(Context context, int width, int height) {
        super(context);
        // Both buttons sit at a top margin of half the given height, with 50 px side margins.
        // Example: a 1080-px-high content view puts them 540 px down.
        int margin = height / 2;
        tvCrash = new TextView(context);
        // A generated id is needed so that the END_OF rule for tvAnr can refer to tvCrash.
        tvCrash.setId(View.generateViewId());
        tvCrash.setGravity(Gravity.START);
        tvCrash.setBackgroundColor(Color.argb(50, 255, 255, 255));
        tvCrash.setText("Do Crash");
        tvCrash.setPadding(20, 15, 20, 15);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params1.topMargin = margin;
        params1.leftMargin = 50;
        params1.rightMargin = 50;
        addView(tvCrash, params1);


        tvAnr = new TextView(context);
        tvAnr.setId(View.generateViewId());
        tvAnr.setGravity(Gravity.START);
        tvAnr.setBackgroundColor(Color.argb(50, 255, 255, 255));
        tvAnr.setText("Do ANR");
        tvAnr.setPadding(20, 15, 20, 15);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params2.addRule(RelativeLayout.END_OF, tvCrash.getId());
        params2.topMargin = margin;
        params2.leftMargin = 50;
        params2.rightMargin = 50;
        addView(tvAnr, params2);

        tvCrash.setOnClickListener(this);
        tvAnr.setOnClickListener(this);
    }

    public static void removeAll() {
        // Iterates over a copy because removing a view triggers onDetachedFromWindow, which
        // removes it from SHOW_LIST during the loop.
        for (FPCrashView view : SHOW_LIST.toArray(new FPCrashView[0])) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup)view.getParent()).removeView(view);
            }
        }
        // Also drops entries whose parent was not a ViewGroup and so were not removed.
        SHOW_LIST.clear();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof FPCrashView)) return false;
        FPCrashView that = (FPCrashView) obj;
        // Equality is plain identity, matching the identity hash code below.
        return that == this;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        SHOW_LIST.add(this);
    }

    @Override
    public void onClick(View v) {
        // Compares references to tell which of the two buttons was tapped.
        if (v == tvCrash) {
            FPCrashActivity.doCrash();
        } else if (v == tvAnr) {
            FPCrashActivity.doANR();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        SHOW_LIST.remove(this);
    }
}
