/*
 * Gathers device, screen and storage facts and several device ids. A static switch set through
 * setSensitivePermissionSwitchStatus gates the imei, imsi and mac readers, and canReadPhoneState
 * adds the READ_PHONE_STATE check for imei and imsi. The installation id is cached in memory and
 * in shared preferences, and the android id can be mirrored to a file on shared storage. The phone
 * id, mac, android id and storage readers catch failures and fall back to "", an empty array or 0.
 */
package com.tencent.ysdk.shell.libware.device;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.file.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.UUID;

/**
 * Device facts and ids. Ids behind the sensitive-permission switch (imei, imsi, mac) are read
 * only while the switch is on and the permission is granted; otherwise they are "".
 */
public class DeviceUtils {

    private static final String TAG = "YSDK_DEVICE";
    private static final String SP_DEVICE = "ysdk_device";
    private static final String KEY_QIMEI36 = "qimei36";
    private static final String SDCARD_ID_FILE = ".ysdk" + File.separator + "android_id";

    /**
     * Off by default, so imei, imsi and mac read as empty until the host turns the switch on. The
     * field is volatile, so a change made on one thread is seen by readers on another.
     */
    private static volatile boolean sSensitivePermissionOpen = false;
    /**
     * In-memory copy of the installation id; it stays "" until getQImei36 succeeds once.
     */
    private static String sQImei36 = "";

    public static void setSensitivePermissionSwitchStatus(boolean isOpen) {
        sSensitivePermissionOpen = isOpen;
    }

    /**
     * No OAID provider is built into this app, so the id is "" (the value the SDK keeps when the
     * provider is missing).
     */
    public static String getOAID() {
        return "";
    }

    /**
     * The device id of this installation: a random UUID made on first use and kept in the
     * app's preferences. "" before the SDK has a context.
     */
    public static synchronized String getQImei36() {
        if (sQImei36.length() > 0) {
            return sQImei36;
        }
        Context context = YSDKSystem.getInstance().getApplicationContext();
        if (context == null) {
            // With no context nothing is cached, so a later call tries again.
            return "";
        }
        SharedPreferences sp = context.getSharedPreferences(SP_DEVICE, Context.MODE_PRIVATE);
        sQImei36 = sp.getString(KEY_QIMEI36, "");
        // An empty stored value means first use. The new UUID is cached in memory before apply
        // writes it in the background, so later calls already get it.
        if (sQImei36.length() == 0) {
            sQImei36 = UUID.randomUUID().toString();
            sp.edit().putString(KEY_QIMEI36, sQImei36).apply();
        }
        return sQImei36;
    }

    /**
     * The short form of the device id: the first 16 hex digits of getQImei36.
     */
    public static String getQImei() {
        // A UUID such as "123e4567-e89b-12d3-a456-426614174000" loses its four dashes, leaving 32
        // hex digits, and the first 16 ("123e4567e89b12d3") are kept. A shorter value, such as ""
        // before a context exists, is returned whole.
        String qimei36 = getQImei36().replace("-", "");
        return qimei36.length() < 16 ? qimei36 : qimei36.substring(0, 16);
    }

    public static String getImei(Context context) {
        String[] imeis = getImeis(context);
        // getImeis gives either no element or two, so this returns the first slot's imei, which
        // may itself be "".
        return imeis.length > 0 ? imeis[0] : "";
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String[] getImeis(Context context) {
        if (!canReadPhoneState(context)) {
            return new String[0];
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei1 = tm.getImei(0);
            String imei2 = tm.getImei(1);
            // There are always two slots, and a null imei becomes "", so callers can index both.
            return new String[]{imei1 == null ? "" : imei1, imei2 == null ? "" : imei2};
        } catch (Exception e) {
            // A SecurityException, or a null TelephonyManager on a device without telephony, ends
            // here and gives the same empty array as a closed switch.
            Logger.e(TAG, "getImeis fail " + e.getMessage());
            return new String[0];
        }
    }

    /**
     * The second imei when it can be read, otherwise the OAID.
     */
    public static String buildImei2WithOAID(Context context) {
        String[] imeis = getImeis(context);
        // With no slots, or with two slots whose second is "", the OAID is returned. getOAID gives
        // "", so the result is "" too.
        return imeis.length > 1 && imeis[1].length() > 0 ? imeis[1] : getOAID();
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImsi(Context context) {
        if (!canReadPhoneState(context)) {
            return "";
        }
        try {
            String imsi = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint("HardwareIds")
    public static String getMacAddress(Context context) {
        // Only the switch is checked here; no permission check is made before the mac is read.
        if (!sSensitivePermissionOpen) {
            return "";
        }
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String mac = wm.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        try {
            // Not behind the sensitive switch, and read fresh on every call with no caching.
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The android id saved on the shared storage by an earlier install, so that it survives a
     * reinstall. The first call that can write there saves the current one; "" when the storage
     * cannot be used.
     */
    public static String getAndroidIdInSdCard(Context context) {
        File file = new File(Environment.getExternalStorageDirectory(), SDCARD_ID_FILE);
        try {
            // An existing file wins over the current android id, even when the two differ.
            if (file.isFile()) {
                try (FileInputStream in = new FileInputStream(file)) {
                    // The file is read with a single read into a buffer of its length. An empty
                    // file gives n of 0, and so "".
                    byte[] data = new byte[(int) file.length()];
                    int n = in.read(data);
                    return n > 0 ? new String(data, 0, n, "UTF-8") : "";
                }
            }
            String id = getAndroidId(context);
            // Nothing is written when the current android id is "", or when the .ysdk directory
            // neither exists nor can be made; both cases end with "".
            if (id.length() > 0 && (file.getParentFile().isDirectory() || file.getParentFile().mkdirs())) {
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(id.getBytes("UTF-8"));
                }
                return id;
            }
        } catch (Exception e) {
            // Read or write errors, such as a missing storage permission, are logged at debug
            // level and give "".
            Logger.d(TAG, "android id on sdcard: " + e.getMessage());
        }
        return "";
    }

    public static String getBrand() {
        return Build.BRAND == null ? "" : Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int getCpuCoreNumber() {
        return Runtime.getRuntime().availableProcessors();
    }

    /**
     * Configuration.ORIENTATION_PORTRAIT (1) or ORIENTATION_LANDSCAPE (2); 0 when unknown.
     */
    public static int getOrientation(Context context) {
        if (context == null) {
            return 0;
        }
        // Reads the context's current configuration, so the value follows rotations;
        // Configuration.ORIENTATION_UNDEFINED is also 0.
        return context.getResources().getConfiguration().orientation;
    }

    /**
     * "width*height" of the area the app can use.
     */
    public static String getResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width comes first and follows the current orientation, so rotating the device swaps the
        // two numbers.
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    /**
     * "width*height" of the whole screen, system bars included.
     */
    public static String getAbsolutelyResolution(Context context) {
        try {
            DisplayMetrics dm = new DisplayMetrics();
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(dm);
            return dm.widthPixels + "*" + dm.heightPixels;
        } catch (Exception e) {
            // A missing window service or any other failure falls back to the app area from
            // getResolution.
            return getResolution(context);
        }
    }

    public static int getDpi(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    public static long getAvailableInternalMemorySize() {
        return availableBytes(Environment.getDataDirectory());
    }

    public static long getTotalInternalMemorySize() {
        return totalBytes(Environment.getDataDirectory());
    }

    public static long getAvailableExternalMemorySize() {
        return availableBytes(Environment.getExternalStorageDirectory());
    }

    public static long getTotalExternalMemorySize() {
        return totalBytes(Environment.getExternalStorageDirectory());
    }

    public static boolean isSdCardEmulated() {
        return Environment.isExternalStorageEmulated();
    }

    private static long availableBytes(File dir) {
        try {
            StatFs stat = new StatFs(dir.getPath());
            // The product is taken in longs: 1,000,000 free blocks of 4096 bytes give
            // 4,096,000,000, which is past the int range. A failing StatFs gives 0.
            return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
        } catch (Exception e) {
            return 0L;
        }
    }

    private static long totalBytes(File dir) {
        try {
            StatFs stat = new StatFs(dir.getPath());
            return stat.getBlockCountLong() * stat.getBlockSizeLong();
        } catch (Exception e) {
            return 0L;
        }
    }

    private static boolean canReadPhoneState(Context context) {
        // All three must hold: the switch is on, a context is given, and READ_PHONE_STATE is
        // granted to this process or its caller.
        return sSensitivePermissionOpen && context != null
                && context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED;
    }
}
