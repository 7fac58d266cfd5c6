/*
 * Builds a confirmation dialog on the activity stored by MLSDK.init. Exit finishes that activity
 * and Cancel only closes the dialog. It creates and shows UI, so it has to run on the main thread.
 */
package com.melredor.sdk.manling;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.melredor.sdk.MLSDK;

/**
 * 渠道的退出确认，确认后结束游戏界面
 */
final class ExitConfirmation implements Runnable {
	final ManweiSDK sdk;

	ExitConfirmation(ManweiSDK _sdk) {
		sdk = _sdk;
	}

	@Override
	public void run() {
		// Captured as final, so the click finishes the activity the dialog was built on even if
		// MLSDK later stores another one.
		final Activity activity = MLSDK.getInstance().getContext();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("退出游戏");
		builder.setMessage("确定要退出游戏吗？");
		builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				activity.finish();
			}
		});
		// A null listener makes Cancel simply dismiss the dialog.
		builder.setNegativeButton("取消", null);
		builder.show();
	}
}
