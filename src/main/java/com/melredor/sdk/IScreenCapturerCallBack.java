/*
 * Receives a captured screen Bitmap; MLSDK.onScreenCapturer hands an instance of it to the game
 * listener.
 */
package com.melredor.sdk;

import android.graphics.Bitmap;

public interface IScreenCapturerCallBack {

	void setScreenCapturer(Bitmap bitmap);
}
