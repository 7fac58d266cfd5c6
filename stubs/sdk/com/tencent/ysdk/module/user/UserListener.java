/* Stand-in for Tencent YSDK's user listener (see YSDKApi). */
package com.tencent.ysdk.module.user;

public interface UserListener {
    void onLoginNotify(UserLoginRet ret);

    void onWakeupNotify(UserLoginRet ret, boolean otherAccount);

    void onUserInfoNotify(String userInfo);
}
