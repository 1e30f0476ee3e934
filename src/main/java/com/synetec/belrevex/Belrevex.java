/*
 * Connects a Unity game to the FastSdk channel SDK. Game-side calls such as doInit, doLogin, doPay
 * and doExit are passed on to FastSdk, mostly by posting work onto mHandler. The SDK's callback
 * objects answer through UnityPlayer.UnitySendMessage with JSON built by toResultData: a numeric
 * resultCode plus at most one extra key. doInit stores the receiving GameObject name and the
 * per-event Unity method names in fields that those shared callbacks read later, so its replies
 * depend on it having run first. The UnicSDK lifecycle methods forward to FastSdk, and initStatus,
 * set by the init callback, decides what doInit reports and whether back presses reach the SDK.
 */
package com.synetec.belrevex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.belrevex.open.fastaccess.channel.ExitCallback;
import com.belrevex.open.fastaccess.channel.FastSdk;
import com.belrevex.open.fastaccess.channel.GetServerListCallback;
import com.belrevex.open.fastaccess.channel.InitCallback;
import com.belrevex.open.fastaccess.channel.OnMaintenanceCallback;
import com.belrevex.open.fastaccess.channel.PayCallback;
import com.belrevex.open.fastaccess.channel.PayParams;
import com.belrevex.open.fastaccess.channel.SelectServerCallback;
import com.belrevex.open.fastaccess.channel.ServerInfos;
import com.belrevex.open.fastaccess.channel.UserLoginResponse;
import com.belrevex.open.fastaccess.channel.bi.SendBICallback;
import com.belrevex.open.fastaccess.channel.callback.FacebookShareCallback;
import com.belrevex.open.fastaccess.channel.callback.FacebookShareType;
import com.belrevex.open.fastaccess.channel.callback.LoginCallback;
import com.belrevex.open.fastaccess.channel.callback.PayProduct;
import com.belrevex.open.fastaccess.channel.callback.ProductCallback;
import com.belrevex.open.fastaccess.channel.callback.ThirdPayCallback;
import com.belrevex.open.fastaccess.channel.util.Strings;
import com.synetec.heroes.tpsdk.UnicSDK;
import com.unity3d.player.UnityPlayer;

import java.util.List;
import java.util.Map;

/**
 * Implements UnicSDK. act is set only in init, so every FastSdk call that takes an Activity gets
 * null if it runs before init.
 */
public class Belrevex implements UnicSDK {

    /**
     * Log tag for most messages here; setExtData, init and androidKillProcess log under
     * "fastaccess" instead.
     */
    public static final String TAG = "fastaccess_Unity";
    private Activity act;
    private Handler activityHandler;

    /**
     * initStatus starts at INITING and changes only in initCallbackImpl, to SUCCESS or FAIL.
     */
    enum InitStatus {
        INITING,    //初始化中
        SUCCESS,    //初始化成功
        FAIL,       //初始化失败
    }

    private InitStatus initStatus = InitStatus.INITING;
    /**
     * Built with the no-arg constructor when this object is created, so it is bound to the Looper
     * of the constructing thread. Posted Runnables run there in posting order, after the calling
     * method has already returned.
     */
    Handler mHandler = new Handler();

    /**
     * Name of the Unity GameObject that receives the shared callbacks' messages, read from key
     * "name" in doInit; it is null until then.
     */
    private String SDKListening;
    private String initCallback;
    private String loginCallback;
    private String payCallback;
    private String getProductListCallback;
    /**
     * Set by doFacebookShare rather than doInit, so the latest share call decides which Unity
     * method gets the share result.
     */
    private String facebookShareCallback;
    private String onMaintenanceCallback;

    /**
     * Registered through FastSdk.onCreate in init. If the SDK reports before doInit has run,
     * initCallback is still null and nothing is sent; doInit then reports the recorded initStatus
     * itself, so Unity is told in either order.
     */
    private InitCallback initCallbackImpl = new InitCallback() {

        @Override
        public void onInitSuccess(String message) {
            Log.d(TAG, "onInitSuccess");
            initStatus = InitStatus.SUCCESS;
            if (!Strings.isNullOrEmpty(initCallback)) {
                // A success reply carries the channel's init parameters under "data".
                MyUnitySendMessage(SDKListening, initCallback,
                        toResultData(Type_Init_Success, new Entry("data", FastSdk.getChannelInfo().getInitParams())));
            }
        }

        @Override
        public void onInitFail(String message) {
            Log.d(TAG, "onInitFail");
            initStatus = InitStatus.FAIL;
            if (!Strings.isNullOrEmpty(initCallback)) {
                MyUnitySendMessage(SDKListening, initCallback,
                        toResultData(Type_Init_Fail, null));
            }
        }
    };

    /**
     * Registered with FastSdk.setLoginCallback in doInit; both login results and logouts started
     * by doLogout arrive here.
     */
    private LoginCallback loginCallbackImpl = new LoginCallback() {

        @Override
        public void onLogout(Object... customParams) {
            // Normalises customParams so that index 0 exists and holds a String. For example, null
            // or an empty array becomes ["onLogout"], and an array whose first element is 42 has
            // that element overwritten in place with "onLogout".
            if (customParams == null) {
                customParams = new String[]{"onLogout"};
            }
            if (customParams.length == 0) {
                customParams = new String[]{"onLogout"};
            }
            if (!(customParams[0] instanceof String)) {
                customParams[0] = "onLogout";
            }
            Log.d(TAG, "onLogoutSuccess start");
            // The logout reply uses the fixed method name "BelrevexLogoutCallback" instead of a
            // name supplied through doInit.
            MyUnitySendMessage(SDKListening, "BelrevexLogoutCallback", toResultData(Type_Logout, new Entry("customParams", customParams)));
            Log.d(TAG, "onLogoutSuccess end");
        }

        @Override
        public void onLoginSuccess(UserLoginResponse response) {
            Log.d(TAG, "登陆成功:" + JSON.toJSONString(response));
            try {
                JSONObject loginData = new JSONObject();
                loginData.put("nickName", response.getNickName());
                // Numeric ids are turned into strings with "" + so the payload always holds them
                // as JSON strings.
                loginData.put("uid", "" + response.getUid());
                loginData.put("accessToken", response.getAccessToken());
                loginData.put("channelId", "" + FastSdk.getChannelInfo().getId());
                loginData.put("channel", response.getChannel());
                loginData.put("productId", "" + FastSdk.getChannelInfo().getProductId());
                loginData.put("channelUid", response.getChannelUid());
                loginData.put("extendInfo", response.getExtendInfo());

                Log.d(TAG, "onLoginSuccess");
                MyUnitySendMessage(SDKListening, loginCallback,
                        toResultData(Type_Login_Success, new Entry("data", loginData)));
            } catch (Exception e) {
                // Any exception while building the payload is only logged, and Unity gets no login
                // message for that result.
                Log.e(TAG, "验证access出现异常", e);
            }
        }

        @Override
        public void onLoginFailed(String resultValue) {
            Log.d(TAG, "登陆失败:" + resultValue);
            // The failure payload wraps the SDK's text under "detail", next to a fixed
            // customParams marker.
            JSONObject loginData = new JSONObject();
            loginData.put("customParams", "onLoginFailed");
            loginData.put("detail", resultValue);

            Log.d(TAG, "onLoginFailed");
            MyUnitySendMessage(SDKListening, loginCallback,
                    toResultData(Type_Login_Fail, new Entry("data", loginData)));
        }
    };

    /**
     * Passed to every FastSdk.pay call made by doPay.
     */
    private PayCallback payCallbackImpl = new PayCallback() {

        @Override
        public void onSuccess(String value) {
            Log.d(TAG + " onPaySuccess", value);
            MyUnitySendMessage(SDKListening, payCallback,
                    toResultData(Type_Pay_Success, new Entry("customParams", "onSuccess Pay " + value)));
        }

        @Override
        public void onFail(String resultValue) {
            Log.d(TAG + "onPayFail", resultValue);
            // A failure reply uses resultCode 6, with the SDK text prefixed by "onFail Pay ".
            MyUnitySendMessage(SDKListening, payCallback,
                    toResultData(Type_Pay_Fail, new Entry("customParams", "onFail Pay " + resultValue)));
        }
    };

    /**
     * Passed to FastSdk.facebookShare by doFacebookShare. Success and error reply to
     * facebookShareCallback; cancel only logs and sends nothing to Unity.
     */
    private FacebookShareCallback shareCallback = new FacebookShareCallback() {
        @Override
        public void onSuccess(String s) {
            Log.i(TAG + "facebook share onSuccess ", s);
            MyUnitySendMessage(SDKListening, facebookShareCallback,
                    toResultData(Type_FacebookShare_Success, new Entry("facebookShareInfo", s)));
        }

        @Override
        public void onError(String s) {
            Log.i(TAG + "facebook share onError ", s);
            MyUnitySendMessage(SDKListening, facebookShareCallback,
                    toResultData(Type_FacebookShare_Fail, new Entry("facebookShareInfo", s)));
        }

        @Override
        public void onCancel() {
            Log.i(TAG, "facebook share onCancel ");
        }
    };

    /**
     * Passed to FastSdk.getProductInfo by doProductInfo. On success, fastjson serialises the whole
     * PayProduct list under "productListInfo"; on failure the SDK's message goes under the same
     * key.
     */
    private ProductCallback productCallback = new ProductCallback() {
        @Override
        public void onProductInfo(List<PayProduct> list) {
            Log.i(TAG, "获取显示商品列表信息成功，信息：" + list.toString());
            for (PayProduct p : list) {
                p.getItemId();
                p.getPrice();
                p.getPriceLocal();
                p.getPriceTag();
            }

            MyUnitySendMessage(SDKListening, getProductListCallback,
                    toResultData(Type_GetProductList_Success, new Entry("productListInfo", list)));
        }

        @Override
        public void onFail(String s) {
            Log.i(TAG, "获取显示商品列表信息失败");
            Log.i(TAG, s);
            MyUnitySendMessage(SDKListening, getProductListCallback,
                    toResultData(Type_GetProductList_Fail, new Entry("productListInfo", s)));
        }
    };

    /**
     * These codes become the "resultCode" value in every reply, and each one identifies an event
     * and its outcome for the Unity side.
     */
    private static final int Type_Init_Fail = 1;

    private static final int Type_Init_Success = 2;

    private static final int Type_Login_Fail = 3;

    private static final int Type_Login_Success = 4;

    private static final int Type_Logout = 5;

    private static final int Type_Pay_Fail = 6;

    private static final int Type_Pay_Success = 7;

    private static final int Type_Exit_Channel = 8;

    private static final int Type_Exit_Game = 9;

    private static final int Type_GetServers_Success = 10;

    private static final int Type_GetServers_Fail = 11;

    private static final int Type_SelectServer_Success = 12;

    private static final int Type_SelectServer_Fail = 13;

    private static final int Type_GetProductList_Success = 15;

    private static final int Type_GetProductList_Fail= 16;

    private static final int Type_FacebookShare_Success = 20;

    private static final int Type_FacebookShare_Fail = 21;

    /**
     * Logs the full message, then hands the three strings to Unity: target object, method name and
     * a single string argument.
     */
    private static void MyUnitySendMessage(String gameObject, String methodName, String params) {
        Log.d(TAG, "MyUnitySendMessage:gameObject=" + gameObject + ",methodName=" + methodName + ",params=" + params);
        UnityPlayer.UnitySendMessage(gameObject, methodName, params);
    }

    // 登录
    public void doLogin(final String paramString) {
        // Runs on mHandler's thread. When no maintenance method was set in doInit, the plain login
        // overload is used. The login result itself arrives through loginCallbackImpl.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (Strings.isNullOrEmpty(onMaintenanceCallback)) {
                    FastSdk.login(act, paramString);
                } else {
                    // Maintenance text goes to Unity exactly as the SDK gives it, not wrapped by
                    // toResultData.
                    FastSdk.login(act, paramString, new OnMaintenanceCallback() {
                        @Override
                        public void onMaintenance(String s) {
                            MyUnitySendMessage(SDKListening, onMaintenanceCallback, s);
                        }
                    });
                }
            }
        });
    }

    /**
     * Posted to mHandler. It first asks FastSdk.supportShortterm whether third-party payment
     * applies, and only inside that answer builds and submits the PayParams; the result comes back
     * through payCallbackImpl.
     */
    public void doPay(final String str) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                FastSdk.supportShortterm(new ThirdPayCallback() {
                    @Override
                    public void result(boolean isThirdPay) {
                        Log.d(TAG + "doPay str = >", str);
                        // Expects keys itemId, amount, count, itemName and currency, with optional
                        // callbackInfo. Every value is read as a String.
                        Map<String, String> paymap = JSON.parseObject(str, Map.class);
                        String itemId = paymap.get("itemId");
                        // amount and count must be decimal strings; for example "amount":"600"
                        // gives 600. A missing key makes Integer.valueOf throw
                        // NumberFormatException, and the payment is never sent.
                        int amount = Integer.valueOf(paymap.get("amount"));
                        int count = Integer.valueOf(paymap.get("count"));
                        String itemName = paymap.get("itemName");
                        String currency = paymap.get("currency");
                        // callbackInfo falls back to an empty string when the key is absent.
                        String callbackInfo = "";
                        if (paymap.containsKey("callbackInfo")) {
                            callbackInfo = paymap.get("callbackInfo");
                        }
                        if (paymap.containsKey("customParams")) {
                            String customParams = paymap.get("customParams");
                        }
                        PayParams payParams = new PayParams();
                        payParams.setAmount(amount);
                        payParams.setItemName(itemName);
                        payParams.setItemId(itemId);
                        payParams.setCount(count);
                        payParams.addExtendParam("currency", currency);
                        // payType is "2" when the SDK answered true for third-party payment,
                        // otherwise "1".
                        payParams.addExtendParam("payType", isThirdPay ? "2" : "1");
                        payParams.addExtendParam("isSupportThirdPayment", "true");
                        payParams.setCallbackInfo(callbackInfo);

                        Log.d(TAG + " pay params =====>", JSON.toJSONString(payParams));
                        FastSdk.pay(act, payParams, payCallbackImpl);

                    }
                });
            }
        });
    }

    /**
     * Posted to mHandler. The "ids" value is itself a JSON array held in a string, for example
     * {"ids":"[\"a\",\"b\"]"}, so it is parsed a second time into a list of product ids.
     */
    public void doProductInfo(final String str) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Map<String, String> productMap = JSON.parseObject(str, Map.class);
                String ids = productMap.get("ids");
                Log.d(TAG + "doProductInfo idsStr = >", ids);

                List<String> idsList = JSON.parseObject(ids, List.class);
                for (String id : idsList) {
                    Log.d(TAG + "doProductInfo id = >", id);
                }
                List<String> ids2 = JSON.parseObject(ids, new TypeReference<List<String>>() {
                });
                for (String id : ids2) {
                    Log.d(TAG + "doProductInfo list id = >", id);
                }

                // The product list reaches Unity later through productCallback.
                FastSdk.getProductInfo(idsList, productCallback);

            }
        });
    }

    /**
     * Runs directly on the caller's thread, not through mHandler. type 1, 2 and 3 map to LINK,
     * IMAGE and VIDEO; any other number keeps the LINK default. A missing "type" throws
     * NumberFormatException before the share starts.
     */
    public void doFacebookShare(final String str) {
        Log.i(TAG, "doFacebookShare param =====>" + str);
        Map<String, String> shareMap = JSON.parseObject(str, Map.class);
        int type = Integer.valueOf(shareMap.get("type"));
        String url = shareMap.get("url");
        facebookShareCallback = shareMap.get("facebookShareCallback");

        FacebookShareType shareType = FacebookShareType.LINK;
        switch (type) {
            case 1:
                shareType = FacebookShareType.LINK;
                break;
            case 2:
                shareType = FacebookShareType.IMAGE;
                break;
            case 3:
                shareType = FacebookShareType.VIDEO;
                break;
        }
        FastSdk.facebookShare(
                shareType,
                url,
                shareCallback);
    }

    /**
     * Posted to mHandler. The SDK's logout result is delivered through loginCallbackImpl.onLogout,
     * not from here.
     */
    public void doLogout(final String paramString) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, paramString);
                FastSdk.logout(act, paramString);
            }
        });
    }

    /**
     * Posted to mHandler. The JSON supplies "name" and "exitCallbackMethod" for this exit only.
     */
    public void doExit(final String str) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG + "doExit str = >", str);
                Map<String, String> exitmap = JSON.parseObject(str, Map.class);
                // This local variable shadows the field, so exit replies go to the object named in
                // this call's JSON, not to the one set by doInit.
                final String SDKListening = exitmap.get("name");
                final String exitCallbackMethod = exitmap.get("exitCallbackMethod");
                Log.d(TAG, "doExit：SDKListening=" + SDKListening + ",exitCallbackMethod=" + exitCallbackMethod);
                // onExitSuccess reports resultCode 8 at once. onCustomExit asks the player for
                // confirmation first, and only a confirmed choice sends resultCode 9.
                FastSdk.exit(act, "", new ExitCallback() {
                    @Override
                    public void onExitSuccess(String s) {
                        Log.d(TAG, "onExitSuccess start");
                        MyUnitySendMessage(SDKListening, exitCallbackMethod, toResultData(Type_Exit_Channel, null));
                        Log.d(TAG, "onExitSuccess end");
                    }

                    @Override
                    public void onCustomExit(String s) {
                        Log.d(TAG, "onCustomExit start");
                        AlertDialog.Builder normalDialog = new AlertDialog.Builder(act);
                        normalDialog.setMessage("确认需要退出游戏吗？");
                        normalDialog.setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Unity is told before teardown: the task moves to the
                                        // back, the activity finishes, the home screen is
                                        // launched, and then the process kills itself, as
                                        // androidKillProcess does.
                                        MyUnitySendMessage(SDKListening, exitCallbackMethod, toResultData(Type_Exit_Game, null));
                                        Log.d(TAG, "onCustomExit end");
                                        act.moveTaskToBack(true);
                                        act.finish();
                                        Intent intent = new Intent(Intent.ACTION_MAIN);
                                        intent.addCategory(Intent.CATEGORY_HOME);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        act.startActivity(intent);
                                        android.os.Process.killProcess(android.os.Process.myPid());
                                    }
                                });
                        // Cancelling closes the dialog with no message to Unity, and the game
                        // keeps running.
                        normalDialog.setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                        normalDialog.show();
                    }
                });
            }
        });
    }

    /**
     * Posted to mHandler. The caller gives the target object and method directly, so this does not
     * depend on the names stored by doInit.
     */
    public void doGetServers(final String SDKListening, final String callbackMethod, final String version) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "doGetServers：SDKListening=" + SDKListening + ",callbackMethod=" + callbackMethod);
                FastSdk.getServerList(act, version, new GetServerListCallback() {
                    @Override
                    public void onSuccess(ServerInfos serverInfos) {
                        Log.d(TAG, "onGetServersSuccess");
                        // fastjson serialises the ServerInfos object under "serverInfos".
                        MyUnitySendMessage(SDKListening, callbackMethod, toResultData(Type_GetServers_Success, new Entry("serverInfos", serverInfos)));
                    }

                    @Override
                    public void onFail(String code, String desc) {
                        Log.d(TAG, "onGetServersFail");
                        // Only desc is forwarded; the failure code from the SDK is dropped.
                        MyUnitySendMessage(SDKListening, callbackMethod, toResultData(Type_GetServers_Fail, new Entry("desc", desc)));
                    }
                });
            }
        });
    }

    /**
     * Runs on the caller's thread. It stores the target object and the event method names,
     * registers loginCallbackImpl, and reports initStatus straight away.
     */
    public void doInit(final String str) {
        Log.d(TAG, "doInit be call.....");
        Map<String, String> params = JSON.parseObject(str, Map.class);
        SDKListening = params.get("name");
        initCallback = params.get("initCallback");
        loginCallback = params.get("loginCallback");
        payCallback = params.get("payCallback");
        getProductListCallback = params.get("getProductListCallback");
        onMaintenanceCallback = params.get("onMaintenanceCallback");

        Log.d(TAG, "doInit：SDKListening=" + SDKListening + ",initCallback=" + initCallback + ",loginCallback=" + loginCallback + ",payCallback=" + payCallback+ ",getProductListCallback=" + getProductListCallback);
        //注册登录回调
        FastSdk.setLoginCallback(loginCallbackImpl);
        // INITING and FAIL both send resultCode 1 here. If initialisation is still running, Unity
        // gets that failure now and later a success from initCallbackImpl, because initCallback is
        // set by this point.
        if (initStatus == InitStatus.SUCCESS) {
            MyUnitySendMessage(SDKListening, initCallback,
                    toResultData(Type_Init_Success, new Entry("data", FastSdk.getChannelInfo().getInitParams())));
        } else {
            MyUnitySendMessage(SDKListening, initCallback,
                    toResultData(Type_Init_Fail, null));

        }
    }

    /**
     * Posted to mHandler. Success carries no extra key; failure carries the SDK's desc.
     */
    public void doSelectServer(final String SDKListening, final String callbackMethod, final String serverId) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "doSelectServer：SDKListening=" + SDKListening + ",callbackMethod=" + callbackMethod);
                FastSdk.selectServer(act, serverId, new SelectServerCallback() {
                    @Override
                    public void onSuccess() {
                        Log.d(TAG, "onSelectServersSuccess");
                        MyUnitySendMessage(SDKListening, callbackMethod, toResultData(Type_SelectServer_Success, null));
                    }

                    @Override
                    public void onFail(String code, String desc) {
                        Log.d(TAG, "onSelectServersFail");
                        MyUnitySendMessage(SDKListening, callbackMethod, toResultData(Type_SelectServer_Fail, new Entry("desc", desc)));
                    }
                });
            }
        });
    }

    /**
     * Posted to mHandler. The SDK's result string is forwarded to Unity unchanged, without a
     * resultCode wrapper.
     */
    public void doSendBIData(final String SDKListening, final String callbackMethod, final String metric, final String jsonString) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "doSendBIData：SDKListening=" + SDKListening + ",callbackMethod=" + callbackMethod);
                FastSdk.getBiInterface(act).sendBIData(metric, jsonString, new SendBICallback() {
                    @Override
                    public void onResult(String result) {
                        Log.d(TAG, "onSendBiData Result=" + result);
                        MyUnitySendMessage(SDKListening, callbackMethod, result);
                    }
                });
            }
        });
    }

    /**
     * Posted to mHandler. The JSON object is passed to FastSdk.setUserExtData as a map.
     */
    public void setExtData(final String json) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params;
                try {
                    params = JSON.parseObject(json, Map.class);
                } catch (Exception e) {
                    Log.e("fastaccess", "setUserExtData:json=" + json, e);
                    showToast("数据扩展JSON格式错误!");
                    return;
                }
                Log.d(TAG, "setExtData");

                FastSdk.setUserExtData(act, params);
            }
        });
    }

    @Override
    public void init(final Activity ctx, String base64PublicKey, final Handler myHandler) {
        act = ctx;
        activityHandler = myHandler;
        //游戏初始化
        Log.i(TAG, "Belrevex init call ......");
        FastSdk.onCreate(act, initCallbackImpl);
        String sdkVersion = FastSdk.getSdkVersion();
        Log.i("fastaccess", "当前SDK版本号：" + sdkVersion);
    }

    @Override
    public void onStart() {
        Log.i(TAG, "onStart be call ....");
        FastSdk.onStart(act);
    }

    @Override
    public void onStop() {
        FastSdk.onStop(act);
    }

    @Override
    public void onPause() {
        FastSdk.onPause(act);
    }

    @Override
    public void onResume() {
        FastSdk.onResume(act);
    }

    @Override
    public void onDestroy() {
        // Exceptions from the SDK's destroy call are logged and not rethrown, so the Activity's
        // destroy continues.
        try {
            FastSdk.onDestroy(act);
        } catch (Exception e) {
            Log.e(TAG, "onDestroy occured exception", e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        FastSdk.onActivityResult(act, requestCode, resultCode, data);
    }

    /**
     * UnicSDK requires these methods, and here they do nothing; login, payment and logout go
     * through the do* methods above.
     */
    @Override
    public void onLogin(String str) {

    }

    @Override
    public void onCheckInventory(String str) {

    }

    @Override
    public void onQueryInventory(String str) {

    }


    @Override
    public void onPayment(String str) {

    }

    @Override
    public void onPaymentSubscription(String str) {

    }

    @Override
    public void RecordingVideo(String str) {

    }

    @Override
    public void onConsumeInventory(String str) {

    }

    @Override
    public void onLogout(String str) {

    }


    /**
     * One key/value pair that toResultData adds beside resultCode.
     */
    private class Entry {

        private String key;

        private Object value;

        public Entry(String key, Object value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public Object getValue() {
            return value;
        }

    }


    /**
     * For example, toResultData(6, new Entry("customParams", "onFail Pay x")) gives a JSON object
     * with resultCode 6 and customParams "onFail Pay x". A null entry gives only resultCode, such
     * as {"resultCode":1}.
     */
    private String toResultData(int resultCode, Entry entry) {
        JSONObject resultObject = new JSONObject();
        resultObject.put("resultCode", resultCode);
        if (entry != null) {
            resultObject.put(entry.getKey(), entry.getValue());
        }
        return resultObject.toJSONString();
    }

    /**
     * Posted to mHandler. It runs the SDK's stop and destroy steps, then the channel's
     * applicationDestroy, in that order. The str argument is not used.
     */
    public void releaseResource(final String str){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                FastSdk.onStop(act);
                FastSdk.onDestroy(act);
                FastSdk.getChannelInterface().applicationDestroy(act);
            }
        });
    }

    /**
     * Posted to mHandler so the toast is made on that thread, whatever thread calls this.
     */
    public void showToast(final String paramString) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(act, paramString, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Runs synchronously on the caller's thread and returns what FastSdk reads from the Activity's
     * metadata for the given key.
     */
    public String getMainifestMetaData(String paramString) {
        return FastSdk.getMetaDataConfig(act , paramString);
    }

    public String getSdkVersion(){
        return FastSdk.getSdkVersion();
    }

    /**
     * Runs on the caller's thread. It backgrounds and finishes the Activity, launches the home
     * screen, then kills this process, so nothing after this call runs.
     */
    public void androidKillProcess() {
        Log.d("fastaccess", "androidKillProcess");
        act.moveTaskToBack(true);
        act.finish();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        act.startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Posted to mHandler, so Unity gets an empty-string callback only after work posted earlier on
     * that handler has run.
     */
    public void runOnAndroidUIThread(final String gameObject, final String callbackMethod) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "runOnAndroidUIThread：SDKListening=" + gameObject + ",callbackMethod=" + callbackMethod);
                MyUnitySendMessage(gameObject, callbackMethod, "");
            }
        });
    }

    /**
     * 监听横竖屏切换
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Passes the new configuration, such as a screen-orientation change, on to the SDK.
        FastSdk.onConfigurationChanged(act, newConfig);
    }

    @Override
    public void onNewIntent(Intent intent) {
        FastSdk.onNewIntent(intent);
    }

    /**
     * Activity 销毁时资源被收回，重建时保存数据。
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Lets the SDK add its own state to the Bundle that Android saves for the Activity.
        FastSdk.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed be call ====>");
        // Back presses reach the SDK only after initialisation has succeeded; before that, or
        // after a failure, they are ignored here.
        if (initStatus == InitStatus.SUCCESS) {
            FastSdk.onBackPressed();
        }
    }
}
