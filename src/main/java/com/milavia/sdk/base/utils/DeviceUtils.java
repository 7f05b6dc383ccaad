/*
 * Collects device, app, hardware and network facts from Android system services, package info,
 * sysfs and /proc files, and keeps most of them in one shared FPDeviceInfo record. getDeviceInfo
 * fills that record once, guarded by isInitDevice. Getters read the record back, and
 * getDeviceInfos turns it into JSON; init runs the same fill on a ThreadUtil worker. The
 * advertising id and the GPU renderer arrive later through OnCompleteListener callbacks, from a
 * worker thread and from a hidden GLSurfaceView, so those fields can be empty right after the
 * first fill. Display facts need an Activity from FunSdk and are cached in static strings, and
 * overrides requested before the fill are queued in initRun and replayed at its end.
 */
package com.milavia.sdk.base.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.opengl.GLSurfaceView;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.thread.ThreadUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.json.JSONObject;

@SuppressWarnings("unused")
public final class DeviceUtils {
    /**
     * Set once getDeviceInfo has filled the core fields, before the slower level, network, GPU and
     * display steps; once set, getDeviceInfo returns the shared record without collecting again.
     */
    private static boolean isInitDevice = false;

    /**
     * Display strings filled together by initDisplayInfo. An empty value makes the matching getter
     * call initDisplayInfo, which itself returns early once RESOLUTION_INFO is set.
     */
    private static String SCREEN_RESOLUTION;
    private static String SCREEN_DENSITY;
    private static String DISPLAY_SIZE;
    private static String RESOLUTION_INFO;
    /**
     * Preference keys under which the generated player id, the legacy device id and the device
     * UUID are stored through FunSPref, so each value survives restarts until it is regenerated.
     */
    private static final String KEY_PLAYER_UUID = "FPX_PLAYER_UUID";
    private static final String KEY_DEVICE_ID = "FPX_DEVICE_ID";
    private static final String KEY_DEVICE_UUID = "FPX_DEVICE_UUID";
    /**
     * Single shared record written by getDeviceInfo, by several getters that cache into it, and by
     * asynchronous callbacks; every caller of getDeviceInfo gets this same instance.
     */
    private static final FPDeviceInfo mDeviceData = new FPDeviceInfo();

    /**
     * Callback used by the asynchronous collectors; the value's type depends on the caller, a
     * String for the advertising id and GPU name and an Integer for the device level.
     */
    public interface OnCompleteListener {
        void onComplete(Object object);
    }

    /**
     * Extra key/value pairs copied into the JSON built by getDeviceInfos after its fixed fields.
     */
    private static final Map<String, Object> sApiDeviceInfoExt = new HashMap<>();

    /**
     * Left-pads a non-negative number to at least two digits, for example 5 becomes "05" while 12
     * stays "12"; larger numbers are appended unchanged.
     */
    private static void appendNumber(StringBuilder builder, int value) {
        String string = Integer.toString(value);
        for (int i = 0; i < 2 - string.length(); i++) {
            builder.append('0');
        }
        builder.append(string);
    }

    /**
     * Treats cpuinfo text that mentions an x86 vendor as a sign of an emulator. readCpuInfo
     * returns lowercase text, or an empty string on failure, which gives false.
     */
    private static boolean checkIsNotRealPhone() {
        String cpuInfo = readCpuInfo();
        return cpuInfo.contains("intel") || cpuInfo.contains("amd");
    }

    /**
     * Uses reflection so there is no compile-time dependency on Google Play services; if the
     * library is absent, Class.forName throws and the method logs and returns false.
     */
    public static boolean checkPlayServices() {
        boolean result = false;
        try {
            Class<?> cls = Class.forName("com.google.android.gms.common.GoogleApiAvailability");
            Object instance = cls.getMethod("getInstance").invoke(null);
            if (instance == null) {
                return false;
            }
            Object invoke = cls.getMethod("isGooglePlayServicesAvailable", Context.class).invoke(instance, FunSdk.getAppContext());
            // A status code of 0 is the success value of isGooglePlayServicesAvailable; any other
            // code, or a non-Integer result, leaves result false.
            if (invoke instanceof Integer && (Integer) invoke == 0) {
                result = true;
            }
            return result;
        } catch (Throwable th) {
            FunLog.w("[FPDevice|checkPlayServices] failed", th);
            return false;
        }
    }

    /**
     * Estimates total storage in whole GiB by adding the mounted external volume to the system
     * root partition, then rounds the sum up to a power of two. For example, 50 + 3 = 53 becomes
     * 64. If both reads fail or give 0, the result is 1.
     */
    public static int diskSpace() {
        int n = 0;
        try {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                File externalStorageDirectory = Environment.getExternalStorageDirectory();
                StatFs statFs = new StatFs(externalStorageDirectory.getPath());
                // The block size is widened to long before multiplying so the byte count does not
                // overflow int; each division truncates, so a partition under 1 GiB adds 0.
                n = (int) (((long) statFs.getBlockSize() * statFs.getBlockCount()) / 1024 / 1024 / 1024);
            }
        } catch (Exception e) {
            FunLog.e("[FPDevice|diskSpace]==> get external storage space failed", e);
        }
        try {
            File rootDirectory = Environment.getRootDirectory();
            StatFs statFs = new StatFs(rootDirectory.getPath());
            n += (int) (((long) statFs.getBlockSize() * statFs.getBlockCount()) / 1024 / 1024 / 1024);
        } catch (Exception e) {
            FunLog.e("[FPDevice|diskSpace]==> get internal space failed", e);
        }
        // Doubles from 1 until the value reaches n, giving the smallest power of two that is at
        // least n: 53 gives 64 and 64 stays 64.
        int i = 1;
        while (i < n) {
            i *= 2;
        }
        return i;
    }

    /**
     * Scans forward from index n for the first run of ASCII digits on the same line and parses it;
     * reaching a newline (byte 10) or the end of the array first gives -1. For "cpu MHz :
     * 1804.800" the result is 1804, because the scan stops at the dot.
     */
    private static int extractValue(byte[] array, int n) {
        int n2 = n;
        while (n2 < array.length) {
            byte b = array[n2];
            if (b == 10) {
                return -1;
            }
            if (Character.isDigit(b)) {
                int n3 = n2;
                while (n3 < array.length && Character.isDigit(array[n3])) {
                    ++n3;
                }
                // Uses the String constructor that takes a high byte, with 0, so each byte maps
                // directly to a char; the digits are ASCII, so the text parses as written.
                return Integer.parseInt(new String(array, 0, n2, n3 - n2));
            }
            ++n2;
        }
        return -1;
    }

    /**
     * Caches the ANDROID_ID setting in the shared record, so the settings provider is queried
     * again only while the cached value is empty.
     */
    public static String getAndroidId() {
        if (!TextUtils.isEmpty(mDeviceData.androidId)) {
            return mDeviceData.androidId;
        } else {
            try {
                mDeviceData.androidId = Settings.Secure.getString(FunSdk.getAppContext().getContentResolver(), "android_id");
                return mDeviceData.androidId;
            } catch (Exception e) {
                FunLog.w("[FPDevice|getAndroidId] get android id failed", e);
                return "";
            }
        }
    }

    /**
     * Returns the lowercase or uppercase hex form (as FunEncrypt.bytes2HexStr formats it) of the
     * MD5 digest of the app's first signing certificate, or an empty string when any step throws.
     */
    public static String getAndroidKeyStoreMD5() {
        try {
            Context appContext = FunSdk.getAppContext();
            Signature[] signatures = null;
            // From API 28 the newer signingInfo is tried first; if it throws, signatures stays
            // null and the older GET_SIGNATURES query below is used instead.
            if (Build.VERSION.SDK_INT >= 28) {
                try {
                    signatures = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES).signingInfo.getApkContentsSigners();
                } catch (Exception e) {
                    FunLog.w("[FPDevice|getAndroidKeyStoreMD5] not found PackageManager.signingInfo", e);
                }
            }
            if (signatures == null) {
                signatures = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            }
            MessageDigest instance = MessageDigest.getInstance("MD5");
            // Only the first certificate is hashed, so for apps with several signers the result
            // depends on the order the package manager reports.
            instance.update(signatures[0].toByteArray());
            return FunEncrypt.bytes2HexStr(instance.digest());
        } catch (Exception e) {
            FunLog.w("[FPDevice|getAndroidKeyStoreMD5] get keystore md5 failed", e);
            return "";
        }
    }

    /**
     * Returns the time of the first call to this method rather than the package install time. The
     * timestamp is stored under "game_install_ts" on first use, and a stored value above 0 is
     * returned from then on.
     */
    public static long getAppInstallTs() {
        long j = FunSPref.getLong(FunSdk.getAppContext(), "game_install_ts");
        if (j > 0) {
            return j;
        }
        long time = new Date().getTime();
        FunSPref.putLong(FunSdk.getAppContext(), "game_install_ts", time);
        return time;
    }

    /**
     * Resolves the application label through its resource id. If the label was set as a literal
     * string, labelRes is 0 and getString throws, which ends in an empty string.
     */
    public static String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            int labelRes = packageManager.getPackageInfo(context.getPackageName(), 0).applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns the system's available RAM in whole MiB as text, for example 1,610,612,736 bytes
     * gives "1536". It gives "0" on failure, and also when no ActivityManager is available,
     * because the MemoryInfo fields then stay 0.
     */
    public static String getAvailableMemory(Context context) {
        String outStr = "0";
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            if (activityManager != null) {
                activityManager.getMemoryInfo(memoryInfo);
            }
            outStr = memoryInfo.availMem / 1024 / 1024 + "";
        } catch (Exception e) {
            FunLog.e("[FPDevice|getAvailableMemory]==> get available memory failed", e);
        }
        return outStr;
    }

    /**
     * Reports battery charge as text such as "Li-ion 85 %". The number comes from
     * BATTERY_PROPERTY_CAPACITY, a percentage, and is stored in the record's voltage field.
     */
    public static String getBatteryInfo() {
        long currentTimeMillis = System.currentTimeMillis();
        // A nonzero reading taken less than 60 seconds ago is reused without querying
        // BatteryManager. A reading of 0 is always refreshed.
        if (currentTimeMillis - mDeviceData.lastTime < 60000 && mDeviceData.voltage != 0) {
            return "Li-ion" + " " + mDeviceData.voltage + " %";
        } else {
            String type = "unknown";
            Context context = FunSdk.getAppContext();
            if (context != null) {
                try {
                    // The property is only queried above API 21. On older systems, or when the
                    // service is missing, the type stays "unknown" and the last stored value
                    // (initially 0) is reported.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                        BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
                        if (batteryManager != null) {
                            mDeviceData.voltage = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
                            mDeviceData.lastTime = currentTimeMillis;
                            type = "Li-ion";
                        }
                    }
                } catch (Exception e) {
                    // noop
                }
            }
            String outStr = type + " " + mDeviceData.voltage + " %";
            FunLog.i("[FPDevice|initBatteryInfo]==> init battery: {0}", outStr);
            return outStr;
        }
    }

    /**
     * Returns the highest cpuinfo_max_freq, in kHz, found across all cores. If no core file can be
     * parsed, it falls back to the first "cpu MHz" value in /proc/cpuinfo times 1000, and it
     * returns -1 when both fail.
     */
    public static int getCPUMaxFreqKHz() {
        try {
            int maxFreq = -1;
            // The core count is recomputed on each loop test; a count of -1 skips the loop and
            // goes straight to the /proc/cpuinfo fallback.
            for (int i = 0; i < getNumberOfCPUCores(); i++) {
                String filename = "/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_max_freq";
                File cpuInfoMaxFreqFile = new File(filename);
                if (cpuInfoMaxFreqFile.exists() && cpuInfoMaxFreqFile.canRead()) {
                    byte[] buffer = new byte[128];
                    FileInputStream stream = null;
                    try {
                        stream = new FileInputStream(cpuInfoMaxFreqFile);
                        stream.read(buffer);
                        int endIndex = 0;
                        // Reads only the leading digits of the file, so the trailing newline is
                        // dropped; an empty or non-numeric file gives an empty string, which
                        // parseInt rejects with NumberFormatException.
                        while (Character.isDigit(buffer[endIndex])) {
                            endIndex++;
                        }
                        String str = new String(buffer, 0, endIndex);
                        int freq = Integer.parseInt(str);
                        if (freq > maxFreq) {
                            maxFreq = freq;
                        }
                    } catch (NumberFormatException e) {
                        FunLog.w("[FPDevice|getCPUMaxFreqKHz] Fall through and use /proc/cpuinfo.", e);
                    } finally {
                        FunIOUtil.close(stream);
                    }
                }
            }
            // The fallback runs only when no per-core value was read. If the key is missing,
            // parseFileForValue gives -1, which becomes -1000, and the result stays -1.
            if (maxFreq == -1) {
                FileInputStream stream = new FileInputStream("/proc/cpuinfo");
                try {
                    int freqBound = parseFileForValue("cpu MHz", stream) * 1000;
                    if (freqBound > maxFreq) maxFreq = freqBound;
                } catch (Exception e) {
                    FunLog.w("[FPDevice|getCPUMaxFreqKHz] read cpu info failed from /proc/cpuinfo", e);
                } finally {
                    FunIOUtil.close(stream);
                }
            }
            return maxFreq;
        } catch (IOException e) {
            FunLog.w("[FPDevice|getCPUMaxFreqKHz] calculate cpu freq failed", e);
            return -1;
        }
    }

    /**
     * Reads only the first line of a sysfs cpu range file and converts it to a core count; an
     * IOException gives -1.
     */
    private static int getCoresFromFileInfo(String str) {
        InputStream stream = null;
        try {
            stream = new FileInputStream(str);
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
            String readLine = reader.readLine();
            reader.close();
            return getCoresFromFileString(readLine);
        } catch (IOException e) {
        } finally {
            FunIOUtil.close(stream);
        }
        return -1;
    }

    /**
     * Accepts only a single range starting at 0, such as "0-7", which gives 8 cores. A lone "0" or
     * a list like "0-3,5" does not match and gives -1.
     */
    private static int getCoresFromFileString(String str) {
        if (str == null || !str.matches("0-[\\d]+$")) {
            return -1;
        }
        return Integer.parseInt(str.substring(2)) + 1;
    }

    /**
     * Returns the value of the first "Hardware" line in /proc/cpuinfo, caching it in the record.
     * An empty result is also stored, but because the cache check uses isEmpty, the file is read
     * again on the next call.
     */
    public static String getCpuName() {
        if (!TextUtils.isEmpty(mDeviceData.cpuType)) {
            return mDeviceData.cpuType;
        }
        String result = "";
        try {
            FileReader fr = new FileReader("/proc/cpuinfo");
            BufferedReader br = new BufferedReader(fr);
            String line;
            while ((line = br.readLine()) != null) {
                if (TextUtils.isEmpty(line)) {
                    continue;
                }
                // Splits on the first colon followed by whitespace, so "Hardware\t: Qualcomm X"
                // gives the key "Hardware\t", which trim() reduces to "Hardware", and the value
                // "Qualcomm X".
                String[] array = line.split(":\\s+", 2);
                if (TextUtils.equals(array[0].trim(), "Hardware")) {
                    result = array[1];
                    break;
                }
            }
            br.close();
            fr.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mDeviceData.cpuType = result;
        return mDeviceData.cpuType;
    }

    /**
     * Samples /proc/stat twice and returns the fraction of CPU time that was busy between the
     * samples, formatted to two decimals, for example "0.25". It returns "0" on the UI thread,
     * because the sampling sleeps, and when the samples cannot be compared.
     */
    public static String getCpuRate() {
        String cpuRate = "0";
        if (ThreadUtil.isUIThread()) {
            return cpuRate;
        }
        double cpuRateValue = -1.;
        long[] cpuInfos = new long[]{0, 0};
        long[] idleInfos = new long[]{0, 0};
        try {
            // Matches numbers preceded by a space, so the digits inside per-core labels such as
            // "cpu0" are not taken as counters.
            Pattern pt = Pattern.compile(" [0-9]+");
            // number of "cpu" lines found in the first pass, limits the second pass
            int count = 0;
            for (int i = 0; i < 2; i++) {
                cpuInfos[i] = 0;
                idleInfos[i] = 0;
                try (BufferedReader cpuReader = new BufferedReader(new FileReader("/proc/stat"), 8192)) {
                    String line;
                    int lineCount = 0;
                    // The first pass reads the whole file and records how many lines start with
                    // "cpu". The second pass stops after that many such lines, so both passes add
                    // up the same set of lines.
                    while ((i == 0 || lineCount < count) && (line = cpuReader.readLine()) != null) {
                        if (line.toLowerCase().startsWith("cpu")) {
                            lineCount++;
                            Matcher matcher = pt.matcher(line);
                            int index = 0;
                            while (matcher.find()) {
                                long temp = Long.parseLong(matcher.group(0).trim());
                                cpuInfos[i] += temp;
                                // The fourth numeric field of each cpu line is its idle time,
                                // which is added to the idle total while every field is added to
                                // the overall total.
                                if (index == 3) {
                                    idleInfos[i] += temp;
                                }
                                index++;
                            }
                        }
                        // During the first pass the thread sleeps 50 ms after every line read, so
                        // the gap between the two samples grows with the number of lines in
                        // /proc/stat.
                        if (i == 0) {
                            try {
                                Thread.sleep(50);
                            } catch (Exception e) {
                                // ignore
                            }
                            count = lineCount;
                        }
                    }
                }
            }
            // Busy share is the change in non-idle time divided by the change in total time. For
            // example, totals 10000 then 10400 and idle 6000 then 6300 give (4100 - 4000) / 400 =
            // 0.25. Equal totals are skipped to avoid dividing by zero.
            if (cpuInfos[0] > 0 && cpuInfos[1] > 0 && cpuInfos[0] != cpuInfos[1]) {
                cpuRateValue = 1.0 * ((cpuInfos[1] - idleInfos[1]) - (cpuInfos[0] - idleInfos[0])) / (cpuInfos[1] - cpuInfos[0]);
            }
        } catch (Exception e) {
            // ignore
        }
        if (cpuRateValue != -1) {
            // String.format uses the default locale, so the decimal separator follows the device
            // settings.
            cpuRate = String.format("%.2f", cpuRateValue);
        }
        return cpuRate;
    }

    // -------------------------------------------------------------------
    // Device info
    // -------------------------------------------------------------------

    @Deprecated
    public static String getDeviceId() {
        // Returns a persisted id made by MD5-hashing a random UUID on first use. It has no link to
        // hardware and changes only when the stored value is missing.
        String deviceId = FunSPref.getStr(FunSdk.getAppContext(), KEY_DEVICE_ID);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = FunEncrypt.md5(UUID.randomUUID().toString());
            FunSPref.putStr(FunSdk.getAppContext(), KEY_DEVICE_ID, deviceId);
        }
        return deviceId;
    }

    /**
     * Fills the shared record on first call and returns the same instance afterwards. Core fields
     * are collected synchronously; the advertising id, device level, network type, GPU name and
     * display data are then added, the first and the GPU name by callbacks that may complete after
     * this method returns.
     */
    public static FPDeviceInfo getDeviceInfo() {
        if (isInitDevice) {
            return mDeviceData;
        }

        try {
            // gaid
            getGaid(new OnCompleteListener() {
                @Override
                public void onComplete(Object value) {
                    mDeviceData.gaid = FunStrUtil.toString(value);
                }
            });
            mDeviceData.imei = getIMEI();
            mDeviceData.androidId = getAndroidId();
            mDeviceData.deviceType = getDeviceType();
            mDeviceData.deviceModelCode = getDeviceName();
            mDeviceData.os = getOS();
            mDeviceData.osVersion = getOsVersion();
            mDeviceData.timeZone = getDeviceTimeZone();
            mDeviceData.deviceLang = getDeviceLang();
            // deviceId is filled with the Android id, not with the persisted value from the
            // deprecated getDeviceId.
            mDeviceData.deviceId = getAndroidId();
            mDeviceData.isEmulate = isDeviceEmulate();
            mDeviceData.isRoot = isDeviceRooted();
            mDeviceData.networkInfo = "";
            mDeviceData.displaySize = getScreenResolution();
            mDeviceData.density = getScreenDensity();
            mDeviceData.deviceUUID = getDeviceUUID();
            mDeviceData.cpuMaxFreqKHz = getMaxCpuFreq();
            mDeviceData.cpuType = getCpuName();
            mDeviceData.romGB = String.valueOf(getTotalMemorySize());

            // Set before the remaining steps so that queued overrides replayed below see an
            // initialized record and apply directly instead of queueing themselves again.
            isInitDevice = true;

            // deviceLevel
            getDeviceLevel(new OnCompleteListener() {
                @Override
                public void onComplete(Object object) {
                    mDeviceData.deviceLevel = String.valueOf(object);
                    mDeviceData.deviceLevel_int = (Integer) object;
                }
            });
            initSimpleNetworkType();
            // gpuType
            initGPUType(new OnCompleteListener() {
                @Override
                public void onComplete(Object value) {
                    mDeviceData.gpuType = FunStrUtil.toString(value);
                }
            });
            initDisplayInfo();
            // Runs the overrides queued by overrideDeviceInfo before initialization, then empties
            // the queue so they are not replayed.
            if (!initRun.isEmpty()) {
                for (Runnable item : initRun) {
                    item.run();
                }
            }
            initRun.clear();
        } catch (Throwable tr) {
            FunLog.e("getDeviceInfo error: {0}", tr);
        }
        return mDeviceData;
    }

    /**
     * Builds a JSON string from the shared record plus the app version and first-use timestamp. It
     * triggers collection first if needed, but gaid may still be unset if the background lookup
     * has not finished.
     */
    public static String getDeviceInfos() {
        if (!isInitDevice) {
            getDeviceInfo();
        }
        JSONObject dataInfo = new JSONObject();
        FunJson.put(dataInfo, "gaid", mDeviceData.gaid);
        FunJson.put(dataInfo, "imei", mDeviceData.imei);
        FunJson.put(dataInfo, "android_id", mDeviceData.androidId);
        FunJson.put(dataInfo, "device_type", mDeviceData.deviceType);
        FunJson.put(dataInfo, "os", mDeviceData.os);
        FunJson.put(dataInfo, "os_version", mDeviceData.osVersion);
        FunJson.put(dataInfo, "time_zone", mDeviceData.timeZone);
        FunJson.put(dataInfo, "device_lang", mDeviceData.deviceLang);
        FunJson.put(dataInfo, "app_version", getVersionName());
        FunJson.put(dataInfo, "app_install_ts", getAppInstallTs());
        FunJson.put(dataInfo, "device_id", mDeviceData.androidId);
        FunJson.put(dataInfo, "device_uuid", mDeviceData.deviceUUID);
        // Extra entries are written after the fixed keys, so an entry using a key such as "os" is
        // put again over the earlier value.
        if (!sApiDeviceInfoExt.isEmpty()) {
            for (Map.Entry<String, Object> entry : sApiDeviceInfoExt.entrySet()) {
                FunJson.put(dataInfo, entry.getKey(), entry.getValue());
            }
        }
        return dataInfo.toString();
    }

    /**
     * 获取当前语言
     */
    public static String getDeviceLang() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * 获取设备等级
     */
    public static void getDeviceLevel(OnCompleteListener listener) {
        // Combines the memory tier (0..4) and CPU tier (0..3) into a level of -1, 0, 1 or 2 and
        // always reports it to the listener, with -1 when the tiers throw. For example, 8 GB of
        // RAM (tier 4) and a 2.8 GHz CPU (tier 3) give level 2.
        int level = -1;
        try {
            int memoryJudgement = judgeMemory();
            int cpuFrequencyJudgement = judgeCPU();
            // Any device with at most about 3000 MiB of RAM, or a top core frequency of at most
            // 1600 MHz, is rated 0 whatever the other tier is.
            if (memoryJudgement == 0 || memoryJudgement == 1 || cpuFrequencyJudgement == 0) {
                level = 0;
            } else if (memoryJudgement == 2 && cpuFrequencyJudgement >= 1) {
                level = 1;
            } else if (memoryJudgement <= 2) {
                level = -1;
            } else {
                // Devices with more than about 4000 MiB of RAM are rated 1 with a CPU at or below
                // 2000 MHz and 2 above it.
                level = (cpuFrequencyJudgement <= 1) ? 1 : 2;
            }
            FunLog.i("[FPDevice|judgeDeviceLevel] device level: {0}", level);
        } catch (Exception e) {
            FunLog.w("[FPDevice|judgeDeviceLevel] Unable to obtain device level", e);
        }
        if (listener != null) {
            listener.onComplete(level);
        }
    }

    public static String getDeviceName() {
        return Build.DEVICE;
    }

    /**
     * Formats the default zone's raw UTC offset as "+HH:MM" and caches it in the record, so the
     * value is not recomputed when the zone changes later.
     */
    public static String getDeviceTimeZone() {
        if (!TextUtils.isEmpty(mDeviceData.timeZone)) {
            return mDeviceData.timeZone;
        } else {
            // getRawOffset excludes daylight saving, so a zone at UTC+1 that is currently on
            // summer time still yields "+01:00".
            int offset = TimeZone.getDefault().getRawOffset();
            char sign;
            if (offset < 0) {
                sign = '-';
                offset = -offset;
            } else {
                sign = '+';
            }

            // Example: an offset of -19,800,000 ms gives the sign '-', 19,800,000 / 3,600,000 = 5
            // hours and (19,800,000 % 3,600,000) / 60,000 = 30 minutes, so the result is "-05:30".
            StringBuilder builder = new StringBuilder(9);
            builder.append(sign);
            appendNumber(builder, offset / 3600000);
            builder.append(':');
            appendNumber(builder, offset % 3600000 / 60000);
            mDeviceData.timeZone = builder.toString();
            return mDeviceData.timeZone;
        }
    }

    public static String getDeviceType() {
        return Build.MODEL;
    }

    /**
     * 设备UUID，手机重置或清除数据后会自动刷新。
     *
     * @return 设备UUID
     */
    public static String getDeviceUUID() {
        // Created on first use and kept under KEY_DEVICE_UUID; refreshDeviceUUID replaces it with
        // a new random value.
        String uuid = FunSPref.getStr(FunSdk.getAppContext(), KEY_DEVICE_UUID);
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            FunSPref.putStr(FunSdk.getAppContext(), KEY_DEVICE_UUID, uuid);
        }
        return uuid;
    }

    public static String getDisplaySize() {
        if (TextUtils.isEmpty(DISPLAY_SIZE)) {
            initDisplayInfo();
        }
        return DISPLAY_SIZE;
    }

    /**
     * With no calibration it returns the device clock. Otherwise it adds the stored offset to the
     * time since boot, so the result is not affected by later changes to the device's wall clock.
     */
    public static long getFPCurrentTimeMillis() {
        if (mDeviceData.timeCalibration == 0) {
            return System.currentTimeMillis();
        } else {
            return SystemClock.elapsedRealtime() + mDeviceData.timeCalibration;
        }
    }

    /**
     * Returns the package manager's first install time in epoch milliseconds, or 0 when it cannot
     * be read.
     */
    public static long getFirstInstallTime() {
        try {
            Context context = FunSdk.getAppContext();
            PackageManager pm = context.getPackageManager();
            long firstInstallTime = pm.getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            return firstInstallTime;
        } catch (Throwable th) {
            return 0L;
        }
    }

    /**
     * Looks up the Google advertising id on a ThreadUtil worker through reflection, since the
     * lookup blocks. The listener is called only with a non-empty id; on failure or a null info
     * object it is never called.
     */
    public static void getGaid(final OnCompleteListener listener) {
        ThreadUtil.exec(new Runnable() {
            @Override
            public void run() {
                try {
                    Class<?> clz = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
                    Method getAdvertisingIdInfo = clz.getMethod("getAdvertisingIdInfo", Context.class);
                    Object advertisingIdInfo = getAdvertisingIdInfo.invoke(null, FunSdk.getAppContext());
                    if (advertisingIdInfo == null) {
                        return;
                    }
                    Method getId = advertisingIdInfo.getClass().getMethod("getId");
                    String id = (String) getId.invoke(advertisingIdInfo);
                    if (listener != null) {
                        if (!TextUtils.isEmpty(id)) {
                            listener.onComplete(id);
                        }
                    }
                    FunLog.i("[FPDevice|getGaid] get gaid success, [{0}]", id);
                } catch (Throwable e) {
                    FunLog.w("[FPDeviceInfo|getGaid] get gaid failed", e);
                }
            }
        });
    }

    public static String getIMEI() {
        return "";
    }

    /**
     * Runs cat on cpu0's cpuinfo_max_freq and caches the trimmed output (a kHz figure as text) in
     * the record. "N/A" is stored when the process cannot be started or read, and is then returned
     * on every later call.
     */
    public static String getMaxCpuFreq() {
        if (!TextUtils.isEmpty(mDeviceData.cpuMaxFreqKHz)) {
            return mDeviceData.cpuMaxFreqKHz;
        } else {
            String mCpuMaxFreq = "";
            try {
                String cmdCpuMaxPath = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";
                String[] cmdCpuMaxFreq = {"/system/bin/cat", cmdCpuMaxPath};
                ProcessBuilder cpuMaxProcessBuilder = new ProcessBuilder(cmdCpuMaxFreq);
                Process cpuMaxProcess = cpuMaxProcessBuilder.start();
                InputStream cpuMaxIs = cpuMaxProcess.getInputStream();
                byte[] cpuMaxRe = new byte[24];
                // Each read converts the whole 24-byte buffer, and trim() removes the trailing NUL
                // padding and the newline from the joined text.
                while (cpuMaxIs.read(cpuMaxRe) != -1) {
                    mCpuMaxFreq = mCpuMaxFreq + new String(cpuMaxRe);
                }
                cpuMaxIs.close();
            } catch (IOException ex) {
                ex.printStackTrace();
                mCpuMaxFreq = "N/A";
            }
            mDeviceData.cpuMaxFreqKHz = mCpuMaxFreq.trim();
            return mDeviceData.cpuMaxFreqKHz;
        }
    }

    /**
     * Same cat-based read as getMaxCpuFreq but for cpuinfo_min_freq, with no caching, so every
     * call starts a new process.
     */
    public static String getMinCpuFreq() {
        String mCpuMinFreq = "";
        try {
            String cmdCpuMinPath = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq";
            String[] cmdCpuMinFreq = {"/system/bin/cat", cmdCpuMinPath};
            ProcessBuilder cpuMinProcessBuilder = new ProcessBuilder(cmdCpuMinFreq);
            Process cpuMinProcess = cpuMinProcessBuilder.start();
            InputStream cpuMinIs = cpuMinProcess.getInputStream();
            byte[] cpuMinRe = new byte[24];
            while (cpuMinIs.read(cpuMinRe) != -1) {
                mCpuMinFreq = mCpuMinFreq + new String(cpuMinRe);
            }
            cpuMinIs.close();
        } catch (IOException ex) {
            ex.printStackTrace();
            mCpuMinFreq = "N/A";
        }
        return mCpuMinFreq.trim();
    }

    /**
     * Tries the "possible" and then "present" range files and, if both fail, counts the cpu
     * entries in /sys/devices/system/cpu. It returns -1 if listing throws.
     */
    public static int getNumberOfCPUCores() {
        int cores;
        try {
            cores = getCoresFromFileInfo("/sys/devices/system/cpu/possible");
            if (cores == -1) {
                cores = getCoresFromFileInfo("/sys/devices/system/cpu/present");
            }
            if (cores == -1) {
                File[] array = new File("/sys/devices/system/cpu/").listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File file) {
                        String name = file.getName();
                        if (name.startsWith("cpu")) {
                            // A name passes when every character after "cpu" is a digit, so "cpu0"
                            // and "cpu12" pass, "cpufreq" is rejected, and a bare "cpu" also
                            // passes.
                            for (int i = 3; i < name.length(); i++) {
                                if (!Character.isDigit(name.charAt(i))) {
                                    return false;
                                }
                            }
                            return true;
                        }
                        return false;
                    }
                });
                if (array != null) {
                    return array.length;
                }
            }
            return cores;
        } catch (Exception ex) {
            return -1;
        }
    }

    public static String getOS() {
        return "android";
    }

    public static String getOsVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public static String getPackageName(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            String packageName = pm.getPackageInfo(context.getPackageName(), 0).packageName;
            return packageName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Returns the stored player id, creating and storing a random UUID on first use;
     * refreshPlayerUUID replaces it.
     */
    public static String getPlayerUUID() {
        String uuid = FunSPref.getStr(FunSdk.getAppContext(), KEY_PLAYER_UUID);
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            FunSPref.putStr(FunSdk.getAppContext(), KEY_PLAYER_UUID, uuid);
        }
        return uuid;
    }

    /**
     * Returns free space on external storage, or on the data partition when that reports 0, and
     * returns 0 if reading throws.
     */
    public static long getROMFreeSpace() {
        long freeSpace = 0;
        try {
            freeSpace = Environment.getExternalStorageDirectory().getFreeSpace();
            if (freeSpace == 0) {
                freeSpace = Environment.getDataDirectory().getFreeSpace();
            }
            // Below Android N the unit is MiB, and from N on it is decimal MB. For example,
            // 5,000,000,000 free bytes give 4768 on old systems and 5000 on newer ones.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                freeSpace = freeSpace / 1024 / 1024;
            } else {
                freeSpace = freeSpace / 1000 / 1000;
            }
        } catch (Exception ex) {
            FunLog.w("[DeviceUtils|getROMFreeSpace]==> get rom free space failed ", ex);
        }
        return freeSpace;
    }

    /**
     * Returns text such as "2400*1080 (~401 ppi density)", with height first, or "unknown" when
     * display data could not be read.
     */
    public static String getResolution() {
        if (TextUtils.isEmpty(RESOLUTION_INFO)) {
            initDisplayInfo();
        }
        return RESOLUTION_INFO;
    }

    public static String getScreenDensity() {
        if (TextUtils.isEmpty(SCREEN_DENSITY)) {
            initDisplayInfo();
        }
        return SCREEN_DENSITY;
    }

    public static String getScreenResolution() {
        if (TextUtils.isEmpty(SCREEN_RESOLUTION)) {
            initDisplayInfo();
        }
        return SCREEN_RESOLUTION;
    }

    /**
     * Total size in bytes of the external storage volume, or 0 when it is not mounted.
     */
    private static long getTotalExternalMemorySize() {
        if (isSDCardEnable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            return totalBlocks * blockSize;
        }
        return 0;
    }

    private static long getTotalInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return totalBlocks * blockSize;
    }

    /**
     * Returns total RAM in bytes. From Jelly Bean this comes from ActivityManager; on older
     * systems the MemTotal kB figure in /proc/meminfo is multiplied by 1024, giving -1 when the
     * file cannot be opened.
     */
    public static long getTotalMemory() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager) FunSdk.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(mi);
            return mi.totalMem;
        } else {
            long initial_memory = -1;
            FileInputStream stream = null;
            try {
                stream = new FileInputStream("/proc/meminfo");
                int value = parseFileForValue("MemTotal", stream);
                // If the key is not found, value is -1 and the result becomes -1024.
                initial_memory = value * 1024L;
            } catch (IOException e) {
                FunLog.w("[FPDevice|getTotalMemory]", e);
            } finally {
                FunIOUtil.close(stream);
            }
            return initial_memory;
        }
    }

    /**
     * Returns total storage in whole GiB, using external storage when mounted and the data
     * partition otherwise. For example, 128,000,000,000 bytes gives 119. The value cached in romGB
     * is parsed and returned when present.
     */
    public static long getTotalMemorySize() {
        if (!TextUtils.isEmpty(mDeviceData.romGB)) {
            return Long.parseLong(mDeviceData.romGB);
        }
        long size = getTotalExternalMemorySize();
        if (size == 0) {
            size = getTotalInternalMemorySize();
        }
        long result = size / 1024 / 1024 / 1024;
        return result;
    }

    public static String getUserAgent() {
        String webUserAgent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                webUserAgent = WebSettings.getDefaultUserAgent(FunSdk.getAppContext());
            } catch (Exception e) {
                webUserAgent = System.getProperty("http.agent");
            }
        } else {
            webUserAgent = System.getProperty("http.agent");
        }

        StringBuffer buffer = new StringBuffer();
        int length = webUserAgent.length();
        for (int i = 0; i < length; i++) {
            char c = webUserAgent.charAt(i);
            if (c > 31 && c < 127) {
                buffer.append(c);
            } else {
                buffer.append(String.format("\\u%04x", (int) c));
            }
        }

        return buffer.toString();
    }

    public static int getVersionCode(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            int versionCode = packageManager.getPackageInfo(context.getPackageName(), 0).versionCode;
            return versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Returns the app's versionName, or "0.0.0" when the package lookup throws.
     */
    public static String getVersionName() {
        String appVersionName = "0.0.0";
        try {
            String packageName = FunSdk.getAppContext().getPackageName();
            PackageManager packageManager = FunSdk.getAppContext().getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            appVersionName = packageInfo.versionName;
        } catch (Exception ignored) {
        }
        return appVersionName;
    }

    /**
     * Starts the one-time device collection on a ThreadUtil worker and logs any Throwable instead
     * of letting it escape.
     */
    public static void init() {
        ThreadUtil.exec(new Runnable() {
            @Override
            public void run() {
                try {
                    getDeviceInfo();
                } catch (Throwable tr) {
                    FunLog.e("getDeviceInfo error: {0}", tr);
                }
            }
        });
    }

    /**
     * Reads the current Activity's display once and fills the resolution, density and diagonal
     * strings. After a failure RESOLUTION_INFO holds "unknown", so later calls return at once and
     * the resolution and density strings keep whatever they held.
     */
    private static void initDisplayInfo() {
        if (!TextUtils.isEmpty(RESOLUTION_INFO)) {
            return;
        }

        try {
            Display display;
            // From API 30 the display comes from the Activity; earlier versions use the Activity's
            // WindowManager. Both need FunSdk to supply a live Activity, or the call throws and
            // the catch fills in "unknown".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                display = FunSdk.getActivity().getDisplay();
            } else {
                WindowManager wm = FunSdk.getActivity().getWindowManager();
                display = wm.getDefaultDisplay();
            }
            Point displayPhysicalPixels = new Point();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                display.getRealSize(displayPhysicalPixels);
            } else {
                display.getSize(displayPhysicalPixels);
            }

            DisplayMetrics displayPhysicalDPI = new DisplayMetrics();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                display.getRealMetrics(displayPhysicalDPI);
            } else {
                display.getMetrics(displayPhysicalDPI);
            }
            // The resolution is written height first, for example "2400*1080", and the ppi figure
            // is the horizontal dpi rounded to an integer.
            RESOLUTION_INFO = displayPhysicalPixels.y + "*" + displayPhysicalPixels.x + " (~" + Math.round(displayPhysicalDPI.xdpi) + " ppi density)";
            SCREEN_RESOLUTION = displayPhysicalPixels.y + "*" + displayPhysicalPixels.x;
            SCREEN_DENSITY = displayPhysicalDPI.density + "";

            // The diagonal is the Pythagorean sum of width and height in inches. For example, 1080
            // px at 400 dpi and 2400 px at 400 dpi give sqrt(2.7² + 6²) ≈ 6.58, formatted as "6.6
            // inches".
            double x = Math.pow(displayPhysicalPixels.x / displayPhysicalDPI.xdpi, 2);
            double y = Math.pow(displayPhysicalPixels.y / displayPhysicalDPI.ydpi, 2);
            double screenDiagonalInch = Math.sqrt(x + y);
            DISPLAY_SIZE = new DecimalFormat("#.0 inches").format(screenDiagonalInch);
        } catch (Throwable e) {
            e.printStackTrace();
            // Only empty fields are set to "unknown", so a value assigned before the exception is
            // kept.
            if (TextUtils.isEmpty(RESOLUTION_INFO)) {
                RESOLUTION_INFO = "unknown";
            }
            if (TextUtils.isEmpty(DISPLAY_SIZE)) {
                DISPLAY_SIZE = "unknown";
            }
        }

        FunLog.i("[FPDevice|initDisplayInfo] resolution:{0}, display:{1}", RESOLUTION_INFO, DISPLAY_SIZE);
    }

    /**
     * Finds the GPU renderer name by briefly adding a 1×1 GLSurfaceView behind the Activity's
     * content and reading GL_RENDERER once its surface exists. The listener is called on the GL
     * thread, and it gets "unknown" when the renderer string is empty or when setup fails before
     * posting.
     */
    private static void initGPUType(final OnCompleteListener listener) {
        try {
            Activity activity = FunSdk.getActivity();
            final ViewGroup group = (ViewGroup) activity.findViewById(android.R.id.content);
            group.post(new Runnable() {
                @Override
                public void run() {
                    // The view is added at index 0, behind the existing content, with a 1×1 size,
                    // and it is added from the UI thread via post because views may only be
                    // changed there.
                    group.addView(new DemoGLSurfaceView(activity, new DemoGLSurfaceView.OnCompleteListener() {
                        @Override
                        public void complete(final GLSurfaceView view, GL10 gl) {
                            String gpuType = gl.glGetString(GL10.GL_RENDERER);
                            if (TextUtils.isEmpty(gpuType)) {
                                gpuType = "unknown";
                            }
                            if (listener != null) {
                                listener.onComplete(gpuType);
                            }
                            // The completion runs on the GL render thread, so removing the view is
                            // posted back to the UI thread as DemoGLSurfaceView.OnCompleteListener
                            // requires.
                            group.post(new Runnable() {
                                @Override
                                public void run() {
                                    group.removeView(view);
                                }
                            });
                        }
                    }), 0, new ViewGroup.LayoutParams(1, 1));
                }
            });
        } catch (Exception e) {
            FunLog.w("[DeviceUtils|initGPUType]==> get gpu type failed ", e);
            // Only failures before the post reach this path, for example when there is no Activity
            // or no content view; errors inside the posted code do not call the listener.
            final String gpuType = "unknown";
            if (listener != null) {
                listener.onComplete(gpuType);
            }
        }
    }

    /**
     * Classifies the active connection as "none", "wifi", "2g" to "5g" or "unknown", stores it in
     * networkInfo, and records a local IPv4 address in clientIP, or an empty string when none is
     * found.
     */
    public static void initSimpleNetworkType() {
        String networkType = "unknown";
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) FunSdk.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo == null) {
                networkType = "none";
                mDeviceData.clientIP = "";
            } else {
                int networkTypeCode = networkInfo.getType();
                switch (networkTypeCode) {
                    case ConnectivityManager.TYPE_WIFI:
                        try {
                            WifiManager wifiManager = (WifiManager) FunSdk.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                            // WifiInfo reports the address as an int in little-endian byte order,
                            // which intIP2StringIP turns into dotted form.
                            String wifiIp = intIP2StringIP(wifiInfo.getIpAddress());
                            mDeviceData.clientIP = wifiIp;
                        } catch (Exception e) {
                            FunLog.w("[FPDevice|getSimpleNetworkType]==> get wifi ip failed", e);
                            mDeviceData.clientIP = "";
                        }
                        networkType = "wifi";
                        break;
                    case ConnectivityManager.TYPE_MOBILE:
                        // Mobile subtypes not listed below, for example an unknown code, leave the
                        // type as "unknown".
                        int subType = networkInfo.getSubtype();
                        networkInfo.getSubtypeName();
                        switch (subType) {
                                /*
                                "GPRS" "EDGE" "CDMA" "1xRTT" "IDEN" "GSM" = 2g
                                "UMTS" "EVDO_0" "EVDO_A" "HSDPA" "HSUPA" "HSPA" "EVDO_B" "EHRPD" "HSPAP" "TD_SCDMA" = 3g
                                "LTE" = 4g
                                "NR" = 5g
                             */
                            case 13: // "LTE"
                                networkType = "4g";
                                break;
                            case 20: // NR = 5g
                                networkType = "5g";
                                break;
                            case 3: // "UMTS":
                            case 8: // "HSDPA":
                            case 10: // "HSPA":
                            case 9: // "HSUPA":
                            case 15: // "HSPAP":
                            case 5: // "EVDO_0":
                            case 6: // "EVDO_A":
                            case 12: // "EVDO_B":
                            case 17: // "TD_SCDMA":
                            case 14: // "EHRPD":
                                networkType = "3g";
                                break;
                            case 1: // "GPRS":
                            case 16: // "GSM":
                            case 2: // "EDGE":
                            case 4: // "CDMA":
                            case 7: // "1xRTT":
                            case 11: // "IDEN":
                                networkType = "2g";
                                break;
                            default:
                                break;
                        }
                        // The address is taken from all network interfaces, not only the mobile
                        // one, and each non-loopback IPv4 address found overwrites the previous
                        // one, so the last in enumeration order wins.
                        try {
                            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
                            while (en.hasMoreElements()) {
                                NetworkInterface nif = en.nextElement();
                                Enumeration<InetAddress> info = nif.getInetAddresses();
                                while (info.hasMoreElements()) {
                                    InetAddress ia = info.nextElement();
                                    if (!ia.isLoopbackAddress() && ia instanceof Inet4Address) {
                                        mDeviceData.clientIP = ia.getHostAddress();
                                    }
                                }
                            }
                        } catch (SocketException e) {
                            FunLog.w("[FPDevice|getSimpleNetworkType]==> get mobile ip failed", e);
                            mDeviceData.clientIP = "";
                        }
                        break;
                    default:
                        mDeviceData.clientIP = "";
                        break;
                }
            }
        } catch (Exception e) {
            mDeviceData.clientIP = "";
        }

        FunLog.i("[FPDevice|getSimpleNetworkType] network: {0}", networkType);
        mDeviceData.networkInfo = networkType;
    }

    private static String intIP2StringIP(int ip) {
        return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + (ip >> 24 & 0xff);
    }

    /**
     * True if this device might be an emulator.
     */
    public static boolean isDeviceEmulate() {
        // Checks in order for a missing Bluetooth adapter or name, emulator-style build
        // properties, and an x86 vendor in cpuinfo, stopping at the first match. Any exception
        // makes it report false.
        try {
            FunSdk.getActivity();
            if (notHasBlueTooth()) {
                FunLog.d("isDeviceEmulate notHasBlueTooth:true");
                return true;
            }
            if (isFeatures()) {
                FunLog.d("isDeviceEmulate isFeatures:true");
                return true;
            }
            if (checkIsNotRealPhone()) {
                FunLog.d("isDeviceEmulate checkIsNotRealPhone:true");
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Matches build fingerprint, model, manufacturer, brand, device and product strings against
     * known emulator and test-build markers. The checks are case-sensitive except the two on the
     * lowercased fingerprint.
     */
    private static boolean isFeatures() {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.toLowerCase().contains("vbox")
                || Build.FINGERPRINT.toLowerCase().contains("test-keys")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Andy")
                || Build.MANUFACTURER.contains("nox")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.MANUFACTURER.contains("TiantianVM")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT);
    }

    /**
     * True when the device has no default Bluetooth adapter or the adapter reports an empty name.
     */
    private static boolean notHasBlueTooth() {
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        if (bluetooth == null) {
            return true;
        } else {
            String name = bluetooth.getName();
            if (TextUtils.isEmpty(name)) {
                return true;
            }
            return false;
        }
    }

    /**
     * True when the SensorManager offers no default light sensor.
     */
    private static Boolean notHasLightSensorManager(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(
                Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        if (sensor == null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reports root when any of the listed su or Superuser paths exists, or when "which su" prints
     * at least one line. The process is always destroyed and the reader closed, and failure to run
     * the command gives false.
     */
    public static boolean isDeviceRooted() {
        String[] paths = {"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su"};
        for (String path : paths) {
            if (new File(path).exists()) return true;
        }
        Process process = null;
        BufferedReader in = null;
        try {
            process = Runtime.getRuntime().exec(new String[]{"/system/xbin/which", "su"});
            in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String str = in.readLine();
            return str != null;
        } catch (Exception e) {
            return false;
        } finally {
            if (process != null) {
                process.destroy();
            }
            FunIOUtil.close(in);
        }
    }

    /**
     * Scores six emulator signals read through CommandUtil and reports an emulator when at least
     * three are present. For example, an empty baseband, a board name containing "android", and a
     * board that differs from the platform give 3, which is true.
     */
    private static boolean isEmulator() {
        int rating = 0;
        String propertyStr;

        if (TextUtils.isEmpty(CommandUtil.getSingleInstance().getProperty("gsm.version.baseband"))) {
            rating++;
        }

        propertyStr = CommandUtil.getSingleInstance().getProperty("ro.build.flavor");
        // The non-short-circuit | evaluates both sides, and the null check on the right keeps
        // contains from being called on null.
        if (TextUtils.isEmpty(propertyStr) |
                (null != propertyStr && propertyStr.contains("vbox"))) {
            rating++;
        }

        propertyStr = CommandUtil.getSingleInstance().getProperty("ro.product.board");
        if (TextUtils.isEmpty(propertyStr) |
                (null != propertyStr && propertyStr.contains("android"))) {
            rating++;
        }

        String rpb = CommandUtil.getSingleInstance().getProperty("ro.board.platform");
        if (TextUtils.isEmpty(rpb) |
                (null != rpb && rpb.contains("android"))) {
            rating++;
        }

        // At this point propertyStr still holds ro.product.board, so the comparison is between
        // board and platform, made only when both are non-empty.
        if (!(TextUtils.isEmpty(propertyStr) || TextUtils.isEmpty(rpb))) {
            if (!propertyStr.equals(rpb)) {
                rating++;
            }
        }

        // Empty or missing output from reading /proc/self/cgroup counts as one more signal.
        propertyStr = CommandUtil.getSingleInstance().exec("cat /proc/self/cgroup");
        if (null == propertyStr || propertyStr.length() == 0) {
            rating++;
        }
        return rating > 2;
    }

    private static boolean isSDCardEnable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Converts the top CPU frequency from kHz to MHz and maps it to tiers: up to 1600 MHz is 0, up
     * to 2000 is 1, up to 2500 is 2, and above is 3. A failed read of -1 becomes 0 MHz and
     * therefore tier 0.
     */
    private static int judgeCPU() {
        int mCPUFreKHz = getCPUMaxFreqKHz() / 1000;
        if (mCPUFreKHz <= 1600) {
            return 0;
        } else if (mCPUFreKHz > 1600 && mCPUFreKHz <= 2000) {
            return 1;
        } else if (mCPUFreKHz > 2000 && mCPUFreKHz <= 2500) {
            return 2;
        } else {
            return 3;
        }
    }

    /**
     * Converts total RAM to MiB and maps it to tiers split at 2000, 3000, 4000 and 6000 MiB. A
     * device reporting 2800 MiB is tier 1, and a failed read of -1 gives tier 0.
     */
    private static int judgeMemory() {
        long availableSize = getTotalMemory() / 1048576L;
        if (availableSize <= 2000L) {
            return 0;
        } else if (2000L < availableSize && availableSize <= 3000L) {
            return 1;
        } else if (3000L < availableSize && availableSize <= 4000L) {
            return 2;
        } else if (4000L < availableSize && availableSize <= 6000L) {
            return 3;
        } else {
            return 4;
        }
    }

    /**
     * 覆写设备初始化信息
     * <p>
     * 目前仅做device_level的写入
     */
    public static void overrideDeviceInfo(final Map<String, Object> params) {
        // Only the "device_level" key has an effect. Null or empty maps, empty keys and null
        // values are ignored.
        if (params == null || params.size() == 0) {
            return;
        }
        // Before initialization the request is queued, and getDeviceInfo replays it after
        // isInitDevice is set. That makes getDeviceInfo here return the existing record instead of
        // starting a new fill.
        if (isInitDevice) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                String key = entry.getKey();
                Object val = entry.getValue();
                if (!TextUtils.isEmpty(key) && val != null) {
                    if ("device_level".equals(key)) {
                        getDeviceInfo().deviceLevel = String.valueOf(val);
                        try {
                            // A value that is not an Integer throws ClassCastException here, which
                            // is logged, and leaves the string level set but the int level
                            // unchanged.
                            getDeviceInfo().deviceLevel_int = (Integer) val;
                        } catch (Exception e) {
                            FunLog.w("overrideDeviceInfo" + e);
                        }

                    }
                }
            }
        } else {
            // Holds the params map itself, so changes the caller makes to it before initialization
            // are seen when the queued runnable runs.
            initRun.add(new ThreadUtil.CatchRunnable() {
                @Override
                public void catchRun() {
                    overrideDeviceInfo(params);
                }
            });
        }

    }

    /**
     * Searches only the first read of up to 1024 bytes for a line that starts with key and returns
     * the first integer after it on that line. For example, "MemTotal:  3801124 kB" gives 3801124.
     * It returns -1 when the key is absent or reading fails.
     */
    private static int parseFileForValue(String key, FileInputStream stream) {
        byte[] buffer = new byte[1024];
        try {
            int length = stream.read(buffer);
            for (int i = 0; i < length; i++) {
                // Line starts are the buffer start and each byte after a newline; the index is
                // moved past the newline so matching begins on the new line's first byte.
                if (buffer[i] == '\n' || i == 0) {
                    if (buffer[i] == '\n') i++;
                    for (int j = i; j < length; j++) {
                        int keyIndex = j - i;
                        if (buffer[j] != key.charAt(keyIndex)) break;
                        // Once the last key character matches, extractValue starts from that
                        // position, so the separator and spaces after the key are skipped while
                        // looking for digits.
                        if (keyIndex == key.length() - 1) return extractValue(buffer, j);
                    }
                }
            }
            return -1;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Runs cat on /proc/cpuinfo and returns all lines joined without separators and lowercased; an
     * IOException gives an empty string.
     */
    private static String readCpuInfo() {
        String result = "";
        try {
            String[] args = {"/system/bin/cat", "/proc/cpuinfo"};
            ProcessBuilder cmd = new ProcessBuilder(args);

            Process process = cmd.start();
            StringBuffer sb = new StringBuffer();
            String readLine = "";
            BufferedReader responseReader = new BufferedReader(new InputStreamReader(process.getInputStream(), "utf-8"));
            while ((readLine = responseReader.readLine()) != null) {
                sb.append(readLine);
            }
            responseReader.close();
            result = sb.toString().toLowerCase();
        } catch (IOException ex) {
        }
        return result;
    }

    /**
     * Replaces the stored device UUID with a new random one and returns it, so later getDeviceUUID
     * calls return the new value.
     */
    public static String refreshDeviceUUID() {
        String uuid = UUID.randomUUID().toString();
        FunSPref.putStr(FunSdk.getAppContext(), KEY_DEVICE_UUID, uuid);
        return uuid;
    }

    /**
     * Replaces the stored player id with a new random UUID, which getPlayerUUID then returns.
     */
    public static void refreshPlayerUUID() {
        FunSPref.putStr(FunSdk.getAppContext(), KEY_PLAYER_UUID, UUID.randomUUID().toString());
    }

    /**
     * Mutable holder shared through DeviceUtils.mDeviceData; its public fields are written
     * directly by collectors and callbacks, and a field left unset stays null, 0 or false.
     */
    public static final class FPDeviceInfo {
        public String gpuType;          // 显卡
        public String graphicsAPI;      // 显卡api
        public String imei;
        public String androidId;
        public String oaid;         //广告标识符 OAID
        public String gaid;         //广告标识符 GAID
        public String deviceId;
        public String deviceUUID;
        public String outClientIP = "0.0.0.0";
        public String clientIP;
        public String deviceLevel;
        public int    deviceLevel_int ;
        public String deviceType;
        public String deviceModelCode;
        public String os;
        public String osVersion;
        public String deviceLang;
        public String timeZone;
        public String batteryInfo;
        public String networkInfo;
        public String cpuType;
        public String cpuMaxFreqKHz;
        public String romGB;
        public String ramGB;
        public String displaySize;
        public String resolutionInfo;
        public String density;
        public boolean isEmulate;
        public boolean isRoot;

        /**
         * lastTime and voltage back the 60-second battery cache in getBatteryInfo, where voltage
         * holds the charge percentage. A nonzero timeCalibration switches getFPCurrentTimeMillis
         * to boot-time plus offset.
         */
        public long lastTime = 0;
        public long timeCalibration = 0;
        public int voltage = 0;
        public FPDeviceInfo() {
        }

    }

    /**
     * Surface view used only to obtain a GL context; it draws nothing and hands the view and GL
     * object to its listener when the surface is first created.
     */
    static class DemoGLSurfaceView extends GLSurfaceView {
        DemoGLSurfaceView(Context context, final OnCompleteListener listener) {
            super(context);
            // Requests an 8-bit RGBA configuration with no depth or stencil buffer, which is
            // enough to create a context and query strings.
            setEGLConfigChooser(8, 8, 8, 8, 0, 0);
            setRenderer(new Renderer() {
                // Called on the GL thread each time the surface is created, so the listener can
                // fire more than once if the surface is recreated before the view is removed.
                @Override
                public void onSurfaceCreated(GL10 gl, EGLConfig config) {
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
        }

        /**
         * if you use this callback, you must to remove view in ui thread
         */
        public interface OnCompleteListener {
            void complete(GLSurfaceView view, GL10 gl);
        }
    }

    /**
     * Returns the fixed version string built into this class.
     */
    public static String sdkVersion() {
        return "1.4.0";
    }

    /**
     * Overrides waiting for the first getDeviceInfo fill; that method runs each entry in order and
     * then clears the list.
     */
    private static final List<Runnable> initRun = new ArrayList<>();
}
