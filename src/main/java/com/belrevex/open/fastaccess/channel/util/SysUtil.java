/*
 * Static probes of the device: root by su binaries, emulator by a missing light sensor, screen
 * size, memory, CPU name and external storage. Each call reads the system afresh and keeps no
 * state. Sizes come back as text from Formatter.formatFileSize, not as raw numbers.
 */
package com.belrevex.open.fastaccess.channel.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class SysUtil {
    /**
     * Only these fixed paths are checked, so an su elsewhere is not found.
     */
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sbin/su", "/vendor/bin/su"};

    public static boolean isRootSystem() {
        for (String path : SU_PATHS) {
            // Stops at the first path that exists.
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    // Phones carry a light sensor; emulators mostly do not
    public static boolean isEmulatorBYLightSensor(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        return sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT) == null;
    }

    // Screen size in pixels, as width*height
    public static String getRatio(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Uses the default display's metrics, so 1080 by 2340 pixels gives "1080*2340".
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    // {total, available} memory, formatted for display
    public static String[] getMemoryInfo(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // Index 0 is the total and index 1 the available memory, both from one getMemoryInfo
        // snapshot.
        return new String[]{Formatter.formatFileSize(context, mi.totalMem), Formatter.formatFileSize(context, mi.availMem)};
    }

    // The processor's name from /proc/cpuinfo, or Build.HARDWARE where it names none
    public static String getCpuInfo() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // The first line starting with either key wins. Its value is what follows the
                // first colon, trimmed, so "Hardware\t: X" gives "X".
                if (line.startsWith("Hardware") || line.startsWith("model name")) {
                    return line.substring(line.indexOf(':') + 1).trim();
                }
            }
        } catch (IOException e) {
            LogUtil.e("read /proc/cpuinfo failed", e);
        }
        // Also reached when the file cannot be read or has neither key.
        return Build.HARDWARE;
    }

    // type 0: total size of the external storage; otherwise what is free on it
    public static String getSDCardMemory(Context context, int type) {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Any type other than 0, such as 1, gives the available bytes.
        long bytes = type == 0 ? statFs.getTotalBytes() : statFs.getAvailableBytes();
        return Formatter.formatFileSize(context, bytes);
    }
}
