/*
 * Builds a non-cancelable hint dialog around one centred background image. initView lays out,
 * relative to that image, a title strip along its top edge, a button row near its bottom edge, and
 * a message area filling the space between them. createCloseButton reads tv_title's layout params,
 * so it needs initView to have created and added tv_title first. layoutViews puts whichever of
 * tv_first and tv_second are set into rl_btns, and it reads the row width that initView gave
 * rl_btns.
 */
package com.lorlabex.common.view.impl;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlabex.common.view.KGHintView;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;

public final class KGHintViewImpl extends KGHintView {

    public KGHintViewImpl() {

        super(KGTools.getActivity());

        setCancelable(false);
    }

    @Override
    public float calculateScale() {

        return UIUtil.calculateScale(new int[]{1334, 750});
    }

    @Override
    protected TextView createBtnView() {

        final TextView textView = new TextView(getContext());
        textView.setId(VTools.getId());
        textView.setSingleLine();
        textView.setTextColor(Color.rgb(0xfb, 0xdc, 0xdd));
        textView.setGravity(Gravity.CENTER);

        final int padding_hor = realSize(15);
        final int padding_ver = realSize(10);
        textView.setPadding(padding_hor, padding_ver, padding_hor, padding_ver);
        // The button is 74 units tall, the same as the rl_btns row set up in initView, so each
        // button fills the row's height.
        textView.setLayoutParams(new RelativeLayout.LayoutParams(realSize(237), realSize(74)));

        return textView;
    }

    @Override
    protected void createCloseButton() {

        iv_close = new ImageView(getContext());
        iv_close.setScaleType(ImageView.ScaleType.FIT_XY);
        // The title's layout params are read so the icon can be centred vertically inside the
        // title strip. They exist only because initView already passed them to addView.
        final ViewGroup.LayoutParams lp_title = tv_title.getLayoutParams();

        final int width = realSize(30);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, width);
        lp.addRule(RelativeLayout.ALIGN_TOP, tv_title.getId());
        lp.addRule(RelativeLayout.ALIGN_RIGHT, tv_title.getId());
        // This centres the icon within the title height, using integer division. If realSize
        // returned its input unchanged, the margin would be (55 - 30) / 2 = 12.
        lp.topMargin = (lp_title.height - width) / 2;
        // The title matches the background's width and left edge, so aligning to the title's right
        // edge and adding this margin places the icon 33 units inside the background's right edge.
        lp.rightMargin = realSize(33);

        addView(iv_close, lp);

        ImgLoader.load("android_asset://kg-common-view/sdk__pop_close.png")
                .skipMemoryCache()
                .size(lp.width, lp.height)
                .into(iv_close);

    }

    @Override
    protected void initView() {

        final ImageView iv_bg = new ImageView(getContext());
        iv_bg.setId(VTools.getId());
        iv_bg.setScaleType(ImageView.ScaleType.FIT_XY);
        // The background is 662 by 402 units and centred. Every other child in this dialog is
        // positioned against its id.
        final RelativeLayout.LayoutParams lp_bg = new RelativeLayout.LayoutParams(realSize(662), realSize(402));
        lp_bg.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(iv_bg, lp_bg);

        ImgLoader.load("android_asset://kg-common-view/sdk__pop_window_bg.png")
                .skipMemoryCache()
                .size(lp_bg.width, lp_bg.height)
                .into(iv_bg);

        final int height_title = realSize(55);
        tv_title = new TextView(getContext());
        tv_title.setId(VTools.getId());
        tv_title.setSingleLine();
        tv_title.setTextColor(Color.rgb(0xf9, 0xf0, 0xcb));
        tv_title.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        tv_title.setPadding(realSize(50), 0, 0, 0);
        // The title spans the full background width at its top-left corner. Its 50-unit left
        // padding keeps the text away from the frame edge.
        final RelativeLayout.LayoutParams lp_title = new RelativeLayout.LayoutParams(lp_bg.width, height_title);
        lp_title.addRule(RelativeLayout.ALIGN_LEFT, iv_bg.getId());
        lp_title.addRule(RelativeLayout.ALIGN_TOP, iv_bg.getId());
        addView(tv_title, lp_title);

        rl_btns = new RelativeLayout(getContext());
        rl_btns.setId(VTools.getId());
        // The button row matches the background width and sits 35 units above the background's
        // bottom edge.
        final RelativeLayout.LayoutParams lp_btns = new RelativeLayout.LayoutParams(lp_bg.width, realSize(74));
        lp_btns.addRule(RelativeLayout.ALIGN_BOTTOM, iv_bg.getId());
        lp_btns.addRule(RelativeLayout.ALIGN_LEFT, iv_bg.getId());
        lp_btns.bottomMargin = realSize(35);
        addView(rl_btns, lp_btns);

        final int margin_hor_message_left = realSize(50);
        final int margin_hor_message_right = realSize(75);
        tv_message = new TextView(getContext());
        tv_message.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        tv_message.setTextColor(Color.rgb(0x93, 0xb7, 0xb5));

        // The message height is whatever is left after the title and the button row, including
        // their margins. The title's margins are never set, so they stay 0. In units: 402 - 55 - 0
        // - 0 - 74 - 0 - 35 = 238.
        final int height_message = lp_bg.height
                - lp_title.height - lp_title.topMargin - lp_title.bottomMargin
                - lp_btns.height - lp_btns.topMargin - lp_btns.bottomMargin;

        // The width is the background width minus both side margins: 662 - 50 - 75 = 537 units.
        // BELOW and ABOVE also pin the message vertically between the title and the buttons.
        RelativeLayout.LayoutParams lp_message = new RelativeLayout.LayoutParams(lp_bg.width - margin_hor_message_left - margin_hor_message_right, height_message);
        lp_message.leftMargin = margin_hor_message_left;
        lp_message.rightMargin = margin_hor_message_right;
        lp_message.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp_message.addRule(RelativeLayout.BELOW, tv_title.getId());
        lp_message.addRule(RelativeLayout.ABOVE, rl_btns.getId());

        addView(tv_message, lp_message);
    }

    @Override
    protected void layoutViews() {

        // With two buttons, the spare width is split evenly onto the outer edges, and margin_hor
        // is split between the inner edges. For example, (662 - 50 - 237 - 237) / 2 = 69, which
        // gives 69 + 237 + 25 + 25 + 237 + 69 = 662.
        if (null != tv_first && null != tv_second) {
            RelativeLayout.LayoutParams lp_left = (RelativeLayout.LayoutParams) tv_first.getLayoutParams();
            RelativeLayout.LayoutParams lp_right = (RelativeLayout.LayoutParams) tv_second.getLayoutParams();

            int layout_width = rl_btns.getLayoutParams().width;

            final int margin_hor = realSize(50);
            int margin_hor_left = (layout_width - margin_hor - lp_left.width - lp_right.width) / 2;
            lp_left.leftMargin = lp_right.rightMargin = margin_hor_left;
            lp_left.rightMargin = lp_right.leftMargin = margin_hor / 2;

            rl_btns.addView(tv_first, lp_left);

            // Only the second button is pinned to the right. The first stays at the row's left
            // edge, offset by its left margin.
            lp_right.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rl_btns.addView(tv_second, lp_right);
        } else if (null != tv_first) {
            RelativeLayout.LayoutParams lp_left = (RelativeLayout.LayoutParams) tv_first.getLayoutParams();
            lp_left.addRule(RelativeLayout.CENTER_IN_PARENT);
            rl_btns.addView(tv_first, lp_left);
        } else if (null != tv_second) {
            RelativeLayout.LayoutParams lp_right = (RelativeLayout.LayoutParams) tv_second.getLayoutParams();
            lp_right.addRule(RelativeLayout.CENTER_IN_PARENT);
            rl_btns.addView(tv_second, lp_right);
        }
    }
}
