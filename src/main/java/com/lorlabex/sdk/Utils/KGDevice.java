/*
 * Gathers device, network, display, hardware and identifier details for the SDK and caches most of
 * them in static fields. initDeviceInfo fills those caches once each: storage size, battery,
 * display, CPU frequency, network, OAID and GPU renderer. Later calls read the public fields or
 * the getters. Most helpers reach the current Activity through KGSDK or KGTools, so that Activity
 * must already be set. The device UUID, advertising id, OAID and GPU name are also written to
 * preferences, so later launches can answer before a fresh lookup finishes. Hardware facts come
 * from /proc and /sys files with Build and system-service fallbacks, and judgeDeviceLevel turns
 * CPU frequency and total memory into a tier from 0 to 2.
 */
package com.lorlabex.sdk.Utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.opengl.GLSurfaceView;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.lorlabex.sdk.KGSDK;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.SPUtil;
import com.lorlabex.tools.oaid.OaidHelper;
import com.lorlabex.tools.oaid.internal.OaidCallback;
import com.lorlabex.tools.unity.KGUnityHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * All members are static and the cached fields have no locking; the advertising id is written from
 * a plain background thread and the GPU name from the GL thread.
 */
public class KGDevice {

    /**
     * Preference key holding the last OAID reported by OaidHelper, read back by obtainOaid on the
     * next start.
     */
    public static final String     KG_SDK_OAID      = "kg_sdk_oaid";
    private static final String    LOG_TAG          = "KGDevice";
    private static final String    OS_ANDROID       = "android";
    private static final String    DEVICE_PHONE     = "phone";
    private static final String    DEVICE_TABLET    = "tablet";
    private static final String    SCREEN_SMALL     = "small";
    private static final String    SCREEN_NORMAL    = "normal";
    private static final String    SCREEN_LARGE     = "large";
    private static final String    SCREEN_XLARGE    = "xlarge";
    private static final String    SCREEN_LONG      = "long";
    private static final String    UNKNOWN          = "unknown";
    private static final String    RESOLUTION_HIGH  = "high";
    private static final String    RESOLUTION_MEDIUM= "medium";
    private static final String    RESOLUTION_LOW   = "low";
    /**
     * Last known OAID, first taken from preferences and then replaced by a newer non-empty result
     * from OaidHelper.
     */
    private static String          oaid;
    /**
     * An empty string means the renderer name is not known yet; both initGPUType and getGPUType
     * test for that.
     */
    private static String          GPU_TYPE         = "";
    public  static final String    SP_GPU_TYPE      = "GPU_TYPE_SP";
    /**
     * Total storage in GB rounded up to a power of two; a negative value means getRomGB has not
     * computed it yet.
     */
    public  static       int       ROM_GB           = -1;
    /**
     * The quoted T and Z are printed as literal letters, while the final unquoted Z prints the
     * numeric zone offset such as +0800.
     */
    private static final String    DATE_FORMAT      = "yyyy-MM-dd'T'HH:mm:ss'Z'Z";
    /**
     * Set once by initBatteryInfo, e.g. "Li-ion 4200 mAh" where 4200 is the EXTRA_VOLTAGE value;
     * once non-empty it stops recomputation.
     */
    public  static       String    BATTERY_INFO     = "";
    /**
     * Set once by getSimpleNetworkType, as kind/subtype name/subtype number for mobile, or "wifi",
     * "no network" or an "unknown" form.
     */
    public  static       String    NETWORK_INFO     = "";
    /**
     * Height*width in real pixels plus horizontal ppi; set by initDisplayInfo together with
     * DISPLAY_SIZE.
     */
    public  static       String    RESOLUTION_INFO  = "";
    public  static       String    DISPLAY_SIZE     = "";
    /**
     * Local IPv4 address found by getSimpleNetworkType; stays empty with no network or when the
     * address lookup fails.
     */
    public  static       String    CLIENT_IP        = "";
    /**
     * In-memory advertising id written on a background thread by initializeGooglePlayAdId; it
     * becomes "unknow" once a lookup returned null.
     */
    private static       String    googlePlayAdId;
    private static       boolean   isInitGooglePlayAdId;

    /**
     * Uses the same preference file, "com.lorlabex.sdk", that holds the stored advertising id.
     */
    private static void saveDeviceUUID(Context context, String uuId){
        SharedPreferences sharedPref = context.getSharedPreferences("com.lorlabex.sdk", 0);
        SharedPreferences.Editor editor = sharedPref.edit();
        // apply updates the in-memory preferences at once and writes to disk asynchronously.
        editor.putString("kg_device_uuid", uuId).apply();
    }

    private static String loadDeviceUUID(Context context){
        SharedPreferences sharedPref = context.getSharedPreferences("com.lorlabex.sdk", 0);
        // A null result means no id has been saved yet, which getDeviceUUID takes as the cue to
        // build one.
        return sharedPref.getString("kg_device_uuid", null);
    }

    /**
     * Get UUID from Settings.Secure.ANDROID_ID.
     *
     * @return UUID that uniquely identifies the device.
     */
    private static String buildDeviceUUID(Context context) {
        // getAndroidId returns null if the secure settings lookup throws.
        String androidId = getAndroidId(context);
        // The ANDROID_ID 9774d56d682e549c is treated as invalid and replaced by a random UUID.
        if ("9774d56d682e549c".equals(androidId)) {
            androidId = KGUtils.createUuid();
        }
        // The stored id is the md5 of the ANDROID_ID, or of its random replacement, never the raw
        // value.
        String md5 = KGUtils.md5(androidId);
        return md5;
    }

    /**
     * The id is built once and then read back from the preferences.
     */
    public static String getDeviceUUID(Context context) {
        // Because the built value is saved, any random replacement id is generated only on first
        // use and stays the same until the app's data is cleared.
        String uuId = loadDeviceUUID(context);
        if (uuId == null) {
            uuId = buildDeviceUUID(context);
            saveDeviceUUID(context, uuId);
        }
        return uuId;
    }

    public static String getAndroidId(Context context){
        try {
            // Any exception is printed and turned into a null result.
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Checks whether the given permission is granted.
     *
     * @param activity Context.
     * @param permissions Permission.
     *
     * @return false if the permission is null or not granted.
     */
    public static boolean checkSelfPermission(Context activity, String permissions) {
        // A null permission is treated as not granted instead of being passed to ContextCompat.
        if (permissions != null) {
            return ContextCompat.checkSelfPermission(activity, permissions) == PackageManager.PERMISSION_GRANTED;
        } else {
            return false;
        }
    }

    /**
     * Request a set of permissions.
     *
     * @param activity Current activity.
     * @param permissions Permissions to request.
     */
    public static void requestPermissions(Activity activity, String permissions) {
        if (permissions != null) {
            // One permission per call, wrapped in a one-element array; the answer arrives in the
            // activity's onRequestPermissionsResult with request code 1.
            ActivityCompat.requestPermissions(activity, new String[]{permissions}, 1);
        }
    }

    /**
     * Gets the IMEI associated to this device.
     *
     * @param context current context (activity)
     * @return IMEI associated to this device
     */
    public static String getAndroidIMEI(Context context) {
        try {
            // Without READ_PHONE_STATE the telephony service is never touched and "unknown" is
            // returned. On newer platform releases getDeviceId throws SecurityException for
            // ordinary apps even with the permission, and that case also ends in "unknown".
            if (checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                return tm.getDeviceId();
            }
        } catch (SecurityException se) {
            se.printStackTrace();
        }
        return "unknown";
    }

    /**
     * Returns the MAC address.
     * <p> Requires Manifest.permission.ACCESS_WIFI_STATE </p>
     *
     * @param context The Context got from activity.
     * @return The mac address.String on success, null on failure
     */
    public static String getMacAddress(Context context) {
        try {
            // Only SecurityException is caught; in that case null is returned.
            WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInf = wifiMan.getConnectionInfo();
            return wifiInf.getMacAddress();
        } catch (SecurityException se) {
            se.printStackTrace();
            return null;
        }
    }

    /**
     * device type or model
     */
    public static String getDeviceType(){
        return Build.MODEL;
    }
    /**
     * device brand info
     */
    public static String getBrand(){
        return Build.BRAND;
    }
    /**
     * 获取设备名称，例如小米4叫 "cancro"
     */
    public static String getDeviceName(){
        return Build.DEVICE;
    }
    /**
     * Returns the operating system.
     *
     * @return Operating System.
     */
    public static String getOsName() {
        return OS_ANDROID;
    }

    /**
     * Returns the operating system version.
     *
     * @return Operating System Version.
     */
    public static String getOsVersion(){
        return Build.VERSION.RELEASE;
    }

    /**
     * ISO language code of the given locale, e.g. "en".
     */
    public static String getLanguage(Locale locale){
        return locale.getLanguage();
    }

    /**
     * Country code of the given locale, e.g. "US"; empty when the locale has no country.
     */
    public static String getCountryCode(Locale locale){
        return locale.getCountry();
    }

    /**
     * Returns the current time zone offset from UTC.
     *
     * @return Time zone offset formatted as +HH:MM or -HH:MM.
     */
    public static String getCurrentTimeZone() {
        // Uses the raw offset, so daylight saving time is not included; e.g. a raw offset of
        // 19800000 ms becomes 330 minutes and prints "+05:30".
        return createGmtOffsetString(false, true, TimeZone.getDefault().getRawOffset());
    }

    /**
     * Returns the package name of this application.
     *
     * @param context Context.
     * @return Package name.
     */
    public static String getPackageName(Context context) {
        // A null context is logged and gives null instead of throwing.
        if (context != null) {
            return context.getPackageName();
        } else {
            Log.e(LOG_TAG, "Unable to get the package name of this application.");
            return null;
        }
    }

    /**
     * Returns the display width.
     *
     * @return Display Width.
     */
    public static String getDisplayWidth(DisplayMetrics metrics) {
        // Null metrics are logged and give null; otherwise the pixel count is returned as text.
        if (metrics != null) {
            return "" + metrics.widthPixels;
        } else {
            Log.e(LOG_TAG, "Unable to get the display width.");
            return null;
        }
    }

    /**
     * Returns the display height.
     *
     * @return Display Height.
     */
    public static String getDisplayHeight(DisplayMetrics metrics) {
        if (metrics != null) {
            return "" + metrics.heightPixels;
        } else {
            Log.e(LOG_TAG, "Unable to get the display height.");
            return null;
        }
    }

    /**
     * Returns the sentinel Integer.MIN_VALUE when the package lookup fails.
     */
    public static int getGameVersionCode(Context context) {
        try {
            String packageName = context.getPackageName();
            PackageInfo p = context.getPackageManager().getPackageInfo(packageName, 0);
            return p.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            return Integer.MIN_VALUE;
        }
    }

    /**
     * Falls back to "unknown" when the lookup fails; versionName itself can be null when the
     * manifest sets none.
     */
    public static String getGameVersionName(Context context) {
        try {
            String packageName = context.getPackageName();
            PackageInfo p = context.getPackageManager().getPackageInfo(packageName, 0);
            return p.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return UNKNOWN;
        }
    }

    /**
     * Fingerprints the app's first signing certificate as uppercase hex pairs joined by colons, 47
     * characters for the 16-byte MD5 digest. Any failure returns "error".
     */
    public static String getAndroidKeyStoreMD5() {
        try {
            Context ctx = KGSDK.getInstance().getContext().getApplicationContext();
            Signature[] sigs = null;
            // From Build.VERSION_CODES.P signingInfo is tried first; if it throws, sigs stays null
            // and the older GET_SIGNATURES lookup below runs instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                try {
                    sigs = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES).signingInfo.getApkContentsSigners();
                } catch (Exception e) {
                    Log.w(LOG_TAG, "[KGDevice|getAndroidKeyStoreMD5]==> not found PackageManager.signingInfo", e);
                }
            }
            if (null == sigs) {
                sigs = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            }
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // Only the first signer is hashed; any further signers are ignored.
            md5.update(sigs[0].toByteArray());
            byte[] digest = md5.digest();
            StringBuilder md5Sb = new StringBuilder(digest.length * 2 + 16);
            String charStrin64 ="0123456789ABCDEF";
            for (byte b : digest) {
                // The & 0x0F after the shift removes sign extension. For byte 0xAB (-85), b >> 4
                // is -6, and & 0x0F gives 10, so 'A' is appended. b & 0x0F gives 11, so 'B'
                // follows, then ':'.
                md5Sb.append(charStrin64.charAt((b >> 4) & 0x0F));
                md5Sb.append(charStrin64.charAt(b & 0x0F));
                md5Sb.append(':');
            }
            //remove the last byte ':'
            if (md5Sb.length() > 0) {
                md5Sb.setLength(md5Sb.length() - 1);
            }
            return md5Sb.toString();
        } catch (Exception e) {
            Log.w(LOG_TAG, "[KGDevice|getAndroidKeyStoreMD5]==> get keystore md5 failed", e);
            return "error";
        }
    }

    /**
     * Keeps only the last line of /proc/cpuinfo. When that line contains "Hardware", the text
     * after the first colon and its whitespace is returned, e.g. "Hardware : abc" gives "abc".
     * Otherwise Build.HARDWARE is returned.
     */
    public static String getHardWare(){
        try {
            FileReader fr = new FileReader("/proc/cpuinfo");
            BufferedReader br = new BufferedReader(fr);
            String text = null;
            String line;
            try {
                while ((line = br.readLine()) != null) {
                    text = line;
                }
            } finally {
                br.close();
            }
            if(text != null){
                if(text.contains("Hardware")){
                    // A limit of 2 keeps any later colons inside the returned value.
                    String[] array = text.split(":\\s+", 2);
                    return array[1];
                }
            }
        } catch(IOException e) {
            KGLog.w("[sdk-log]", "[KGDevice|getHardWare]==> get hardware info failed", e);
        }
        // Also reached when reading the file fails with IOException.
        return Build.HARDWARE;
    }

    /**
     * Gets the available RAM memory on this device.
     *
     * @param context current context (activity)
     * @return Returns the available RAM memory on this device as a formatted size string
     */
    public static String getAvailableMemory(Context context) {
        try {
            // availMem is the memory the system reports as currently available; Formatter turns
            // the byte count into a readable size string.
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memInfo);
            return Formatter.formatFileSize(context, memInfo.availMem);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Check whether has google play services.
     */
    public static boolean checkPlayServices(Context context) {
        try {
            // Any result other than SUCCESS counts as no Play services, including statuses that
            // only ask for an update; exceptions also give false.
            int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
            return resultCode == ConnectionResult.SUCCESS;
        } catch (Exception e) {
            Log.w(LOG_TAG, "[checkPlayServices]==> failed", e);
            return false;
        }
    }

    /**
     * Answers from memory first, then from the id saved in preferences. With a saved id it also
     * starts a background refresh. With none saved it returns "unknow" and starts no lookup, so a
     * value only appears after initializeGooglePlayAdId has run and stored one.
     */
    public static String getGooglePlayAdId(Context context) {
        String id;
        try {
            if (googlePlayAdId != null) {
                return googlePlayAdId;
            }
            SharedPreferences sharedPref = context.getSharedPreferences("com.lorlabex.sdk", 0);
            id = sharedPref.getString("kg_googleplay_adid", null);
            if (id != null) {
                // The refresh runs asynchronously, so this call still returns the stored id; later
                // calls see the new value through googlePlayAdId.
                initializeGooglePlayAdId(context);
                return id;
            }
        } catch (Exception e) {
        }
        // Any exception while reading preferences is swallowed and also ends here.
        return "unknow";
    }

    /**
     * Runs the advertising id lookup on a new thread, because getAdvertisingIdInfo blocks and must
     * not run on the main thread. The class and its methods are reached by name through
     * ReflectionUtils.
     */
    public static void initializeGooglePlayAdId(final Context context) {
        // Returns at once when any value is cached, including "unknow", so a null result is not
        // retried in this process.
        if (googlePlayAdId != null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Object info = ReflectionUtils.invokeStaticMethod("com.google.android.gms.ads.identifier.AdvertisingIdClient", "getAdvertisingIdInfo", new Class[]{Context.class}, context);
                    googlePlayAdId = (String) ReflectionUtils.invokeInstanceMethod(info, "getId", null);
                    if (googlePlayAdId != null) {
                        SharedPreferences sharedPref = context.getSharedPreferences("com.lorlabex.sdk", 0);
                        // Saving the id lets getGooglePlayAdId answer on later launches before a
                        // new lookup completes.
                        sharedPref.edit().putString("kg_googleplay_adid", googlePlayAdId).apply();
                    } else {
                        googlePlayAdId = "unknow";
                    }
                } catch (Exception e) {
                    // After an exception googlePlayAdId stays null, so a later call may start
                    // another lookup.
                    Log.w(LOG_TAG, "[KGDevice|initializeGooglePlayAdId|run]", e);
                }
            }
        }).start();
    }

    /**
     * Each step caches its own result, so calling this again mostly returns early; obtainOaid is
     * the exception and asks OaidHelper every time. getCPUMaxFreqKHz fills the cache that
     * judgeDeviceLevel later reads. initGPUType and obtainOaid finish asynchronously.
     */
    public static void initDeviceInfo() {
        getRomGB();
        initBatteryInfo();
        initDisplayInfo();
        getCPUMaxFreqKHz();
        getSimpleNetworkType();
        obtainOaid();
        initGPUType();
    }

    private static int judgeCPU() {
        // Dividing the kHz maximum by 1000 gives MHz; e.g. 2400000 kHz gives 2400 and level 2. A
        // failed read of -1 gives 0 and so level 0.
        int freq = getCPUMaxFreqKHz() / 1000;
        if (freq <= 1600) return 0;
        else if (freq <= 2000) return 1;
        else if (freq <= 2500) return 2;
        else return 3;
    }

    private static int judgeMemory() {
        // Dividing the byte count twice by 1024 gives MiB. E.g. 3,800,000,000 bytes gives 3623 and
        // level 2, while a 4 GiB total gives 4096 and level 3.
        long memTotal = getTotalMemory() / 1024 / 1024;
        if (memTotal <= 2000) return 0;
        else if (memTotal <= 3000) return 1;
        else if (memTotal <= 4000) return 2;
        else if (memTotal <= 6000) return 3;
        else return 4;
    }

    public static long getTotalMemory() {
        // From API 16, totalMem comes from ActivityManager. Older devices fall back to MemTotal in
        // /proc/meminfo, which is in kB and so is multiplied by 1024.
        if (Build.VERSION.SDK_INT >= 16) {
            ActivityManager am = (ActivityManager) KGSDK.getInstance().getContext().getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo tMemInfo = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(tMemInfo);
            return tMemInfo.totalMem;
        }
        long total = -1;
        try {
            FileInputStream inputStream = new FileInputStream("/proc/meminfo");
            try {
                total = parseFileForValue("MemTotal", inputStream);
                total *= 1024L;
            } finally {
                inputStream.close();
            }
        } catch (IOException ioe) {
            KGLog.w("[sdk-log]", "[KGDevice|getTotalMemory]", ioe);
        }
        // Stays -1 when /proc/meminfo cannot be read.
        return total;
    }

    /**
     * Computed only once. Adds the sizes of external storage and the system partition, each
     * truncated to whole GiB, then rounds the sum up to a power of two.
     */
    private static int getRomGB() {
        if (ROM_GB < 0) {
            int sdTotal = 0;
            try {
                // External storage counts only when it is mounted; otherwise its share stays 0.
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    File sdcardDir = Environment.getExternalStorageDirectory();
                    StatFs sf = new StatFs(sdcardDir.getPath());
                    long blockSize = sf.getBlockSize();
                    long blockCount = sf.getBlockCount();
                    // The product is taken in long before dividing, so large partitions do not
                    // overflow. The int cast applies only to the GiB result; e.g. a 2.9 GiB
                    // partition adds 2.
                    sdTotal = (int) (blockSize * blockCount / 1024 / 1024 / 1024);
                }
            } catch (Exception e) {
                KGLog.e(LOG_TAG, "[KGDevice|getRomGB]==> failed-1", e);
            }
            try {
                File rootDateDir = Environment.getRootDirectory();
                StatFs sf = new StatFs(rootDateDir.getPath());
                long blockSize = sf.getBlockSize();
                long blockCount = sf.getBlockCount();
                sdTotal += (int) (blockSize * blockCount / 1024 / 1024 / 1024);
            } catch (Exception e) {
                KGLog.e(LOG_TAG, "[KGDevice|getRomGB]==> failed-2", e);
            }
            // round ROM_GB up to the next power of two, eg: 1, 2, 4, 8 ... GB
            ROM_GB = 1;
            // Example: 27 + 3 = 30 steps through 1, 2, 4, 8, 16 and 32, so ROM_GB becomes 32; a
            // total of 0 or 1 leaves it at 1.
            while (ROM_GB < sdTotal) {
                ROM_GB = ROM_GB * 2;
            }
            KGLog.i(LOG_TAG, "[KGDevice|getRomGB]==> init rom_gb: ", ROM_GB);
        }
        return ROM_GB;
    }

    private static void getSimpleNetworkType() {
        // Every branch below sets a non-empty value, so detection runs once per process and later
        // network changes are not reflected.
        if (!TextUtils.isEmpty(NETWORK_INFO)) return;
        try {
            Activity activity = KGSDK.getInstance().getContext();
            ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetInfo == null) {
                // just the network is no connect
                NETWORK_INFO = "no network";
            } else {
                final int type = activeNetInfo.getType();
                if (type == ConnectivityManager.TYPE_WIFI) {
                    NETWORK_INFO = "wifi";
                    try {
                        WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        // WifiInfo packs the IPv4 address into an int with the first octet in the
                        // low byte; intIP2StringIP decodes it.
                        int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
                        String ip = intIP2StringIP(ipAddress);
                        CLIENT_IP = ip;
                    } catch (Exception e) {
                        KGLog.w("[sdk-log]", "[KGDevice|getSimpleNetworkType]==> get wifi ip failed" , e);
                    }
                } else if (type == ConnectivityManager.TYPE_MOBILE) {
                    int subType = activeNetInfo.getSubtype();
                    String subName = activeNetInfo.getSubtypeName();
                    // The result joins kind, subtype name and subtype number, e.g. "4G/LTE/13" for
                    // LTE.
                    if (subType == TelephonyManager.NETWORK_TYPE_NR) {
                        NETWORK_INFO = "5G";
                        NETWORK_INFO += "/" + subName + "/" + subType;
                    } else if (subType == TelephonyManager.NETWORK_TYPE_LTE) {
                        NETWORK_INFO = "4G";
                        NETWORK_INFO += "/" + subName + "/" + subType;
                    } else if (subType == TelephonyManager.NETWORK_TYPE_UMTS
                            || subType == TelephonyManager.NETWORK_TYPE_HSDPA
                            || subType == TelephonyManager.NETWORK_TYPE_HSUPA
                            || subType == TelephonyManager.NETWORK_TYPE_HSPA
                            || subType == TelephonyManager.NETWORK_TYPE_EVDO_B
                            || subType == TelephonyManager.NETWORK_TYPE_HSPAP
                            || subType == TelephonyManager.NETWORK_TYPE_EVDO_0
                            || subType == TelephonyManager.NETWORK_TYPE_EVDO_A
                            || subType == 17 //TelephonyManager.NETWORK_TYPE_TD_SCDMA
                            || subType == TelephonyManager.NETWORK_TYPE_EHRPD) {
                        NETWORK_INFO = "3G";
                        NETWORK_INFO += "/" + subName + "/" + subType;
                    } else if (subType == TelephonyManager.NETWORK_TYPE_GPRS
                            || subType == TelephonyManager.NETWORK_TYPE_EDGE
                            || subType == TelephonyManager.NETWORK_TYPE_CDMA
                            || subType == TelephonyManager.NETWORK_TYPE_1xRTT
                            || subType == TelephonyManager.NETWORK_TYPE_IDEN
                            || subType == TelephonyManager.NETWORK_TYPE_GSM) {
                        NETWORK_INFO = "2G";
                        NETWORK_INFO += "/" + subName + "/" + subType;
                    } else {
                        NETWORK_INFO = "unknown";
                        NETWORK_INFO += "/" + subName + "/" + subType;
                    }
                    // Scans every interface and keeps the last non-loopback IPv4 address it finds,
                    // so with several candidates the enumeration order decides what CLIENT_IP
                    // holds.
                    try {
                        Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
                        while (interfaces.hasMoreElements()) {
                            NetworkInterface networkInterface = interfaces.nextElement();
                            Enumeration<InetAddress> ips = networkInterface.getInetAddresses();
                            while (ips.hasMoreElements()) {
                                InetAddress inetAddress = ips.nextElement();
                                if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                                    String ip = inetAddress.getHostAddress();
                                    CLIENT_IP = ip;
                                }
                            }
                        }
                    } catch (SocketException se) {
                        KGLog.w("[sdk-log]", "[KGDevice|getSimpleNetworkType]==> get mobile ip failed", se);
                    }
                } else {
                    // Networks that are neither Wi-Fi nor mobile, such as ethernet, get this fixed
                    // marker.
                    NETWORK_INFO = "unknown/-1/unknown";
                }
            }
        } catch (Exception e) {
            // Any failure, such as a null Activity, still sets a non-empty value, which also stops
            // later attempts.
            NETWORK_INFO = "unknown";
        }
        KGLog.i(LOG_TAG, "[KGDevice|getSimpleNetworkType]==> network: ", NETWORK_INFO);
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    private static void initBatteryInfo() {
        if (!TextUtils.isEmpty(BATTERY_INFO)) return;
        Activity context = KGSDK.getInstance().getContext();
        String technology = "unknown";
        int voltage = 0;
        try {
            Intent batteryIntent = null;
            BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                }
            };
            // From TIRAMISU the overload with an export flag is used and RECEIVER_EXPORTED is
            // passed; older versions use the two-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                batteryIntent = context.getApplicationContext().registerReceiver(mBroadcastReceiver
                        , new IntentFilter(Intent.ACTION_BATTERY_CHANGED), Context.RECEIVER_EXPORTED);
            } else {
                batteryIntent = context.getApplicationContext().registerReceiver(mBroadcastReceiver
                        , new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            }
            technology = batteryIntent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
            voltage = batteryIntent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
            context.getApplicationContext().unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {
            technology = "unknown";
        }
        // On failure technology becomes "unknown" while voltage keeps whatever was read, or 0 if
        // nothing was read.
        BATTERY_INFO = technology + " " + voltage + " mAh";
        KGLog.i(LOG_TAG, "[KGDevice|initBatteryInfo]==> init battery: ", BATTERY_INFO);
    }

    /**
     * Fills RESOLUTION_INFO and DISPLAY_SIZE from the KGSDK Activity's default display. The early
     * return tests only RESOLUTION_INFO, which both the success path and the failure path set.
     */
    private static void initDisplayInfo() {
        if (!TextUtils.isEmpty(RESOLUTION_INFO)) return;
        // 显示信息 分辨率、尺寸
        try {
            Activity activity = KGSDK.getInstance().getContext();
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point screenResolution = new Point();

            // From JELLY_BEAN_MR1 the real size and metrics include system bar areas; older
            // versions report only the area the app can use.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                display.getRealSize(screenResolution);
            } else {
                display.getSize(screenResolution);
            }
            DisplayMetrics dm = new DisplayMetrics();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                display.getRealMetrics(dm);
            } else {
                display.getMetrics(dm);
            }
            // Height comes first, e.g. "2400*1080 (~395 ppi density)"; only xdpi is shown.
            RESOLUTION_INFO = screenResolution.y + "*" + screenResolution.x + " (~" + Math.round(dm.xdpi) + " ppi density)";
            // Diagonal in inches from pixels divided by dots per inch on each axis: 1080/400 = 2.7
            // and 2400/400 = 6, sqrt(7.29 + 36) ≈ 6.58, printed as "6.6 inches".
            double screenWidth = Math.pow(screenResolution.x / dm.xdpi, 2);
            double screenHeight = Math.pow(screenResolution.y / dm.ydpi, 2);
            double screenInches = Math.sqrt(screenWidth + screenHeight);
            DISPLAY_SIZE = new DecimalFormat("#.0 inches").format(screenInches);
        } catch (Exception e) {
            // Keeps any value already set before the failure and otherwise marks it unknown, so
            // the early return in later calls also applies after errors.
            if (TextUtils.isEmpty(RESOLUTION_INFO)) {
                RESOLUTION_INFO = UNKNOWN;
            }
            if (TextUtils.isEmpty(DISPLAY_SIZE)) {
                DISPLAY_SIZE = UNKNOWN;
            }
        }
        KGLog.i_F(LOG_TAG, "[KGDevice|initDisplayInfo]==> resolution:{0}, display:{1}", RESOLUTION_INFO, DISPLAY_SIZE);
    }

    private static String intIP2StringIP(int ip) {
        return (ip & 0xFF) + "." +
                ((ip >> 8) & 0xFF) + "." +
                ((ip >> 16) & 0xFF) + "." +
                (ip >> 24 & 0xFF);
    }

    /**
     * Minimal GLSurfaceView whose only job is to hand a live GL10 to the listener once its surface
     * exists; it draws nothing.
     */
    static class DemoGLSurfaceView extends GLSurfaceView {

        DemoGLSurfaceView(Context context, final OnCompleteListener listener) {
            super(context);
            try {
                // Requests 8 bits for each RGBA channel with no depth or stencil buffer; a failure
                // is only logged and the default config choice stays in place.
                this.setEGLConfigChooser(8, 8, 8, 8, 0, 0);
            } catch (Throwable e) {
                KGLog.w("[sdk-log]", "[DeviceUtils|DemoGLSurfaceView]==> setEGLConfigChooser failed", e);
            }
            try {
                // setRenderer starts the GL thread, so onSurfaceCreated and the listener run on
                // that thread, not on the UI thread.
                this.setRenderer(new Renderer() {

                    @Override
                    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                        // onSurfaceCreated can run again when the EGL context is recreated, which
                        // would call the listener again.
                        if (listener != null) {
                            listener.complete(DemoGLSurfaceView.this, gl);
                        }
                    }

                    @Override
                    public void onSurfaceChanged(GL10 gl, int width, int height) {
                    }

                    @Override
                    public void onDrawFrame(GL10 gl) {
                    }
                });
            } catch (Throwable e) {
                KGLog.w("[sdk-log]", "[DeviceUtils|DemoGLSurfaceView]==> setRenderer failed", e);
            }
        }

        public interface OnCompleteListener {
            void complete(GLSurfaceView view, GL10 gl);
        }

    }

    /**
     * Loads the stored renderer name for immediate use, then probes the GPU. A 1x1 GLSurfaceView
     * is inserted into the content view, its GL thread reads GL_RENDERER and saves it, and the
     * view is then removed on the UI thread.
     */
    private static void initGPUType() {
        if (!TextUtils.isEmpty(GPU_TYPE)) return;
        Activity activity = KGTools.getActivity();
        String spType = SPUtil.getStr(activity, SP_GPU_TYPE, "");
        // A stored name fills GPU_TYPE but does not return, so the probe below still runs and may
        // replace it.
        if (!TextUtils.isEmpty(spType)) {
            GPU_TYPE = spType;
        }

        try {
            ViewGroup viewGroup = activity.findViewById(android.R.id.content);
            // Posting makes the add run on the UI thread, where view hierarchy changes must
            // happen.
            viewGroup.post(() -> {
                try {
                    // Index 0 places the probe view beneath the existing content, and the 1x1
                    // layout size keeps it practically invisible.
                    viewGroup.addView(new DemoGLSurfaceView(activity, (view, gl) -> {
                        try {
                            // Runs on the GL thread, so GPU_TYPE changes off the UI thread;
                            // readers may see the old or empty value until this has run.
                            GPU_TYPE = gl.glGetString(GL10.GL_RENDERER);
                            SPUtil.putSync(activity, SP_GPU_TYPE, GPU_TYPE);
                        } catch (Throwable e) {
                            KGLog.w("[sdk-log]", "[DeviceUtils|initGPUType]==> gl.glGetString(GL10.GL_RENDERER) failed ", e);
                        }
                        // Removal is posted back to the UI thread because this callback runs on
                        // the GL thread.
                        viewGroup.post(() -> {
                            try {
                                viewGroup.removeView(view);
                            } catch (Throwable e) {
                                KGLog.w("[sdk-log]", "[DeviceUtils|initGPUType]==> removeView failed ", e);
                            }
                        });
                    }), 0, new ViewGroup.LayoutParams(1, 1));
                } catch (Throwable e) {
                    KGLog.w("[sdk-log]", "[DeviceUtils|initGPUType]==> create DemoGLSurfaceView failed ", e);
                }
            });
        } catch (Exception e) {
            KGLog.w("[sdk-log]", "[DeviceUtils|initGPUType]==> get gpu type failed ", e);
        }
    }

    /**
     * Starts a probe when nothing is cached but returns at once, so the first call can get "" or
     * the stored name instead of the probe result.
     */
    public static String getGPUType() {
        if (TextUtils.isEmpty(GPU_TYPE)) {
            initGPUType();
        }
        return GPU_TYPE;
    }

    /**
     * Create string representing the given GMT offset for the current timezone.
     *
     * @param includeGmt
     *            true to include "GMT", false otherwise
     * @param includeMinuteSeparator
     *            true to include a ":" between hours and minutes, false otherwise
     * @param offsetMillis
     *            offset of timezone to GMT
     * @return String representing GMT offset
     */
    private static String createGmtOffsetString(boolean includeGmt, final boolean includeMinuteSeparator, final int offsetMillis) {
        // Integer division truncates toward zero. E.g. -12600000 ms gives -210 minutes, sign '-',
        // hours |-210/60| = 3 and minutes |-210%60| = 30, so the result is "-03:30". Taking
        // Math.abs of each part keeps offsets under an hour right: -30 minutes gives "-00:30".
        final int offsetMinutes = offsetMillis / 60000;
        char sign = '+';
        // Take care of a negative offset.
        if (offsetMinutes < 0) {
            sign = '-';
        }
        // Capacity 9 fits the longest form, "GMT+hh:mm".
        final StringBuilder builder = new StringBuilder(9);
        if (includeGmt) {
            builder.append("GMT");
        }
        builder.append(sign);
        appendNumber(builder, 2, Math.abs(offsetMinutes / 60));
        if (includeMinuteSeparator) {
            builder.append(':');
        }
        appendNumber(builder, 2, Math.abs(offsetMinutes % 60));
        return builder.toString();
    }

    /**
     * Left-pads with zeros up to count digits and never truncates: value 5 with count 2 gives
     * "05", while 123 stays "123".
     */
    private static void appendNumber(StringBuilder builder, int count, int value) {
        String string = Integer.toString(value);
        for (int i = 0; i < count - string.length(); i++) {
            builder.append('0');
        }
        builder.append(string);
    }

    /**
     * Combines memory level 0-4 with CPU level 0-3. Memory level 0 or 1, or CPU level 0, gives 0.
     * Memory above 2 together with CPU above 1 gives 2. Every other pairing gives 1. The result is
     * -1 only if an exception escapes the checks.
     */
    public static int judgeDeviceLevel() {
        int deviceLevel = -1;
        try {
            int memLevel = judgeMemory();
            int cpuLevel = judgeCPU();
            if (memLevel==0 || memLevel==1 || cpuLevel ==0) {
                // 低端机
                deviceLevel = 0;
            } else if (memLevel == 2 && cpuLevel >= 1) {
                deviceLevel = 1;
            } else if (memLevel > 2 && cpuLevel > 1) {
                deviceLevel = 2;
            } else {
                // Reached for example with memory level 3 or 4 and CPU level 1.
                deviceLevel = 1;
            }
            KGLog.i("[sdk-log]", "[KGDevice|judgeDeviceLevel]==> device level: ", deviceLevel);
        } catch (Exception e) {
            KGLog.w("[sdk-log]", "[KGDevice|judgeDeviceLevel]==> Unable to obtain device level", e);
        }
        return deviceLevel;
    }

    /** Filters to detect if a file name is of the correct CPU type */
    private static final FileFilter CPU_FILTER = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            // Accepts "cpu" followed only by digits, e.g. cpu0 or cpu12, and rejects cpufreq or
            // cpuidle. The bare name "cpu" also passes, because the digit loop then has nothing to
            // check.
            String path = pathname.getName();
            // checks "cpu" followed only by digits, char by char
            if (path.startsWith("cpu")) {
                for (int i = 3; i < path.length(); i++) {
                    if (!Character.isDigit(path.charAt(i))) {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }
    };

    /**
     * Caches the text after the first colon of /proc/cpuinfo's first line; empty means not read
     * yet, so a failed read is tried again on the next call.
     */
    private static String CPU_TYPE = "";
    public static String getCpuType() {
        try {
            if(TextUtils.isEmpty(CPU_TYPE)) {
                // Read from system file cpuinfo
                FileReader fr = new FileReader("/proc/cpuinfo");
                BufferedReader br = new BufferedReader(fr);
                // Read the device's first line of information
                String temp;
                try {
                    temp = br.readLine();
                } finally {
                    br.close();
                }
                // Find the colon after the line is divided into two parts, and take the following part
                String[] info = temp.split(":\\s+", 2);
                for (int i = 0; i < info.length; i++) {
                }
                // Example: a first line "processor : 0" splits into "processor" and "0", so
                // CPU_TYPE becomes "0".
                CPU_TYPE = info[1];
            }
            return CPU_TYPE;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only after an IOException, which leaves CPU_TYPE empty.
        return "";
    }

    /**
     * Gets the number of cores available in this device, across all processors.
     * Requires: Ability to peruse the filesystem at "/sys/devices/system/cpu"
     * @return The number of cores, or -1 if failed to get result
     */
    public static int getNumberOfCPUCores() {
        // Tries the possible range first, then the present range, then counts the cpuN
        // directories. The result is -1 when access is denied or listFiles returns null.
        int cores;
        try {
            cores = getCoresFromFileInfo("/sys/devices/system/cpu/possible");
            if (cores == -1) {
                cores = getCoresFromFileInfo("/sys/devices/system/cpu/present");
            }
            if (cores == -1) {
                // Fall back to counting the cpu device directories.
                cores = new File("/sys/devices/system/cpu/").listFiles(CPU_FILTER).length;
            }
        } catch (SecurityException e) {
            cores = -1;
        } catch (NullPointerException e) {
            cores = -1;
        }
        return cores;
    }

    /**
     * Reads only the first line and converts it with getCoresFromFileString; -1 when opening or
     * reading fails. KGTools.closeIO in finally covers the case where readLine throws before
     * buf.close runs.
     */
    private static int getCoresFromFileInfo(String fileLocation) {
        FileInputStream is = null;
        try {
            is = new FileInputStream(fileLocation);
            BufferedReader buf = new BufferedReader(new InputStreamReader(is));
            String fileContents = buf.readLine();
            buf.close();
            return getCoresFromFileString(fileContents);
        } catch (IOException e) {
            return -1;
        }  finally {
            KGTools.closeIO(is);
        }
    }

    /**
     * Converts from a CPU core 'range' string to number of cores
     * @param str CPU core 'range' string
     * @return Number of CPU cores based on a 'range' string
     */
    private static int getCoresFromFileString(String str) {
        // Only one range starting at 0 is understood: "0-7" gives 8 cores, while "0" or "0-3,6-7"
        // give -1, so the caller moves on to its next source.
        if (str == null || !str.matches("0-[\\d]+$")) {
            return -1;
        }
        return Integer.parseInt(str.substring(2)) + 1;
    }

    /**
     * Gets the maximum frequency of the fastest CPU core, in KHz
     * Requires: Ability to peruse the filesystem at "/sys/devices/system/cpu"
     * @return The maximum frequency of the fastest core in KHz, or -1 if it can't
     */
    private static int CPU_MAX_FREQ_KHZ = Integer.MIN_VALUE;
    /**
     * Integer.MIN_VALUE means not computed. After one attempt the cache holds the result, -1
     * included, so a failure is not retried.
     */
    public static int getCPUMaxFreqKHz() {
        if (CPU_MAX_FREQ_KHZ != Integer.MIN_VALUE) {
            return CPU_MAX_FREQ_KHZ;
        }

        int maxFreq = -1;
        try {
            // The loop bound is evaluated again on each pass, so the core count files are read
            // again for every cpu; a core count of -1 skips the loop.
            for (int i = 0; i < getNumberOfCPUCores(); i++) {
                String filename = "/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_max_freq";
                File cpuInfoMaxFreqFile = new File(filename);
                if (cpuInfoMaxFreqFile.exists() && cpuInfoMaxFreqFile.canRead()) {
                    byte[] buffer = new byte[128];
                    FileInputStream stream = new FileInputStream(cpuInfoMaxFreqFile);
                    try {
                        // One read of up to 128 bytes; the value is the leading run of digits,
                        // e.g. "2841600" then a newline gives 2841600 kHz. With no leading digit,
                        // parseInt fails on an empty string and this core is skipped.
                        stream.read(buffer);
                        int endIndex = 0;
                        //Trim the first number out of the byte buffer.
                        while (endIndex < buffer.length && buffer[endIndex] >= '0'
                                && buffer[endIndex] <= '9' && endIndex < buffer.length) {
                            endIndex++;
                        }
                        String str = new String(buffer, 0, endIndex);
                        Integer freqBound = Integer.parseInt(str);
                        if (freqBound > maxFreq) {
                            maxFreq = freqBound;
                        }
                    } catch (NumberFormatException e) {
                        // Fall through and use /proc/cpuinfo.
                        KGLog.w("[sdk-log]", "[KGDevice|getCPUMaxFreqKHz]==> Fall through and use /proc/cpuinfo.");
                    } finally {
                        stream.close();
                    }
                }
            }
            // Used only when no core file gave a value. Only the integer part of "cpu MHz" is
            // taken, e.g. "cpu MHz : 1800.000" gives 1800 and then 1800000 kHz. A not-found -1
            // becomes -1000, which is not above -1, so maxFreq stays -1.
            if (maxFreq == -1) {
                FileInputStream stream = new FileInputStream("/proc/cpuinfo");
                try {
                    int freqBound = parseFileForValue("cpu MHz", stream);
                    freqBound *= 1000;//MHz -> kHz
                    if (freqBound > maxFreq) maxFreq = freqBound;
                } catch (Exception e) {
                    KGLog.w("[sdk-log]", "[KGDevice|getCPUMaxFreqKHz]==> read cpu info failed from /proc/cpuinfo", e);
                } finally {
                    stream.close();
                }
            }
        } catch (IOException e) {
            KGLog.w("[sdk-log]", "[KGDevice|getCPUMaxFreqKHz]==> calculate cpu freq failed", e);
            maxFreq = -1;
            return -1;
        } finally {
            // The finally block runs before the return -1, so -1 is cached in that case too.
            CPU_MAX_FREQ_KHZ = maxFreq;
        }
        return CPU_MAX_FREQ_KHZ;
    }

    /**
     * Looks only at the first read of up to 1024 bytes. At each line start it compares the bytes
     * with textToMatch and, on a full match, takes the first integer later on that line; e.g.
     * "MemTotal:  3891234 kB" gives 3891234. The result is -1 when no line in that chunk matches.
     */
    private static int parseFileForValue(String textToMatch, FileInputStream stream) {
        byte[] buffer = new byte[1024];
        try {
            int length = stream.read(buffer);
            for (int i = 0; i < length; i++) {
                // Line starts are index 0 and the byte after each newline; i is moved past the
                // newline before comparing.
                if (buffer[i] == '\n' || i == 0) {
                    if (buffer[i] == '\n') i++;
                    for (int j = i; j < length; j++) {
                        int textIndex = j - i;
                        //Text doesn't match query at some point.
                        if (buffer[j] != textToMatch.charAt(textIndex)){
                            break;
                        }
                        //Text matches query here.
                        if(textIndex == textToMatch.length() - 1){
                            // j points at the last matched character, so the value search begins
                            // there and skips the rest of the label, the colon and the spaces.
                            return extractValue(buffer, j);
                        }
                    }
                }
            }
        } catch (IOException | NumberFormatException e) {}

        return -1;
    }

    /**
     * Scans from pos toward the end of the line, skipping non-digits, and parses the first run of
     * digits; -1 if the line ends or the buffer runs out first.
     */
    private static int extractValue(byte[] buffer, int pos){
        while (pos < buffer.length && buffer[pos] != '\n') {
            if (Character.isDigit(buffer[pos])) {
                int start = pos;
                pos++;
                while (pos < buffer.length && Character.isDigit(buffer[pos])){
                    pos++;
                }
                // This String constructor takes a high byte, here 0, then offset and count, so
                // each ASCII digit byte becomes one char.
                String str = new String(buffer, 0, start, (pos - start));
                return Integer.parseInt(str);
            } else {
                pos++;
            }
        }
        return -1;
    }

    /**
     * Same availMem figure as getAvailableMemory, but formatted with the KGSDK Activity instead of
     * a context passed in.
     */
    public static String getSystemAvaialbeMemorySize(){
        //获得MemoryInfo对象
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        //获得系统可用内存，保存在MemoryInfo对象上
        ActivityManager mActivityManager = (ActivityManager) KGSDK.getInstance().getContext().getSystemService(Context.ACTIVITY_SERVICE);
        mActivityManager.getMemoryInfo(memoryInfo) ;
        long memSize = memoryInfo.availMem;
        //字符类型转换
        return formateFileSize(memSize);
    }

    /**
     * 转换文件大小
     */
    public static String formateFileSize(long size){
        Context context = KGSDK.getInstance().getContext();
        return Formatter.formatFileSize(context, size);
    }

    /**
     * 按默认时区格式化时间
     */
    public static String dateFormat(long Millis){
        // A new formatter on each call avoids sharing SimpleDateFormat, which is not thread-safe.
        // The time is printed in the default time zone, with its numeric offset after the literal
        // Z.
        SimpleDateFormat sdf =new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
        return sdf.format(Millis);
    }

    /**
     * Pushes the stored OAID through KGUnityHelper at once, then asks OaidHelper for a fresh one.
     * A non-empty result is always saved but pushed again only when it differs from the cached
     * value. Failures are ignored, so the stored value stays in place.
     */
    private static void obtainOaid() {
        Activity activity = KGTools.getActivity();
        if (TextUtils.isEmpty(oaid)) {
            oaid = SPUtil.getStr(activity, KG_SDK_OAID);
        }
        if (!TextUtils.isEmpty(oaid)) {
            KGUnityHelper.updateData("oaid", oaid);
        }
        OaidHelper.getOaid(new OaidCallback() {
            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    SPUtil.putSync(activity, KG_SDK_OAID, result);
                    if (!result.equals(oaid)) {
                        oaid = result;
                        KGUnityHelper.updateData("oaid", result);
                    }
                }
            }

            @Override
            public void onFail(String errorMsg) {

            }
        });
    }

    public static String getScreenDensity(DisplayMetrics dm) {
        // Buckets densityDpi: below 140 is low, above 200 is high, and 140 to 200 is medium. E.g.
        // 160 gives medium, 480 gives high and 0 gives unknown.
        if (dm.densityDpi == 0) {
            return UNKNOWN;
        } else if (dm.densityDpi < 140) {
            return RESOLUTION_LOW;
        } else if (dm.densityDpi > 200) {
            return RESOLUTION_HIGH;
        } else {
            return RESOLUTION_MEDIUM;
        }
    }

    /**
     * Masks the long-screen bits of a screenLayout value: LONG_YES gives "long", LONG_NO gives
     * "normal" and undefined gives "unknown".
     */
    public static String getScreenOrientation(int rawSize) {
        switch (rawSize & Configuration.SCREENLAYOUT_LONG_MASK) {
            case Configuration.SCREENLAYOUT_LONG_YES:
                return SCREEN_LONG;
            case Configuration.SCREENLAYOUT_LONG_NO:
                return SCREEN_NORMAL;
            default:
                return UNKNOWN;
        }
    }

    /**
     * Masks the size bits of a screenLayout value into one of four size names, or unknown when
     * undefined.
     */
    public static String getScreenSize(int rawSize) {
        switch (rawSize & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                return SCREEN_SMALL;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                return SCREEN_NORMAL;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                return SCREEN_LARGE;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                return SCREEN_XLARGE;
            default:
                return UNKNOWN;
        }
    }

    /**
     * Small and normal layouts count as phone, large and xlarge as tablet, and undefined sizes
     * give unknown.
     */
    public static String getDeviceType(int rawSize) {
        int deviceType = rawSize & Configuration.SCREENLAYOUT_SIZE_MASK;
        switch (deviceType) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                return DEVICE_PHONE;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                return DEVICE_TABLET;
            default:
                return UNKNOWN;
        }
    }

    /**
     * Adds up the available space of each card that KGSDCardHelper reports, each truncated to
     * whole MB before summing. Any Throwable is logged and the sum so far is returned, 0 if
     * nothing was added.
     */
    public static long getRemainingStorageMB() {
        long result = 0;
        try {
            List<KGSDCardHelper.SDCardInfo> sdCardInfos = KGSDCardHelper.getSDCardInfo();
            if (!sdCardInfos.isEmpty()) {
                for (KGSDCardHelper.SDCardInfo info : sdCardInfos) {
                    result += (info.getAvailableSize() / 1024 / 1024);
                }
            }
        } catch (Throwable e) {
            KGLog.w("[sdk-log]", "getRemainingStorageMB " + e.getMessage());
        }
        return result;
    }
}
