package com.lorlabex.ww2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lorlabex.standin.CalendarProvider;
import com.lorlabex.standin.MediaStoreProvider;
import com.sun.management.OperatingSystemMXBean;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Plays Unity's part (run by ./unity-host FILE, never by a plain `mvn test`): launches the manifest's launcher
 * activity, then makes each call of FILE the way Unity's C# side does through JNI. See README, "Start".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UnityHost {
    private static final String PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
    private String line;
    private int pos;
    private int failed;
    /** The activities launched so far; the last one not finishing is on top. */
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    /** The last intent sent to an outside app (a browser's page). */
    private Intent outside;
    /** The user left the game for the home screen (#home); a tapped notification brings it back. */
    private boolean atHome;

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // the device's calendar provider, which Robolectric lacks
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        // and its media store (the album's pictures: those put on the device with #push, or added by #scan)
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        device(context);

        File file = new File(System.getProperty("unity.calls"));
        for (String raw : Files.readAllLines(file.toPath())) {
            line = raw.trim();
            pos = 0;
            if (line.isEmpty() || line.startsWith("# ")) continue; // a comment never runs
            boolean throwing = line.startsWith("!"); // a call that throws, as the code does
            if (throwing) line = line.substring(1).trim();
            // the app starts at the first call or command; an #open before it is the launch intent
            if (activities.isEmpty() && !line.startsWith("#open")) {
                launch(launch);
                idle();
            }
            try {
                if (line.startsWith("#")) command(line.substring(1).split("\\s+"));
                else call();
            } catch (Throwable t) {
                Throwable cause = t instanceof java.lang.reflect.InvocationTargetException ? t.getCause() : t;
                System.out.println((throwing ? "threw " : "!! " + line + " threw ") + cause);
                if (!throwing) failed++;
            }
            idle();
        }
        if (failed > 0) throw new AssertionError(failed + " calls threw");
    }

    /**
     * The device as the app finds it: up a while, its own ANDROID_ID (set at first boot), this machine's disk as its
     * mounted storage and its RAM, and the sticky broadcast of its network.
     */
    private static void device(Context context) {
        ShadowSystemClock.advanceBy(Duration.ofMinutes(10));
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c1e7b2d4086");
        File disk = new File(".").getAbsoluteFile();
        ShadowStatFs.registerStats("/", (int) (disk.getTotalSpace() / ShadowStatFs.BLOCK_SIZE),
                (int) (disk.getFreeSpace() / ShadowStatFs.BLOCK_SIZE), (int) (disk.getUsableSpace() / ShadowStatFs.BLOCK_SIZE));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        OperatingSystemMXBean machine = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = machine.getTotalMemorySize();
        memory.availMem = machine.getFreeMemorySize();
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        broadcast(new String[]{"broadcast", ConnectivityManager.CONNECTIVITY_ACTION, "networkType=" + network.getType()});
    }

    /** Runs the main looper until idle, launches what the app started as Android would, and ends what finished. */
    private void idle() {
        runUntilIdle();
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            launch(next);
        }
        for (ActivityController<? extends Activity> c : new ArrayList<>(activities)) {
            if (c.get().isFinishing() && activities.size() > 1) {
                boolean wasTop = activities.indexOf(c) == activities.size() - 1;
                activities.remove(c);
                c.pause().stop().destroy();
                if (wasTop) activities.get(activities.size() - 1).resume();
                runUntilIdle();
            }
        }
    }

    /** The view animations seen running, until their view leaves the screen. */
    private static final java.util.Set<View> ANIMATED = java.util.Collections.newSetFromMap(new java.util.WeakHashMap<>());

    /**
     * Runs the main looper until idle, or until only the frames of an endless animation (a spinner on screen) are
     * left: one second of them, or 20000 tasks. A view animation runs only while its view is on screen (nothing draws it after),
     * so one left running in a view taken off the screen stops there.
     */
    private static void runUntilIdle() {
        org.robolectric.shadows.ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long start = SystemClock.uptimeMillis(); // only the frames move the clock here
        for (int tasks = 0; !looper.isIdle() && SystemClock.uptimeMillis() - start < 1000 && tasks < 20000; tasks++) {
            looper.runOneTask();
            WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
            for (String name : wm.getViewRootNames()) animated(wm.getRootView(name));
            for (View v : new ArrayList<>(ANIMATED)) {
                if (!v.isAttachedToWindow()) {
                    v.clearAnimation();
                    ANIMATED.remove(v);
                }
            }
        }
    }

    private static void animated(View view) {
        if (view.getAnimation() != null) ANIMATED.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) animated(((ViewGroup) view).getChildAt(i));
        }
    }

    /** Each window's next frame: views taken off the screen leave it once their exit animation has run. */
    private static void frame() {
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        for (String name : wm.getViewRootNames()) gone(wm.getRootView(name));
        runUntilIdle();
    }

    /** Detaches the removed views still kept for their exit animation (which Robolectric runs, but draws none). */
    private static void gone(View view) {
        if (view instanceof ViewGroup) {
            ((ViewGroup) view).clearDisappearingChildren();
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) gone(((ViewGroup) view).getChildAt(i));
        }
    }

    /** A new activity pauses the one below it, as on a device. */
    private void launch(Intent intent) {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        if (info == null || !info.activityInfo.packageName.equals(RuntimeEnvironment.getApplication().getPackageName())) {
            if (!PERMISSIONS.equals(intent.getAction())) System.out.println("started outside app: " + intent);
            outside = intent;
            return;
        }
        System.out.println("launch " + info.activityInfo.name);
        if (!activities.isEmpty()) activities.get(activities.size() - 1).pause();
        try {
            String name = info.activityInfo.targetActivity != null ? info.activityInfo.targetActivity : info.activityInfo.name; // an alias: its target
            activities.add(Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        runUntilIdle();
    }

    /** The app's messaging service (the manifest's MESSAGING_EVENT service), created as Android would. */
    private static FirebaseMessagingService fcmService() throws ClassNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        ResolveInfo info = app.getPackageManager().resolveService(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0);
        return (FirebaseMessagingService) Robolectric.buildService(
                Class.forName(info.serviceInfo.name).asSubclass(android.app.Service.class)).create().get();
    }

    private Activity top() {
        return activities.get(activities.size() - 1).get();
    }

    /** The newest window on screen: the activity's, or a dialog or popup over it. */
    private static View topWindow() {
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        String[] names = wm.getViewRootNames();
        return wm.getRootView(names[names.length - 1]);
    }

    private static void settle(View view) {
        view.clearAnimation();
        if (view instanceof ViewGroup) {
            ((ViewGroup) view).clearDisappearingChildren();
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) settle(((ViewGroup) view).getChildAt(i));
        }
    }

    private static List<EditText> editTexts(View view, List<EditText> found) {
        if (view instanceof EditText && view.isShown()) found.add((EditText) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) editTexts(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    /** The web view showing a page in the newest window that has one: the last one loaded with something but a blank. */
    private static WebView topWebView() {
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        String[] names = wm.getViewRootNames();
        for (int i = names.length - 1; i >= 0; i--) {
            WebView found = lastWebView(wm.getRootView(names[i]));
            if (found != null) return found;
        }
        throw new IllegalStateException("no web page on screen");
    }

    private static WebView lastWebView(View view) {
        if (view instanceof WebView) {
            String url = shadowOf((WebView) view).getLastLoadedUrl();
            return url == null || url.equals("about:blank") ? null : (WebView) view;
        }
        WebView found = null;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView w = lastWebView(((ViewGroup) view).getChildAt(i));
                if (w != null) found = w;
            }
        }
        return found;
    }

    private void command(String[] words) throws Exception {
        switch (words[0]) {
            case "screenshot": {
                View view = topWindow();
                settle(view); // the screen as it stands once running animations have ended
                Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                view.draw(new Canvas(bitmap));
                File png = new File(System.getProperty("unity.dir", "."), words[1] + ".png");
                try (FileOutputStream out = new FileOutputStream(png)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("screenshot " + png);
                break;
            }
            case "wait":
                // the main looper's clock and the real background threads both move on
                for (long left = Long.parseLong(words[1]); left > 0; left -= 50) {
                    Thread.sleep(50);
                    // (not idleFor: an endless animation's frames each move the clock on, so it never ends)
                    ShadowSystemClock.advanceBy(Duration.ofMillis(Math.min(50, left)));
                    frame();
                }
                break;
            case "push": { // like adb push: FILE of this machine to PATH under the device's external storage
                File dest = new File(Environment.getExternalStorageDirectory(), words[2]);
                dest.getParentFile().mkdirs();
                Files.copy(new File(System.getProperty("unity.dir", "."), words[1]).toPath(), dest.toPath(),
                        java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                break;
            }
            case "back":
                topWindow().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                topWindow().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            case "tap": {
                View view = topWindow();
                float x = Float.parseFloat(words[1]), y = Float.parseFloat(words[2]);
                long now = SystemClock.uptimeMillis();
                view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
                break;
            }
            case "press": { // a button (or any view) showing TEXT, in the newest window that shows it
                String text = String.join(" ", Arrays.copyOfRange(words, 1, words.length));
                ArrayList<View> found = new ArrayList<>();
                WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
                String[] names = wm.getViewRootNames();
                for (int i = names.length - 1; i >= 0 && found.isEmpty(); i--) {
                    wm.getRootView(names[i]).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
                }
                // the first showing just TEXT, else the first that contains it
                View target = found.stream().filter(v -> v instanceof TextView && ((TextView) v).getText().toString().equals(text))
                        .findFirst().orElse(found.get(0));
                // a label inside a button: the clickable view around it
                while (!target.isClickable() && target.getParent() instanceof View) target = (View) target.getParent();
                target.performClick();
                break;
            }
            case "grant":
            case "deny": { // the user answers the top activity's permission request
                ShadowActivity.PermissionsRequest request = shadowOf(top()).getLastRequestedPermission();
                int[] results = new int[request.requestedPermissions.length];
                if (words[0].equals("grant")) {
                    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
                } else {
                    Arrays.fill(results, PackageManager.PERMISSION_DENIED);
                }
                System.out.println(words[0] + " " + Arrays.toString(request.requestedPermissions));
                top().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                break;
            }
            case "result": { // the outside app (gallery, camera, crop) answers with the picture FILE; no FILE: cancelled
                ShadowActivity.IntentForResult request;
                do request = shadowOf(top()).getNextStartedActivityForResult();
                while (PERMISSIONS.equals(request.intent.getAction())); // asked for with #grant or #deny
                Intent data = null;
                if (words.length > 1) {
                    File picture = new File(System.getProperty("unity.dir", "."), words[1]);
                    Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                    if (output != null) {
                        try (java.io.OutputStream out = top().getContentResolver().openOutputStream(output)) {
                            Files.copy(picture.toPath(), out);
                        }
                    }
                    data = new Intent().setData(Uri.fromFile(picture)).putExtra("data", BitmapFactory.decodeFile(picture.getPath()));
                }
                System.out.println("result for " + request.intent.getAction() + (data == null ? ": cancelled" : ": " + words[1]));
                shadowOf(top()).receiveResult(request.intent, data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
                break;
            }
            case "scan": { // the media scanner adds PATH under external storage to the media store (which notifies)
                File file = new File(Environment.getExternalStorageDirectory(), words[1]);
                android.content.ContentValues row = new android.content.ContentValues();
                row.put(MediaStore.MediaColumns.DATA, file.getPath());
                row.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
                row.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
                System.out.println("scan " + RuntimeEnvironment.getApplication().getContentResolver()
                        .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row) + " " + file);
                break;
            }
            case "logcat": // like adb logcat -d -s TAG: the lines logged under TAG so far
                for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(words[1])) System.out.println("log " + item.tag + ": " + item.msg
                        + (item.throwable == null ? "" : " " + item.throwable));
                break;
            case "open": { // a VIEW intent for URI, as a browser or another app sends it; {name}: that query value of the last outside page
                StringBuffer uri = new StringBuffer();
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\{(\\w+)}").matcher(words[1]);
                while (m.find()) m.appendReplacement(uri, outside.getData().getQueryParameter(m.group(1)));
                Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(m.appendTail(uri).toString()));
                ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
                ActivityController<? extends Activity> running = null;
                for (ActivityController<? extends Activity> c : activities) {
                    if (info != null && c.get().getClass().getName().equals(info.activityInfo.name)) running = c;
                }
                System.out.println("open " + view.getData());
                if (running == null) launch(view); // not running: started with it (cold start)
                else running.pause().newIntent(view).resume(); // the running singleTask activity gets it
                break;
            }
            case "broadcast": // a system broadcast ACTION with extras key=value (int, boolean or text)
                broadcast(words);
                break;
            case "load": { // the top web view's engine loads its page: the client hears it finish, or fail
                WebView web = topWebView();
                String url = shadowOf(web).getLastLoadedUrl();
                WebViewClient client = shadowOf(web).getWebViewClient();
                client.onPageStarted(web, url, null);
                String page;
                try {
                    page = new String(fetch(url), java.nio.charset.StandardCharsets.UTF_8);
                } catch (java.io.IOException e) {
                    System.out.println("page " + url + ": " + e);
                    client.onReceivedError(web, WebViewClient.ERROR_CONNECT, String.valueOf(e), url);
                    break;
                }
                java.util.regex.Matcher links = java.util.regex.Pattern.compile("href=\"([^\"]*)\"[^>]*>([^<]*)").matcher(page);
                StringBuilder found = new StringBuilder();
                while (links.find()) found.append(" [").append(links.group(2)).append("](").append(links.group(1)).append(")");
                System.out.println("page " + url + ": " + page.length() + " chars, links:" + found);
                client.onPageFinished(web, url);
                break;
            }
            case "type": { // into the EditText whose hint (or id name) starts the rest, in the newest window that has it
                String rest = String.join(" ", Arrays.copyOfRange(words, 1, words.length));
                WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
                String[] names = wm.getViewRootNames();
                EditText field = null;
                int cut = 0;
                for (int i = names.length - 1; i >= 0 && field == null; i--) {
                    for (EditText e : editTexts(wm.getRootView(names[i]), new ArrayList<>())) {
                        String hint = e.getHint() == null ? "" : e.getHint().toString();
                        String id = "";
                        try {
                            id = e.getResources().getResourceEntryName(e.getId());
                        } catch (android.content.res.Resources.NotFoundException noName) { // no id, or one made in code
                        }
                        for (String key : new String[]{hint, id}) {
                            if (!key.isEmpty() && rest.startsWith(key + " ") && key.length() + 1 > cut) {
                                field = e;
                                cut = key.length() + 1;
                            }
                        }
                    }
                }
                field.requestFocus();
                field.setText(rest.substring(cut));
                field.setSelection(field.length());
                break;
            }
            case "fcm-token": // FCM gives the app's messaging service a new token
                fcmService().handleIntent(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", words[1]));
                break;
            case "fcm-message": { // FCM delivers a remote message (its extras as JSON): it shows a notification message itself
                // while the app is away (#home), else hands the message to the app's messaging service
                JSONObject json = new JSONObject(line.substring(line.indexOf('{')));
                android.os.Bundle extras = new android.os.Bundle(), open = new android.os.Bundle();
                for (java.util.Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    extras.putString(key, json.getString(key));
                    if (!key.startsWith("gcm.")) open.putString(key, json.getString(key));
                }
                if (!atHome || !json.has("gcm.notification.title")) {
                    fcmService().onMessageReceived(new RemoteMessage(extras));
                    break;
                }
                Context app = RuntimeEnvironment.getApplication();
                NotificationManager nm = app.getSystemService(NotificationManager.class);
                nm.createNotificationChannel(new android.app.NotificationChannel("fcm_fallback_notification_channel", "Misc", NotificationManager.IMPORTANCE_DEFAULT));
                Intent tap = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).putExtras(open);
                nm.notify("FCM-Notification:" + SystemClock.uptimeMillis(), 0, new Notification.Builder(app, "fcm_fallback_notification_channel")
                        .setSmallIcon(android.R.drawable.ic_dialog_info).setAutoCancel(true)
                        .setContentTitle(json.getString("gcm.notification.title")).setContentText(json.optString("gcm.notification.body"))
                        .setContentIntent(android.app.PendingIntent.getActivity(app, 0, tap, android.app.PendingIntent.FLAG_IMMUTABLE)).build());
                break;
            }
            case "rotate": // the user turns the device: landscape or portrait; each activity's configChanges decide what follows
                RuntimeEnvironment.setQualifiers(words[1].equals("landscape") ? "+land" : "+port");
                for (ActivityController<? extends Activity> c : activities) c.configurationChange();
                break;
            case "home": // the user leaves the game for the home screen
                activities.get(activities.size() - 1).pause().stop();
                atHome = true;
                break;
            case "file": // prints the file NAME of the app's files folder
                System.out.print(new String(Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getFilesDir(), words[1]).toPath())));
                break;
            case "later": { // SECONDS pass on the device's clock; the alarms that came due fire
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(words[1])));
                ShadowAlarmManager alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
                for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                    boolean elapsed = alarm.getType() == AlarmManager.ELAPSED_REALTIME || alarm.getType() == AlarmManager.ELAPSED_REALTIME_WAKEUP;
                    if (alarm.getTriggerAtMs() <= (elapsed ? SystemClock.elapsedRealtime() : System.currentTimeMillis())) alarms.fireAlarm(alarm);
                }
                break;
            }
            case "notifications": { // the notifications shown
                StatusBarNotification[] shown = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getActiveNotifications();
                if (shown.length == 0) System.out.println("no notifications");
                for (StatusBarNotification n : shown) {
                    System.out.println("notification " + n.getId() + ": " + n.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE)
                            + " | " + n.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT));
                }
                break;
            }
            case "tap-notification": { // the user taps the notification showing TITLE: its activity gets the intent
                String title = String.join(" ", Arrays.copyOfRange(words, 1, words.length));
                NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
                StatusBarNotification n = null;
                for (StatusBarNotification shown : shadowOf(nm).getActiveNotifications()) {
                    if (title.equals(String.valueOf(shown.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE)))) n = shown;
                }
                if ((n.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0) nm.cancel(n.getTag(), n.getId()); // as the system does
                Intent intent = shadowOf(n.getNotification().contentIntent).getSavedIntent();
                System.out.println("tap notification " + title);
                ActivityController<? extends Activity> running = null;
                for (ActivityController<? extends Activity> c : activities) {
                    if (c.get().getComponentName().equals(intent.getComponent())) running = c;
                }
                if (running == null) launch(intent);
                else if (atHome) running.newIntent(intent).restart().resume();
                else running.pause().newIntent(intent).resume();
                atHome = false;
                break;
            }
            case "url": { // the page in the top web view goes to URL: its client may take it, else the web view loads it
                WebView web = topWebView();
                WebResourceRequest request = new WebResourceRequest() {
                    public Uri getUrl() { return Uri.parse(words[1]); }
                    public boolean isForMainFrame() { return true; }
                    public boolean isRedirect() { return false; }
                    public boolean hasGesture() { return true; }
                    public String getMethod() { return "GET"; }
                    public java.util.Map<String, String> getRequestHeaders() { return new java.util.HashMap<>(); }
                };
                boolean taken = shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request);
                System.out.println("url " + words[1] + (taken ? ": taken by the client" : ": loads"));
                if (!taken) web.loadUrl(words[1]);
                break;
            }
            case "js": // the JavaScript the top WebView ran last (the page's functions the app called)
                System.out.println("js " + shadowOf(topWebView()).getLastEvaluatedJavascript());
                break;
            case "wechat": { // the WeChat app: "installed" (signed as the OpenSDK checks), else answers its sign-in request: CODE or "cancel"
                Context app = RuntimeEnvironment.getApplication();
                if (words[1].equals("installed")) {
                    java.lang.reflect.Field cert = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
                    cert.setAccessible(true);
                    android.content.pm.PackageInfo wx = new android.content.pm.PackageInfo();
                    wx.packageName = "com.tencent.mm";
                    wx.signatures = new android.content.pm.Signature[]{new android.content.pm.Signature((String) cert.get(null))};
                    shadowOf(app.getPackageManager()).installPackage(wx);
                    break;
                }
                SendAuth.Req request = new SendAuth.Req(outside.getExtras());
                SendAuth.Resp answer = new SendAuth.Resp();
                answer.transaction = request.transaction;
                answer.state = request.state;
                if (words[1].equals("cancel")) answer.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
                else answer.code = words[1];
                MMessageActV2.Args args = new MMessageActV2.Args();
                args.targetPkgName = app.getPackageName();
                args.content = "weixin://sendresp";
                args.bundle = new android.os.Bundle();
                answer.toBundle(args.bundle);
                args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
                System.out.println("wechat answers " + words[1]);
                MMessageActV2.send(new android.content.ContextWrapper(app) { // sent from WeChat's package
                    @Override
                    public String getPackageName() {
                        return "com.tencent.mm";
                    }
                }, args);
                break;
            }
            default: // no command the host knows
        }
    }

    /** Sends words[1] with extras words[2..] as Android would; connectivity and headset plug are sticky. */
    private static void broadcast(String[] words) {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(words[1]);
        for (String extra : Arrays.copyOfRange(words, 2, words.length)) {
            String key = extra.substring(0, extra.indexOf('=')), value = extra.substring(extra.indexOf('=') + 1);
            if (value.matches("-?\\d+")) intent.putExtra(key, Integer.parseInt(value));
            else if (value.equals("true") || value.equals("false")) intent.putExtra(key, Boolean.parseBoolean(value));
            else intent.putExtra(key, value);
        }
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(words[1])) {
            // the device's network changes first: none, or connected on networkType (0 mobile, 1 Wi-Fi)
            int type = intent.getIntExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, ConnectivityManager.TYPE_MOBILE);
            shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                    intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false) ? null
                            : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
            context.sendStickyBroadcast(intent);
        } else if (Intent.ACTION_HEADSET_PLUG.equals(words[1])) {
            context.sendStickyBroadcast(intent);
        } else {
            context.sendBroadcast(intent);
        }
    }

    /** What the web view's engine reads for URL: a page of the app's assets (file:///android_asset/) or of the net. */
    private static byte[] fetch(String url) throws java.io.IOException {
        if (url.startsWith("file:///android_asset/")) {
            try (java.io.InputStream in = RuntimeEnvironment.getApplication().getAssets().open(Uri.parse(url).getPath().substring("/android_asset/".length()))) {
                return in.readAllBytes();
            }
        }
        java.net.HttpURLConnection http = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        try (java.io.InputStream in = http.getResponseCode() >= 400 ? http.getErrorStream() : http.getInputStream()) {
            return in.readAllBytes();
        }
    }

    /** A line that is a call: its value is printed unless the last method called returns void. */
    private void call() throws Exception {
        Object value = expr();
        if (!returnedVoid) System.out.println("=> " + value);
    }

    private boolean returnedVoid;

    /**
     * The expression at pos, as Unity's AndroidJavaClass/AndroidJavaObject build it: a string, number, boolean or
     * null literal, proxy:pkg.Interface, activity, pkg.Class.FIELD, pkg.Class.method(args) or new pkg.Class(args),
     * each call followed by any number of .method(args) on its result. Nested classes are written pkg.Outer$Inner.
     */
    private Object expr() throws Exception {
        while (line.charAt(pos) == ' ') pos++;
        if (line.charAt(pos) == '"') return string();
        int end = pos;
        while (end < line.length() && ",()".indexOf(line.charAt(end)) < 0) end++;
        String word = line.substring(pos, end).trim();
        pos = end;
        returnedVoid = false;
        if (end < line.length() && line.charAt(end) == '(') {
            Object value;
            if (word.startsWith("new ")) {
                Class<?> cls = Class.forName(word.substring(4).trim());
                List<Object> args = args();
                Constructor<?> k = (Constructor<?>) find(cls.getConstructors(), "<init>", args);
                value = k.newInstance(convert(k.getParameterTypes(), args));
            } else {
                int dot = word.lastIndexOf('.');
                value = invoke(Class.forName(word.substring(0, dot)), null, word.substring(dot + 1));
            }
            while (pos < line.length() && line.charAt(pos) == '.') {
                int next = pos + 1;
                while (next < line.length() && Character.isJavaIdentifierPart(line.charAt(next))) next++;
                String member = line.substring(pos + 1, next);
                pos = next;
                if (next < line.length() && line.charAt(next) == '(') value = invoke(value.getClass(), value, member);
                else { // a field, as AndroidJavaObject.Get reads it
                    value = value.getClass().getField(member).get(value);
                    returnedVoid = false;
                }
            }
            return value;
        }
        if (word.equals("null")) return null;
        if (word.equals("true") || word.equals("false")) return Boolean.valueOf(word);
        if (word.startsWith("proxy:")) return new ProxyOf(word.substring(6));
        if (word.equals("activity")) return UnityPlayer.currentActivity; // Unity's currentActivity
        if (Character.isDigit(word.charAt(0)) || word.charAt(0) == '-') return Double.valueOf(word);
        int dot = word.lastIndexOf('.');
        return Class.forName(word.substring(0, dot)).getField(word.substring(dot + 1)).get(null);
    }

    private Object invoke(Class<?> cls, Object target, String name) throws Exception {
        List<Object> args = args();
        Method m = (Method) find(cls.getMethods(), name, args);
        Object value = m.invoke(target, convert(m.getParameterTypes(), args));
        returnedVoid = m.getReturnType() == void.class;
        return value;
    }

    /** The argument list at pos, which is at its '('; pos ends after the ')'. */
    private List<Object> args() throws Exception {
        List<Object> args = new ArrayList<>();
        pos++;
        while (true) {
            while (line.charAt(pos) == ' ' || line.charAt(pos) == ',') pos++;
            if (line.charAt(pos) == ')') {
                pos++;
                return args;
            }
            args.add(expr());
        }
    }

    /** The string literal at pos; pos ends after its closing quote. */
    private String string() {
        StringBuilder s = new StringBuilder();
        for (pos++; line.charAt(pos) != '"'; pos++) {
            char c = line.charAt(pos);
            if (c == '\\') {
                c = line.charAt(++pos);
                if (c == 'n') c = '\n';
                else if (c == 't') c = '\t';
                else if (c == 'u') {
                    c = (char) Integer.parseInt(line.substring(pos + 1, pos + 5), 16);
                    pos += 4;
                }
            }
            s.append(c);
        }
        pos++;
        return s.toString();
    }

    private static final class ProxyOf {
        final String type;

        ProxyOf(String type) {
            this.type = type;
        }
    }

    private static Executable find(Executable[] candidates, String name, List<Object> args) throws NoSuchMethodException {
        for (Executable m : candidates) {
            if (!(m instanceof Constructor || m.getName().equals(name)) || m.getParameterCount() != args.size()) continue;
            boolean fits = true;
            for (int i = 0; i < args.size(); i++) {
                Class<?> p = m.getParameterTypes()[i];
                Object a = args.get(i);
                fits &= a == null ? !p.isPrimitive()
                        : a instanceof ProxyOf ? p.isInterface()
                        : a instanceof Boolean ? p == boolean.class || p.isAssignableFrom(Boolean.class)
                        : a instanceof Double ? p.isPrimitive() && p != boolean.class || Number.class.isAssignableFrom(p)
                        : p.isInstance(a);
            }
            if (fits) {
                m.setAccessible(true);
                return m;
            }
        }
        throw new NoSuchMethodException(name + " with " + args.size() + " arguments");
    }

    private static Object[] convert(Class<?>[] types, List<Object> args) throws ClassNotFoundException {
        Object[] out = new Object[args.size()];
        for (int i = 0; i < out.length; i++) {
            Object a = args.get(i);
            Class<?> t = types[i];
            if (a instanceof ProxyOf) {
                Class<?> iface = Class.forName(((ProxyOf) a).type);
                out[i] = Proxy.newProxyInstance(iface.getClassLoader(), new Class<?>[]{iface}, (proxy, m, margs) -> {
                    if (m.getDeclaringClass() == Object.class) return m.invoke(((ProxyOf) a), margs);
                    System.out.println("proxy " + iface.getName() + "." + m.getName()
                            + (margs == null ? "()" : Arrays.toString(margs).replace('[', '(').replace(']', ')')));
                    // a primitive's default value, else null
                    return m.getReturnType().isPrimitive() && m.getReturnType() != void.class
                            ? java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(m.getReturnType(), 1), 0) : null;
                });
            } else if (a instanceof Double) {
                double d = (Double) a;
                out[i] = t == int.class || t == Integer.class ? (Object) (int) d
                        : t == long.class || t == Long.class ? (Object) (long) d
                        : t == float.class || t == Float.class ? (Object) (float) d
                        : t == short.class || t == Short.class ? (Object) (short) d
                        : t == byte.class || t == Byte.class ? (Object) (byte) d : (Object) d;
            } else {
                out[i] = a;
            }
        }
        return out;
    }
}
