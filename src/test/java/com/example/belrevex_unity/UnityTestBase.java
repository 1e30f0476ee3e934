package com.example.belrevex_unity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.synetec.belrevex.Belrevex;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

import accessserver.AccessServer;

/**
 * The Unity side of the game: the access-server stand-in on the port the manifest names, the
 * launcher activity and the Belrevex it made.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class UnityTestBase {
    static final String INIT = "{\"name\":\"SDK\",\"initCallback\":\"onInit\",\"loginCallback\":\"onLogin\","
            + "\"payCallback\":\"onPay\",\"getProductListCallback\":\"onProducts\",\"onMaintenanceCallback\":\"onMaintenance\"}";
    AccessServer server;
    ActivityController<MainActivity> controller;
    Belrevex belrevex;

    @Before
    public void startServer() throws IOException {
        UnityPlayer.messages.clear();
        server = new AccessServer(18380);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    // Launches the game and waits for the SDK's init, which shows a Loadding until it has answered
    void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        belrevex = (Belrevex) controller.get().unicSDK;
        Dialog loadding = ShadowDialog.getLatestDialog();
        while (loadding.isShowing()) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(10);
        }
    }

    // Launches the game and registers the Unity callbacks; gives doInit's answer
    JSONObject launchAndInit() {
        launch();
        belrevex.doInit(INIT);
        return result("onInit");
    }

    // Runs the main looper until a message reaches the method, takes it off the list and gives
    // its params
    static String await(String method) {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String[] message : UnityPlayer.messages) {
                if (message[1].equals(method)) {
                    UnityPlayer.messages.remove(message);
                    return message[2];
                }
            }
            sleep(10);
        }
        throw new AssertionError("no message at " + method);
    }

    static JSONObject result(String method) {
        return JSON.parseObject(await(method));
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
