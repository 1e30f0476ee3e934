/*
 * Receives FastSdk's login results and, after a confirmed logout, the custom params given to
 * logout.
 */
package com.belrevex.open.fastaccess.channel.callback;

import com.belrevex.open.fastaccess.channel.UserLoginResponse;

public interface LoginCallback {

    void onLogout(Object... customParams);

    void onLoginSuccess(UserLoginResponse response);

    void onLoginFailed(String resultValue);
}
