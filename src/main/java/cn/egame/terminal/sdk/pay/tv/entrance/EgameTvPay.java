/*
 * Public entry point of the TV pay SDK, keeping all session state in static fields shared with
 * SdkConfigTask and ClientDownloadHandler. init reads manifest metadata, picks the base URL from
 * the environment and channel, loads fee info and app id, checks the package, then either starts
 * SdkConfigTask, when payMode is 0 and a client is needed, or starts CoreConfigTask. Any init
 * failure leaves a negative errorCode that pay later reports through payFailed. pay must follow
 * init: it checks month-pay parameters, then launches EgamePayView or, while the installed client
 * is older than minClientVersion, shows install or download dialogs. After an install, onResume
 * replays or cancels the saved payment.
 */
package cn.egame.terminal.sdk.pay.tv.entrance;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.Toast;

import cn.egame.terminal.sdk.pay.tv.AppKeeper;
import cn.egame.terminal.sdk.pay.tv.EgameTvAuthListener;
import cn.egame.terminal.sdk.pay.tv.EgameTvPayListener;
import cn.egame.terminal.sdk.pay.tv.utils.Logger;
import cn.egame.terminal.sdk.pay.tv.utils.SdkUtils;
import cn.egame.terminal.sdk.tv.launch.LaunchUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Map;

public class EgameTvPay {

	public static final String PAY_PARAMS_KEY_PRODUCT_ID = "productID";
	public static final String PAY_PARAMS_KEY_CP_PARAMS = "cpParams";
	public static final String PAY_PARAMS_KEY_PRIORITY = "priority";

	public static final String PAY_PARAMS_KEY_GAME_INFO = "payInfo";
	public static final String PAY_PARAMS_KEY_PAGE_DETAIL = "page_detail";
	public static final String PAY_PARAMS_KEY_DEL_TITLE_WORD_GAME = "isDelTitleWordGame";
	public static final String PAY_PARAMS_KEY_PACKAGE_NAME = "package_name";
	public static final String PAY_PARAMS_KEY_PAY_TYPE = "payType";
	public static final String PAY_PARAMS_KEY_TOOLS_ALIAS = "toolsAlias";
	public static final String PAY_PARAMS_KEY_TOOLS_NAME = "toolsName";
	public static final String PAY_PARAMS_KEY_TOOLS_PRICE = "toolsPrice";

	// 月点播
	public static final String PAY_PARAMS_KEY_ZHEJIANG_ACCOUNT = "zhejiangUID";
	public static final String PAY_TYPE_ANHUI_MONTH = "type_anhui_month";
	public static final String PAY_TYPE_GUANGDONG_MONTH = "type_guangdong_month";
	public static final String PAY_TYPE_ZHEJIANG_MONTH = "type_zhejinag_month";

	public static final String G_INSTALL_CLIENT_SUCCESS = "g_install_client_success";
	public static final String G_INSTALL_CLIENT_CANCEL = "g_install_client_cancel";
	public static final String INSTALL_CLIENT_FROM = "提示是否更新客户端界面";

	/**
	 * Set by getZhejiangUserId, which unbinds it again when binding fails.
	 */
	static ServiceConnection consumeConnection;
	/**
	 * Read and cleared by onResume; while true, the next resume re-checks the client version and
	 * retries or cancels the saved payment.
	 */
	static boolean pendingClientInstall;

	/**
	 * Chooses in pay between the install confirmation dialog (true) and the download progress or
	 * error dialog (false).
	 */
	static boolean installDialogEnabled = false;
	/**
	 * Null until ClientDownloadHandler builds it; pay treats progress 0 as a failed download.
	 */
	static ProgressDialog downloadDialog;
	static Context appContext;
	static String filesPath;
	private static String anhuiAccount;

	// 广东计费地址
	private static String guangdongUrl = "http://203.0.113.1:8080";
	static String baseUrl = "http://open.paysdk.example";
	/**
	 * -1 means no error; any other value makes pay fail at once with that code. init, initCore and
	 * SdkConfigTask write it.
	 */
	static int errorCode = -1;
	static PaySession payImpl;
	private static boolean initCalled = false;
	/**
	 * pay refuses to proceed while this is false; it is set at the end of init's client branch and
	 * by SdkConfigTask when it queues a download.
	 */
	static boolean initStarted = false;
	/**
	 * Becomes true when fee info loads with payMode 0; a month pay type clears it, and that lasts
	 * for later pay calls too.
	 */
	private static boolean needClient = false;
	/**
	 * Set by SdkConfigTask when the local client meets the server version; if still false when the
	 * client is new enough, pay marks the intent isNewClient.
	 */
	static boolean clientUpToDate = false;
	static boolean sdkEnabled = true;
	/**
	 * Set by readAnhuiAccount on the Anhui channel, and makes init's client branch also start
	 * CoreConfigTask.
	 */
	private static boolean coreLoadNeeded = false;
	/**
	 * 50 * 1024 = 51,200 bytes.
	 */
	public static final int BUFFER_SIZE = 50 * 1024;
	/**
	 * Minimum gap in milliseconds between pay calls, used by the timing check in pay.
	 */
	public static final long FEE_HEART = 1000;

	/**
	 * EgameTvPay初始化函数 只需在启动时调用一次且调用必须在pay支付调用之前
	 * 
	 * @param context
	 */
	public static void init(Context context) {
		// Set before any validation, so pay can tell a missing init call (-200) from an init that
		// failed with its own code.
		initCalled = true;
		// A null context leaves appContext unset and stops init with -100.
		if (context == null) {
			errorCode = -100;
			return;
		}
		// A metadata read failure is only logged; the debug flag and SdkUtils.env keep their
		// previous values.
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (info != null && info.metaData != null) {
				Logger.IS_DEBUG_MODE = info.metaData.getBoolean("EGAME_SDK_DEBUG", false);
				SdkUtils.env = info.metaData.getString("EGAME_SDK_ENV", "");
			}
		} catch (Exception e1) {
			Logger.erro(e1);
		}
		Logger.lazy("—————0—————.init Start");
		appContext = context;
		payImpl = PaySession.getInstance();
		// "release" and "dev_out" select the public host, "debug" and "dev" the alternate host;
		// any other env leaves baseUrl as it was.
		if (SdkUtils.env.equals("release")
				|| SdkUtils.env.equals("dev_out")) {
			baseUrl = "http://open.paysdk.example";
		} else if (SdkUtils.env.equals("debug")
				|| SdkUtils.env.equals("dev")) {
			baseUrl = "http://192.168.251.70:6155";
		}
		String channelId = SdkUtils.getChannelId(appContext);
		Logger.lazy("—————1—————.read channel id = " + channelId);
		if (TextUtils.isEmpty(channelId)) {
			Logger.lazy("EgameTvPay initSDK error,reason:channelId not INVALID");
			errorCode = -203;
			return;
		}
		//广东配置
		if (channelId.equals("00000023") || channelId.equals("00000100")) {
			Logger.lazy("#guangdong channel");
			baseUrl = guangdongUrl;
		} else if(channelId.equals("00000056")) {
			Logger.lazy("#zhejiang channel");
			SdkUtils.setZhejiang();
		} else if(channelId.equals("00000010")) {
			Logger.lazy("#anhui channel");
			SdkUtils.setAnhui();
		}
		payImpl.channel = channelId;
		// Fee info is kept in the session before the null check; null fails with -101, otherwise
		// payMode 0 decides that a client is needed.
		byte[] feeInfo = SdkUtils.readFeeInfo(appContext);
		payImpl.feeInfo = feeInfo;
		if (feeInfo == null) {
			Logger.lazy("EgamePayImpl initSDK error,reason:feeInfo is null");
			errorCode = -101;
			return;
		} else if (payImpl.payMode == 0) {
			needClient = true;
		}
		// An app id that parses to 0 counts as invalid fee info and also fails with -101.
		payImpl.appId = String.valueOf(SdkUtils.parseAppId(feeInfo));
		if ("0".equals(payImpl.appId)) {
			Logger.lazy("EgamePayImpl initSDK error,reason:appId in feeInfo erro");
			errorCode = -101;
			return;
		} else {
			Logger.lazy("—————2—————.read feeInfo appId = " + payImpl.appId);
			AppKeeper.setAppKey(appContext, payImpl.appId);
			if (TextUtils.isEmpty(channelId)) {
				AppKeeper.setChannelId(appContext, "");
			} else {
				AppKeeper.setChannelId(appContext, channelId);
			}
			AppKeeper.setFrom(appContext, "tv_game");
			Logger.lazy("—————3—————.check PackName");
			// 检查包名是否合法
			if (!SdkUtils.checkPackageName(appContext.getPackageName(), true)) {
				Logger.lazy("EgamePayImpl initSDK error,reason:package error");
				errorCode = -103;
				return;
			}
			// 读取安徽账号
			anhuiAccount = readAnhuiAccount(context);
			Logger.lazy("—————4—————.check if need client . client  minVersion = " + payImpl.minClientVersion
					+ " mIsNeedClient = " + needClient);
			if (needClient) {
				Logger.lazy("—————5—————.start to getTvClientConfig");
				// Handler() binds to the calling thread's Looper, so ClientDownloadHandler later
				// runs on init's thread; initStarted is set without waiting for the config thread.
				ClientDownloadHandler clientHandler = new ClientDownloadHandler();
				// 异步获取TV支付客户端的版本号
				new Thread(new SdkConfigTask(context, clientHandler)).start();
				if (coreLoadNeeded) {
					Logger.lazy("#need to load core");
					filesPath = context.getFilesDir().toString() + File.separator + "egame";
					File file = new File(filesPath);
					if (!file.exists()) {
						file.mkdirs();
					}
					Logger.lazy(filesPath);
					// 检查本地sdk配置文件
					Logger.lazy("—————5—————.start to getSdkConfig");
					new Thread(new CoreConfigTask(context)).start();
				}
				initStarted = true;
			} else {
				Logger.lazy("not need client , start init inside !");
				// 检查本地sdk配置文件
				filesPath = context.getFilesDir().toString() + File.separator + "egame";
				File file = new File(filesPath);
				if (!file.exists()) {
					file.mkdirs();
				}
				Logger.lazy(filesPath);
				// 检查本地sdk配置文件
				Logger.lazy("—————5—————.start to getSdkConfig");
				new Thread(new CoreConfigTask(context)).start();
			}
		}
	}

	/**
	 * Returns the value cached by init; otherwise it reads the account again without caching it,
	 * which on Anhui also sets coreLoadNeeded again.
	 */
	public static String getAnhuiAccount(Context appContext){
		if(!TextUtils.isEmpty(anhuiAccount))
			return anhuiAccount;
		else
			return readAnhuiAccount(appContext);
	}
	
	/**
	 * Only on the Anhui channel, it calls getValue("STB.UserID") by reflection on the
	 * "devinfo_data" system service; any Exception or Error, such as a device without that class,
	 * is logged and null returned.
	 */
	private static String readAnhuiAccount(Context appContext){
		String anhuiAccount = null;
		if (SdkUtils.isAnhui()) {
			coreLoadNeeded = true;
			try {
				Class<?> clazz = Class.forName("android.app.DevInfoManager");
				Object devInfoManager = appContext.getApplicationContext().getSystemService("devinfo_data");
				Method method = clazz.getMethod("getValue", String.class);
				anhuiAccount = (String) method.invoke(devInfoManager, "STB.UserID");
				Logger.lazy("#mAnhuiAccount=" + anhuiAccount);
			} catch (Exception e) {
				Logger.lazy("#getAnhui account failed");
				e.printStackTrace();
				Logger.erro(e);
			} catch(Error e){
				Logger.lazy("#getAnhui account error");
				e.printStackTrace();
			}
		}
		return anhuiAccount;
	}

	/**
	 * Starts a new thread for every call.
	 */
	static void startBackgroundTask(Context context, String first, String second, String third) {
		new Thread(new BackgroundTask(first, second, third, context)).start();
	}

	/**
	 * Loads EgameTvPayCore through the context class loader and keeps the class in
	 * payImpl.coreClass, which monthAuth later uses, then calls its static init(Context, byte[],
	 * String); errorCode becomes -21 only when the package lookup in the catch fails.
	 */
	static void initCore(Context context, byte[] feeInfo, String channel) {
		Logger.lazy("—————6—————.start local init Core ");
		try {
			Class<?> coreClass = context.getClassLoader().loadClass("cn.egame.terminal.sdk.pay.tv.EgameTvPayCore");
			payImpl.coreClass = coreClass;
			coreClass.getMethod("init", Context.class, byte[].class, String.class).invoke(null, context, feeInfo,
					channel);
		} catch (Exception e) {
			Logger.e("EgameTvPay", e.toString());
			try {
				context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName
						.equals("com.egame.tv");
			} catch (PackageManager.NameNotFoundException e1) {
				errorCode = -21;
				Logger.erro(e1);
			}
		}
	}
	
	/**
	 * Non-Zhejiang channels get a null result at once; if bindService returns false or throws, the
	 * finally block unbinds and reports null.
	 */
	public static void getZhejiangUserId(final Context context, final EgameTvGetUserIdListener listener) {
		if(!SdkUtils.isZhejiang()){
			listener.onResult(null);
			return;
		}
		consumeConnection = new ConsumeServiceConnection(context, listener);
		boolean bound = false;
		try {
			Intent intent = new Intent();
			intent.setAction("itv.service.consume");
			bound = context.bindService(intent, consumeConnection, Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			Logger.lazy(e);
		} finally {
			if (!bound) {
				if (consumeConnection != null) {
					context.unbindService(consumeConnection);
				}
				listener.onResult(null);
			}
		}

	}

	/**
	 * Null arguments return with no callback, and pay types other than the two month types get no
	 * callback either. Both branches call core methods by reflection; a null coreClass or a
	 * missing method ends up in the catch, which shows a toast and reports -1.
	 */
	public static void monthAuth(Context context, Map<String, String> payParams, EgameTvAuthListener listener){
		if (context == null || payParams == null || listener == null) {
			Logger.lazy("params is null,month Auth error");
			return;
		} else {
		    String payType = payParams.get(PAY_PARAMS_KEY_PAY_TYPE);
			String productId = payParams.get(PAY_PARAMS_KEY_PRODUCT_ID);
			if(payType != null && payType.equals(PAY_TYPE_ANHUI_MONTH)){
				if(TextUtils.isEmpty(anhuiAccount))
					listener.onResult(-1, "参数为空");
				else{
					try {
						Method method = PaySession.getInstance().coreClass.getMethod("anhuiMonthAuth", 
								Context.class, String.class, String.class, EgameTvAuthListener.class);
						method.invoke(null, context, anhuiAccount, productId, listener);
					} catch (Exception e) {
						Logger.lazy("#month auth error, no core jar");
						Logger.erro(e);
						Toast.makeText(context, "#error=" + e.toString(), Toast.LENGTH_LONG).show();
						listener.onResult(-1, "查询失败");
					}
				}
			} else if(payType != null && payType.equals(PAY_TYPE_ZHEJIANG_MONTH)) {
				// The Zhejiang account is only checked for presence; the core method gets only
				// context, product id and listener.
				String zhejiangAccount = payParams.get(PAY_PARAMS_KEY_ZHEJIANG_ACCOUNT);
				if(TextUtils.isEmpty(zhejiangAccount))
					listener.onResult(-1, "账号为空");
				else{
					try {
						Method method = PaySession.getInstance().coreClass.getMethod("zhejiangMonthAuth", 
								Context.class, String.class, EgameTvAuthListener.class);
						method.invoke(null, context, productId, listener);
					} catch (Exception e) {
						Logger.lazy("#month auth error, no core jar");
						Logger.erro(e);
						Toast.makeText(context, "#error=" + e.toString(), Toast.LENGTH_LONG).show();
						listener.onResult(-1, "查询失败");
					}
				}
			}
		}
	}
	
	/**
	 * The flag is cleared first, so each pending install gets a single re-check. For example, with
	 * minClientVersion 5 and installed version 4, the payment is cancelled.
	 */
	public static void onResume(Context context) {
		if (pendingClientInstall) {
			pendingClientInstall = false;
			// 重新确认客户端版本
			int clientVersion = LaunchUtils.getClientVersionCode(context);
			Logger.lazy("需要客户端 当前版本 clientVersion = " + clientVersion);
			if (clientVersion >= payImpl.minClientVersion) {
				SdkUtils.onEvent(context, G_INSTALL_CLIENT_SUCCESS, INSTALL_CLIENT_FROM);
				pay(context, payImpl.payParams, payImpl.payListener);
			} else {
				SdkUtils.onEvent(context, G_INSTALL_CLIENT_CANCEL, INSTALL_CLIENT_FROM);
				// 取消回调
				payImpl.payListener.payCancel(payImpl.payParams);
			}
		}
	}

	/**
	 * 支付方法
	 * 
	 * @param context
	 *            调用支付的Activity
	 * @param payParams
	 * @param payListener
	 */
	public static void pay(Context context, Map<String, String> payParams, EgameTvPayListener payListener) {
		Logger.lazy("—————6—————.start pay ");
		// A null listener returns silently because there is nothing to report to.
		if (payListener == null)
			return;
		payImpl = PaySession.getInstance();
		// The listener is stored before any check so that onResume and the dialog listeners can
		// reach it later.
		payImpl.payListener = payListener;
		if (context == null) {
			payImpl.payListener.payFailed(payParams, -100);
			return;
		}
		if (errorCode != -1) {
			if (errorCode == -203) {
				Toast.makeText(context, "错误代码:" + errorCode + " 渠道ID数据异常", Toast.LENGTH_SHORT).show();
			}
			payImpl.payListener.payFailed(payParams, errorCode);
			return;
		}
		// Stores the caller's map itself, so the Anhui keys put below also appear in the caller's
		// map.
		payImpl.payParams = payParams;
		// The month-pay checks run before the init checks, so a missing product id fails with -402
		// even when init was never called.
		if(PAY_TYPE_ANHUI_MONTH.equals(payParams.get(PAY_PARAMS_KEY_PAY_TYPE))){
			if(TextUtils.isEmpty(payParams.get(PAY_PARAMS_KEY_PRODUCT_ID))){
				payImpl.payListener.payFailed(payParams, -402);
				return;
			}
			if(TextUtils.isEmpty(anhuiAccount)){
				payImpl.payListener.payFailed(payParams, -401);
				return;
			}
			payImpl.payParams.put("anhuiUID", anhuiAccount);
			payImpl.payParams.put("anhuiMon", "1");
			// Anhui and Zhejiang month payments skip the client check from now on.
			needClient = false;
		}
		if(PAY_TYPE_ZHEJIANG_MONTH.equals(payParams.get(PAY_PARAMS_KEY_PAY_TYPE))){
			if(TextUtils.isEmpty(payParams.get(PAY_PARAMS_KEY_PRODUCT_ID))){
				payImpl.payListener.payFailed(payParams, -402);
				return;
			}
			if(TextUtils.isEmpty(payParams.get(PAY_PARAMS_KEY_ZHEJIANG_ACCOUNT))){
				Toast.makeText(context, "用户ID不能为空", Toast.LENGTH_SHORT).show();
				payImpl.payListener.payFailed(payParams, -401);
				return;
			}
			needClient = false;
		}
		if (!initCalled) {
			Logger.lazy("EgamePayImpl pay error,reason:not init");
			payImpl.payListener.payFailed(payParams, -200);
			return;
		}
		if (!initStarted) {
			Logger.lazy("EgamePayImpl pay error,reason:init error");
			payImpl.payListener.payFailed(payParams, errorCode);
			return;
		}
		// 两次支付时间限制
		long curBillingTimestamp = 0L;
		if (Math.abs(System.currentTimeMillis() - curBillingTimestamp) < FEE_HEART) {
			Logger.lazy("EgamePayImpl pay error,reason:pay call fast");
			payImpl.payListener.payFailed(payParams, -206);
			return;
		}
		Logger.lazy("init pass , startPay");
		Intent payIntent = new Intent(context, EgamePayView.class);
		if (needClient) {
			payIntent.putExtra("isInClient", true);
			int clientVersion = LaunchUtils.getClientVersionCode(context);
			Logger.lazy("clientVersion = " + clientVersion);
			// While the client is too old the pay activity never starts; the dialogs shown here
			// lead the user toward installing or downloading it.
			if (clientVersion < payImpl.minClientVersion) {
				Logger.lazy("start  Install Tv client");
				if (installDialogEnabled) {
					Logger.d("EgameTvPay", "start  install ");
					AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
					builder.setTitle("安装提示").setMessage("为保证支付安全，将为您安装乐玩TV游戏中心。")
							.setPositiveButton("继续支付", new InstallConfirmListener())
							.setNegativeButton("放弃支付", new InstallCancelListener()).show();
				} else {
					if (downloadDialog != null) {
						// Zero progress is taken as a failed download: the progress dialog is
						// closed and an error prompt shown; otherwise the unfinished download
						// dialog is shown again.
						if (downloadDialog.getProgress() == 0) {
							downloadDialog.dismiss();
							AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
							builder.setTitle("下载出错").setMessage("下载更新出错,请检查网络并重新更新")
									.setPositiveButton("确定", new DownloadErrorListener()).show();
						} else {
							Logger.lazy("没有下载完成");
							downloadDialog.show();
						}

					} else {
						// No download was ever started, so the payment fails with -19.
						payImpl.payListener.payFailed(payImpl.payParams, -19);
					}
				}
				return;
			} else if (!clientUpToDate) {
				Logger.lazy("new Installed Tv client");
				payIntent.putExtra("isNewClient", true);
			}
		}
		try {
			// Only when the host package is "com.egame.tv" does the intent get
			// FLAG_ACTIVITY_NEW_TASK; a lookup failure records -21 but the activity still starts.
			String packName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
			if (packName.equals("com.egame.tv")) {
				payIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
		} catch (PackageManager.NameNotFoundException e) {
			errorCode = -21;
			Logger.erro(e);
		}
		context.startActivity(payIntent);
	}

}
