/*
 * Builds a horizontally scrolling row of third-party login icons below a given view in a
 * RelativeLayout, plus a right-arrow hint that shows when more icons lie off screen. createView
 * must run first: it creates the scroll view, the inner row and the arrow, and the other methods
 * add to that row. addThirds lays out fixed-size icons with equal gaps and reports taps through
 * OnThirViewListener. addThird adds one weighted slot with its own click listener and checks after
 * layout whether the arrow is needed. Sizes are given in units of a 1332 by 750 design and scaled
 * by FunSizeAdapter.
 */
package com.obterex.sdk.account.login.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.obterex.sdk.account.login.base.Constant;
import com.obterex.sdk.img_loader.ImgLoader;

import java.util.List;

public class ThirdView {

    private final int px25;

    Context context;
    LinearLayout linerView;
    HorizontalScrollView rootView;
    private ImageView scrollArrow;
    private OnThirViewListener onThirViewListener;

    private int width, height;

    FunSizeAdapter funSizeAdapter = FunSizeAdapter.obtain(1332, 750);

    {
        // Runs before any constructor body, so px25 is ready for the scroll check; it is the slack
        // at the end of the row within which the end counts as reached.
        px25 = funSizeAdapter.realSize(25);
    }

    public void createView(Context context,
                           ViewGroup viewGroup,
                           int topToBottomOfId) {
        this.context = context;
        width = funSizeAdapter.realSize(520);
        height = funSizeAdapter.realSize(60);
        RelativeLayout.LayoutParams layoutParams;
        {
            layoutParams = new RelativeLayout.LayoutParams(width, height);
            layoutParams.addRule(RelativeLayout.BELOW, topToBottomOfId);
        }
        {
            linerView = new LinearLayout(context);
            linerView.setOrientation(LinearLayout.HORIZONTAL);
            linerView.setGravity(Gravity.CENTER);
            rootView = new HorizontalScrollView(context) {
                @Override
                protected void onScrollChanged(int l, int t, int oldl, int oldt) {
                    super.onScrollChanged(l, t, oldl, oldt);
                    // Hides the arrow once the right edge of the visible area is within px25 of
                    // the row's end, and shows it otherwise, including after scrolling back.
                    // Example: with a 1000 px row, a 520 px viewport and px25 of 25, the arrow
                    // disappears for any scroll offset above 455.
                    int visibility = (l + ThirdView.this.rootView.getWidth()
                            > linerView.getWidth() - px25) ?
                            View.GONE : View.VISIBLE;
                    // scrollArrow is created after rootView in createView, but this only runs on a
                    // scroll, by which time the arrow exists.
                    scrollArrow.setVisibility(visibility);
                }
            };
            rootView.setHorizontalScrollBarEnabled(false);
            rootView.setId(FunResUtil.generateViewId());
            int dp60 = funSizeAdapter.realSize(60);
            layoutParams.topMargin = funSizeAdapter.realSize(20);
            layoutParams.setMarginStart(dp60);
            layoutParams.setMarginEnd(dp60);
            rootView.addView(linerView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            viewGroup.addView(rootView, layoutParams);
        }
        {
            scrollArrow = new ImageView(context);
            scrollArrow.setId(FunResUtil.generateViewId());
            int iconSize = funSizeAdapter.realSize(36);
            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(iconSize, iconSize);
            layoutParams2.addRule(RelativeLayout.ALIGN_TOP, rootView.getId());
            layoutParams2.addRule(RelativeLayout.ALIGN_BOTTOM, rootView.getId());
            // Pinned to the parent's end and matched to the scroll view's top and bottom, so the
            // arrow sits level with the row at its right side.
            layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_END);
            layoutParams2.setMarginEnd(funSizeAdapter.realSize(39));
            viewGroup.addView(scrollArrow, layoutParams2);
            ImgLoader.load("android_asset://fp_res/fp__arrow_right.png").into(scrollArrow);
            scrollArrow.setVisibility(View.GONE);
        }
    }

    public int getId() {
        return rootView.getId();
    }

    public void addThirds(List<Constant.LoginType> loginTypes, int gravity) {
        int iconWidth = funSizeAdapter.realSize(60);
        // Splits the width left after the icons into n+1 equal gaps using integer division. In
        // design units with 3 types that is (520 - 180) / 4 = 85 per gap. Only each icon's left
        // margin is set, so the last gap stays empty, and with 9 or more types the gap goes
        // negative.
        int marginWidth = (width - loginTypes.size() * iconWidth) / (loginTypes.size() + 1);
        for (int x = 0; x < loginTypes.size(); ++x) {
            Constant.LoginType type = loginTypes.get(x);
            LinearLayout.LayoutParams containerParams;
            {
                LinearLayout linearLayout = new LinearLayout(context);
                linearLayout.setGravity(gravity);
                containerParams = new LinearLayout.LayoutParams(iconWidth, iconWidth);
                containerParams.setMargins(marginWidth, 0, 0, 0);
                ImageView imageView = new ImageView(context);
                LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
                        funSizeAdapter.realSize(60), funSizeAdapter.realSize(60));
                ImgLoader.load(type.icon).into(imageView);
                linearLayout.addView(imageView, imageParams);
                // Reads the listener when the icon is tapped, so setOnThirViewListener can be
                // called before or after this; with no listener set, taps do nothing.
                imageView.setOnClickListener(v -> {
                    if (onThirViewListener != null) {
                        onThirViewListener.onClick(type);
                    }
                });
                // Icons are attached only if createView has already built the row.
                if(linerView != null) {
                    linerView.addView(linearLayout, containerParams);
                }
            }
        }
    }

    public View addThird(String imgUrl, int gravity, View.OnClickListener listener) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setGravity(gravity);
        // Zero width with weight 1 makes every slot added this way share the row's width equally.
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(0, funSizeAdapter.realSize(60));
        containerParams.weight = 1;
        if(linerView != null) {
            linerView.addView(linearLayout, containerParams);
            // Posted so the widths are measured first; this check only turns the arrow on, never
            // off.
            rootView.post(() -> {
                if (linerView.getWidth() > ThirdView.this.rootView.getWidth()) {
                    scrollArrow.setVisibility(View.VISIBLE);
                }
            });
        }

        ImageView imageView = new ImageView(context);
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
                funSizeAdapter.realSize(60), funSizeAdapter.realSize(60));
        ImgLoader.load(imgUrl).into(imageView);
        linearLayout.addView(imageView, imageParams);
        imageView.setOnClickListener(listener);
        // Returns the slot container rather than the image, so the caller gets the view that sits
        // in the row.
        return linearLayout;
    }

    public void setOnThirViewListener(OnThirViewListener onThirViewListener) {
        this.onThirViewListener = onThirViewListener;
    }

    public interface OnThirViewListener {
        void onClick(Constant.LoginType loginType);
    }
}
