/*
 * Abstract hint dialog built on KGViewGroup whose setters fill in a title, a message,
 * remaining-time text and up to two buttons, each returning this so calls can be chained. The
 * constructor computes SCALE before calling initView, so subclasses can size their widgets with
 * realSize while building them. The two button views are created lazily through createBtnView by
 * whichever first or second button setter runs first, and the close button is made when its
 * listener is set. show() runs layoutViews and then hands the view to KGTools.showKGView. When the
 * view is detached, the closed listener is notified.
 */
package com.lorlabex.common.view;

import android.app.Activity;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorlabex.common.view.impl.KGHintViewImpl;
import com.lorlabex.common.view.interfaces.OnKGClickListener;
import com.lorlabex.tools.ICalRealScale;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.widget.KGViewGroup;
import com.lorlabex.tools.widget.OnKGViewClosedListener;

import kg.sdk.common.view.Version;

public abstract class KGHintView extends KGViewGroup implements ICalRealScale {

    protected TextView        tv_title;
    protected ScrollView      scrollView;
    protected TextView        tv_message;
    protected TextView        tv_time;
    protected ImageView       iv_close;
    protected RelativeLayout  rl_btns;
    protected TextView        tv_first;
    protected TextView        tv_second;
    /**
     * Factor from calculateScale that turns design sizes into pixels; realSize and realSizeF both
     * multiply by it.
     */
    protected float           SCALE;

    static {
        // Runs once, when the class is first loaded, not once per instance.
        Version.print();
    }

    protected abstract void initView();
    protected abstract void layoutViews();
    protected abstract void createCloseButton();
    protected abstract TextView createBtnView();

    public static KGHintView create() {
        return new KGHintViewImpl();
    }


    protected OnKGViewClosedListener mOnViewClosedListener;



    public KGHintView(Activity context) {
        super(context);

        // Must come before initView, because subclasses may call realSize while building views and
        // would otherwise see the float default of 0.
        SCALE = calculateScale();
        initView();
    }

    @Override
    public float currentScale() {
        return this.SCALE;
    }

    public KGHintView setOnKGViewClosedListener(OnKGViewClosedListener l) {
        mOnViewClosedListener = l;
        return this;
    }

    public KGHintView setWindowGroupId(String groupId) {
        setWindowGroup(groupId);
        return this;
    }

    public KGHintView setWindowId(String windowId) {
        setWindowIdentifier(windowId);
        return this;
    }

    public void show() {
        // Called at show time, after the setters, so the buttons and close button they created
        // already exist when layoutViews runs.
        layoutViews();
        KGTools.showKGView(this);
    }

    public int realSize(float f) {
        // Truncates toward zero: with SCALE 1.5, realSize(25) gives 37, not 37.5.
        return (int) (this.SCALE * f);
    }

    public float realSizeF(float f) {
        return this.SCALE * f;
    }


    public KGHintView setTitleText(String title) {
        // The 30 design units set the starting text size (45 px at SCALE 1.5). autoFitText then
        // fits the title into the width and height read from tv_title's layout params, so initView
        // must have given it layout params.
        tv_title.getPaint().setTextSize(this.realSizeF(30.f));
        ViewGroup.LayoutParams params = tv_title.getLayoutParams();
        TvUtil.autoFitText(tv_title, title, params.width, params.height);
        return this;
    }

    public KGHintView setMessage(CharSequence msg) {
        tv_message.getPaint().setTextSize(this.realSizeF(22.f));
        ViewGroup.LayoutParams params = tv_message.getLayoutParams();
        // toString drops any spans in msg, so use setSpanMessage for styled or clickable text.
        TvUtil.autoFitMoreLineWithNoPadding(tv_message, msg.toString(), params.width, params.height);
        return this;
    }

    public KGHintView setMessageGravity(int gravity) {
        tv_message.setGravity(gravity);
        return this;
    }

    public KGHintView setSpanMessage(CharSequence msg) {
        tv_message.getPaint().setTextSize(this.realSizeF(22.f));
        // LinkMovementMethod makes link spans in msg respond to taps. Unlike setMessage, no
        // auto-fitting is applied here.
        tv_message.setMovementMethod(LinkMovementMethod.getInstance());
        tv_message.setText(msg);
        return this;
    }

    public KGHintView setRemandTime(CharSequence time) {
        // Sets only the text size and the text, with no fitting to bounds.
        tv_time.getPaint().setTextSize(this.realSizeF(18.f));
        tv_time.setText(time);
        return this;
    }

    public KGHintView setCloseBtnClickListener(OnKGClickListener f) {
        // Creates iv_close before the listener is attached, so this can be the first call that
        // touches the close button.
        createCloseButton();
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback receives this hint view as well as the tapped view.
                f.onClick(KGHintView.this, v);
            }
        });
        return this;
    }

    public KGHintView setFirstBtnBackground(String rUrl) {

        // Created lazily, so any first-button setter may run first; later calls reuse the same
        // view.
        if (tv_first == null) {
            tv_first = this.createBtnView();
        }

        ViewGroup.LayoutParams params = tv_first.getLayoutParams();
        // The image is loaded at the button's layout-param size and bypasses the memory cache.
        ImgLoader.load(rUrl).skipMemoryCache().asDrawable().size(params.width, params.height).into(tv_first);
        return this;
    }

    public KGHintView setSecondBtnBackground(String rUrl) {

        // Same lazy creation as tv_first, so the second button exists only once a second-button
        // setter has been called.
        if (tv_second == null) {
            tv_second = this.createBtnView();
        }

        ViewGroup.LayoutParams params = tv_second.getLayoutParams();
        ImgLoader.load(rUrl).skipMemoryCache().asDrawable().size(params.width, params.height).into(tv_second);
        return this;
    }

    public KGHintView setFirstBtnText(String text) {

        if (tv_first == null) {
            tv_first = this.createBtnView();
        }

        // 26 design units is the starting size before autoFitText fits the text into the button's
        // layout bounds.
        tv_first.getPaint().setTextSize(this.realSizeF(26.f));

        ViewGroup.LayoutParams params = tv_first.getLayoutParams();
        TvUtil.autoFitText(tv_first, text, params.width, params.height);
        return this;
    }

    public KGHintView setSecondBtnText(String text) {

        if (tv_second == null) {
            tv_second = this.createBtnView();
        }

        tv_second.getPaint().setTextSize(this.realSizeF(26.f));

        ViewGroup.LayoutParams params = tv_second.getLayoutParams();
        TvUtil.autoFitText(tv_second, text, params.width, params.height);
        return this;
    }

    public KGHintView setFirstBtnTextColor(int color) {

        if (tv_first == null) {
            tv_first = this.createBtnView();
        }

        tv_first.setTextColor(color);
        return this;
    }

    public KGHintView setSecondBtnTextColor(int color) {

        if (tv_second == null) {
            tv_second = this.createBtnView();
        }

        tv_second.setTextColor(color);
        return this;
    }

    public KGHintView setFirstBtnClickListener(OnKGClickListener<KGHintView> f) {

        if (tv_first == null) {
            tv_first = this.createBtnView();
        }

        // Replaces any listener set earlier on this button; the callback gets this hint view and
        // the tapped view.
        tv_first.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                f.onClick(KGHintView.this, v);
            }
        });

        return this;
    }

    public KGHintView setSecondBtnClickListener(OnKGClickListener f) {

        if (tv_second == null) {
            tv_second = this.createBtnView();
        }

        tv_second.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                f.onClick(KGHintView.this, v);
            }
        });

        return this;
    }


    @Override
    protected void onDetached() {
        // Detaching the view, however it is closed, is what fires the closed listener; with no
        // listener set, nothing happens.
        if (mOnViewClosedListener != null) {
            mOnViewClosedListener.onClosed(this);
        }
    }
}
