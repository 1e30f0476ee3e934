/*
 * Result of FastSdk.onCreate's /init call: the init data as a JSON string, or the error message.
 */
package com.belrevex.open.fastaccess.channel;

public interface InitCallback {

    void onInitSuccess(String message);

    void onInitFail(String message);
}
