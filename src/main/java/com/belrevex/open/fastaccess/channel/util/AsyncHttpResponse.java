package com.belrevex.open.fastaccess.channel.util;

/**
 * Answer of an AsyncHttpService request, delivered on the main thread.
 */
public interface AsyncHttpResponse {

    void onSuccess(String content);

    void onFailure(String error);
}
