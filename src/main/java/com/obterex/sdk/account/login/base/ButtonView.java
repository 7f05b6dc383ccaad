/*
 * Builds an image-backed button whose label swaps to a spinning loading image when it is clicked,
 * so one click runs the listener and later clicks are ignored until stop() brings the label back.
 * The isLoading flag ties the click handler, start() and stop() together, and all sizes go through
 * the size adapter passed to the constructor.
 */
package com.obterex.sdk.account.login.base;

import android.content.Context;
import android.graphics.Color;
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
import com.obterex.sdk.img_loader.ImgLoader;

public class ButtonView extends RelativeLayout {

    /**
     * Set by the click handler and cleared only by stop(); while it is true, clicks are ignored
     * and stop() does its work.
     */
    private boolean isLoading = false;
    private TextView textView;
    private ImageView progressBar;

    private final FunSizeAdapter sizeAdapter;

    public ButtonView(Context context, String title, FunSizeAdapter sizeAdapter) {
        super(context);
        this.sizeAdapter = sizeAdapter;
        initView(title);
    }

    /**
     * Shrinks the view to 95% on press and returns it to full size on release or cancel, each over
     * 150 ms; returning false leaves the event to normal click handling.
     */
    private void addClickScale(View view) {
        if (view == null) {
            return;
        }
        view.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    view.animate().scaleX(1f).scaleY(1f).setDuration(150).start();
                    break;
                case MotionEvent.ACTION_DOWN:
                    view.animate().scaleX(0.95f).scaleY(0.95f).setDuration(150).start();
                    break;
            }
            return false;
        });
    }


    private void createLoadView() {
        progressBar = new ImageView(getContext());
        ImgLoader.load(Constant.image.IMG_LOADING)
                .asDrawable()
                .into(progressBar);
        // A 50 by 50 design-unit square centred over the label and hidden until start().
        LayoutParams progressParam = new LayoutParams(sizeAdapter.realSize(50), sizeAdapter.realSize(50));
        progressParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar.setVisibility(GONE);
        addView(progressBar, progressParam);
    }

    private void createText() {
        textView = new TextView(getContext());
        textView.setId(FunResUtil.generateViewId());
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setTextColor(Color.WHITE);
        LayoutParams textParams = new LayoutParams(LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(textView, textParams);
    }

    /**
     * The label is added before the loading image, so the image draws on top of it; the background
     * image is loaded into the button itself.
     */
    private void initView(String title) {
        isLoading = false;
        ImgLoader.load(Constant.image.IMG_BUTTON)
                .asDrawable()
                .into(this);
        addClickScale(this);
        createText();
        textView.setText(title);
        createLoadView();
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        // Guards against double taps: the first click sets isLoading and shows the spinner before
        // it calls the listener, and the button stays inert until stop() runs.
        setOnClickListener(v -> {
            if(!isLoading){
                isLoading = true;
                start();
                listener.onClick(v);
            }
        });
    }

    public void setText(String title) {
        if (textView != null) {
            textView.setText(title);
        }
    }

    public void setTextColor(int color) {
        if(textView != null) {
            // Passing exactly the COLOR_BUTTON_FALSE value swaps in the disabled background and
            // leaves the text colour as it was; any other colour restores the normal background
            // and applies the colour to the text.
            if (color == Color.parseColor(Constant.color.COLOR_BUTTON_FALSE)) {
                ImgLoader.load(Constant.image.IMG_BUTTON_FALSE)
                        .asDrawable()
                        .into(this);
                return;
            }
            ImgLoader.load(Constant.image.IMG_BUTTON)
                    .asDrawable()
                    .into(this);
            textView.setTextColor(color);
        }
    }

    public void setTextSize(int unit, float size) {
        if(textView != null) {
            textView.setTextSize(unit, size);
        }
    }

    public void start() {
        if (progressBar != null) {
            progressBar.setVisibility(VISIBLE);
            ImgLoader.load(Constant.image.IMG_LOADING)
                    .asDrawable()
                    .into(progressBar);
            // The alpha fade-in and the rotation run together; false gives each animation its own
            // interpolator.
            AnimationSet animationSet = new AnimationSet(false);
            animationSet.addAnimation(AnimationUtils.setAlphaAnimation(0, 1f));
            animationSet.addAnimation(AnimationUtils.setRotateAnimation());
            progressBar.startAnimation(animationSet);
        }
        if (textView != null) {
            textView.setVisibility(GONE);
            textView.startAnimation(AnimationUtils.setAlphaAnimation(1f, 0));
        }
    }

    public void stop() {
        // Does nothing unless a click started loading, so a second call in a row has no effect.
        if(!isLoading) {
            return;
        }
        if (progressBar != null) {
            progressBar.setVisibility(GONE);
            progressBar.clearAnimation();
            progressBar.startAnimation(AnimationUtils.setAlphaAnimation(1f, 0));
        }
        if (textView != null) {
            textView.setVisibility(VISIBLE);
            textView.startAnimation(AnimationUtils.setAlphaAnimation(0, 1f));
        }
        isLoading = false;
    }

    public interface OnButtonClickListener {
        void onClick(View view);
    }
}
