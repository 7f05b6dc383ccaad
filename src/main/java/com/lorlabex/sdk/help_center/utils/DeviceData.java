/*
 * Collects device and app facts for the help center through static methods, several of them
 * reading the current activity from KGTools. Network type, version name and ROM size are kept in
 * public static fields that later calls return instead of recomputing. getNetworkType also fills
 * CLIENT_IP as a side effect, so CLIENT_IP stays empty until that method has run. Below API 16,
 * total RAM comes from /proc/meminfo: parseFileForValue finds the line by keyword and extractValue
 * parses its number. Failures are swallowed and yield fallback values such as 0, -1, "unknown" or
 * empty strings.
 */
package com.lorlabex.sdk.help_center.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class DeviceData {
    public static String APP_VERSION_NAME = "";
    /**
     * -1 means not yet computed; getRomGB replaces it with a power of two of at least 1.
     */
    public static int ROM_GB = -1;
    /**
     * Empty means not yet computed. Once getNetworkType stores any value, including "unknown" or
     * "no network", later calls return it without checking connectivity again.
     */
    public static String NETWORK_INFO = "";
    /**
     * Written only by getNetworkType: the wifi address, or on mobile the last non-loopback IPv4
     * address found across all interfaces.
     */
    public static String CLIENT_IP = "";

    public DeviceData() {
    }

    /**
     * Starting at pos, skips non-digit bytes until it reaches a digit run, then parses that run as
     * an int; returns -1 if a newline (byte 10) or the buffer end comes first. For "MemTotal:
     * 2048000 kB" with pos on the final "l", it skips ':' and the spaces and returns 2048000. The
     * String constructor used sets each char's high byte from its second argument, so 0 gives
     * plain ASCII digits.
     */
    private static int extractValue(byte[] buffer, int pos) {
        int end;
        do {
            scan: {
                if (pos < buffer.length) {
                    byte b = buffer[pos];
                    if (b != 10) {
                        if (!Character.isDigit(b)) {
                            ++pos;
                            break scan;
                        }

                        end = pos + 1;

                        while (end < buffer.length && Character.isDigit(buffer[end])) {
                            ++end;
                        }

                        return Integer.parseInt(new String(buffer, 0, pos, end - pos));
                    }
                }

                return -1;
            }
        } while (pos < buffer.length);

        end = -1;
        return end;
    }

    public static String getAndroidId() {
        String androidId = Settings.Secure.getString(KGTools.getActivity().getContentResolver(), "android_id");
        // Settings.Secure can return null; callers get "" instead.
        return androidId == null ? "" : androidId;
    }

    /**
     * Mobile results read "generation/subtypeName/subtype", so subtype 13 named LTE gives
     * "4G/LTE/13". Wifi gives "wifi", and any other connection type gives "unknown/-1/unknown".
     */
    public static String getNetworkType() {
        if (!TextUtils.isEmpty(NETWORK_INFO)) {
            return NETWORK_INFO;
        } else {
            try {
                Activity activity = KGTools.getActivity();
                ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService("connectivity");
                NetworkInfo activeNetInfo = connectivity.getActiveNetworkInfo();
                if (activeNetInfo == null) {
                    NETWORK_INFO = "no network";
                    return NETWORK_INFO;
                } else {
                    WifiManager mWifi;
                    Enumeration en;
                    // 0 and 1 are ConnectivityManager's TYPE_MOBILE and TYPE_WIFI.
                    switch (activeNetInfo.getType()) {
                        case 0:
                            int netType = activeNetInfo.getSubtype();
                            String netName = activeNetInfo.getSubtypeName();
                            if (netType == 20) {
                                NETWORK_INFO = "5G/" + netName + "/" + netType;
                            } else if (netType == 13) {
                                NETWORK_INFO = "4G/" + netName + "/" + netType;
                            } else if (netType != 3 && netType != 8 && netType != 9 && netType != 10 && netType != 15 && netType != 5 && netType != 6 && netType != 12 && netType != 17 && netType != 14) {
                                if (netType != 1 && netType != 16 && netType != 2 && netType != 4 && netType != 7 && netType != 11) {
                                    NETWORK_INFO = "unknown/" + netName + "/" + netType;
                                } else {
                                    NETWORK_INFO = "2G/" + netName + "/" + netType;
                                }
                            } else {
                                NETWORK_INFO = "3G/" + netName + "/" + netType;
                            }

                            try {
                                en = NetworkInterface.getNetworkInterfaces();

                                // Every matching address overwrites CLIENT_IP, so the last one
                                // enumerated wins. If none is found, the field keeps its previous
                                // value.
                                while (en.hasMoreElements()) {
                                    Enumeration enumIpAddr = ((NetworkInterface) en.nextElement()).getInetAddresses();

                                    while (enumIpAddr.hasMoreElements()) {
                                        InetAddress inetAddress = (InetAddress) enumIpAddr.nextElement();
                                        if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                                            CLIENT_IP = inetAddress.getHostAddress();
                                        }
                                    }
                                }
                            } catch (SocketException e) {
                                KGLog.w("[sdk-log]", "[KGDevice|getSimpleNetworkType]==> get mobile ip failed", e);
                            }
                            break;
                        case 1:
                            NETWORK_INFO = "wifi";

                            try {

                                mWifi = (WifiManager) activity.getApplicationContext().getSystemService("wifi");
                                WifiInfo wifiInfo = mWifi.getConnectionInfo();
                                int ipAddress = wifiInfo.getIpAddress();
                                CLIENT_IP = intIP2StringIP(ipAddress);
                            } catch (Exception e) {
                                KGLog.w("[sdk-log]", "[KGDevice|getSimpleNetworkType]==> get wifi ip failed", e);
                            }
                            break;
                        default:
                            NETWORK_INFO = "unknown/-1/unknown";
                    }

                    return NETWORK_INFO;
                }
            } catch (Throwable e) {
                NETWORK_INFO = "unknown";
                return NETWORK_INFO;
            }
        }
    }

    /**
     * Total RAM in MB, or 0 on any failure. API 16 and above read MemoryInfo.totalMem in bytes;
     * older levels read MemTotal, which /proc/meminfo reports in kB.
     */
    public static long getRamMB() {
        try {
            if (Build.VERSION.SDK_INT >= 16) {
                ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
                ActivityManager activityManager = (ActivityManager) KGTools.getActivity().getSystemService("activity");
                activityManager.getMemoryInfo(mi);
                return mi.totalMem / 1024L / 1024L;
            } else {
                FileInputStream inputStream = new FileInputStream("/proc/meminfo");

                int firstGlance;
                try {
                    firstGlance = parseFileForValue("MemTotal", inputStream);
                } finally {
                    inputStream.close();
                }

                // Converts kB to MB: 2048000 * 1024 / 1024 / 1024 = 2000. A -1 from a failed parse
                // becomes -1024, then -1, then 0 after integer division.
                return (long) firstGlance * 1024L / 1024L / 1024L;
            }
        } catch (Throwable e) {
            return 0L;
        }
    }

    /**
     * Free space in MB on external storage plus the system partition, counting the system
     * partition only when its path differs. Each part is converted to MB before adding, and the
     * sum is cast to int. A failure keeps whatever was summed before it, so the result is 0 at
     * worst.
     */
    public static int getRemainingStorageMB() {
        int remaining = 0;

        try {
            String kInternalStoragePath = Environment.getExternalStorageDirectory().getPath();
            String kSystemStoragePath = Environment.getRootDirectory().getPath();
            StatFs internal = new StatFs(kInternalStoragePath);
            long blockSize = (long) internal.getBlockSize();
            remaining = (int) ((long) remaining + (long) internal.getAvailableBlocks() * blockSize / 1024L / 1024L);
            if (!kInternalStoragePath.equals(kSystemStoragePath)) {
                StatFs system = new StatFs(kSystemStoragePath);
                long blockSizeSystem = (long) system.getBlockSize();
                remaining = (int) ((long) remaining + (long) system.getAvailableBlocks() * blockSizeSystem / 1024L / 1024L);
            }
        } catch (Throwable e) {
        }

        return remaining;
    }

    /**
     * Total capacity in GB, computed once: external storage (only when mounted) plus the system
     * partition, each truncated to whole GB and then rounded up to a power of two. For 25 + 2 = 27
     * the loop goes 1, 2, 4, 8, 16, 32 and caches 32. If both reads fail the total is 0 and 1 is
     * cached.
     */
    public static int getRomGB() {
        if (ROM_GB < 0) {
            int external = 0;

            try {
                String externalStorage = Environment.getExternalStorageState();
                if ("mounted".equals(externalStorage)) {
                    File externalRoot = Environment.getExternalStorageDirectory();
                    StatFs externalStat = new StatFs(externalRoot.getPath());
                    long externalTotal = (long) externalStat.getBlockSize() * (long) externalStat.getBlockCount();
                    external = (int) (externalTotal / 1024L / 1024L / 1024L);
                }
            } catch (Throwable e) {
            }

            try {
                File rootDir = Environment.getRootDirectory();
                StatFs rootStat = new StatFs(rootDir.getPath());
                long total = (long) rootStat.getBlockSize() * (long) rootStat.getBlockCount();
                external += (int) (total / 1024L / 1024L / 1024L);
            } catch (Throwable e) {
            }

            // round the total up to the next power of two
            ROM_GB = 1;

            while (ROM_GB < external) {
                ROM_GB *= 2;
            }
        }

        return ROM_GB;
    }

    /**
     * Lists storage volumes by reflection and returns the path of the first volume whose
     * isRemovable equals the argument. If none matches, it returns the path of the last volume
     * checked, or "" when the list is empty or reflection fails.
     */
    private static String getStoragePath(boolean is_removale) {
        StorageManager mStorageManager = (StorageManager) KGTools.getActivity().getSystemService("storage");
        Class storageVolumeClazz = null;
        String sPath = "";

        try {
            storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
            Method getVolumeList = mStorageManager.getClass().getMethod("getVolumeList");
            Method getPath = storageVolumeClazz.getMethod("getPath");
            Method isRemovable = storageVolumeClazz.getMethod("isRemovable");
            Object result = getVolumeList.invoke(mStorageManager);
            int length = Array.getLength(result);

            for (int i = 0; i < length; ++i) {
                Object storageVolumeElement = Array.get(result, i);
                sPath = (String) getPath.invoke(storageVolumeElement);
                if (is_removale == (Boolean) isRemovable.invoke(storageVolumeElement)) {
                    return sPath;
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return sPath;
    }

    /**
     * Cached after the first successful lookup. If the lookup throws, APP_VERSION_NAME stays ""
     * and the next call tries again.
     */
    public static String getVersionName() {
        if (!TextUtils.isEmpty(APP_VERSION_NAME)) {
            return APP_VERSION_NAME;
        } else {
            try {
                APP_VERSION_NAME = KGTools.getActivity().getPackageManager().getPackageInfo(KGTools.getActivity().getPackageName(), 0).versionName;
            } catch (Throwable e) {
            }

            return APP_VERSION_NAME;
        }
    }

    /**
     * Treats the lowest byte as the first octet, the byte order WifiInfo uses, so 0x0101A8C0 gives
     * 192.168.1.1. Masking with 255 after each shift drops the sign bits that the arithmetic shift
     * copies in.
     */
    private static String intIP2StringIP(int ip) {
        return (ip & 255) + "." + (ip >> 8 & 255) + "." + (ip >> 16 & 255) + "." + (ip >> 24 & 255);
    }

    /**
     * Scans only what one read returns, at most 1024 bytes, for a line beginning with keyword, and
     * returns extractValue's number from that line. Returns -1 when no line matches, the stream is
     * empty, or reading or parsing fails.
     */
    private static int parseFileForValue(String keyword, FileInputStream inputStream) {
        byte[] buffer = new byte[1024];

        try {
            int len = inputStream.read(buffer);

            for (int i = 0; i < len; ++i) {
                // Tries a match only at the buffer start and just after each newline, so the
                // keyword must open a line.
                if (buffer[i] == 10 || i == 0) {
                    if (buffer[i] == 10) {
                        ++i;
                    }

                    for (int j = i; j < len; ++j) {
                        int k = j - i;
                        // Stops at the first differing byte. Reaching the keyword's last character
                        // means a full match, and j then sits on that character for extractValue.
                        if (buffer[j] != keyword.charAt(k)) {
                            break;
                        }

                        if (k == keyword.length() - 1) {
                            return extractValue(buffer, j);
                        }
                    }
                }
            }
        } catch (IOException | NumberFormatException e) {
        }

        return -1;
    }
}
