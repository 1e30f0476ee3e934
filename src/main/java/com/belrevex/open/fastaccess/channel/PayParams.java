/*
 * Mutable order description that FastSdk.pay turns into request fields. Item id and name and
 * callbackInfo go as text, amount and count as decimal text, and the extend params as one JSON
 * object. Unset strings are sent as empty values and unset numbers as 0.
 */
package com.belrevex.open.fastaccess.channel;

import java.util.HashMap;
import java.util.Map;

public class PayParams {
    private String itemId;
    private String itemName;
    private int amount;
    private int count;
    private String callbackInfo;
    /**
     * Starts empty rather than null, so pay sends at least {}; addExtendParam with an existing key
     * replaces its value.
     */
    private Map<String, String> extendParams = new HashMap<>();

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getCallbackInfo() {
        return callbackInfo;
    }

    public void setCallbackInfo(String callbackInfo) {
        this.callbackInfo = callbackInfo;
    }

    public Map<String, String> getExtendParams() {
        return extendParams;
    }

    public void addExtendParam(String key, String value) {
        extendParams.put(key, value);
    }
}
