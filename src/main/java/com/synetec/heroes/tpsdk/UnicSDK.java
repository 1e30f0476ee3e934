package com.synetec.heroes.tpsdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;

/**
 * What the game's activity calls on its channel bridge: init from onCreate, then each Activity
 * callback forwarded to the matching method.
 */
public interface UnicSDK {

    void init(Activity ctx, String base64PublicKey, Handler myHandler);

    void onStart();

    void onStop();

    void onPause();

    void onResume();

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onLogin(String str);

    void onCheckInventory(String str);

    void onQueryInventory(String str);

    void onPayment(String str);

    void onPaymentSubscription(String str);

    void RecordingVideo(String str);

    void onConsumeInventory(String str);

    void onLogout(String str);

    void onConfigurationChanged(Configuration newConfig);

    void onNewIntent(Intent intent);

    void onSaveInstanceState(Bundle outState);

    void onBackPressed();
}
