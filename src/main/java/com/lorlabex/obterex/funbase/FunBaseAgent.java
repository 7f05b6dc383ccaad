/*
 * Bridges the FunSdk view and lifecycle system onto the host's KG tooling. The singleton's
 * constructor initialises FunSdk with the current activity and forwards each host activity
 * lifecycle event to the FunSdk static method of the same stage. init registers this object for
 * FunSdk view callbacks, and each view that FunViewManager reports as added or removed is wrapped
 * in a ViewImpl and mirrored into KGWindowManager. The nativeWindows list keeps the wrappers so
 * that removal can find the one built for a given view.
 */
package com.lorlabex.obterex.funbase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.widget.interfaces.IFunView;
import com.lorlabex.tools.KGActivityLifecycle;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.widget.INativeWindow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FunBaseAgent implements FunViewManager.ViewLifecycleCallback {

    private static FunBaseAgent instance;

    /**
     * Lazily created under the class lock, so concurrent first calls still build only one
     * instance.
     */
    public static synchronized FunBaseAgent getInstance() {
        if (instance == null) {
            instance = new FunBaseAgent();
        }
        return instance;
    }

    private FunBaseAgent() {
        // isInit is still false while the constructor runs, so this branch is always taken on
        // construction. If KGTools has no activity yet, init returns early and a later init call
        // with an activity completes setup, while the lifecycle forwarding below is registered
        // either way.
        if (!isInit) {
            init(KGTools.getActivity());
            KGActivityLifecycle.instance().registerLifecycle(new KGActivityLifecycle.LifecycleCallback() {
                @Override
                public void onCreated(Activity activity, Bundle savedInstanceState) {
                    super.onCreated(activity, savedInstanceState);
                    // Each override calls super first and then the FunSdk method of the same
                    // stage; onCreated passes the activity and bundle, onActivityResult passes
                    // only the result values, and the rest pass nothing.
                    FunSdk.onCreated(activity, savedInstanceState);
                }

                @Override
                public void onRestarted(Activity activity) {
                    super.onRestarted(activity);
                    FunSdk.onRestarted();
                }

                @Override
                public void onStarted(Activity activity) {
                    super.onStarted(activity);
                    FunSdk.onStarted();
                }

                @Override
                public void onResumed(Activity activity) {
                    super.onResumed(activity);
                    FunSdk.onResumed();
                }

                @Override
                public void onPaused(Activity activity) {
                    super.onPaused(activity);
                    FunSdk.onPaused();
                }

                @Override
                public void onStopped(Activity activity) {
                    super.onStopped(activity);
                    FunSdk.onStopped();
                }

                @Override
                public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                    super.onActivityResult(activity, requestCode, resultCode, data);
                    FunSdk.onActivityResult(requestCode, resultCode, data);
                }

                @Override
                public void onDestroyed(Activity activity) {
                    super.onDestroyed(activity);
                    FunSdk.onDestroyed();
                }
            });
        }
    }

    private boolean isInit;
    public synchronized void init(Activity activity) {
        if (activity == null) {
            return;
        }
        // These three run on every call with a non-null activity, even after initialisation, so
        // calling init again points FunSdk at a newer activity.
        FunSdk.setActivity(activity);
        FunSdk.setAppContext(activity.getApplicationContext());
        FunSdk.setLogEnable(KGLog.isLogD());
        // Only the first call with a non-null activity gets past this check to run FunSdk.init and
        // register the view callbacks.
        if (isInit) {
            return;
        }
        isInit = true;
        // The activity is set, so the fold-state watch can attach to it.
        FunSdk.init(new JSONObject());
        try {
            // A failure here is swallowed, which leaves FunSdk initialised but with no views
            // mirrored into KGWindowManager.
            FunViewManager.registerViewLifecycleCallbacks(this);
        } catch (Exception ignore) {}
    }

    private final List<ViewImpl> nativeWindows = new ArrayList<>();

    @Override
    public void addView(IFunView view) {
        // The wrapper is kept in nativeWindows as well as handed to KGWindowManager, because
        // removeView needs that same wrapper object to remove it again.
        if (view == null) {return;}
        try {
            ViewImpl viewImpl = new ViewImpl(view);
            nativeWindows.add(viewImpl);
            KGWindowManager.add(viewImpl);
        } catch (Throwable ignore) {
        }
    }

    @Override
    public void removeView(IFunView view) {
        if (view == null) {return;}
        try {
            ViewImpl impl = null;
            int i = 0;
            for (; i < nativeWindows.size(); i++) {
                impl = nativeWindows.get(i);
                // Matches by reference to the wrapped view, not by equals, so only the exact
                // instance that was passed to addView is found.
                if (impl != null && impl.view == view) {
                    KGWindowManager.remove(impl);
                    break;
                }
            }
            if (impl != null) {
                nativeWindows.remove(i);
            }
        } catch (Throwable ignore) {
        }
    }

    /**
     * Adapts an IFunView to INativeWindow. The getters read the wrapped view's group, id,
     * cancelable and detached state, every setter is a no-op so the window manager cannot change
     * them, and both closing and back press call closeCurrentView.
     */
    static class ViewImpl implements INativeWindow {
        private final IFunView view;

        public ViewImpl(IFunView v) {this.view = v;}

        @Override
        public String getWindowGroup() {
            return view.getGroupId();
        }

        @Override
        public void setWindowGroup(String groupId) {

        }

        @Override
        public String getWindowIdentifier() {
            return view.getViewId();
        }

        @Override
        public void setWindowIdentifier(String windowIdentifier) {

        }

        @Override
        public boolean isCancelable() {
            return view.isCancelable();
        }

        @Override
        public void setCancelable(boolean cancelable) {

        }

        @Override
        public boolean isDetached() {
            return view.isDetached();
        }

        @Override
        public void setWindowGroupAndId(String group, String id) {

        }

        @Override
        public void setIsAddToWindowManager(boolean addToWindowManager) {

        }

        @Override
        public void closeCurrentWindow() {
            view.closeCurrentView();
        }

        @Override
        public void setOnCloseCurrentWindow(Runnable onCloseCurrentWindow) {

        }

        @Override
        public boolean isCanClear() {
            // Clearing is tied to cancelability, so a view made with setCancelable(false) is
            // reported as not clearable.
            return view.isCancelable();
        }

        @Override
        public void setCanClear(boolean clear) {

        }

        @Override
        public boolean isBackPressedThrough() {
            return false;
        }

        @Override
        public void setBackPressedThrough(boolean canBeCleared) {

        }

        @Override
        public void onBackPressed() {
            view.closeCurrentView();
        }

        @Override
        public View getRealView() {
            return view.viewImpl();
        }
    }
}
