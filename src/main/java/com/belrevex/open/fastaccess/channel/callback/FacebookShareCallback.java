/*
 * Result of FastSdk.facebookShare: the postId, the error message, or a cancel.
 */
package com.belrevex.open.fastaccess.channel.callback;

public interface FacebookShareCallback {

    void onSuccess(String s);

    void onError(String s);

    void onCancel();
}
