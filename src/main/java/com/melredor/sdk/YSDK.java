/*
 * Wraps the Tencent YSDK login, share and recharge APIs behind the host MLSDK singleton. initSDK
 * reads the channel parameters into static fields, forwards activity lifecycle events to YSDKApi,
 * registers the screen capturer and share callbacks, and reports result 1. login either reuses a
 * stored login record through letUserLogin or opens ChooseLoginTypeActivity; letUserLogin copies
 * the record's credentials into static fields that every later reqCharge sends. pay starts
 * BuyProductReqTask, which charges, partly recharges or fully recharges depending on the leftover
 * balance, and chargeWhenPaySuccess then confirms the order through PayReqTask and a polling
 * timer. The payData, models, state and credential fields are shared across these calls, so pay
 * must run before payInternal or chargeWhenPaySuccess.
 */
package com.melredor.sdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.melredor.MelreDorPay;
import com.melredor.sdk.utils.MLHttpUtils;
import com.melredor.sdk.utils.ResourceHelper;
import com.tencent.qqdownloader.pay.api.IQQDownloaderApi;
import com.tencent.qqdownloader.pay.api.QQDownloaderApiFactory;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.immersiveicon.ImmersiveIconApi;
import com.tencent.ysdk.module.share.ShareApi;
import com.tencent.ysdk.module.share.ShareCallBack;
import com.tencent.ysdk.module.share.impl.IScreenImageCapturer;
import com.tencent.ysdk.module.share.impl.ShareRet;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 腾讯应用宝游戏接入登录、支付SDK
 *
 */
public class YSDK{

	/**
	 * Set in initSDK; until then it is null and sendResult sends nothing.
	 */
	public LocalBroadcastManager lbm;
	/**
	 * These credentials are filled by letUserLogin from the YSDK login record and sent with every
	 * reqCharge request; they stay null until a record with ret 0 has been read.
	 */
	private static String openId;
	private static String openKey;
	private static String pf; //pf revert
	private static String pfKey;
	private static String payToken;
	
	public static final int LOGIN_TYPE_QQ = 1;
	public static final int LOGIN_TYPE_WX = 2;
	
	/**
	 * When true, login(int) skips YSDKApi.login for that platform and reuses the stored record
	 * through letUserLogin.
	 */
	public static boolean bQQLogined = false;
	public static boolean bWXLogined = false;
	/**
	 * Cleared on the first initSDK, so only that first call forwards an extra onResume to YSDK.
	 */
	private boolean excuteOnresume = true;

	// 是否登陆成功
	public static boolean LoginSuc = true;

	/**
	 * Order matters: logout acts only when the ordinal is at least StateLogined, and letUserLogin
	 * reports the login map only while the state is exactly StateLogin.
	 */
	enum SDKState {
		StateDefault,
		StateIniting,
		StateInited,
		StateLogin,
		StateLogined, 
	}
	
	public static SDKState state = SDKState.StateDefault;
	
    /**
     * Read from WG_PAY_URL and WG_QUERY_URL; reqCharge picks queryUrl for opType 1 and payUrl
     * otherwise.
     */
    private static String payUrl = null;
    private static String queryUrl = null;
    
    /**
     * Created on the first getInstance call and kept for the process lifetime.
     */
    private static YSDK instance = null;
    /**
     * The order being paid; set by pay, read by buyProduct, payInternal and chargeWhenPaySuccess,
     * and set back to null by PayReqTask once a response has been parsed.
     */
    private MLPayParams payData;
    private static String coinIconName;
    private static boolean fixedPay;
    private static boolean multiServers;
    /**
     * Holds the order id, zone id, paid flag and retry count that the polling timer in
     * chargeWhenPaySuccess reads instead of payData.
     */
    private OrderModels models;
    private Timer timer;
    
    /**
     * Multiplier from whole price units to the recharge amount; prices and balances here are in
     * hundredths and are divided by 100 with integer division before it is applied.
     */
    private static int ratio;
    /**
     * Last screenshot handed to YSDK for sharing; recycled and cleared in onDestroy.
     */
    private Bitmap bitmap = null;

	private final String TAG = "YSDK";
	private ProgressDialog loadingDialog = null;
	
	/**
	 * Request code for runtime permission requests; the callback for it only logs.
	 */
	private int REQUEST_CODE_YSDK = 1000;
	
	private YSDK() {
	}
	
	public static YSDK getInstance(){
		if(instance == null)
			instance = new YSDK();
		return instance;
	}

	private void parseSDKParams(MLSDKParams params){
		fixedPay = params.getBoolean("WG_FIXEDPAY");
		coinIconName = params.getString("WG_COIN_ICON_NAME");
		multiServers = params.getBoolean("WG_MULTI_SERVERS");
		payUrl = params.getString("WG_PAY_URL");
		queryUrl = params.getString("WG_QUERY_URL");
		ratio = params.getInt("WG_RATIO");
	}
	
	/**
	 * Parameters are parsed first because the pay flow reads the static fields they set; state
	 * becomes StateInited only after the listeners are registered, and the host is told result 1
	 * at the end.
	 */
	public void initSDK(MLSDKParams params){
		parseSDKParams(params);
		
		// askPermission takes an Activity, so the host context is used as one here.
		if (MLSDK.getInstance().getContext() != null) {

			askPermission(MLSDK.getInstance().getContext(),
					new String[] { "android.permission.READ_PHONE_STATE" });
		}
		
		lbm = LocalBroadcastManager.getInstance(MLSDK.getInstance().getContext());
		
		// Each lifecycle event is forwarded to the matching YSDKApi call so YSDK can track the
		// game activity.
		MLSDK.getInstance().setActivityCallback(
				new MLActivityCallbackAdapter() {
					
					@Override
					public void onCreate() {
						super.onCreate();
						Log.d("YSDK", "OnCreate");
					}

		            @Override
		            public void onStop() {
		            	super.onStop();
		            	Log.d("YSDK", "onStop");
		            	YSDKApi.onStop(MLSDK.getInstance().getContext());
		            }


		            @Override
		            public void onResume() {
		            	super.onResume();
		            	Log.d("YSDK", "onResume");
		            	YSDKApi.onResume(MLSDK.getInstance().getContext());
		            }


		            @Override
		            public void onRestart() {
		            	super.onRestart();
		            	Log.d("YSDK", "onRestart");
		            	YSDKApi.onRestart(MLSDK.getInstance().getContext());
		            }

		            @Override
		            public void onPause() {
		            	super.onPause();
		            	Log.d("YSDK", "onPause");
		            	YSDKApi.onPause(MLSDK.getInstance().getContext());
		            }

		            @Override
		            public void onNewIntent(Intent newIntent) {
		            	super.onNewIntent(newIntent);
		            	Log.d("YSDK", "onNewIntent");
		    			YSDKApi.handleIntent(newIntent);
		            }
		            
		            @Override
		            public void onDestroy() {
		            	super.onDestroy();
		            	Log.d("YSDK", "onDestroy");
		            	YSDKApi.onDestroy(MLSDK.getInstance().getContext());
		        		// The bitmap is recycled only once and the reference is dropped, so a
		        		// later capture starts from null.
		        		if (bitmap != null && !bitmap.isRecycled()) {

								bitmap.recycle();
								bitmap = null;
		        		}
		            }
		            
		            @Override
		          public void onActivityResult(int requestCode, int resultCode, Intent data) {
		            	Log.d("YSDK", "requestCode === " + requestCode + ", resultCode === " + resultCode);

		            	super.onActivityResult(requestCode, resultCode, data);
		            	
		            	// YSDK needs the activity result to finish QQ and WeChat authorisation
		            	// flows that return through the activity.
		            	YSDKApi.onActivityResult(requestCode, resultCode, data);
		            }
		            
		            @Override
		          public void onRequestPermissionsResult(int requestCode,
		            		 String[] permissions, int[] grantResults) {
		            	Log.d("YSDK", "onRequestPermissionsResult requestCode === " + requestCode);

			   }

				});
		
		YSDKApi.onCreate(MLSDK.getInstance().getContext());
		YSDKApi.setUserListener(new YSDKCallback());
		YSDKApi.setBuglyListener(new YSDKCallback());
		
		state = SDKState.StateInited;
		
		if (excuteOnresume) {
			excuteOnresume = false;
			YSDKApi.onResume(MLSDK.getInstance().getContext());
		}

		// Prefers the bitmap from the host's onBitmap; otherwise it asks the host through a
		// callback. The callback's bitmap is returned only if the host calls it before
		// onScreenCapturer returns; otherwise the previously stored bitmap, possibly null, is
		// returned.
		YSDKApi.setScreenCapturer(new IScreenImageCapturer() {

			@Override
			public Bitmap caputureImage() {
				if (MLSDK.getInstance().onBitmap() != null) {
					Log.d("YSDK", "bitmap:setScreenCapturer onBitmap");
					bitmap = MLSDK.getInstance().onBitmap();
				} else {
					Log.d("YSDK", "bitmap:setScreenCapturer");
					
					try {
						MLSDK.getInstance().onScreenCapturer(new IScreenCapturerCallBack() {
							
							@Override
							public void setScreenCapturer(Bitmap bit) {
								bitmap = bit;
							}
						});
					} catch (Exception e) {
						
					}
				}
				
				return bitmap;
			}
		});

		// The share callbacks only log the share path, result code and pass-through info; nothing
		// is reported to the host.
		ShareApi.getInstance().regShareCallBack(new ShareCallBack() {

			@Override
			public void onSuccess(ShareRet ret) {
				Log.d("Share", "分享成功！  分享路径：" + ret.shareType.name() + " 透传信息：" + ret.extInfo);
				// 分享成功
			}

			@Override
			public void onError(ShareRet ret) {
				Log.d("Share", "分享失败  分享路径：" + ret.shareType.name() + " 错误码：" + ret.retCode + " 错误信息："
						+ ret.retMsg + " 透传信息：" + ret.extInfo);
				// 分享失败
			}

			@Override
			public void onCancel(ShareRet ret) {
				Log.d("Share", "分享用户取消！  分享路径：" + ret.shareType.name() + " 透传信息：" + ret.extInfo);
				// 用户取消分享
			}

		});
		
		boolean flagIsAuthGame = false;
		
		if (flagIsAuthGame) {
			
			IQQDownloaderApi api = QQDownloaderApiFactory.createApi(MLSDK.getInstance().getContext());
			api.auth(new IQQDownloaderApi.AuthListener() {
				
				@Override
				public void onAuthSuceed() {
					Log.d("YYB SDK Auth", "鉴权成功");
				}

				@Override
				public void onAuthFailed(int errorCode) {
					Log.d("YYB SDK Auth", "鉴权失败");
				}
			});
		}
		
		  Log.d("TAG YSDK", "YSDK init");
		  // Result code 1 tells the host that initialisation finished.
		  MLSDK.getInstance().onResult(1,
				"init suc");
		
		
	}
	
	
	/**
	 * A record flag of 0 marks a usable stored login, which is then mapped to its platform; any
	 * other flag gives ePlatform.None, which reqCharge treats as QQ.
	 */
	public ePlatform getPlatform() {
		
		UserLoginRet ret = new UserLoginRet();
		YSDKApi.getLoginRecord(ret);
		
		if (ret.flag == 0) {

			return ePlatform.getEnum(ret.platform);
		}
		
		return ePlatform.None;
		
	}
	
	
	/**
	 * Does nothing unless the state is StateLogined, so the logout(1) that letUserLogin issues on
	 * a bad record reaches the host only if a login had already completed. The state drops back to
	 * StateInited before YSDK logs out, and the host's onLogout is posted to the main thread only
	 * when isNotice is 1.
	 */
	public void logout(int isNotice) {
		
		if(!(state.ordinal() >= SDKState.StateLogined.ordinal()))
			return;
		
		state = SDKState.StateInited;
		Log.d("YSDK", "logout......");
		
		YSDKApi.logout();
		
		if(isNotice == 1){
			MLSDK.getInstance().runOnMainThread(new Runnable(){
				@Override
				public void run() {
					MLSDK.getInstance().onLogout();
				}
			});
		}
	}
	public void submitExtendData(MLUserExtraData extraData){
		
		extraData.getDataType();
	}
	
	/**
	 * Checks run in order: the network must be available (otherwise result 0), the phone-state
	 * permission must be granted (otherwise it is requested and the caller must call login again),
	 * and the chooser must not already be on top. The state becomes StateLogin only once every
	 * check passes. A stored access token with LoginSuc true goes straight to letUserLogin;
	 * otherwise ChooseLoginTypeActivity is started.
	 */
	public void login() {
		
		boolean flagNetworkAvailable = MLSDKTools.isNetworkAvailable(MLSDK.getInstance().getContext());
		
		if (!flagNetworkAvailable) {
			MLSDK.getInstance().onResult(0, "The network now is unavailable");
			return;
		}

		

		boolean flagHasPermission = hasPermission(MLSDK.getInstance().getContext(),
				new String[] { "android.permission.READ_PHONE_STATE" });

		if (!flagHasPermission) {
			Toast.makeText(MLSDK.getInstance().getContext(), "请打开电话权限后重试", Toast.LENGTH_LONG)
					.show();
			getInstance().askPermission(MLSDK.getInstance().getContext(),
					new String[] { "android.permission.READ_PHONE_STATE" }); // 请求电话权限
			return;
		}

		boolean flagIsTopActivity = isTopActivity();
		
		if (flagIsTopActivity) {
			Log.d("TAG YSDK", "YSDK isTopActivity:" + flagIsTopActivity );
			return;
		}

		state = SDKState.StateLogin;
		
		if (isAutoLogin() && LoginSuc == true) {
			letUserLogin();
			return;
		}
		
		Intent intent = new Intent(MLSDK.getInstance().getContext(), ChooseLoginTypeActivity.class);
		MLSDK.getInstance().getContext().startActivity(intent);

	}
	
	/**
	 * "V+" matches in any letter case but "bbs" must match exactly; other strings do nothing, and
	 * a null string throws a NullPointerException.
	 */
	public void customExtraData(String data){
		
		if (data.equalsIgnoreCase("V+")) {
			
			// 启动会员界面
	        MLSDK.getInstance().runOnMainThread(new Runnable(){
	            @Override
	            public void run() {
					Log.d("customExtraData:", "vplayer");
	            	ImmersiveIconApi.getInstance().performFeature("vplayer");
	            }
	        });
			
		}else if(data.equals("bbs")){
			
			// 启动论坛界面
	        MLSDK.getInstance().runOnMainThread(new Runnable(){
	            @Override
	            public void run() {
					Log.d("customExtraData:", "bbs");
	            	ImmersiveIconApi.getInstance().performFeature("bbs");
	            }
	        });
			
		}
	}
	

	
	/**
	 * Only LOGIN_TYPE_QQ and LOGIN_TYPE_WX are handled, and other values do nothing. The YSDK
	 * login result arrives at the YSDKCallback user listener registered in initSDK.
	 */
	public void login(int loginType) {
		Log.d("YSDK USDK", "loginType ==== " + loginType);
		
		switch(loginType){
		
		case LOGIN_TYPE_QQ:
		{
			
			if (bQQLogined) {
				letUserLogin();
				return;
			}
			
			YSDKApi.login(ePlatform.QQ);
			break;
		}
		
		case LOGIN_TYPE_WX:
		{
			
			if (bWXLogined) {
				letUserLogin();
				return;
			}
			
			YSDKApi.login(ePlatform.WX);
			break;
		}
	}
	}
	
	/**
	 * True when the stored record carries a non-empty access token; the log line reads the record
	 * a second time.
	 */
	private boolean isAutoLogin(){
		UserLoginRet ret = new UserLoginRet();
		YSDKApi.getLoginRecord(ret);
		Log.d("TAG YSDK", "YSDKApi.getLoginRecord(ret):" + YSDKApi.getLoginRecord(ret));
		return !ret.getAccessToken().isEmpty();
	}
	
	// 异账号提示，弹出对话框选择登录账号
	public void showDiffLogin(){

		// The positive button keeps the local account with switchUser(false), and the neutral
		// button switches to the account that launched the game with switchUser(true). When the
		// switch returns false, the host is sent onLogout.
		AlertDialog.Builder builder = new AlertDialog.Builder(MLSDK.getInstance().getContext());
		builder.setTitle("异账号提示");
		builder.setMessage("你当前拉起的账号与你本地的账号不一致，请选择使用哪个账号登陆：");
		builder.setPositiveButton("本地账号", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int whichButton)
			{
				Toast.makeText(MLSDK.getInstance().getContext(), "选择使用本地账号", Toast.LENGTH_LONG).show();
				if(!YSDKApi.switchUser(false))
					MLSDK.getInstance().onLogout();
			}
		});

		builder.setNeutralButton("拉起账号", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				Toast.makeText(MLSDK.getInstance().getContext(), "选择使用拉起账号", Toast.LENGTH_LONG).show();
				if(!YSDKApi.switchUser(true))
					MLSDK.getInstance().onLogout();
			}
		});
		
		builder.show();

	}

	
	/**
	 * Runs on the main thread. A non-zero ret logs out with notice. Otherwise platform 1 (QQ)
	 * gives accountType 0 and platform 2 (WeChat) gives 1; any other platform leaves -1 and keeps
	 * the previous openKey. Result 4 with the openId is always sent, but the full credential map
	 * goes to onLoginResult only while the state is StateLogin, so a call after login has
	 * completed only refreshes the stored credentials.
	 */
	public void letUserLogin() {

		MLSDK.getInstance().runOnMainThread(new Runnable() {

			@Override
			public void run() {

				UserLoginRet ret = new UserLoginRet();
				YSDKApi.getLoginRecord(ret);
				
				Log.d("MLSDK", "flag: " + ret.flag);
				Log.d("MLSDK", "platform: " + ret.platform);

				if (ret.ret != 0) {

					Log.d("MLSDK", "UserLogin error!!!");
					logout(1);

				} else {

					openId  = ret.open_id;
					
					int requesttype = -1;

					if (ret.platform == 1) {// qq登录
						requesttype = 0;
						openKey = ret.getAccessToken();
					} else if (ret.platform == 2) { //微信
						requesttype = 1;
						openKey = ret.getAccessToken();
					}

					pf 	   = ret.pf; //pf revert
					pfKey  = ret.pf_key;
					payToken = ret.getPayToken();
					MLSDK.getInstance().onResult(4, ret.open_id);
					
					if(state.ordinal() != SDKState.StateLogin.ordinal())
						return;
					
					Map<String, String> map = new HashMap<String, String>();
					map.put("accountType", requesttype + "");
					map.put("openId", openId);
					map.put("sdkType", "YSDK");
					map.put("openKey", openKey);
					map.put("payToken", payToken);
					map.put("pfKey", pfKey);
					map.put("pf", pf);
					
					MLSDK.getInstance().onLoginResult(map);
					state = SDKState.StateLogined;
				}
			}
		});
	}
	public void toChannelPayExt(Activity activity, MLPayParams data, Map map){
	    MelreDorPay.getInstance().toGetOrder(activity, data, map);
	}
	/**
	 * The leftover balance comes from the "balance" key of the extension JSON; a missing key or
	 * bad JSON leaves it at 0, which leads to a full recharge. BuyProductReqTask reads only the
	 * order id and balance arguments.
	 */
	public void pay(MLPayParams data) {
		Log.d("MLSDK", "pay(PayParams data) extension=" + data.getExtension()+ ";orderId=" + data.getOrderID());
		int balance = 0;
		try {
			JSONObject json = new JSONObject(data.getExtension());
			balance = json.getInt("balance");
		} catch (Exception e) {
			e.printStackTrace();
		}
		payData = data;
		BuyProductReqTask queryTask = new BuyProductReqTask(true);
		queryTask.execute("1",payData.getOrderID(),multiServers?payData.getServerId():"1",balance+"");
	}
	
	/**
	 * The amount is ratio times the whole units still owed. Example: price 600, leftMoney 3, ratio
	 * 10 gives (600 - 300) / 100 = 3, so savedValue is "30". fixedPay hides the amount choice in
	 * the YSDK recharge UI.
	 */
	public void payInternal(final int leftMoney) {
		
		Log.d("MLSDK", "payInternal!leftMoney="+leftMoney);
		MLSDK.getInstance().runOnMainThread(new Runnable() {

			@Override
			public void run() {
				try {
					String zoneID = "1";
					if (multiServers) {
						zoneID = payData.getServerId();
					}

					String savedValue = (ratio * ((payData.getPrice() - leftMoney * 100) / 100))
								+ "";
					Log.d("MLSDK", "payInternal!payData.getPrice()="+payData.getPrice());
					Log.d("MLSDK", "payInternal!zoneID="+zoneID + ";savedValue=" + savedValue + ";fixedPay=" + fixedPay + ";orderId=" +payData.getOrderID());
					boolean isShowAmt = !fixedPay;
					// If the icon resource is not found, decodeResource gives null and compress
					// throws; the catch below logs it and recharge is never called.
					int resID = ResourceHelper.getIdentifier(MLSDK.getInstance().getContext(), "R.drawable." + coinIconName);
					Log.d("MLSDK", "payInternal!resID="+resID+";coinIconName="+coinIconName);
					Bitmap bmp = BitmapFactory.decodeResource(MLSDK.getInstance().getContext().getResources(), resID);
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
					byte[] resData = baos.toByteArray();
					Log.d("MLSDK", "payInternal!resData.length:" + resData.length);
					// The recharge result is delivered to a new YSDKCallback, not returned here.
					YSDKApi.recharge(zoneID, savedValue, isShowAmt, resData,
							payData.getOrderID(), new YSDKCallback());
							
				} catch (Exception e) {
					Log.d("MLSDK", "Exception+" + e.getMessage());
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Sends one opType 2 request at once, then polls from 20 s after the start every 15 s while
	 * the order is unpaid. Each poll raises the count and sends another request, and the timer
	 * stops after the request that pushes the count above 5, so at most six follow-up requests are
	 * sent (at 20, 35, 50, 65, 80 and 95 s). The polling uses models, because payData is cleared
	 * once the first response is parsed.
	 */
	public void chargeWhenPaySuccess(){
		Log.d("MLSDK", "chargeWhenPaySuccess()");
		if (payData == null) {
			Log.d("MLSDK", "the payData is null");
			return;
		}
		models = new OrderModels(payData.getOrderID(),multiServers ? payData.getServerId() : "1", false);
		PayReqTask payReqTask = new PayReqTask(true);
		payReqTask.execute("2",payData.getOrderID(),multiServers ? payData.getServerId() : "1");
		try{
			// A timer left from an earlier order is cancelled so two polls never run together.
			if (timer != null) {
				timer.cancel();
			}
			timer = new Timer();
			TimerTask pollTask = new TimerTask()
			{
				@Override
				public void run()
				{
					if (models != null && !models.getPayState()) {
						int count = models.getCountTimes();
						count++;
						models.setCountTimes(count);
						PayReqTask payReqTask = new PayReqTask(true);
						payReqTask.execute("2", models.getOrderId(), models.getServerId());
						if(count > 5){
							if (timer != null) {
								timer.cancel();
							}
						}
					}else{
						
						if (timer != null) {
							timer.cancel();
						}
					}
				}
			};
			timer.schedule(pollTask,20000,15000 );
		}catch (Exception e){
			Log.e("YSDK", "TimerTask 执行异常");
		}
	}
	/**
	 * 充值请求回调处理类
	 *
	 */
	class PayReqTask extends AsyncTask<String, Void, String>{
		
		/**
		 * Every construction in this class passes true, so the progress dialog is shown and the
		 * outcome is reported.
		 */
		private boolean showTip = false;
		
		public PayReqTask(boolean showTip){
			this.showTip = showTip;
		}
		 
		@Override
		protected void onPreExecute() {
			if(showTip){
				MLSDK.getInstance().runOnMainThread(new Runnable(){
					@Override
					public void run() {
						showProgressDialog("正在处理,请稍候...");
					}
				});
			}
		}
		
		@Override
		protected String doInBackground(String... args) {
			 // Arguments are opType, order id and zone id; a non-numeric opType throws
			 // NumberFormatException in the background thread.
			 String opType = args[0];
			 String orderID = args[1];
			 String zoneID = args[2];
			 return reqCharge(Integer.valueOf(opType),orderID,zoneID);
			
		}
		
		@Override
		protected void onPostExecute(String result) {
			// reqCharge returns null when no pay URL is set and an empty string on a network
			// error; both make the JSONObject constructor throw, so the catch below shows the
			// retry tip without sending the host a result.
			Log.d("MLSDK", "result = " + result);
				try {
					JSONObject json = new JSONObject(result);
					// Only a state of 1 counts as paid. Any other value on the first request reports
					// result 11 and asks the user to retry the same tier; the polling retries report
					// only a success.
					final int state = json.getInt("state");//1-成功
					if(showTip){
						MLSDK.getInstance().runOnMainThread(new Runnable(){
							@Override
							public void run() {
									hideProgressDialog();
									if(1 == state){
										if(models!=null){
											// Marking the order paid makes the next timer tick
											// cancel polling.
											models.setPayState(true);
										}
										MLSDK.getInstance().onResult(10, "pay success");
									}else if(models == null || models.getCountTimes() == 0){
										MLSDK.getInstance().onResult(11, "pay fail");
										showTip("交易失败。请重新点击对应档位恢复交易。恢复交易不会再次扣费。");
									}
							}
						});
					}
					// Cleared whatever the state, so a later payInternal or buyProduct needs a new
					// pay call.
					payData = null;
				} catch (Exception e) {
					if(showTip){
						hideProgressDialog();
					}
					showTip("交易失败。请重新点击对应档位恢复交易。恢复交易不会再次扣费。");
				}
		}

	}
	/**
	 * 扣除余额回调处理类
	 *
	 */
	class BuyProductReqTask extends AsyncTask<String, Void, String> {

		private boolean showTip = false;

		public BuyProductReqTask(boolean showTip) {
			this.showTip = showTip;
		}

		@Override
		protected void onPreExecute() {
			if (showTip) {
				MLSDK.getInstance().runOnMainThread(new Runnable() {
					@Override
					public void run() {
						showProgressDialog("正在处理,请稍候...");
					}
				});
			}
		}
		/**
		 * With a positive balance, leftRmby is the balance in whole units. If it covers the
		 * whole-unit price, the user is asked to spend it, which goes straight to
		 * chargeWhenPaySuccess; otherwise confirming recharges the rest through payInternal.
		 * Example: balance 350, price 600 gives 3 < 6, so payInternal(3). Balance 50 gives
		 * leftRmby 0, which still shows the dialog with 0. Cancelling only dismisses the dialog
		 * and reports nothing.
		 */
		private String buyProduct(final int balance, final String orderId) {
			Log.d("MLSDK", "buyProduct!balance="+balance);
			if (showTip && balance > 0) {
				final int leftRmby = balance  / 100;
				if( leftRmby >= payData.getPrice() / 100){
					
					MLSDK.getInstance().runOnMainThread(new Runnable() {

						@Override
						public void run() {
							AlertDialog.Builder builder = new AlertDialog.Builder(MLSDK.getInstance().getContext());
							builder.setTitle("购买确认");
							builder.setMessage("您上次充值的"+leftRmby+"元余额未使用，是否使用该余额支付？");
							builder.setCancelable(true);

							builder.setPositiveButton("确  定",new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									chargeWhenPaySuccess();
								}
							});
							builder.setNeutralButton("取  消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									dialog.dismiss();
								}
							});
							builder.show();
						}
					});

				}else{
					
					MLSDK.getInstance().runOnMainThread(new Runnable() {

						@Override
						public void run() {
							AlertDialog.Builder builder = new AlertDialog.Builder(MLSDK.getInstance().getContext());
							builder.setTitle("购买确认");
							builder.setMessage("您上次充值的"+leftRmby+"元余额未使用，是否使用这部分余额？");
							builder.setCancelable(true);

							builder.setPositiveButton("确  定",new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									Log.d("YSDK --- ", "balance ===== " + balance);
									Log.d("YSDK --- ", "pay  ===== " + (payData.getPrice()/100*ratio - balance));
									payInternal(leftRmby);
								}
							});
							builder.setNeutralButton("取  消",new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									});
							builder.show();
						}
					});
				}
			} else {
				Log.d("Y8SDK", "balance = " + balance);
				// With no balance, the full price is recharged.
				payInternal(0);
			}
			return "1";
		}

		@Override
		protected String doInBackground(String... args) {
			// Only the order id and balance are read; the op type and zone id are ignored here.
			String orderID = args[1];
			String balance = args[3];
			int amount = Integer.valueOf(balance);
			buyProduct(amount, orderID);
			return "1";
		}

		@Override
		protected void onPostExecute(String result) {
			// The progress dialog closes as soon as the dialogs are posted, before the user
			// answers them.
			if (showTip) {
				MLSDK.getInstance().runOnMainThread(new Runnable() {
					@Override
					public void run() {
						hideProgressDialog();
					}
				});
			}
		}

	}

	/**
	 * Returns null when payUrl is empty and an empty string on any exception. PayReqTask always
	 * passes opType 2 here, so payUrl is the base, with the channel id appended as a path segment.
	 * The accountType comes from getPlatform: 1 for WeChat and 0 for anything else.
	 */
	private String reqCharge(int opType, String orderId,String serverId){
		Log.d("MLSDK", "reqCharge");
		String response = "";

		if(payUrl != null && !TextUtils.isEmpty(payUrl)){
			try{
				ePlatform p = this.getPlatform();
				int accountType = 0;
				if(p == ePlatform.WX){
					accountType = 1;
				}
				String url = payUrl;
				if(opType == 1)
					url = queryUrl;
				url = url + "/" +MLSDK.getInstance().getCurrChannel();
				Map<String,String> params = new HashMap<String,String>();
				params.put("opType",opType+"");//判断是查询还是充值扣币
				params.put("channelId",MLSDK.getInstance().getCurrChannel() + "");//接入渠道id
				params.put("userId",MLSDK.getInstance().getUToken().getUserID() + "");//u8server uid
				params.put("accountType",accountType + "");// 0=qq , 1=wx
				params.put("openId",openId);
				params.put("openKey",openKey);
				params.put("pf",pf);//pf revert
				params.put("sdk","ysdk");
				params.put("pfkey",pfKey);
				params.put("zoneId",serverId);
				params.put("payToken",payToken);
				params.put("orderId",orderId);

				Log.d("MLSDK", "url:"+url);
				response = MLHttpUtils.httpGet(url, params);

				Log.d("MLSDK", "the pay req to u8server response : " + response);

			}catch(Exception e){
				e.printStackTrace();
				response = "";
			} 
		}else{
			Log.d("MLSDK", "the pay url is null");
			return null;
		}
		return response;
	}
	
	/**
	 * A dialog that is already showing keeps its message, so nested calls do not stack. The dialog
	 * cannot be cancelled by the user and stays until hideProgressDialog runs.
	 */
	private void showProgressDialog(String msg) {
		if (loadingDialog == null) {
			loadingDialog = new ProgressDialog(MLSDK.getInstance().getContext());
			loadingDialog.setIndeterminate(true);
			loadingDialog.setCancelable(false);
			loadingDialog.setMessage(msg);
			loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});
			loadingDialog.show();
		}
	}

	private void hideProgressDialog() {
		if (loadingDialog != null) {
			// The reference is cleared so the next showProgressDialog builds a fresh dialog.
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}
	
	public void showAccount(){
		
		// Only the QQ platform is queried; the answer goes to the user listener set in initSDK.
		YSDKApi.queryUserInfo(ePlatform.QQ);
		
	}

	public void sendResult(String result){
		if(lbm!=null){
			// The broadcast action is the host package name, with the text under the "Result"
			// extra, so receivers must register for that action.
			Intent intentSend = new Intent(MLSDK.getInstance().getContext().getPackageName());
			intentSend.putExtra("Result", result);
			Log.d("YSDK", "send: " + result);
			lbm.sendBroadcast(intentSend);
		}
	}
	
	public void showTip(final String tip){
		MLSDK.getInstance().runOnMainThread(new Runnable(){
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(MLSDK.getInstance().getContext());
				builder.setTitle("信息提示");
				builder.setMessage(tip);
				builder.setCancelable(true);
				 
				builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int which) {
				    	dialog.dismiss();
				    }
				});
				builder.show();
			}
		});
	}
	
	
	/**
	 * 申请权限
	 * 
	 * @param context
	 */
	public void askPermission(Activity context, String[] permission) {

		// Below Android 6.0 permissions are granted at install, so nothing is requested; above it
		// the system answer reaches onRequestPermissionsResult, which only logs.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {


			if (!hasPermission(context, permission)) {
				ActivityCompat.requestPermissions(context, permission, REQUEST_CODE_YSDK); // 此方法调用之后会触发系统的事件处理
			}

		}

	}
	
	/**
	 * 判断是否有相应的权限
	 * 
	 * @param activity
	 * @return
	 */
	public static boolean hasPermission(Activity activity, String[] permissions) {

		// Returns false at the first missing permission; an empty array or an Android version
		// before 6.0 gives true.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

			for (String permission : permissions) {

				if (ContextCompat.checkSelfPermission(activity, permission)
						!= PackageManager.PERMISSION_GRANTED) {
					return false;
				}

			}

		}
		return true;

	}
	/**
	 * 判断选择登录方式界面是否为栈顶activity
	 * 
	 * @return 是否位于栈顶
	 */
	private static boolean isTopActivity() {

		// Looks at the top activity of the most recent task; an empty task list would make get(0)
		// throw. The match is a substring test on the class name, so subclasses with a longer name
		// also count.
		if (MLSDK.getInstance().getContext() == null) {
			return false;
		}

		ActivityManager am = (ActivityManager) MLSDK.getInstance().getContext()
				.getSystemService(Context.ACTIVITY_SERVICE);

		List<ActivityManager.RunningTaskInfo> runningTaskInfos = am
				.getRunningTasks(1);

		ComponentName componentName = runningTaskInfos.get(0).topActivity;

		Log.d("YSDK", "isTopActivity = " + componentName.getClassName());

		boolean isTop = false;

		if (componentName.getClassName().contains(
				"com.melredor.sdk.ChooseLoginTypeActivity")) {

			isTop = true;

		}
		Log.d("YSDK", "isTop = " + isTop);
		return isTop;

	}
}
