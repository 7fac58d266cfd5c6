/* Stand-in for Tencent YSDK's share result (see YSDKApi). */
package com.tencent.ysdk.module.share.impl;

import com.tencent.ysdk.framework.common.ePlatform;

public class ShareRet {
    public ePlatform shareType = ePlatform.None;
    public int retCode;
    public String retMsg = "";
    public String extInfo = "";
}
