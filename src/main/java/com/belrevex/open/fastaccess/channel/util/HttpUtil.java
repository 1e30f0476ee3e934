package com.belrevex.open.fastaccess.channel.util;

import android.content.Context;

import java.security.GeneralSecurityException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class HttpUtil {

    // Builds a TLS socket factory and makes it the one every https request of the SDK uses
    public static void createSSLSocketFactory(Context context) {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null, null);
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
        } catch (GeneralSecurityException e) {
            LogUtil.e("createSSLSocketFactory failed", e);
        }
    }
}
