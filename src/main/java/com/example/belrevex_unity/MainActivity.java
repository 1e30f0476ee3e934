/*
 * Launcher activity that builds a Belrevex as the game's UnicSDK bridge in onCreate and
 * initialises it with the activity itself and a main-thread Handler. It then hands every
 * lifecycle, activity-result, intent, configuration and saved-state callback on to that bridge
 * after the Activity's own handling.
 */
package com.example.belrevex_unity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;

import com.synetec.belrevex.Belrevex;
import com.synetec.heroes.tpsdk.UnicSDK;

/**
 * The game's launcher activity. The Unity scripts reach the bridge through the unicSDK field.
 */
public class MainActivity extends Activity {
    /**
     * Null until onCreate runs, so each forwarding method below depends on onCreate having been
     * called first.
     */
    public UnicSDK unicSDK;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        unicSDK = new Belrevex();
        // A Handler built with no arguments binds to the looper of the thread running onCreate,
        // which is the main thread.
        unicSDK.init(this, "", new Handler());
    }

    @Override
    protected void onStart() {
        super.onStart();
        unicSDK.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        unicSDK.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unicSDK.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unicSDK.onStop();
    }

    @Override
    protected void onDestroy() {
        // The SDK is torn down before super.onDestroy, the reverse of the order in the other
        // callbacks, so it runs before the Activity's own teardown.
        unicSDK.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        unicSDK.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        unicSDK.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        unicSDK.onNewIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        unicSDK.onSaveInstanceState(outState);
    }

    // Back goes to the game through the SDK; leaving the game is doExit's work.
    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so Back does not finish the activity by itself.
        unicSDK.onBackPressed();
    }
}
