/*
 * Handles an intent whose data URI carries test commands, acts on them, and finishes at once. On
 * first use, init stores the application and a main-looper handler in static fields. It reads an
 * action from the URI parameters and, only when the host starts with the app's package name,
 * dispatches it to openLog, createCrash, createANR or crashView. Crash and ANR are posted to the
 * main thread after an optional delay. crashView adds an FPCrashView overlay with crash and ANR
 * buttons, either to Unity's current activity or to each resumed activity through a lifecycle
 * callback, until a remove request unregisters the callback and clears the overlays.
 */
package com.obterex.sdk.crash.test;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Toast;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class FPCrashActivity extends Activity {
    final static String TAG = "sdk-log-crash";

    /**
     * Static so that later intents reuse them; set on the first init and never reset.
     */
    private static Handler handler;
    private static Application application;
    /**
     * Lifecycle callback that adds the overlay on resume; at most one is registered at a time, and
     * a remove request clears it.
     */
    private static Application.ActivityLifecycleCallbacks callback;

    /**
     * Posted to the main handler to add the overlay to a single activity.
     */
    static class ShowCrashView implements Runnable {
        Activity activity;

        public ShowCrashView(Activity activity) {
            this.activity = activity;
        }

        private void initView(Activity activity) {
            // The fixed view id marks an existing overlay, so repeated posts for the same activity
            // add only one.
            if (activity.findViewById(R.id.fp__crash_test) != null) {
                Log.e(TAG, "already has crashView");
                return;
            }
            ViewGroup contentView = activity.findViewById(android.R.id.content);
            // Passes the content view's current size; FPCrashView uses the height to place its
            // buttons halfway down.
            FPCrashView rl = new FPCrashView(activity, contentView.getWidth(), contentView.getHeight());
            rl.setId(R.id.fp__crash_test);

            // A newly constructed view has no layout params yet, so new WRAP_CONTENT params are
            // created.
            ViewGroup.LayoutParams params = rl.getLayoutParams();
            if (params == null) {
                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }

            contentView.addView(rl, params);
        }

        @Override
        public void run() {
            // Skips activities that are gone or closing; errors while adding the view are
            // swallowed.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            try {
                initView(activity);
            } catch (Throwable ex) {
            }
        }
    }

    private void crashView(JSONObject param, Handler handler, Application application) {
        if (handler == null || param == null || param.length() == 0 || application == null) {
            return;
        }
        // openMain starts the main screen first; a failure there is logged and the action still
        // continues.
        boolean openMain = param.optBoolean("openMain", false);
        if (openMain) {
            try {
                Util.startMain(this);
            } catch (Throwable ex) {
                Log.e(TAG, "startMain failed: ", ex);
            }
        }

        // remove=true unregisters the callback and detaches all overlays, and it takes precedence
        // over showing them.
        boolean remove = param.optBoolean("remove", false);
        if (remove) {
            if (callback != null) {
                application.unregisterActivityLifecycleCallbacks(callback);
                callback = null;
            }
            FPCrashView.removeAll();
            Log.e(TAG, "remove crashView");
            return;
        }
        try {
            // Reads Unity's current activity by reflection; if one is found, only that activity
            // gets the overlay and no callback is registered, and if the class or field is
            // missing, the callback path below is used.
            Class<?> cls = getClassLoader().loadClass("com.unity3d.player.UnityPlayer");
            Field field = cls.getField("currentActivity");
            Object object = field.get(null);
            if (object instanceof Activity) {
                handler.post(new ShowCrashView((Activity)object));
                return;
            }
        } catch (Throwable ignored) {
        }

        // Registers a single callback that adds the overlay to every resumed activity except
        // FPCrashActivity; repeated crash_view requests do not register a second one.
        if (callback == null) {

            callback = new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                }

                @Override
                public void onActivityStarted(Activity activity) {

                }

                @Override
                public void onActivityResumed(Activity activity) {
                    if (!(activity instanceof FPCrashActivity)) {
                        handler.post(new ShowCrashView(activity));
                    }
                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityStopped(Activity activity) {

                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }
            };

            application.registerActivityLifecycleCallbacks(callback);
        }
    }


    private void createANR(JSONObject param, Handler handler) {
        if (handler == null || param == null || param.length() == 0) {
            return;
        }
        boolean openMain = param.optBoolean("openMain", false);
        if (openMain) {
            try {
                Util.startMain(this);
            } catch (Throwable ex) {
                Log.e(TAG, "startMain failed: ", ex);
            }
        }
        // The delay is in milliseconds; 0, the default, posts the action at once.
        long delayed = param.optLong("delayed", 0);
        Log.e(TAG, "start ANR delayed: " + delayed);
        handler.postDelayed(FPCrashActivity::doANR, delayed);
    }

    private void createCrash(JSONObject param, Handler handler) {
        if (handler == null || param == null || param.length() == 0) {
            return;
        }
        boolean openMain = param.optBoolean("openMain", false);
        if (openMain) {
            try {
                Util.startMain(this);
            } catch (Throwable ex) {
                Log.e(TAG, "startMain failed: ", ex);
            }
        }
        long delayed = param.optLong("delayed", 0);
        Log.e(TAG, "start crash delayed: " + delayed);
        handler.postDelayed(FPCrashActivity::doCrash, delayed);
    }

    /**
     * Blocks the calling thread for 100,000,000 ms, about 27.8 hours; when run from the main
     * handler or from a button tap, that thread is the main thread, so the app stops responding.
     */
    static void doANR() {
        if (application != null) {
            Toast.makeText(application, "Triggered a test ANR", Toast.LENGTH_LONG).show();
        }
        try {
            Thread.sleep(100000000);
        } catch (Throwable ex) {
        }
    }

    /**
     * Shows a toast, then throws an uncaught RuntimeException on the caller's thread.
     */
    static void doCrash() {
        if (application != null) {
            Toast.makeText(application, "Triggered a test crash", Toast.LENGTH_LONG).show();
        }
        throw new RuntimeException("test crash success");
    }

    private void init(Intent intent, Application application) {
        if (intent == null || application == null) {
            return;
        }
        String dataString = intent.getDataString();
        Log.e(TAG, String.valueOf(dataString));
        // Only the first call stores the application and creates the handler; later calls reuse
        // them.
        if (handler == null) {
            FPCrashActivity.application = application;
            handler = new Handler(application.getMainLooper());
        }
        Uri uri = intent.getData();
        if (uri == null) {
            return;
        }
        try {
            String host = uri.getHost();
            uri.getPath();
            // Parameters are parsed before the host check; any failure here is caught and logged
            // below.
            JSONObject parameter = Util.getParameters(uri, application);
            String action = parameter.optString("action");
            // The host must start with the package name and an action must be present, otherwise
            // nothing happens; unknown actions are ignored by the switch.
            if (TextUtils.isEmpty(host) || !host.startsWith(application.getPackageName()) || TextUtils.isEmpty(action)) {
                return;
            }
            Log.e(TAG, "Action:" + action);
            switch (action) {
                case "log":
                    openLog(parameter);
                    break;
                case "crash":
                    createCrash(parameter, handler);
                    break;
                case "anr":
                    createANR(parameter, handler);
                    break;
                case "crash_view":
                    crashView(parameter, handler, application);
                    break;
                default:
                    break;
            }
        } catch (Throwable ex) {
            Log.e(TAG, "init failed: ", ex);
        }
    }

    /**
     * Invokes a public static method that takes one boolean, on a class named in the parameters.
     * Example: class=X, method=m, open=false calls X.m(false).
     */
    private void openLog(JSONObject param) {
        if (param == null || param.length() == 0) {
            return;
        }
        String cls = param.optString("class");
        String method = param.optString("method");
        //noinspection ConstantConditions
        boolean open = param.optBoolean("open", true);
        boolean openMain = param.optBoolean("openMain", false);
        try {
            // Unlike the other actions, openMain here also requires the stored application to be
            // set.
            if (openMain && application != null) {
                Util.startMain(this);
            }
            Log.e(TAG, "openLog class: " + cls + ", method: " + method);
            Class<?> myClass = getClassLoader().loadClass(cls);
            // getMethod finds only a public method with exactly one boolean parameter; a missing
            // class or method ends in the logged failure.
            Method setObject = myClass.getMethod(method, boolean.class);
            // Static method taking a single boolean
            setObject.invoke(null, open);
            Log.e(TAG, "openLog success");
        } catch (Throwable ex) {
            Log.e(TAG, "openLog failed: ", ex);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.setFuLLScreen(this);
        Intent intent = getIntent();
        if (intent != null) {
            init(intent, getApplication());
        }

        // Always finishes right after handling, so the activity never stays on screen.
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            init(intent, getApplication());
        }
        finish();
    }
}
