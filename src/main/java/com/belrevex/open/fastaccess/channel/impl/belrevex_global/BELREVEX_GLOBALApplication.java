/*
 * Starts a background lookup of the Google advertising id that adds it as the gpsAdid header, then
 * runs the parent attach and installs MultiDex. The lookup runs concurrently with startup, so it
 * may finish before or after AccessHttpService.init.
 */
package com.belrevex.open.fastaccess.channel.impl.belrevex_global;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.belrevex.open.fastaccess.channel.AccessHttpService;
import com.belrevex.open.fastaccess.channel.util.LogUtil;
import com.belrevex.overseas.sdk.Application.HLApplication;

import java.io.IOException;

public class BELREVEX_GLOBALApplication extends HLApplication {
    @Override
    protected void attachBaseContext(final Context base) {
        // The advertising id lookup blocks, so it runs on its own thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Each failure type is only logged, and no gpsAdid header is added.
                    AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(base);
                    String gps_adid = idInfo.getId();
                    // putHeader drops a null or empty id, so no header appears in that case.
                    AccessHttpService.putHeader("gpsAdid", gps_adid);
                    LogUtil.d("---gpsAdid---" + gps_adid);
                } catch (IOException e) {
                    LogUtil.d("gpsAdid err msg " + e.getMessage());
                    e.printStackTrace();
                } catch (GooglePlayServicesNotAvailableException e) {
                    LogUtil.d("google service not exception msg is" + e.getMessage());
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e) {
                    LogUtil.d("gpsAdid err msg " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }).start();
        // The lookup thread is started before the parent attach, so it runs in parallel with the
        // rest of startup.
        super.attachBaseContext(base);
        MultiDex.install(this);
        Log.i("GLOBALApplication", "MultiDex.install");
    }
}
