/*
 * Presents a BindRoleView for the current user inside a LinearLayout that also holds a blank
 * weighted filler, sliding in from the right when shown. In landscape the filler and the role view
 * sit side by side with equal weight. In portrait they stack with weights 4 and 1, and
 * portrait-only slogan and close views are created first. Confirming reports role-binding success
 * to CallbackManager and closes every "fp-user-center" view. Closing the toolbar also closes them
 * and records a bind-cancel click.
 */
package com.obterex.sdk.account.presenter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunBiUtils;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.CallbackManager;
import com.obterex.sdk.notice.utils.AnimationUtils;
import com.obterex.sdk.account.utils.DensityUtils;
import com.obterex.sdk.account.view.login.BindRoleView;

public class FPBindRoleView extends FPUserBaseView<FPBindRoleView> {

    private static final String PAGE_ID = "fp-bind-role";

    public FPBindRoleView(Context context) {
        super(context);
        setGroupAndViewId("fp-user-center", PAGE_ID);
        setCancelable(true);
        initView();
    }

    private void initView() {
        LinearLayout mainLayout = new LinearLayout(getContext());
        mainLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (DensityUtils.isLandscape(getContext())) {
            mainLayout.setOrientation(LinearLayout.HORIZONTAL);
            View contentView = new View(getContext());
            LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            contentParams.weight = 1;
            mainLayout.addView(contentView, contentParams);
        } else {
            createPortraitSloganView();
            mainLayout.setOrientation(LinearLayout.VERTICAL);
            View contentView = new View(getContext());
            LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            contentParams.weight = 4;
            mainLayout.addView(contentView, contentParams);
            createPortraitCloseView();
        }

        // The current user is passed as-is to BindRoleView; this class does not check it for null.
        FPUser fpUser = AccountManager.getInstance().getFpUser();
        BindRoleView bindRoleView = new BindRoleView(getContext(), fpUser);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.weight = 1;
        mainLayout.addView(bindRoleView, params);
        addView(mainLayout);
        bindRoleView.setOnViewListener(new BindRoleView.OnViewListener() {
            @Override
            public void onConfirm() {
                // The success flag is set before the whole "fp-user-center" group is closed.
                CallbackManager.getInstance().setBindRoleSuccess();
                FunViewManager.closeAllView("fp-user-center");
            }

            @Override
            public void onToolbarClosed() {
                FunViewManager.closeAllView("fp-user-center");
                FunBiUtils.clickBindCancel();
            }
        });
    }

    public static void showView() {
        ThreadUtil.runOnUI(() -> {
            // The slide-in animation starts only after FunViewManager has shown the view.
            FPBindRoleView mFPBindRoleView = new FPBindRoleView(FunSdk.getActivity());
            FunViewManager.showView(mFPBindRoleView);
            mFPBindRoleView.startAnimation(AnimationUtils.inFromRightAnimation());
        });
    }

    @Override
    public void closeCurrentView() {
        // Overrides the base close so the slide-out plays first. Removal of viewImpl() from its
        // parent is posted to the message queue rather than done immediately, and is skipped when
        // the parent is not a ViewGroup.
        startAnimation(AnimationUtils.outToRightAnimation());
        post(() -> {
            ViewParent parent = getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(viewImpl());
            }
        });
    }

}
