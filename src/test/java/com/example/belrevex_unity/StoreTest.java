/*
 * Checks payment, product info, sharing and BI events through Belrevex against the server. Each
 * test launches and initialises the game, calls one bridge method, and reads the answer Unity
 * receives. Payment first needs a login, then an item the server knows, then Billing to accept the
 * order; a test can swap the server's Billing to see the orders it gets.
 */
package com.example.belrevex_unity;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belrevex.open.fastaccess.channel.FastSdk;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class StoreTest extends UnityTestBase {
    /**
     * %s takes the itemId; the other fields are fixed so the orders seen by Billing can be checked
     * against them.
     */
    static final String PAY = "{\"itemId\":\"%s\",\"amount\":\"99\",\"count\":\"2\",\"itemName\":\"Gems\",\"currency\":\"USD\",\"callbackInfo\":\"role42\"}";

    String pay(String itemId, int resultCode) {
        belrevex.doPay(String.format(PAY, itemId));
        JSONObject pay = result("onPay");
        assertEquals(resultCode, pay.getIntValue("resultCode"));
        // customParams carries the onSuccess or onFail text together with the server's message or
        // order id.
        return pay.getString("customParams");
    }

    @Test
    public void payNeedsSignInAKnownItemAndBilling() {
        launchAndInit();
        // The server looks up the session first, so before login the payment fails with "not
        // signed in" and resultCode 6.
        assertEquals("onFail Pay not signed in", pay("gem_60", 6));
        belrevex.doLogin("");
        await("onLogin");
        // An unknown item is refused before an order is created, so the next order is still
        // numbered order1.
        assertEquals("onFail Pay unknown item gem_1", pay("gem_1", 6));
        // The server numbers orders as its order count plus one, so this first stored order is
        // order1, and the default Billing refuses it.
        assertEquals("onFail Pay billing unavailable, order order1 not paid", pay("gem_60", 6));
    }

    @Test
    public void paidOrderCarriesThePayType() {
        final List<JSONObject> charged = new ArrayList<>();
        // This Billing accepts every order by returning null and keeps each order it sees.
        server.billing = order -> {
            charged.add(order);
            return null;
        };
        launchAndInit();
        belrevex.doLogin("");
        await("onLogin");
        assertEquals("onSuccess Pay order1", pay("gem_60", 7));
        // With thirdPay switched off in the channel's initParams, the next order's payType is "1",
        // where the first carried "2".
        FastSdk.getChannelInfo().getInitParams().put("thirdPay", false);
        assertEquals("onSuccess Pay order2", pay("gem_330", 7));
        JSONObject order = charged.get(0);
        assertEquals("99", order.getString("amount"));
        assertEquals("2", order.getString("count"));
        assertEquals("role42", order.getString("callbackInfo"));
        // extend is a JSON string inside the order, carrying currency and payType.
        JSONObject extend = JSON.parseObject(order.getString("extend"));
        assertEquals("USD", extend.getString("currency"));
        assertEquals("2", extend.getString("payType"));
        assertEquals("1", JSON.parseObject(charged.get(1).getString("extend")).getString("payType"));
    }

    @Test
    public void productInfoForKnownIds() {
        launchAndInit();
        // ids is a JSON array sent as a string. The server keeps only the known ids, so gem_60
        // stays and gem_1 is dropped, which leaves one product with resultCode 15.
        belrevex.doProductInfo("{\"ids\":\"[\\\"gem_60\\\",\\\"gem_1\\\"]\"}");
        JSONObject products = result("onProducts");
        assertEquals(15, products.getIntValue("resultCode"));
        assertEquals(1, products.getJSONArray("productListInfo").size());
        JSONObject product = products.getJSONArray("productListInfo").getJSONObject(0);
        assertEquals("gem_60", product.getString("itemId"));
        assertEquals("US$0.99", product.getString("priceLocal"));
        belrevex.doProductInfo("{\"ids\":\"[\\\"gem_1\\\"]\"}");
        // With no known id left, the server fails the request, and the SDK answers with resultCode
        // 16.
        assertEquals(16, result("onProducts").getIntValue("resultCode"));
    }

    @Test
    public void facebookShareAnswersTheLatestCallback() {
        launchAndInit();
        // The callback name comes from each call's facebookShareCallback, so the two answers go to
        // different methods.
        belrevex.doFacebookShare("{\"type\":\"2\",\"url\":\"\",\"facebookShareCallback\":\"onShareA\"}");
        JSONObject share = result("onShareA");
        assertEquals(21, share.getIntValue("resultCode"));
        // The server refuses an empty url, and its message comes back as facebookShareInfo with
        // resultCode 21.
        assertEquals("empty url", share.getString("facebookShareInfo"));
        belrevex.doFacebookShare("{\"type\":\"1\",\"url\":\"https://example.com\",\"facebookShareCallback\":\"onShareB\"}");
        share = result("onShareB");
        assertEquals(20, share.getIntValue("resultCode"));
        // The server numbers posts from 1, so the first accepted share is post1.
        assertEquals("post1", share.getString("facebookShareInfo"));
    }

    @Test
    public void biEventsAreKeptAndCountedOrTheFailureTold() {
        launchAndInit();
        belrevex.doSendBIData("SDK", "onBI", "level_up", "{\"level\":2}");
        belrevex.doSendBIData("SDK", "onBI", "level_up", "{\"level\":3}");
        // The first answer (count 1) is discarded; the second shows that Unity receives the
        // server's full reply with the running count for the metric.
        await("onBI");
        assertEquals("{\"code\":0,\"data\":{\"metric\":\"level_up\",\"count\":2}}", await("onBI"));
        server.stop();
        belrevex.doSendBIData("SDK", "onBI", "level_up", "{}");
        // With the server stopped, the BI answer carries code -1.
        assertEquals(-1, result("onBI").getIntValue("code"));
    }
}
