/*
 * Checks sign-in and the calls that need a session: login, logout, extended player data, and the
 * server list and server choice. Each test launches the game, registers its Unity callbacks
 * through launchAndInit, drives Belrevex directly, and reads back the JSON message that reached
 * Unity. Accounts, sessions and chosen servers live in the AccessServer the base class starts, so
 * every test begins with no accounts.
 */
package com.example.belrevex_unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belrevex.open.fastaccess.channel.AccessHttpService;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends UnityTestBase {

    /**
     * Waits for the message at onLogin, the login callback named in INIT, and fails the test
     * unless resultCode is 4. It returns the data object holding the account fields.
     */
    JSONObject login() {
        belrevex.doLogin("");
        JSONObject login = result("onLogin");
        assertEquals(4, login.getIntValue("resultCode"));
        return login.getJSONObject("data");
    }

    @Test
    public void loginKeepsTheDevicesAccount() {
        launchAndInit();
        JSONObject first = login();
        assertEquals("belrevex_global", first.getString("channel"));
        assertEquals("1001", first.getString("channelId"));
        assertEquals("20", first.getString("productId"));
        // AccessServer files each account under the udid header and stores that header value as
        // channelUid.
        assertEquals(AccessHttpService.getUDID(), first.getString("channelUid"));
        // A second login on the same device finds the same account but gets a fresh token, because
        // the server draws a new UUID for every login.
        JSONObject again = login();
        assertEquals(first.getString("uid"), again.getString("uid"));
        assertNotEquals(first.getString("accessToken"), again.getString("accessToken"));
        String udid = AccessHttpService.getUDID();
        // Changing the udid header makes the next login look like a new device, so the server
        // creates a new account with the next uid.
        AccessHttpService.putHeader("udid", "another-device");
        try {
            assertNotEquals(first.getString("uid"), login().getString("uid"));
        } finally {
            // The header is restored in finally, so a failed assertion does not leave the changed
            // udid for later requests.
            AccessHttpService.putHeader("udid", udid);
        }
    }

    @Test
    public void refusedLoginFails() {
        // Set before launch. The server checks the block list ahead of maintenance and accounts
        // and answers code 1 with "device … is blocked", which the SDK passes on as detail with
        // resultCode 3.
        server.data.getJSONArray("blockedUdids").add(AccessHttpService.getUDID());
        launchAndInit();
        belrevex.doLogin("");
        JSONObject login = result("onLogin");
        assertEquals(3, login.getIntValue("resultCode"));
        assertEquals("device " + AccessHttpService.getUDID() + " is blocked", login.getJSONObject("data").getString("detail"));
    }

    @Test
    public void maintenanceNoticeGoesToItsMethodOrFailsLogin() {
        // With a notice set, the server's /login returns only a maintenance field and opens no
        // session.
        server.data.put("maintenance", "back at 10:00");
        launchAndInit();
        belrevex.doLogin("");
        // INIT registers onMaintenanceCallback, so the notice goes to onMaintenance and not to
        // onLogin.
        assertEquals("back at 10:00", await("onMaintenance"));
        // Registering again without onMaintenanceCallback turns the same notice into a failed
        // login.
        belrevex.doInit("{\"name\":\"SDK\",\"initCallback\":\"onInit\",\"loginCallback\":\"onLogin\"}");
        belrevex.doLogin("");
        JSONObject login = result("onLogin");
        assertEquals(3, login.getIntValue("resultCode"));
        assertEquals("back at 10:00", login.getJSONObject("data").getString("detail"));
    }

    @Test
    public void logoutEndsTheSession() {
        launchAndInit();
        String token = login().getString("accessToken");
        belrevex.doLogout("bye");
        // The logout answer arrives at a method named BelrevexLogoutCallback, which INIT never
        // registers.
        JSONObject logout = result("BelrevexLogoutCallback");
        assertEquals(5, logout.getIntValue("resultCode"));
        assertEquals("[\"bye\"]", logout.getString("customParams"));
        // The old token no longer finds a session, so the server's own /logout answers "not signed
        // in".
        assertTrue(AccessHttpService.doGet("http://127.0.0.1:18380/logout?accessToken=" + token).contains("not signed in"));
    }

    @Test
    public void extDataIsKeptForThePlayer() {
        launchAndInit();
        login();
        belrevex.setExtData("{\"level\":\"7\"}");
        // The malformed JSON is refused on the device with a toast and never sent, so /extdata
        // must be counted once, not twice.
        belrevex.setExtData("{bad");
        // paths is a CopyOnWriteArrayList, so the test thread can poll it while the server thread
        // appends. The main looper is idled so the request can complete.
        while (!server.paths.contains("/extdata")) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(10);
        }
        assertEquals("数据扩展JSON格式错误!", ShadowToast.getTextOfLatestToast());
        // A fresh login returns the account's stored extendInfo, which now holds the level sent
        // above.
        assertEquals("7", JSON.parseObject(login().getString("extendInfo")).getString("level"));
        assertEquals(1, server.paths.stream().filter("/extdata"::equals).count());
    }

    @Test
    public void serverListByVersion() {
        launchAndInit();
        belrevex.doGetServers("SDK", "onServers", "1.0.0");
        JSONObject servers = result("onServers");
        // The server keys its server lists by the version parameter; "1.0.0" has two, and "0.9"
        // has none, so the server fails with the text checked below and resultCode 11.
        assertEquals(10, servers.getIntValue("resultCode"));
        assertEquals(2, servers.getJSONObject("serverInfos").getJSONArray("servers").size());
        belrevex.doGetServers("SDK", "onServers", "0.9");
        servers = result("onServers");
        assertEquals(11, servers.getIntValue("resultCode"));
        assertEquals("no servers for version 0.9", servers.getString("desc"));
    }

    @Test
    public void selectServerNeedsSignInAndAListedServer() {
        launchAndInit();
        belrevex.doSelectServer("SDK", "onSelect", "s2");
        // Before login no accessToken reaches the server, so its session lookup fails.
        assertEquals("not signed in", result("onSelect").getString("desc"));
        login();
        // s9 is absent from the lists of every version, so the server refuses it with resultCode
        // 13.
        belrevex.doSelectServer("SDK", "onSelect", "s9");
        JSONObject select = result("onSelect");
        assertEquals(13, select.getIntValue("resultCode"));
        assertEquals("unknown server s9", select.getString("desc"));
        belrevex.doSelectServer("SDK", "onSelect", "s2");
        assertEquals(12, result("onSelect").getIntValue("resultCode"));
        belrevex.doGetServers("SDK", "onServers", "1.0.0");
        // The server reads lastServerId from the session of the accessToken it receives, so "s2"
        // here shows that doGetServers sends the signed-in token.
        assertEquals("s2", result("onServers").getJSONObject("serverInfos").getString("lastServerId"));
    }
}
