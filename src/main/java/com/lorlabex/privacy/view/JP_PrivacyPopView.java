/*
 * An abstract full-screen privacy popup on KGViewGroup with a translucent black backdrop, placed
 * in the KGPrivacy window group by default. The constructor fixes the scale once through
 * calculateScale and then calls initView. Subclasses build their views there and may arrange them
 * in layoutViews, which show runs before handing the view to KGTools.showKGView. Chained setters
 * store the content, the title, two PrivacyBean entries and the button and link listeners for
 * subclasses to use.
 */
package com.lorlabex.privacy.view;

import android.graphics.Color;

import com.lorlabex.common.view.interfaces.OnKGClickListener;
import com.lorlabex.privacy.KGPrivacy;
import com.lorlabex.privacy.data.PrivacyBean;
import com.lorlabex.tools.ICalRealScale;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.callback.ICallback;
import com.lorlabex.tools.widget.KGViewGroup;

@SuppressWarnings({"unused", "RedundantSuppression"})
public abstract class JP_PrivacyPopView extends KGViewGroup implements ICalRealScale {

    // Final and computed once in the constructor, so a later orientation change does not affect
    // realSize.
    protected final float mScale;
    protected CharSequence mContent;
    protected OnClickLinkListener mClickLinkListener;
    protected OnKGClickListener<JP_PrivacyPopView> mFirstBtnListener;
    protected OnKGClickListener<JP_PrivacyPopView> mSecondBtnListener;
    protected OnKGClickListener<JP_PrivacyPopView> mCloseBtnListener;
    protected PrivacyBean mPrivacyPolicyData;
    protected PrivacyBean mUseTermsData;
    protected CharSequence mTitleText;
    private ICallback setViewAction;

    public JP_PrivacyPopView() {
        super(KGTools.getActivity());
        // ARGB: black with alpha 0x96 (150 of 255), which dims whatever is behind the popup.
        setBackgroundColor(Color.parseColor("#96000000"));
        setWindowGroup(KGPrivacy.class.getName());
        // calculateScale and initView run here, from the superclass constructor. Subclass
        // overrides therefore run before the subclass's own field initializers, and mScale is
        // still 0 while calculateScale runs.
        mScale = calculateScale();
        initView();
    }


    @Override
    public float currentScale() {
        return mScale;
    }

    protected abstract int getTitleHeight();

    protected abstract void initView();

    // Does nothing by default; show calls it before each display.
    protected void layoutViews() {}

    @Override
    public int realSize(float value) {
        // The cast truncates: scale 0.75 and value 10 gives 7.
        return (int) (mScale * value);
    }

    @Override
    public float realSizeF(float value) {
        return mScale * value;
    }

    protected JP_PrivacyPopView self() {
        return this;
    }

    public JP_PrivacyPopView setClickLinkListener(OnClickLinkListener clickLinkListener) {
        mClickLinkListener = clickLinkListener;
        return this;
    }

    public JP_PrivacyPopView setCloseBtnListener(OnKGClickListener<JP_PrivacyPopView> closeBtnListener) {
        mCloseBtnListener = closeBtnListener;
        return this;
    }

    public JP_PrivacyPopView setContent(CharSequence content) {
        mContent = content;
        return this;
    }

    public JP_PrivacyPopView setFirstBtnListener(OnKGClickListener<JP_PrivacyPopView> firstBtnListener) {
        mFirstBtnListener = firstBtnListener;
        return this;
    }


    public JP_PrivacyPopView setPrivacyPolicyData(PrivacyBean privacyPolicyData) {
        mPrivacyPolicyData = privacyPolicyData;
        return this;
    }

    public JP_PrivacyPopView setSecondBtnListener(OnKGClickListener<JP_PrivacyPopView> secondBtnListener) {
        mSecondBtnListener = secondBtnListener;
        return this;
    }

    public JP_PrivacyPopView setTitleText(CharSequence titleText) {
        mTitleText = titleText;
        return this;
    }

    public JP_PrivacyPopView setUseTermsData(PrivacyBean useTermsData) {
        mUseTermsData = useTermsData;
        return this;
    }

    public JP_PrivacyPopView setWindowGroupId(String windowGroupId) {
        this.setWindowGroup(windowGroupId);
        return this;
    }

    public JP_PrivacyPopView setWindowId(String windowId) {
        this.setWindowIdentifier(windowId);
        return this;
    }

    // Layout runs on every call, so calling show twice runs layoutViews twice.
    public void show() {
        layoutViews();
        KGTools.showKGView(this);
    }

    // A non-null callback is kept and run on this popup before show; null goes straight to show.
    public <T extends JP_PrivacyPopView> void show(ICallback<T> setViewAction) {
        if (setViewAction != null) {
            this.setViewAction = setViewAction;
            this.setViewAction.callback(this);
        }
        show();
    }

    // Receives the popup and the PrivacyBean of the link that was tapped; the instance is stored
    // by setClickLinkListener for subclasses.
    public interface OnClickLinkListener {
        void onClick(JP_PrivacyPopView popView, PrivacyBean privacyBean);
    }
}
