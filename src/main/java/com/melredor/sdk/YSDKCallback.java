/*
 * One object handles YSDK login, wakeup, user info and pay notifications. It records login flags
 * in YSDK statics and continues success paths inside YSDK. Failures go to the game listener as
 * result codes.
 */
package com.melredor.sdk;

import android.util.Log;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;

/**
 * YSDK的登录、唤醒、用户信息、崩溃上报和支付回调
 */
public class YSDKCallback implements UserListener, BuglyListener, PayListener {

	@Override
	public void onLoginNotify(UserLoginRet ret) {
		Log.d("YSDK", "onLoginNotify ret:" + ret.ret + " platform:" + ret.platform);
		// A ret of 0 is success; any other value clears LoginSuc and reports code 5 with that ret.
		if (ret.ret == 0) {
			YSDK.LoginSuc = true;
			YSDK.getInstance().letUserLogin();
		} else {
			YSDK.LoginSuc = false;
			MLSDK.getInstance().onResult(5, "YSDK login fail:" + ret.ret);
		}
	}

	// 从手Q或微信拉起：同一账号直接登录，不同账号让用户选择
	@Override
	public void onWakeupNotify(UserLoginRet ret, boolean otherAccount) {
		Log.d("YSDK", "onWakeupNotify platform:" + ret.platform + " otherAccount:" + otherAccount);
		// A different account shows the account-choice prompt and leaves both login flags
		// unchanged.
		if (otherAccount) {
			YSDK.getInstance().showDiffLogin();
			return;
		}
		// A platform other than QQ or WX sets neither flag but still continues to letUserLogin.
		if (ePlatform.getEnum(ret.platform) == ePlatform.QQ) {
			YSDK.bQQLogined = true;
		} else if (ePlatform.getEnum(ret.platform) == ePlatform.WX) {
			YSDK.bWXLogined = true;
		}
		YSDK.getInstance().letUserLogin();
	}

	@Override
	public void onUserInfoNotify(String userInfo) {
		// The user info string is passed on without parsing.
		YSDK.getInstance().sendResult(userInfo);
	}

	@Override
	public void onPayNotify(boolean paid) {
		Log.d("YSDK", "onPayNotify paid:" + paid);
		// A successful payment continues in chargeWhenPaySuccess; otherwise code 11 "pay fail" is
		// reported.
		if (paid) {
			YSDK.getInstance().chargeWhenPaySuccess();
		} else {
			MLSDK.getInstance().onResult(11, "pay fail");
		}
	}
}
