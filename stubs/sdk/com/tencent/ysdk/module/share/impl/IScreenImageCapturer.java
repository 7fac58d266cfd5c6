/* Stand-in for Tencent YSDK's screen capturer for sharing (see YSDKApi). */
package com.tencent.ysdk.module.share.impl;

import android.graphics.Bitmap;

public interface IScreenImageCapturer {
    Bitmap caputureImage();
}
