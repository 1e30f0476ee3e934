package com.belrevex.open.fastaccess.channel;

import android.app.Activity;

public interface ChannelInterface {

    // Clears the SDK's application state: channel info, login callback and signed-in user
    void applicationDestroy(Activity act);
}
