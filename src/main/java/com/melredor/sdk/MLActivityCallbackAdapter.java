/*
 * MLSDK forwards its activity lifecycle events to one registered instance of this class. Every
 * body is empty, so any event a subclass does not override does nothing, as ManweiActivityCallback
 * does for everything except onResume and onPause.
 */
package com.melredor.sdk;

import android.content.Intent;
import android.content.res.Configuration;

/**
 * 渠道SDK的Activity生命周期回调，渠道只需覆盖用到的方法
 */
public class MLActivityCallbackAdapter {

	public void onCreate() {
	}

	public void onStart() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onRestart() {
	}

	public void onDestroy() {
	}

	public void onNewIntent(Intent newIntent) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onConfigurationChanged(Configuration newConfig) {
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}
}
