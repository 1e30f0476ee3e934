// Stand-in for the overseas SDK's Application class, which is not served: a plain Application.
package com.belrevex.overseas.sdk.Application;

import android.app.Application;

public class HLApplication extends Application {
}
