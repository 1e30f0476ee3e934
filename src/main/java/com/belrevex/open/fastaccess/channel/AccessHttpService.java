/*
 * Gathers device, app and channel identity into one shared header map, and sends HTTP requests
 * through it. The one-time init builds the sync and async clients and fills the map: some values
 * are read at once, and the resolved host address arrives later from a background thread. Each
 * request goes through addClientTime2Headers or merge, so it gets a copy of the shared headers
 * rather than the map itself. All reads and writes of the shared map go through synchronized
 * static methods. init must run before any doGet/doPost, because the HTTP clients are null until
 * then.
 */
package com.belrevex.open.fastaccess.channel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.belrevex.open.fastaccess.channel.util.APNUtil;
import com.belrevex.open.fastaccess.channel.util.AsyncHttpResponse;
import com.belrevex.open.fastaccess.channel.util.AsyncHttpService;
import com.belrevex.open.fastaccess.channel.util.HttpUtil;
import com.belrevex.open.fastaccess.channel.util.Loadding;
import com.belrevex.open.fastaccess.channel.util.LogUtil;
import com.belrevex.open.fastaccess.channel.util.PreferencesUtils;
import com.belrevex.open.fastaccess.channel.util.Strings;
import com.belrevex.open.fastaccess.channel.util.SysUtil;

import java.net.InetAddress;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.OpenUDID.OpenUDID_manager;

public class AccessHttpService {
    private static final String DEFAULT_DEVICE_ID = "unknow";
    static final int REQ_READ_PHONE_PERMISSION_CODE = 1118;
    private static AsyncHttpService asyncHttpService = null;
    private static long differTime = 0;
    private static HttpService httpService = null;
    /**
     * Shared by every request and guarded by the class lock. It may hold null values, for example
     * when no device id or address is available.
     */
    private static Map<String, String> headers = new HashMap<>();
    private static Boolean isInit = false;

    /**
     * Only the first call does any work. isInit is set before the try, so a call that fails
     * part-way is not retried and keeps whatever headers were already put. The context must be an
     * Activity: the casts below throw otherwise, and the outer catch then leaves the later headers
     * unset.
     */
    public static synchronized void init(Context context, BuildPackageInfo info, int soTimeCount, int connTimeCount, int triedCount) {
        if (!isInit) {
            isInit = true;
            HttpUtil.createSSLSocketFactory(context);
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                httpService = new HttpService(soTimeCount, connTimeCount, triedCount);
                asyncHttpService = new AsyncHttpService(soTimeCount, connTimeCount, triedCount);
                OpenUDID_manager.sync(context);
                String udid = null;
                if (OpenUDID_manager.isInitialized()) {
                    udid = OpenUDID_manager.getOpenUDID();
                }
                // If OpenUDID yields nothing, falls back to the platform ANDROID_ID.
                if (udid == null) {
                    udid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                }
                headers.put("clientVersion", getVersionCode(context) + "");
                headers.put("udid", udid);
                // Runs after the udid header is set, so in the oversea branch getDeviceId0 returns
                // that udid.
                String imei = getDeviceId0((Activity) context, info);
                LogUtil.d("udid=" + udid + ",imei=" + imei);
                headers.put("imei", imei);
                headers.put("channel", info.getChannelInfo().getChannel());
                headers.put("developerUid", String.valueOf(info.getDeveloperUid()));
                headers.put("productId", String.valueOf(info.getProductId()));
                headers.put("channelId", String.valueOf(info.getChannelInfo().getId()));
                headers.put("os", "android");
                headers.put("osVersion", String.valueOf(Build.VERSION.SDK_INT));
                headers.put("model", Build.MODEL);
                headers.put("version", String.valueOf(info.getVersion()));
                headers.put("packageId", String.valueOf(info.getBuildPackageId()));
                headers.put("operator", URLEncoder.encode(tm.getNetworkOperatorName(), "UTF-8"));
                headers.put("runtimeId", UUID.randomUUID().toString());
                headers.put("Accept-Language", Locale.getDefault().getLanguage());
                headers.put("isRoot", SysUtil.isRootSystem() + "");
                headers.put("isEmulator", SysUtil.isEmulatorBYLightSensor(context) + "");
                // Kept in its own try so that a network-type failure does not skip the extra,
                // address and language steps after it.
                try {
                    headers.put("networkType", APNUtil.getNetworkType(context));
                } catch (Exception e) {
                    Log.w("fastaccess", "APNUtil.getNetworkType失败," + e.getMessage());
                }
                headers.put("extra", getExtra((Activity) context));
                setDnsIp();
                // Runs after the locale default on the Accept-Language line, so a stored
                // hl_language preference overrides it.
                putLanguageHeader(context);
            } catch (Exception e) {
                Log.e("fastaccess", "AccessHttpService初始化失败", e);
            }
        }
    }

    private static synchronized void setDnsIp(String ip) {
        headers.put("dnsip", ip);
    }

    // Resolves the access host off the calling thread and stores the address as a header
    private static void setDnsIp() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // On lookup failure getIpByDomain returns "", so the header becomes empty rather
                // than missing. Requests sent before this thread finishes carry no dnsip at all.
                String ip = AccessHttpService.getIpByDomain("access.gameservice.example");
                AccessHttpService.setDnsIp(ip);
            }
        }).start();
    }

    private static void putLanguageHeader(Context context) {
        String hlglanguage = PreferencesUtils.getString(context, "hl_language");
        if (!Strings.isNullOrEmpty(hlglanguage)) {
            putLanguageHeader(hlglanguage);
        }
    }

    private static synchronized void putLanguageHeader(String hlglanguage) {
        headers.put("Accept-Language", hlglanguage);
    }

    private static String getIpByDomain(String domain) {
        try {
            return InetAddress.getByName(domain).getHostAddress();
        } catch (Exception e) {
            LogUtil.e(e.getMessage(), e);
            return "";
        }
    }

    @SuppressLint({"MissingPermission"})
    public static String getDeviceId0(Activity activity, BuildPackageInfo info) {
        if (info.isOversea()) {
            return getUDID();
        }
        TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            return telephonyManager.getDeviceId();
        } catch (Exception e) {
            return DEFAULT_DEVICE_ID;
        }
    }

    /**
     * Called again later (for example, once permission is granted) to replace only the udid or
     * imei headers still holding the default marker. Values that are already real are left alone.
     */
    public static synchronized void setDeviceId(Activity activity, BuildPackageInfo info) {
        String imeiOrUdid = getDeviceId0(activity, info);
        if (DEFAULT_DEVICE_ID.equals(getUDID())) {
            headers.put("udid", imeiOrUdid);
        }
        if (DEFAULT_DEVICE_ID.equals(getIMEI())) {
            headers.put("imei", imeiOrUdid);
        }
    }

    /**
     * Produces "phone_ratio:R,phone_mem:M,phone_cpu:C,phone_maxdisk:D". Every value except the
     * ratio is URL-encoded, so commas inside those values cannot break the list.
     */
    private static String getExtra(Activity activity) {
        StringBuilder result = new StringBuilder();
        result.append("phone_ratio:").append(SysUtil.getRatio(activity)).append(",");
        result.append("phone_mem:").append(URLEncoder.encode(SysUtil.getMemoryInfo(activity)[0])).append(",");
        result.append("phone_cpu:").append(URLEncoder.encode(SysUtil.getCpuInfo())).append(",");
        result.append("phone_maxdisk:").append(URLEncoder.encode(SysUtil.getSDCardMemory(activity, 0)));
        return result.toString();
    }

    /**
     * Returns the package versionName, not the numeric version code. If the package lookup fails,
     * it returns the default marker.
     */
    public static String getVersionCode(Context context) {
        String versionName = "unknow";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }

    public static synchronized String getUDID() {
        return headers.get("udid");
    }

    public static synchronized String getIMEI() {
        return headers.get("imei");
    }

    /**
     * Returns a copy, so callers can add per-request headers without touching the shared map.
     */
    public static synchronized Map<String, String> getHeaders() {
        return new HashMap<>(headers);
    }

    public static String doGet(String url) {
        return httpService.doGet(url, addClientTime2Headers());
    }

    public static String doGet(HttpService service, String url) {
        return service.doGet(url, addClientTime2Headers());
    }

    public static void doAsynncGet(String url, Loadding loadding, AsyncHttpResponse listener) {
        asyncHttpService.doGet(url, null, addClientTime2Headers(), loadding, listener);
    }

    /**
     * Joins params as key=value pairs separated by "&", without encoding, in HashMap iteration
     * order. For example, {a=1, b=2} can give "a=1&b=2", and an empty map gives "".
     */
    public static void doAsynncGet(String url, Map<String, String> params, Loadding loadding, AsyncHttpResponse listener) {
        StringBuilder post = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (post.length() != 0) {
                post.append("&");
            }
            post.append(entry.getKey()).append("=").append(entry.getValue());
        }
        asyncHttpService.doGet(url, post.toString(), addClientTime2Headers(), loadding, listener);
    }

    public static String doGet(String url, Map<String, String> _headers) {
        return httpService.doGet(url, merge(_headers));
    }

    public static String doGet(String url, Map<String, String> params, Map<String, String> _headers) {
        return httpService.doGet(url, params, merge(_headers));
    }

    /**
     * Writes into the caller's map, and that map is what gets sent. Because the shared headers are
     * put last, they overwrite any caller entry with the same key.
     */
    private static Map<String, String> merge(Map<String, String> _headers) {
        if (_headers == null) {
            _headers = new HashMap<>();
        }
        _headers.putAll(addClientTime2Headers());
        return _headers;
    }

    public static String doPost(String url, String post, Map<String, String> _headers) {
        return httpService.doPost(url, post, merge(_headers));
    }

    public static String doPost(String url, Map<String, String> params, Map<String, String> _headers) {
        return httpService.doPost(url, params, merge(_headers));
    }

    public static String doPost(String url, String post) {
        return httpService.doPost(url, post, addClientTime2Headers());
    }

    public static String doPost(String url, Map<String, String> params) {
        return httpService.doPost(url, params, addClientTime2Headers());
    }

    /**
     * The clientTime header is added only when differTime is positive. For example, with now=10000
     * and differTime=500, clientTime is "9500".
     */
    private static Map<String, String> addClientTime2Headers() {
        Map<String, String> requestHeaders = getHeaders();
        if (differTime > 0) {
            requestHeaders.put("clientTime", (System.currentTimeMillis() - differTime) + "");
        }
        return requestHeaders;
    }

    /**
     * Empty or null keys and values are ignored silently, so this can add or replace a header but
     * never clear one.
     */
    public static synchronized void putHeader(String key, String value) {
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            headers.put(key, value);
        }
    }
}
