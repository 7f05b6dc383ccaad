/*
 * Builds the privacy popups and the confirms shown over them, filling title, message and button
 * texts from the server's Data and wiring the caller's listeners in button order. The global, KR
 * and exit views go through popup(), which sets their window group, window id, title, message and
 * centring before each caller adds its buttons and calls show. The JP popup uses its own JpPopView
 * card. JpPopView's constructor builds its views, and show fills them from the fields and builder
 * values set beforehand, so all setters must run before show.
 */
package com.lorlabex.privacy.util;

import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlabex.common.view.KGHintView;
import com.lorlabex.common.view.interfaces.OnKGClickListener;
import com.lorlabex.privacy.KGPrivacy;
import com.lorlabex.privacy.data.Data;
import com.lorlabex.privacy.data.PrivacyBean;
import com.lorlabex.privacy.impl.view.KGLocalPrivacyPopView;
import com.lorlabex.privacy.impl.view.KR_PrivacyPopView;
import com.lorlabex.privacy.view.JP_PrivacyPopView;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;

/**
 * Builds and shows the global, KR and JP privacy popups and their exit confirms from the server's
 * data, all in the KGPrivacy window group. Listeners are given in button order: first, second, close.
 */
public class PopWindowUtil {

    /**
     * The first button of the global popup, the global confirm and the KR confirm uses this image;
     * the KR popup uses BTN_GOLD for both of its buttons.
     */
    private static final String BTN_GREY = "android_asset://kg-common-view/sdk__pop_btn_3.png";
    private static final String BTN_GOLD = "android_asset://kg-common-view/sdk__pop_btn_2.png";

    /** Refuse and agree under the content with its document links. */
    public static void showGlobalView(Data data, OnKGClickListener<KGHintView> refuseListener,
                                      OnKGClickListener<KGHintView> agreeListener) {
        // The message is contentSpan rather than plain content, so the document links in the text
        // stay tappable.
        popup(new KGLocalPrivacyPopView(), "global", data, data.contentSpan)
                .setFirstBtnBackground(BTN_GREY)
                .setFirstBtnText(data.btnDisagreeText)
                .setSecondBtnBackground(BTN_GOLD)
                .setSecondBtnText(data.btnAgreeText)
                .setFirstBtnClickListener(refuseListener)
                .setSecondBtnClickListener(agreeListener)
                .show();
    }

    /** The confirm over the global popup after refusing: cancel, exit. */
    public static void showGlobalExitAppView(Data data, OnKGClickListener<KGHintView> cancelListener,
                                             OnKGClickListener<KGHintView> confirmListener,
                                             OnKGClickListener<KGHintView> closeListener) {
        // The chain stops before show so that the close listener can be added only when one is
        // given.
        KGHintView view = popup(new KGLocalPrivacyPopView(), "global_exit", data, data.confirmContent)
                .setFirstBtnBackground(BTN_GREY)
                .setFirstBtnText(data.confirmCancel)
                .setSecondBtnBackground(BTN_GOLD)
                .setSecondBtnText(data.confirmDo)
                .setFirstBtnClickListener(cancelListener)
                .setSecondBtnClickListener(confirmListener);
        // A null closeListener is never passed to the view.
        if (closeListener != null) {
            view.setCloseBtnClickListener(closeListener);
        }
        view.show();
    }

    /** A box for each item of data.agreeArray; agree (usable when all are ticked), agree all, close to refuse. */
    public static void showKrView(Data data, OnKGClickListener<KGHintView> agreeListener,
                                  OnKGClickListener<KGHintView> allAgreeListener,
                                  OnKGClickListener<KGHintView> refuseListener) {
        // The ticked boxes are built from agreeArray, so the list is handed to the KR view before
        // popup and show run.
        KR_PrivacyPopView view = new KR_PrivacyPopView();
        view.setPrivacyList(data.agreeArray);
        popup(view, "kr", data, data.contentSpan)
                .setFirstBtnBackground(BTN_GOLD)
                .setFirstBtnText(data.btnAgreeText)
                .setSecondBtnBackground(BTN_GOLD)
                .setSecondBtnText(data.btnAllAgreeText)
                .setFirstBtnClickListener(agreeListener)
                .setSecondBtnClickListener(allAgreeListener)
                .setCloseBtnClickListener(refuseListener)
                .show();
    }

    /** The confirm over the KR popup after refusing: exit, cancel, close to cancel. */
    public static void showKrExitAppView(Data data, OnKGClickListener<KGHintView> confirmListener,
                                         OnKGClickListener<KGHintView> cancelListener,
                                         OnKGClickListener<KGHintView> closeListener) {
        // The order here is the reverse of the global confirm: exit is the first, grey button and
        // cancel is the second, gold one.
        popup(new KGLocalPrivacyPopView(), "kr_exit", data, data.confirmContent)
                .setFirstBtnBackground(BTN_GREY)
                .setFirstBtnText(data.confirmDo)
                .setSecondBtnBackground(BTN_GOLD)
                .setSecondBtnText(data.confirmCancel)
                .setFirstBtnClickListener(confirmListener)
                .setSecondBtnClickListener(cancelListener)
                .setCloseBtnClickListener(closeListener)
                .show();
    }

    /** The JP popup: content, tip, the terms of use and privacy policy links; refuse, agree, close. */
    public static void showJpView(Data data, OnKGClickListener<JP_PrivacyPopView> refuseListener,
                                  OnKGClickListener<JP_PrivacyPopView> agreeListener,
                                  OnKGClickListener<JP_PrivacyPopView> closeListener,
                                  JP_PrivacyPopView.OnClickLinkListener clickLinkListener) {
        // JpPopView is not a KGHintView, so popup() is not used here; only the window id follows
        // the same KGPrivacy class name plus suffix pattern.
        JpPopView view = new JpPopView();
        // These three texts are kept in fields because JpPopView only reads them in layoutViews,
        // which runs when show is called.
        view.mRefuseText = data.btnDisagreeText;
        view.mAgreeText = data.btnAgreeText;
        view.mTip = data.jpTipMessage;
        view.setWindowId(KGPrivacy.class.getName() + ".jp")
                .setTitleText(data.title)
                .setContent(data.content)
                .setUseTermsData(data.jpUseTerms)
                .setPrivacyPolicyData(data.jpPrivacyPolicy)
                .setFirstBtnListener(refuseListener)
                .setSecondBtnListener(agreeListener)
                .setCloseBtnListener(closeListener)
                .setClickLinkListener(clickLinkListener)
                .show();
    }

    /**
     * Each window id is the KGPrivacy class name plus a dot and the id, for example
     * "com.lorlabex.privacy.KGPrivacy.kr_exit". A null message becomes "" so the view is never
     * handed null.
     */
    private static KGHintView popup(KGHintView view, String id, Data data, CharSequence message) {
        view.setWindowGroupId(KGPrivacy.class.getName())
                .setWindowId(KGPrivacy.class.getName() + "." + id)
                .setTitleText(data.title)
                .setMessage(message == null ? "" : message);
        // Messages keep the view's default gravity unless the server's data asks for them to be
        // centred.
        if (data.isCenter) {
            view.setMessageGravity(Gravity.CENTER);
        }
        return view;
    }

    /**
     * The JP popup's view: a card with the title, a close mark, the content, the two document links, the
     * tip and the refuse and agree buttons. Its views are made in initView (run by the constructor) and
     * filled in layoutViews (run by show).
     */
    static class JpPopView extends JP_PrivacyPopView {
        /**
         * These are package-visible so that showJpView can set them directly before show.
         */
        String mRefuseText, mAgreeText, mTip;
        private TextView mTitleTv, mCloseTv, mContentTv, mUseTermsTv, mPrivacyTv, mTipTv, mRefuseTv, mAgreeTv;

        @Override
        public float calculateScale() {
            // The reference canvas given to UIUtil.calculateScale is 640×1136 in portrait and is
            // swapped to 1136×640 in landscape. The realSize values below are measured on that
            // canvas.
            return UIUtil.calculateScale(isLandscape ? new int[]{1136, 640} : new int[]{640, 1136});
        }

        @Override
        protected int getTitleHeight() {
            // The title row is 58 units high, and the close mark is a 58-unit square (see
            // initView).
            return realSize(58);
        }

        @Override
        protected void initView() {
            // The card is 608 units wide and centred, which leaves 16 units on each side of a
            // 640-unit-wide canvas. It has no top padding because the title row supplies that
            // height.
            LinearLayout card = new LinearLayout(getContext());
            card.setOrientation(LinearLayout.VERTICAL);
            card.setBackgroundColor(Color.rgb(43, 40, 36));
            card.setPadding(realSize(20), 0, realSize(20), realSize(16));
            RelativeLayout.LayoutParams cardLp = new RelativeLayout.LayoutParams(realSize(608), RelativeLayout.LayoutParams.WRAP_CONTENT);
            cardLp.addRule(RelativeLayout.CENTER_IN_PARENT);
            addView(card, cardLp);

            RelativeLayout titleRow = new RelativeLayout(getContext());
            // Here -1 is MATCH_PARENT, so the title row spans the card's inner width.
            card.addView(titleRow, new LinearLayout.LayoutParams(-1, getTitleHeight()));
            mTitleTv = text(30, Color.rgb(230, 216, 188));
            mTitleTv.setGravity(Gravity.CENTER);
            // The title fills the whole row and is centred there. The close mark is added after
            // it, on the right, so it sits over the end of the title area.
            titleRow.addView(mTitleTv, new RelativeLayout.LayoutParams(-1, -1));
            mCloseTv = text(30, Color.rgb(230, 216, 188));
            mCloseTv.setText("×");
            mCloseTv.setGravity(Gravity.CENTER);
            RelativeLayout.LayoutParams closeLp = new RelativeLayout.LayoutParams(getTitleHeight(), getTitleHeight());
            closeLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            titleRow.addView(mCloseTv, closeLp);

            mContentTv = text(22, Color.rgb(173, 164, 147));
            // Without LinkMovementMethod, the clickable spans in the content text would not react
            // to taps.
            mContentTv.setMovementMethod(LinkMovementMethod.getInstance());
            card.addView(mContentTv);
            // Both document links are always added here. bindLink hides a link when its data is
            // missing.
            mUseTermsTv = link();
            card.addView(mUseTermsTv);
            mPrivacyTv = link();
            card.addView(mPrivacyTv);
            mTipTv = text(18, Color.rgb(173, 164, 147));
            card.addView(mTipTv);

            // The two 259-unit buttons plus the 20-unit gap take 538 units, which fits inside the
            // card's 568-unit inner width (608 minus 20 of padding on each side).
            LinearLayout btns = new LinearLayout(getContext());
            btns.setGravity(Gravity.CENTER);
            btns.setPadding(0, realSize(12), 0, 0);
            card.addView(btns);
            mRefuseTv = button(Color.rgb(120, 116, 108));
            btns.addView(mRefuseTv, new LinearLayout.LayoutParams(realSize(259), realSize(64)));
            mAgreeTv = button(Color.rgb(176, 132, 48));
            LinearLayout.LayoutParams agreeLp = new LinearLayout.LayoutParams(realSize(259), realSize(64));
            agreeLp.leftMargin = realSize(20);
            btns.addView(mAgreeTv, agreeLp);
        }

        @Override
        protected void layoutViews() {
            // mTitleText, mContent and the link data are the values given to the builder setters
            // in showJpView. Reading them here means they take effect only at show.
            mTitleTv.setText(mTitleText);
            mContentTv.setText(mContent);
            bindLink(mUseTermsTv, mUseTermsData);
            bindLink(mPrivacyTv, mPrivacyPolicyData);
            mTipTv.setText(mTip);
            // The tip is hidden when it is null or empty, so no blank line is left above the
            // buttons.
            mTipTv.setVisibility(TextUtils.isEmpty(mTip) ? GONE : VISIBLE);
            mRefuseTv.setText(mRefuseText);
            mAgreeTv.setText(mAgreeText);
            // Listeners are checked for null when the tap happens, so a missing listener makes
            // that button do nothing.
            mRefuseTv.setOnClickListener(v -> {
                if (mFirstBtnListener != null) mFirstBtnListener.onClick(this, v);
            });
            mAgreeTv.setOnClickListener(v -> {
                if (mSecondBtnListener != null) mSecondBtnListener.onClick(this, v);
            });
            mCloseTv.setOnClickListener(v -> {
                if (mCloseBtnListener != null) mCloseBtnListener.onClick(this, v);
            });
        }

        /**
         * A null bean, or one with an empty value, hides the link. Otherwise the link shows the
         * bean's value, and a tap hands that bean to the link listener.
         */
        private void bindLink(TextView view, PrivacyBean bean) {
            if (bean == null || TextUtils.isEmpty(bean.getValue())) {
                view.setVisibility(GONE);
                return;
            }
            view.setText(bean.getValue());
            view.setOnClickListener(v -> {
                if (mClickLinkListener != null) mClickLinkListener.onClick(this, bean);
            });
        }

        private TextView text(float size, int color) {
            TextView view = new TextView(getContext());
            view.setId(VTools.getId());
            // The size is given in pixels because realSizeF already yields the scaled pixel size,
            // so density is not applied a second time.
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(size));
            view.setTextColor(color);
            return view;
        }

        private TextView link() {
            TextView view = text(22, Color.parseColor("#4081cc"));
            // The underline flag is ORed into the existing paint flags so the flags already set
            // are kept.
            view.setPaintFlags(view.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            view.setPadding(0, realSize(8), 0, 0);
            return view;
        }

        /**
         * The JP buttons use a flat colour, not the BTN_GREY or BTN_GOLD images, and are kept to a
         * single line.
         */
        private TextView button(int color) {
            TextView view = text(26, Color.rgb(235, 229, 217));
            view.setGravity(Gravity.CENTER);
            view.setSingleLine();
            view.setBackgroundColor(color);
            return view;
        }
    }
}
