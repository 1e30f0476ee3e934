package com.belrevex.open.fastaccess.channel.util;

import android.os.Handler;
import android.os.Looper;

import com.belrevex.open.fastaccess.channel.HttpService;

import java.util.Map;

/**
 * Runs each request on its own thread and hands the answer to the listener on the main thread.
 */
public class AsyncHttpService {
    private final HttpService httpService;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public AsyncHttpService(int soTimeCount, int connTimeCount, int triedCount) {
        httpService = new HttpService(soTimeCount, connTimeCount, triedCount);
    }

    /**
     * A GET when post is null, else a POST of it. The loadding, when given, shows until the answer
     * is handed on.
     */
    public void doGet(final String url, final String post, final Map<String, String> headers, final Loadding loadding, final AsyncHttpResponse listener) {
        // Shown from the main thread, as the bridge may call from another
        if (loadding != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    loadding.show();
                }
            });
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String result = post == null ? httpService.doGet(url, headers) : httpService.doPost(url, post, headers);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loadding != null) {
                            loadding.dismiss();
                        }
                        if (result == null) {
                            listener.onFailure("request failed: " + url);
                        } else {
                            listener.onSuccess(result);
                        }
                    }
                });
            }
        }).start();
    }
}
