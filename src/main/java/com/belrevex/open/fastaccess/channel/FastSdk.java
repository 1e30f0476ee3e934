/*
 * Static facade a game calls for init, login, logout, server list and selection, payment,
 * products, sharing, BI data and exit. onCreate must run first: it reads the meta-data, sets the
 * shared serverUrl, loadding and channelInfo, initialises AccessHttpService and calls /init. Most
 * server calls build their query with params or userParams and go through request, which unpacks
 * the JSON envelope into an Answer that calls the game's callback. A successful login stores the
 * user, and userParams adds its uid and accessToken to later calls until logout or
 * applicationDestroy clears it.
 */
package com.belrevex.open.fastaccess.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belrevex.open.fastaccess.channel.bi.BiInterface;
import com.belrevex.open.fastaccess.channel.bi.SendBICallback;
import com.belrevex.open.fastaccess.channel.callback.FacebookShareCallback;
import com.belrevex.open.fastaccess.channel.callback.FacebookShareType;
import com.belrevex.open.fastaccess.channel.callback.LoginCallback;
import com.belrevex.open.fastaccess.channel.callback.PayProduct;
import com.belrevex.open.fastaccess.channel.callback.ProductCallback;
import com.belrevex.open.fastaccess.channel.callback.ThirdPayCallback;
import com.belrevex.open.fastaccess.channel.util.AsyncHttpResponse;
import com.belrevex.open.fastaccess.channel.util.Loadding;
import com.belrevex.open.fastaccess.channel.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The channel SDK. Its settings come from the manifest's meta-data; every server call goes to the
 * access server through AccessHttpService.doAsynncGet and is answered on the main thread as
 * {"code":0,"data":{…}}, or another code with the reason in msg.
 */
public class FastSdk {
    private static final String SDK_VERSION = "1.0.0";
    /**
     * These three values are passed to AccessHttpService.init as the socket and connect limits and
     * the try count, in this order.
     */
    private static final int SO_TIME_COUNT = 10000;
    private static final int CONN_TIME_COUNT = 10000;
    private static final int TRIED_COUNT = 3;

    /**
     * request appends each path straight to this value, so a serverUrl "s" and the path "/login"
     * give "s/login".
     */
    private static String serverUrl;
    /**
     * Created in onCreate for the activity passed there and handed on by request with every call
     * it makes; onDestroy dismisses it and drops it.
     */
    private static Loadding loadding;
    private static ChannelInfo channelInfo;
    private static LoginCallback loginCallback;
    /**
     * Set from /login's data on success, and read by userParams for uid and accessToken. logout
     * and applicationDestroy set it back to null.
     */
    private static UserLoginResponse user;

    /**
     * One shared instance, returned by getChannelInterface. Its applicationDestroy leaves
     * serverUrl and loadding as they are; onDestroy releases loadding.
     */
    private static final ChannelInterface channelInterface = new ChannelInterface() {
        @Override
        public void applicationDestroy(Activity act) {
            LogUtil.d("applicationDestroy");
            channelInfo = null;
            loginCallback = null;
            user = null;
        }
    };

    /**
     * request resolves each call to one of these. onData gets the envelope's data object when code
     * is 0, and onError gets everything else, with code "-1" for a transport failure.
     */
    private abstract static class Answer {
        abstract void onData(JSONObject data);

        abstract void onError(String code, String msg);
    }

    /**
     * Must run before the other calls; the Activity given here is the one the loading dialog
     * belongs to.
     */
    public static void onCreate(Activity act, final InitCallback callback) {
        loadding = new Loadding(act);
        serverUrl = getMetaDataConfig(act, "fastaccess.serverUrl");
        // channelId, productId, developerUid and buildPackageId must be present and numeric.
        // parseInt and parseLong throw NumberFormatException on the null that getMetaDataConfig
        // gives for a missing key, while a missing oversea reads as false. Meta-data stored as a
        // number still works, since getMetaDataConfig returns its text.
        final ChannelInfo info = new ChannelInfo(Integer.parseInt(getMetaDataConfig(act, "fastaccess.channelId")),
                getMetaDataConfig(act, "fastaccess.channel"), Integer.parseInt(getMetaDataConfig(act, "fastaccess.productId")));
        // Set before the /init call, so getChannelInfo returns it even while init is pending or
        // after it fails; only initParams waits for success.
        channelInfo = info;
        AccessHttpService.init(act, new BuildPackageInfo(info, Long.parseLong(getMetaDataConfig(act, "fastaccess.developerUid")),
                        info.getProductId(), getMetaDataConfig(act, "fastaccess.version"),
                        Integer.parseInt(getMetaDataConfig(act, "fastaccess.buildPackageId")),
                        Boolean.parseBoolean(getMetaDataConfig(act, "fastaccess.oversea"))),
                SO_TIME_COUNT, CONN_TIME_COUNT, TRIED_COUNT);
        request("/init", null, new Answer() {
            @Override
            void onData(JSONObject data) {
                // Stored before the game is told, so supportShortterm and exit called from
                // onInitSuccess already see the params.
                info.setInitParams(data);
                callback.onInitSuccess(data.toJSONString());
            }

            @Override
            void onError(String code, String msg) {
                callback.onInitFail(msg);
            }
        });
    }

    // Values are URL-encoded here, since AccessHttpService appends them as given
    private static Map<String, String> params(String... keysAndValues) {
        // LinkedHashMap keeps the pairs in the order given, which is their order in the query. A
        // later duplicate key replaces the earlier value but keeps its first position.
        Map<String, String> params = new LinkedHashMap<>();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                String value = keysAndValues[i + 1];
                // A null value becomes empty. For example ("a", null, "b", "x y") gives a= and
                // b=x+y, since URLEncoder turns a space into "+".
                params.put(keysAndValues[i], URLEncoder.encode(value == null ? "" : value, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this path is not reached in practice.
            throw new IllegalStateException(e);
        }
        return params;
    }

    // The signed-in user's uid and accessToken (empty when nobody is signed in), then the others
    private static Map<String, String> userParams(String... keysAndValues) {
        // uid and accessToken come first; if keysAndValues repeats either key, putAll replaces its
        // value in place.
        Map<String, String> params = params("uid", user == null ? "" : String.valueOf(user.getUid()),
                "accessToken", user == null ? "" : user.getAccessToken());
        params.putAll(params(keysAndValues));
        return params;
    }

    /**
     * A null params selects the doAsynncGet overload without a query; otherwise the map goes on
     * already encoded.
     */
    private static void request(String path, Map<String, String> params, final Answer answer) {
        AsyncHttpResponse listener = new AsyncHttpResponse() {
            @Override
            public void onSuccess(String content) {
                // The body must be a JSON object. getIntValue reads a missing code as 0, so a body
                // without code counts as success.
                JSONObject result = JSON.parseObject(content);
                if (result.getIntValue("code") == 0) {
                    answer.onData(result.getJSONObject("data"));
                } else {
                    // code is passed on as a string, so a reply {"code":2,"msg":"x"} gives
                    // onError("2", "x").
                    answer.onError(result.getString("code"), result.getString("msg"));
                }
            }

            @Override
            public void onFailure(String error) {
                // A transport failure arrives through the same onError path, as code "-1" with the
                // error text as msg.
                answer.onError("-1", error);
            }
        };
        if (params == null) {
            AccessHttpService.doAsynncGet(serverUrl + path, loadding, listener);
        } else {
            AccessHttpService.doAsynncGet(serverUrl + path, params, loadding, listener);
        }
    }

    public static ChannelInfo getChannelInfo() {
        return channelInfo;
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    /**
     * login and logout report through this callback, so set it before their answers arrive;
     * applicationDestroy clears it.
     */
    public static void setLoginCallback(LoginCallback callback) {
        loginCallback = callback;
    }

    /**
     * Same as the three-argument login with no maintenance callback, so a maintenance notice
     * reaches onLoginFailed.
     */
    public static void login(Activity act, String customParams) {
        login(act, customParams, null);
    }

    /**
     * While the server announces maintenance nobody signs in: the notice goes to the maintenance
     * callback, or without one to onLoginFailed.
     */
    public static void login(Activity act, String customParams, final OnMaintenanceCallback maintenanceCallback) {
        LogUtil.d("login " + customParams);
        request("/login", null, new Answer() {
            @Override
            void onData(JSONObject data) {
                // A non-null maintenance field in data takes priority over the user fields. Only
                // without it is data mapped to UserLoginResponse and stored.
                String notice = data.getString("maintenance");
                if (notice == null) {
                    // user is replaced before onLoginSuccess runs, so calls made from that
                    // callback already carry the new uid and accessToken.
                    user = data.toJavaObject(UserLoginResponse.class);
                    loginCallback.onLoginSuccess(user);
                } else if (maintenanceCallback != null) {
                    maintenanceCallback.onMaintenance(notice);
                } else {
                    loginCallback.onLoginFailed(notice);
                }
            }

            @Override
            void onError(String code, String msg) {
                loginCallback.onLoginFailed(msg);
            }
        });
    }

    public static void logout(Activity act, final String customParams) {
        // Sends the current uid and accessToken. user is cleared only when the server confirms, so
        // after a failed logout the player stays signed in and the failure is only logged.
        request("/logout", userParams(), new Answer() {
            @Override
            void onData(JSONObject data) {
                user = null;
                loginCallback.onLogout(customParams);
            }

            @Override
            void onError(String code, String msg) {
                LogUtil.d("logout failed: " + msg);
            }
        });
    }

    public static void setUserExtData(Activity act, Map<String, String> extData) {
        // extData goes as one JSON string under data. For example {"lv":"3"} becomes
        // data=%7B%22lv%22%3A%223%22%7D after encoding.
        request("/extdata", userParams("data", JSON.toJSONString(extData)), new Answer() {
            @Override
            void onData(JSONObject data) {
                LogUtil.d("setUserExtData done");
            }

            @Override
            void onError(String code, String msg) {
                LogUtil.d("setUserExtData failed: " + msg);
            }
        });
    }

    public static void getServerList(Activity act, String version, final GetServerListCallback callback) {
        // version is sent alongside uid and accessToken, and the code and msg of a failure pass
        // straight to onFail.
        request("/servers", userParams("version", version), new Answer() {
            @Override
            void onData(JSONObject data) {
                // data is mapped onto ServerInfos by field name, filling servers and lastServerId.
                callback.onSuccess(data.toJavaObject(ServerInfos.class));
            }

            @Override
            void onError(String code, String msg) {
                callback.onFail(code, msg);
            }
        });
    }

    public static void selectServer(Activity act, String serverId, final SelectServerCallback callback) {
        request("/selectServer", userParams("serverId", serverId), new Answer() {
            @Override
            void onData(JSONObject data) {
                callback.onSuccess();
            }

            @Override
            void onError(String code, String msg) {
                callback.onFail(code, msg);
            }
        });
    }

    // Third-party payment is what the channel's init params say
    public static void supportShortterm(ThirdPayCallback callback) {
        // Reads the channelInfo set by onCreate. A missing thirdPay flag and init params that are
        // not yet set both give false.
        JSONObject initParams = channelInfo.getInitParams();
        callback.result(initParams != null && initParams.getBooleanValue("thirdPay"));
    }

    public static void pay(Activity act, PayParams payParams, final PayCallback callback) {
        // amount and count are sent as decimal strings, and the extend params as one JSON object
        // string; an empty map gives extend={} before encoding. Null strings go as empty values.
        request("/pay", userParams("itemId", payParams.getItemId(), "itemName", payParams.getItemName(),
                "amount", String.valueOf(payParams.getAmount()), "count", String.valueOf(payParams.getCount()),
                "callbackInfo", payParams.getCallbackInfo(), "extend", JSON.toJSONString(payParams.getExtendParams())), new Answer() {
            @Override
            void onData(JSONObject data) {
                // On success only the orderId from data is handed on.
                callback.onSuccess(data.getString("orderId"));
            }

            @Override
            void onError(String code, String msg) {
                callback.onFail(msg);
            }
        });
    }

    public static void getProductInfo(List<String> ids, final ProductCallback callback) {
        // A list ["a","b"] goes as ids=["a","b"] before encoding, with no user fields.
        request("/products", params("ids", JSON.toJSONString(ids)), new Answer() {
            @Override
            void onData(JSONObject data) {
                // data must carry a products array; each element is mapped onto PayProduct by
                // field name.
                callback.onProductInfo(data.getJSONArray("products").toJavaList(PayProduct.class));
            }

            @Override
            void onError(String code, String msg) {
                callback.onFail(msg);
            }
        });
    }

    public static void facebookShare(FacebookShareType type, String url, final FacebookShareCallback callback) {
        // type goes as its enum name, for example LINK. This method never calls the callback's
        // onCancel.
        request("/share", params("type", type.name(), "url", url), new Answer() {
            @Override
            void onData(JSONObject data) {
                callback.onSuccess(data.getString("postId"));
            }

            @Override
            void onError(String code, String msg) {
                callback.onError(msg);
            }
        });
    }

    // The BI service's answer is handed on as it came; one that cannot be had is told as code -1
    public static BiInterface getBiInterface(Activity act) {
        // A new BiInterface is made for each call. It reads serverUrl when sendBIData runs, not
        // when getBiInterface was called.
        return new BiInterface() {
            @Override
            public void sendBIData(String metric, String jsonString, final SendBICallback callback) {
                // The loadding argument is null, so BI sends show no dialog. The reply skips
                // request, so the envelope is not unpacked.
                AccessHttpService.doAsynncGet(serverUrl + "/bi", params("metric", metric, "data", jsonString), null, new AsyncHttpResponse() {
                    @Override
                    public void onSuccess(String content) {
                        callback.onResult(content);
                    }

                    @Override
                    public void onFailure(String error) {
                        // For example, an error "timeout" becomes {"code":-1,"msg":"timeout"}.
                        JSONObject result = new JSONObject();
                        result.put("code", -1);
                        result.put("msg", error);
                        callback.onResult(result.toJSONString());
                    }
                });
            }
        };
    }

    // The channel closes the game itself when its init params say channelExit
    public static void exit(Activity act, String s, ExitCallback callback) {
        // When there are no init params yet, onCustomExit is chosen.
        JSONObject initParams = channelInfo.getInitParams();
        if (initParams != null && initParams.getBooleanValue("channelExit")) {
            callback.onExitSuccess(s);
        } else {
            callback.onCustomExit(s);
        }
    }

    public static ChannelInterface getChannelInterface() {
        return channelInterface;
    }

    // The manifest's meta-data value under key, as a string; null when there is none
    public static String getMetaDataConfig(Context context, String key) {
        try {
            // metaData is null when the application declares none; a missing package throws
            // NameNotFoundException, which is also read as null.
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object value = metaData == null ? null : metaData.get(key);
            // Numbers and booleans come back as their String.valueOf text, so an integer 7 gives
            // "7".
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * This hook and the other lifecycle hooks below only log, except onDestroy.
     */
    public static void onStart(Activity act) {
        LogUtil.d("onStart");
    }

    public static void onResume(Activity act) {
        LogUtil.d("onResume");
    }

    public static void onPause(Activity act) {
        LogUtil.d("onPause");
    }

    public static void onStop(Activity act) {
        LogUtil.d("onStop");
    }

    // Releases what onCreate holds
    public static void onDestroy(Activity act) {
        LogUtil.d("onDestroy");
        // The dialog is dismissed before it is dropped. Requests made after this pass a null
        // loadding.
        if (loadding != null) {
            loadding.dismiss();
        }
        loadding = null;
    }

    public static void onActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
        LogUtil.d("onActivityResult " + requestCode + " " + resultCode);
    }

    public static void onConfigurationChanged(Activity act, Configuration newConfig) {
        LogUtil.d("onConfigurationChanged " + newConfig);
    }

    public static void onNewIntent(Intent intent) {
        LogUtil.d("onNewIntent " + intent);
    }

    public static void onSaveInstanceState(Bundle outState) {
        LogUtil.d("onSaveInstanceState");
    }

    public static void onBackPressed() {
        LogUtil.d("onBackPressed");
    }
}
