/*
 * Static helpers that open an app's Play Store listing, start the Play Core in-app review flow, or
 * open a deep link with a store fallback. Every method takes its activity from
 * KGTools.getActivity(), returns nothing and reports problems only through logs.
 */
package com.lorlabex.tools;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

public final class AppStoreUtil {

    /**
     * 是否支持InAppReview
     *
     * @return true表示支持
     */
    public static boolean isSupportedInAppReview() {
        // This Lollipop floor gates both the in-app review and the deep-link path below.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * 拉起谷歌商店中的app详情页
     */
    public static void openAppStore() {
        try {
            String lPackageName = KGTools.getActivity().getPackageName();
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            // Pinning the package to the Play Store app keeps browsers from taking the URL; if the
            // store app is absent, startActivity throws and the catch logs it.
            marketIntent.setPackage("com.android.vending");
            marketIntent.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + lPackageName));
            KGTools.getActivity().startActivity(marketIntent);
        } catch (Exception e) {
            Log.w("[sdk-log]", "[AppStoreUtil|openStore] open Google Play failed", e);
        }
    }

    /**
     * 不跳出界面打开评价
     */
    public static void openInAppReview() {
        if (!isSupportedInAppReview()) {
            KGLog.d("[sdk-log]", "device no support!");
        } else {
            ReviewManager manager = ReviewManagerFactory.create(KGTools.getActivity());
            // Review is two asynchronous steps: requestReviewFlow yields a ReviewInfo, and
            // launchReviewFlow can only be called with it inside this completion callback.
            manager.requestReviewFlow().addOnCompleteListener(requestTask -> {
                if (requestTask.isSuccessful()) {
                    ReviewInfo reviewInfo = requestTask.getResult();
                    // The listener never inspects flowTask, so this log appears whether or not a
                    // dialog was shown.
                    manager.launchReviewFlow(KGTools.getActivity(), reviewInfo)
                            .addOnCompleteListener(flowTask -> KGLog.w("[sdk-log]",
                                    "[AppStoreUtil|openInAppReview] in-app review complete"));
                } else {
                    KGLog.w("[sdk-log]", "[AppStoreUtil|openInAppReview] request failed", requestTask.getException());
                }
            });
        }
    }

    /**
     * 打开当前运行的App或者Google Play中对应的app详情页
     * @param uri deeplink,请符合Android规范,开头添加对应协议头http,https,dp
     * @param packageName 包名
     * @param openGP 是否打开google play
     */
    public static void openAppForDeepLink(String uri, String packageName, boolean openGP) {
        try {
            // Below Lollipop nothing starts and nothing throws, so the store fallback is never
            // reached on those devices.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Intent intent = new Intent();
                intent.setData(Uri.parse(uri));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                KGTools.getActivity().startActivity(intent);
            }
        } catch (Throwable tr) {
            Log.w("[sdk-log]", "[AppStoreUtil|openAppForDeeplink] open deeplink failed", tr);
            // The fallback needs both a thrown error and openGP; it opens the listing for the
            // caller's packageName, not the running app's own package.
            if (openGP) {
                try {
                    String str = "http://play.google.com/store/apps/details?id=" + packageName;
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                    marketIntent.setPackage("com.android.vending");
                    marketIntent.setData(Uri.parse(str));
                    KGTools.getActivity().startActivity(marketIntent);
                } catch (Throwable tr1) {
                    Log.w("[sdk-log]", "[AppStoreUtil|openAppForDeeplink] open Google Play failed", tr1);
                }

            }
        }
    }
}
