/*
 * Builds a button whose label can be swapped for a spinning loading image. The constructor runs
 * initView, which loads the background image into the layout itself, adds a press-scale touch
 * effect, then stacks a centered TextView and a hidden 50-unit ImageView. A click set through
 * setOnButtonClickListener hides the keyboard, sets isLoading and calls start, which fades the
 * label out and the spinning image in; the caller later calls stop to reverse it. All sizes go
 * through the supplied FunSizeAdapter.
 */
package com.obterex.sdk.account.view.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.obterex.sdk.notice.utils.AnimationUtils;
import com.obterex.sdk.account.utils.KeyboardUtil;
import com.obterex.sdk.img_loader.ImgLoader;

public class ButtonView extends RelativeLayout {

    private ImageView progressBar;
    private TextView textView;
    /**
     * Set only by the click handler and cleared by stop; it decides whether a click starts the
     * animation and whether stop does anything.
     */
    private boolean isLoading = false;
    private final FunSizeAdapter sizeAdapter;

    public ButtonView(Context context, String txt, FunSizeAdapter sizeAdapter) {
        super(context);
        this.sizeAdapter = sizeAdapter;
        initView(txt);
    }

    private void addClickScale(View view) {
        if (view == null) {
            return;
        }
        // Scaling applies to the whole button; ACTION_MOVE is ignored, so the shrunken size holds
        // while the finger slides until UP or CANCEL arrives.
        view.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // 按下时执行动画
                    view.animate().scaleX(0.95f).scaleY(0.95f).setDuration(150).start();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // 松开和取消移动时恢复大小
                    view.animate().scaleX(1f).scaleY(1f).setDuration(150).start();
                    break;
            }
            // 返回false以继续传递触摸事件
            return false;
        });
    }


    private void createLoadView() {
        progressBar = new ImageView(getContext());
        ImgLoader.load("android_asset://fp_res/fp__loading.png").asDrawable().into(progressBar);
        LayoutParams layoutParams = new LayoutParams(sizeAdapter.realSize(50),
                sizeAdapter.realSize(50));
        layoutParams.addRule(CENTER_IN_PARENT);
        progressBar.setVisibility(GONE);
        addView(progressBar, layoutParams);
    }

    private void createText() {
        textView = new TextView(getContext());
        textView.setId(FunResUtil.generateViewId());
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setTextColor(0xffffffff);
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        addView(textView, layoutParams);
    }

    private void initView(String txt) {
        isLoading = false;
        ImgLoader.load("android_asset://fp_res/fp__button.png").asDrawable().into(this);
        addClickScale(this);
        // createText must run before setText, and the loading image is added after the text so
        // that, as the later child, it draws on top of the label.
        createText();
        textView.setText(txt);
        createLoadView();
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        setOnClickListener(v -> {
            KeyboardUtil.hideKeyBoard(ButtonView.this);
            if (listener != null) {
                // A second click while loading skips start but still reaches listener.onClick, so
                // the caller sees every click; with a null listener nothing starts at all.
                if (!isLoading) {
                    isLoading = true;
                    start();
                }
                listener.onClick(v);
            }
        });
    }

    public void setText(String txt) {
        if (textView != null) {
            textView.setText(txt);
        }
    }

    public void setTextColor(int color) {
        if (textView != null) {
            textView.setTextColor(color);
        }
    }

    public void setTextSize(int unit, float txtSize) {
        if (textView != null) {
            textView.setTextSize(unit, txtSize);
        }
    }

    /**
     * start does not touch isLoading, so stop, which returns early unless isLoading is true, only
     * reverses a start that came from the click handler.
     */
    public void start() {
        if (progressBar != null) {
            progressBar.setVisibility(VISIBLE);
            ImgLoader.load("android_asset://fp_res/fp__loading.png").asDrawable().into(progressBar);
            // Passing false lets each child animation keep its own interpolator instead of sharing
            // one.
            AnimationSet animationSet = new AnimationSet(false);
            animationSet.addAnimation(AnimationUtils.setAlphaAnimation(0F, 1F));
            animationSet.addAnimation(AnimationUtils.setRotateAnimation());
            progressBar.startAnimation(animationSet);
        }
        if (textView != null) {
            textView.setVisibility(GONE);
            textView.startAnimation(AnimationUtils.setAlphaAnimation(1F, 0F));
        }
    }

    public void stop() {
        if (!isLoading) {
            return;
        }
        if (progressBar != null) {
            progressBar.setVisibility(GONE);
            // clearAnimation drops the running rotation before the fade-out starts, so the image
            // does not keep spinning as it disappears.
            progressBar.clearAnimation();
            progressBar.startAnimation(AnimationUtils.setAlphaAnimation(1F, 0F));
        }
        if (textView != null) {
            textView.setVisibility(VISIBLE);
            textView.startAnimation(AnimationUtils.setAlphaAnimation(0F, 1F));
        }
        isLoading = false;
    }

    public interface OnButtonClickListener {
        void onClick(View v);
    }

}
