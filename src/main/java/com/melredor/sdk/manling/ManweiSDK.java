/*
 * A lazily created singleton that connects the MelreDor account and pay classes to MLSDK.
 * Initialization registers an activity callback and reports success to MLSDK. Login opens the
 * account UI unless a login screen is already on top, and payment requests go to MelreDorPay. A
 * state field records progress through SDKState. checkOrder queues order ids and starts a poller
 * thread when the queue goes from empty to one entry.
 */
package com.melredor.sdk.manling;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.os.Handler;
import android.util.Log;

import com.manling.account.MelreDor;
import com.melredor.MelreDorPay;
import com.melredor.sdk.MLPayParams;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.MLSDKParams;
import com.melredor.sdk.MLUserExtraData;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.lib.EventUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ManweiSDK {
	private Activity activity;
	private static ManweiSDK instance;
	/**
	 * Static, so TeaAgent.onResume runs at most once per process even if onActivityReady runs
	 * again.
	 */
	private static boolean firstResume = true;
	SDKState state = SDKState.StateDefault;
	String tag = "MANWESDK";
	static final int messageWhat=1110;
	/**
	 * A poller thread starts only when an add brings the size to exactly 1.
	 */
	List orderList = new ArrayList();
	
	private ManweiSDK() {
		handler = new ManweiHandler(this);
	}

	Handler handler;
	public static ManweiSDK getInstance() {
		if (instance == null) {
			instance = new ManweiSDK();
		}
		return instance;
	}

	private void onActivityReady(Activity _activity) {
		activity = _activity;
		
		MLSDK.getInstance().setActivityCallback(new ManweiActivityCallback(this));
		
		if (firstResume) {
			Log.e(tag, "onResume");
			firstResume = false;
			if(MLSDK.isPermission && MLSDK.isContainTouTiao){
				TeaAgent.onResume(MLSDK.getInstance().getContext());// 用於在Activity生命週期的onResume()調用
			}
		}
		
		state = SDKState.StateInited;
		MLSDK.getInstance().onResult(1, "init success");
	}

	// 判断是否初始化完成
	public boolean isInited() {
		// Any state declared at or after StateInited counts, so a logged-in state also reports as
		// inited.
		return state.ordinal() >= SDKState.StateInited.ordinal();
	}

	public void initSDK(Activity _activity,MLSDKParams params) {
		onActivityReady(_activity);
	}

	public boolean isLogined(){
		return state.ordinal() >= SDKState.StateLogined.ordinal();
	}
	
	// 登录；登录界面已在最上层时不再重复打开
	public void login() {
		// When not yet inited, this call only initializes, using MLSDK's context as the activity.
		// The caller must call login again to open the login UI.
		if (isInited() == false) {
			onActivityReady(MLSDK.getInstance().getContext());
			return;
		}
		boolean isTop = false;
		if(MLSDK.getInstance().getContext() != null){

			ActivityManager am = (ActivityManager)MLSDK.getInstance().getContext().getSystemService(android.content.Context.ACTIVITY_SERVICE);


			// Only the foremost task is queried. A top activity whose class name contains
			// "account.Login" counts as the login screen already showing.
			List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(1);


			ActivityManager.RunningTaskInfo runningTaskInfo = runningTasks.get(0);


			ComponentName topActivity = runningTaskInfo.topActivity;


			Log.d("classname", "isTopActivity = "+ topActivity.getClassName());
			isTop = topActivity.getClassName().contains("account.Login");
			Log.d("classname","isTop = " + isTop);
		}
		if(isTop){
			return;
		}

		state = SDKState.StateLogin;

		MelreDor.getInstance().Login(activity,new ManweiLoginListener(this));


	}

	public void loginResponse(String response) {
		try {
			Log.d("Register", "Register:" + MLSDK.channle);
			if(MLSDK.isPermission && MLSDK.isContainTouTiao){
				JSONObject json = new JSONObject(response);
				// A missing regFlag reads as 0, so only an explicit 1 records a registration.
				int regFlag = json.optInt("regFlag");
				Log.d("Register", "Register:" + regFlag);
				if(regFlag==1){
					EventUtils.setRegister(MLSDK.channle, true);    //注册
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public void checkOrder(MLPayParams params) {
		Log.d(tag, "checkOrder");
		String orderId = params.getOrderID();
		OrderFind orderFind = new OrderFind(orderId);
		orderList.add(orderFind);
		if(orderList.size()==1){
			Thread t = new Thread(new OrderPoller(this));
			t.start();
		}
	}
	
	public void submitExtraData(MLUserExtraData userExData) {
		Log.d(tag, "submitExtraData");
		// When a server name is present, only it is logged. Otherwise the event fields are read
		// from the extra-data map.
		if ((userExData.getServerName() != null)
				&& (userExData.getServerName().length() > 0)) {
			Log.d(tag, "serverName:" + userExData.getServerName());
		} else {
			Map map = userExData.getMapUserExtraData();
			Log.d(tag, "eventName:"+map.get("eventName"));
			Log.d(tag, "serviceId:"+map.get("serverId"));
			Log.d(tag, "roleId:"+map.get("roleId"));
		}		
	}
	
	public void toChannelPayExt(Activity activity,
			MLPayParams payParam,Map map) {
		MelreDorPay.getInstance().toGetOrder(activity, payParam, map);
	}

	public void logout(int status) {
		// Only status 1 while logged in returns the state to StateInited and notifies MLSDK.
		if ((isLogined() == true) && (status == 1)) {
			state = SDKState.StateInited;
			MLSDK.getInstance().onLogout();
		}		
	}

	public void exit() {
		// ExitConfirmation runs through MLSDK's main-thread runner rather than on the calling
		// thread.
		MLSDK.getInstance().runOnMainThread(new ExitConfirmation(this));
	}
}
