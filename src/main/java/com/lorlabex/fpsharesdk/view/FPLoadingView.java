/*
 * Shows a full-screen, non-cancelable loading overlay with a spinning icon and a caption, and
 * closes it again by the group and view id it registered under. The static entry points do their
 * UI work through ThreadUtil.runOnUI. A main-looper Handler holds at most one pending auto-close
 * task, and dismissView cancels that task before closing, so a stale timer cannot fire later.
 */
package com.lorlabex.fpsharesdk.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.sdk.img_loader.ImgLoader;
import com.obterex.sdk.notice.utils.AnimationUtils;

public class FPLoadingView extends FunViewGroup<FPLoadingView>{
    private static final String PAGE_GROUP = "fp_share";
    private static final String PAGE_ID = "fp_share_loading";
    /**
     * Bound to the main looper, so the delayed auto-close runs on the UI thread whichever thread
     * called showViewAutoClose.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public FPLoadingView(Context context) {
        super(context);
        setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The empty listener makes the overlay clickable, so taps are consumed here instead of
        // reaching the views underneath.
        setOnClickListener(view -> {
        });
        if (isLandscape) {
            super.setAxureSize(1332, 750);
        } else {
            super.setAxureSize(750, 1332);
        }
        // These ids must stay equal to the ones dismissView passes to FunViewManager.closeView, or
        // the overlay can no longer be closed.
        setGroupAndViewId(PAGE_GROUP, PAGE_ID);
        setCancelable(false);
        initView();
    }

    public static void dismissView() {
        // Cancelling first means a manual dismiss also drops a pending auto-close.
        HANDLER.removeCallbacks(autoCloseRunnable);
        ThreadUtil.runOnUI(() -> {
            FunViewManager.closeView(PAGE_GROUP, PAGE_ID);
        });
    }

    private void initView() {
        setBackgroundColor(Color.parseColor("#30000000"));
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.setLayoutParams(lp);
        layout.setGravity(Gravity.CENTER);
        addView(layout);
        ImageView ivLoadingIcon = new ImageView(getContext());
        ImgLoader.load("android_asset://fp-share/fp__share_loading.png").asDrawable().into(ivLoadingIcon);
        ivLoadingIcon.startAnimation(AnimationUtils.setRotateAnimation());
        // Sizes go through the size adapter, so 80 is in units of the design canvas chosen in the
        // constructor, scaled to the real screen.
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(getSizeAdapter().realSize(80f), getSizeAdapter().realSize(80f));

        TextView textView = new TextView(getContext());
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        textView.setText("loading..");
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(0, getSizeAdapter().realSize(20f), 0, 0);
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(getSizeAdapter().realSize(200f), RelativeLayout.LayoutParams.WRAP_CONTENT);

        lp1.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.addView(ivLoadingIcon, lp1);
        layout.addView(textView, lp2);
    }

    /**
     * A single shared instance, so removeCallbacks can find and cancel whatever delay was posted
     * before.
     */
    private static Runnable autoCloseRunnable = new Runnable() {
        @Override
        public void run() {
            dismissView();
        }
    };

    public static void showView() {
        ThreadUtil.runOnUI(() -> {
            // Each call builds a new overlay on the activity FunSdk currently holds, then fades it
            // in from alpha 0 to 1.
            FPLoadingView pv = new FPLoadingView(FunSdk.getActivity());
            FunViewManager.showView(pv);
            pv.startAnimation(AnimationUtils.setAlphaAnimation(0f, 1f));
        });
    }

    public static void showViewAutoClose(long autoCloseMill) {
        showView();
        // Replacing any earlier timer lets the latest call decide: showViewAutoClose(3000)
        // followed one second later by showViewAutoClose(5000) closes about six seconds after the
        // first call.
        HANDLER.removeCallbacks(autoCloseRunnable);
        HANDLER.postDelayed(autoCloseRunnable, autoCloseMill);
    }
}
