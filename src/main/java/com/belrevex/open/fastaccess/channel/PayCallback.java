/*
 * Result of FastSdk.pay: the server's orderId on success, otherwise the message.
 */
package com.belrevex.open.fastaccess.channel;

public interface PayCallback {

    void onSuccess(String value);

    void onFail(String resultValue);
}
