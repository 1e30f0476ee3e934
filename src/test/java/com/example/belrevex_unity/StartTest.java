/*
 * Checks start-up and the HTTP layer. The tests cover the header set sent to the server, sync and
 * async requests, retries against a server that always fails, the init result, exit by the channel
 * or by the game, lifecycle forwarding with releaseResource, and the small bridge helpers. Most
 * tests first call launchAndInit so the SDK has finished its own init. Server replies come from
 * the AccessServer on port 18380, whose lists and counters the assertions rely on.
 */
package com.example.belrevex_unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Build;
import android.os.Looper;
import android.os.Process;

import com.alibaba.fastjson.JSONObject;
import com.belrevex.open.fastaccess.channel.AccessHttpService;
import com.belrevex.open.fastaccess.channel.FastSdk;
import com.belrevex.open.fastaccess.channel.impl.belrevex_global.BELREVEX_GLOBALApplication;
import com.belrevex.open.fastaccess.channel.util.AsyncHttpResponse;
import com.belrevex.open.fastaccess.channel.util.Loadding;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class StartTest extends UnityTestBase {
    /**
     * The port matches the one UnityTestBase starts AccessServer on.
     */
    static final String URL = "http://127.0.0.1:18380";

    @Test
    public void appStartsAndInitSendsTheHeaderSet() {
        // Robolectric builds the application class the manifest declares before any test code
        // runs.
        assertTrue(RuntimeEnvironment.getApplication() instanceof BELREVEX_GLOBALApplication);
        launchAndInit();
        // lastHeaders holds the headers of the most recent request the server received during
        // launch and init.
        Headers headers = server.lastHeaders;
        assertNull(headers.getFirst("gpsAdid"));
        assertEquals(AccessHttpService.getUDID(), headers.getFirst("udid"));
        // imei carries the same value as udid.
        assertEquals(headers.getFirst("udid"), headers.getFirst("imei"));
        assertEquals("belrevex_global", headers.getFirst("channel"));
        assertEquals("1001", headers.getFirst("channelId"));
        assertEquals("20", headers.getFirst("productId"));
        assertEquals("30", headers.getFirst("developerUid"));
        assertEquals("1.0.0", headers.getFirst("version"));
        assertEquals("40", headers.getFirst("packageId"));
        assertEquals("android", headers.getFirst("os"));
        assertEquals(Build.MODEL, headers.getFirst("model"));
        assertTrue(headers.getFirst("extra").startsWith("phone_ratio:"));
        assertEquals("mobile", headers.getFirst("networkType"));
        AccessHttpService.putHeader("os", "");
        // An empty value does not replace a header that is already set, so os stays "android".
        assertEquals("android", AccessHttpService.getHeaders().get("os"));
    }

    @Test
    public void syncRequestsAnswerWithTheServersReply() {
        launchAndInit();
        // doGet returns the reply body as a string; the 1.0.0 list contains "Asia 1".
        assertTrue(AccessHttpService.doGet(URL + "/servers?version=1.0.0").contains("Asia 1"));
        Map<String, String> callerHeaders = new HashMap<>();
        callerHeaders.put("X-Caller", "unity");
        Map<String, String> params = new HashMap<>();
        params.put("version", "9");
        // The params map becomes the query string, and the caller's headers travel alongside the
        // SDK's own set, which still includes channel.
        assertTrue(AccessHttpService.doGet(URL + "/servers", params, callerHeaders).contains("no servers for version 9"));
        assertEquals("unity", server.lastHeaders.getFirst("X-Caller"));
        assertEquals("belrevex_global", server.lastHeaders.getFirst("channel"));
        // The server merges the query and the form body into one parameter map and counts /bi
        // events per metric. The string body gives count 1 for metric m, and the map body is the
        // second m event, so it gives 2.
        assertTrue(AccessHttpService.doPost(URL + "/bi", "metric=m&data=1").contains("\"count\":1"));
        params.put("metric", "m");
        assertTrue(AccessHttpService.doPost(URL + "/bi", params).contains("\"count\":2"));
    }

    @Test
    public void asyncRequestAnswersOnTheMainThreadBehindLoadding() {
        launchAndInit();
        final String[] answer = new String[1];
        Loadding loadding = new Loadding(controller.get());
        // onSuccess asserts it is on the main looper thread, so a failure there is thrown while
        // the loop below idles the looper.
        AccessHttpService.doAsynncGet(URL + "/servers?version=1.0.0", loadding, new AsyncHttpResponse() {
            @Override
            public void onSuccess(String content) {
                assertTrue(Looper.getMainLooper().isCurrentThread());
                answer[0] = content;
            }

            @Override
            public void onFailure(String error) {
                answer[0] = error;
            }
        });
        // The answer is only delivered when the main looper is idled, so the loop alternates
        // idling and short sleeps.
        while (answer[0] == null) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(10);
        }
        assertTrue(answer[0].contains("Europe 1"));
        // The Loadding was the last dialog shown and had been dismissed by the time the answer
        // arrived.
        assertSame(loadding, ShadowDialog.getLatestDialog());
        assertFalse(loadding.isShowing());
    }

    @Test
    public void failingRequestIsTriedTriedCountTimes() throws Exception {
        launchAndInit();
        final AtomicInteger tries = new AtomicInteger();
        // Port 0 lets the system pick a free port, and every request is answered 503 with no body
        // (length -1).
        HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        failing.createContext("/", exchange -> {
            tries.incrementAndGet();
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        failing.start();
        // After all tries fail, doGet returns null instead of throwing.
        assertNull(AccessHttpService.doGet("http://127.0.0.1:" + failing.getAddress().getPort() + "/init"));
        failing.stop(0);
        // Read after stop(0), so no request can still be on its way; exactly three tries reached
        // the server.
        assertEquals(3, tries.get());
    }

    @Test
    public void initAnswersWithTheChannelsParams() {
        JSONObject init = launchAndInit();
        // resultCode 2 is what a successful init gives; channelExit comes from the channel's
        // initParams on the server.
        assertEquals(2, init.getIntValue("resultCode"));
        assertFalse(init.getJSONObject("data").getBooleanValue("channelExit"));
    }

    @Test
    public void initFailsForAnUnknownChannel() {
        // With no channels, the server's /init finds no entry for the channel header and answers
        // code 1.
        server.data.getJSONObject("channels").clear();
        assertEquals(1, launchAndInit().getIntValue("resultCode"));
    }

    @Test
    public void initFailsWithoutTheServer() {
        // A stopped server gives the same resultCode 1 as an unknown channel.
        server.stop();
        assertEquals(1, launchAndInit().getIntValue("resultCode"));
    }

    @Test
    public void exitByTheChannel() {
        // channelExit true in the channel's initParams makes doExit answer with resultCode 8.
        server.data.getJSONObject("channels").getJSONObject("belrevex_global").getJSONObject("initParams").put("channelExit", true);
        launchAndInit();
        belrevex.doExit("{\"name\":\"Exit\",\"exitCallbackMethod\":\"onExit\"}");
        assertEquals(8, result("onExit").getIntValue("resultCode"));
    }

    @Test
    public void exitByTheGameAsksFirst() {
        launchAndInit();
        belrevex.doExit("{\"name\":\"Exit\",\"exitCallbackMethod\":\"onExit\"}");
        // With channelExit false, doExit shows a confirmation dialog once the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Pressing the negative button sends Unity nothing.
        assertTrue(UnityPlayer.messages.isEmpty());
        // The dialog is shown again so that the positive button can be pressed on the same dialog.
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(9, result("onExit").getIntValue("resultCode"));
        assertTrue(controller.get().isFinishing());
        // ShadowProcess records the kill of the current pid instead of ending the test JVM.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void lifecycleReachesTheSdkAndReleaseResourceTearsItDown() {
        launchAndInit();
        // The controller drives a configuration change, a new intent and saving state through
        // MainActivity, and the next two calls go straight to the activity.
        controller.configurationChange().newIntent(null).saveInstanceState(new android.os.Bundle());
        controller.get().onActivityResult(1, 0, null);
        controller.get().onBackPressed();
        belrevex.releaseResource("");
        shadowOf(Looper.getMainLooper()).idle();
        // After releaseResource and an idle main looper, FastSdk holds no channel info.
        assertNull(FastSdk.getChannelInfo());
        controller.pause().stop().destroy();
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("fastaccess")) {
            log.append(item.msg).append('\n');
        }
        // The list covers the callbacks from setup (onStart, onResume), the calls above,
        // applicationDestroy and the final pause, stop and destroy. Each name must appear
        // somewhere in the messages logged under the fastaccess tag, and the assertion message
        // names any name that is missing.
        for (String event : new String[]{"onStart", "onResume", "onConfigurationChanged", "onNewIntent", "onSaveInstanceState", "onActivityResult", "onBackPressed", "applicationDestroy", "onPause", "onStop", "onDestroy"}) {
            assertTrue(event, log.toString().contains(event));
        }
    }

    @Test
    public void bridgeHelpers() {
        launchAndInit();
        assertEquals("belrevex_global", belrevex.getMainifestMetaData("fastaccess.channel"));
        // A meta-data key the manifest lacks gives null.
        assertNull(belrevex.getMainifestMetaData("fastaccess.none"));
        assertEquals("1.0.0", belrevex.getSdkVersion());
        belrevex.showToast("hello");
        belrevex.runOnAndroidUIThread("SDK", "onUI");
        // showToast only posts its toast, so nothing is shown until the main looper runs.
        assertNull(ShadowToast.getTextOfLatestToast());
        // await idles the main looper, which both delivers onUI with empty params and shows the
        // posted toast.
        assertEquals("", await("onUI"));
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        belrevex.androidKillProcess();
        // androidKillProcess both finishes the activity and kills the process.
        assertTrue(controller.get().isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
