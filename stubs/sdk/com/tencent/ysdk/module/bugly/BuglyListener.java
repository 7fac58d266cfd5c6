/* Stand-in for Tencent YSDK's crash-report listener (see YSDKApi): it only keeps it. */
package com.tencent.ysdk.module.bugly;

public interface BuglyListener {
}
