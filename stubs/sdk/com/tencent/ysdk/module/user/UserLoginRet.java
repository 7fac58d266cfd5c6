/* Stand-in for Tencent YSDK's login record (see YSDKApi): ret and flag are 0 for a valid one. */
package com.tencent.ysdk.module.user;

public class UserLoginRet {
    public int ret = -1;
    public int flag = -1;
    public int platform;
    public String open_id = "";
    public String pf = "";
    public String pf_key = "";
    public String accessToken = "";
    public String payToken = "";

    public String getAccessToken() {
        return accessToken;
    }

    public String getPayToken() {
        return payToken;
    }
}
