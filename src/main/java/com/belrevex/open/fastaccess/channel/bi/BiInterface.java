/*
 * Sends one BI metric with its JSON payload; the reply arrives through SendBICallback.
 */
package com.belrevex.open.fastaccess.channel.bi;

public interface BiInterface {

    void sendBIData(String metric, String jsonString, SendBICallback callback);
}
