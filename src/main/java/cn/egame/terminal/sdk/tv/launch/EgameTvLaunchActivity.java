/*
 * Launch screen shown before the game. onCreate reads the game id, channel id, launch activity and
 * control type from manifest meta-data, stores the ids for the event log, and wires the enter,
 * more and about buttons. After 2.5 s a CountdownTask hides the logo image and starts a one-second
 * Timer running countdownTask. Until countdownStarted is set, clicks and keys are ignored, and the
 * first accepted click or key cancels the countdown. Enter starts the configured game activity,
 * about shows AboutDialog, and more returns to or starts the client package. Package-private
 * fields are shared with CountdownTask, DownloadHandler and the tick task.
 */
package cn.egame.terminal.sdk.tv.launch;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import cn.egame.terminal.sdk.log.EgameAgent;
import cn.egame.terminal.sdk.tv.launch.task.DownloadRequest;
import cn.egame.terminal.sdk.tv.launch.task.SimpleThread;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class EgameTvLaunchActivity extends Activity implements View.OnClickListener {
    private static int STATE_IDLE = 1;
    private static int STATE_LOADING = 2;
    private static int STATE_READY = 3;
    private static int STATE_RUNNING = 4;
    private static int STATE_PAUSED = 5;
    private static int STATE_DONE = 6;
    private static int STATE_ERROR = 7;
    private static int STATE_CANCELLED = 8;

    private static int STATE_NONE = 0;

    private static final String TEMP_CLIENT_APK_NAME = "tempClient.apk";

    private static final String CLIENT_PACKAGE_NAME = "com.egame.tv";

    static String SERVER_URL = "http://api.launcher.example";

    private static final int TIMEOUT_MS = 15000;

    private static final String DEFAULT_DOWNLOAD_URL = "http://203.0.113.9/a/1347418608004/ClientForTV_13.apk";

    /**
     * Marker searched for in the client's version name; a client whose version name contains it
     * counts as having no launcher, and the more button is hidden.
     */
    private static final String NO_LAUNCHER_MARK = "NO_LAUNCHER";

    private Button enterButton;
    private Button moreButton;
    private Button aboutButton;

    private ImageView controlImage;

    ImageView controlTypeImage;

    /**
     * Starts at 1 and is replaced from EGAME_LAUNCH_CONTROL meta-data (2 when the key is missing);
     * it picks the drawable named control_ plus this number, e.g. 2 gives control_2.
     */
    private int controlType = 1;

    ImageView countTimeImage;

    /**
     * Scheduled once the startup delay ends. A TimerTask can be scheduled only once, so scheduling
     * this same instance on a second Timer throws IllegalStateException.
     */
    TimerTask countdownTask = new CountdownTickTask(this);

    /**
     * Null until the countdown starts; cancelCountdown calls cancel on it, so its callers first
     * check countdownStarted, which is set only after this field is assigned.
     */
    Timer countdownTimer;

    Context context;

    DownloadProgressDialog progressDialog;
    /**
     * Starts true; DownloadHandler reuses an existing dialog only when this is false.
     */
    boolean progressDialogCreated = true;

    SimpleThread downloadThread;

    // 配置文件相关
    private String launchActivity;
    private int gameId;

    /**
     * Static so LaunchUtils.getDeviceInfo can put it into every event map; null until onCreate
     * finds egame_channel_id meta-data, with the cid_ text removed.
     */
    public static String channelId;

    /**
     * Set only after countdownTimer exists; onClick and onKeyDown return early until then, so
     * input during the first 2.5 s is dropped and keys are consumed.
     */
    boolean countdownStarted;

    int countdownSeconds = 3;
    File apkFile;

    /**
     * Logs the top activity of up to five running tasks and returns the first task's top activity
     * as text, or null when the system gives no list.
     */
    private static String getTopActivityName(Activity currentActivity) {
        String topActivity = null;
        // 获取当前屏幕的TopActivity
        ActivityManager activityManager = (ActivityManager) currentActivity
                .getSystemService(Context.ACTIVITY_SERVICE);
        // 获得前5个任务栈
        List<RunningTaskInfo> list = activityManager.getRunningTasks(5);
        if (list != null) {
            for (int i = 0; i < list.size(); i++)
                Logger.log(" Task.No" + i + " = " + list.get(i).topActivity.toString());
            topActivity = list.get(0).topActivity.toString();
        }
        return topActivity;
    }

    private void hideMoreButtonIfNoClient() {
        // 未安装客户端或客户端不带启动器时，隐藏更多游戏按钮
        int clientVersionCode = LaunchUtils.getClientVersionCode(context);
        String clientVersionName = LaunchUtils.getClientVersionName(context);
        if ((clientVersionCode == 0) || (clientVersionName.contains(NO_LAUNCHER_MARK))) {
            moreButton.setVisibility(View.INVISIBLE);
            // INVISIBLE alone keeps the button's space; zeroing the layout width also removes it
            // from the row.
            moreButton.getLayoutParams().width = 0;
        }
    }

    /**
     * Starts a SimpleThread that runs a DownloadRequest for the URL, with a DownloadCallback bound
     * to this activity; these are the same steps DownloadHandler takes after showing its dialog.
     */
    private void startDownload(String url) {
        DownloadCallback callback = new DownloadCallback(this);
        DownloadRequest request = new DownloadRequest(url, null, callback);
        downloadThread = new SimpleThread(request);
        downloadThread.start();
    }

    /**
     * Repeats the listener, focus, image and countdown setup that onCreate performs; the buttons
     * must already be found, since they are dereferenced here.
     */
    private void initViews() {
        enterButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        aboutButton.setOnClickListener(this);

        enterButton.requestFocus();

        controlTypeImage = findViewById(ResourceUtil.getResourceId(this, "control_type", 0));
        controlTypeImage.setImageResource(ResourceUtil.getResourceId(this, "egame_tv_sdk_launch_logo_bg", 4));

        controlImage = findViewById(ResourceUtil.getResourceId(this, "imageView1", 0));
        controlImage.setImageResource(ResourceUtil.getResourceId(context, "control_"
                + controlType, 4));

        countdownStarted = false;
        new Handler().postDelayed(new CountdownTask(this), 2500L);
    }

    /**
     * Same steps as CountdownTask.run: the first tick comes one second after scheduling, then
     * every second on the Timer's own thread, not the UI thread.
     */
    private void startCountdown() {
        controlTypeImage.setVisibility(View.GONE);
        countdownTimer = new Timer();
        countdownTimer.schedule(countdownTask, 1000, 1000);
        countdownStarted = true;
    }

    /**
     * Starts launchActivity inside this app's package with CLEAR_TOP, reports g_launch_game, then
     * finishes this screen. Any exception, such as a class name that matches no activity, ends in
     * a toast and leaves the launch screen open.
     */
    final void launchGame() {
        try {
            Intent intent = new Intent();
            intent.setClassName(context, launchActivity);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

            LaunchUtils.reportEvent(context, "g_launch_game", LaunchUtils.getDeviceInfo(context), "启动界面");

            finish();
        } catch (Exception e) {
            Logger.log("配置游戏入口异常");
            Toast.makeText(context, "配置游戏入口异常", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stops future ticks and hides the count image; countdownTimer must be non-null, which holds
     * once countdownStarted is true.
     */
    private void cancelCountdown() {
        Logger.log("cancel 倒计时");
        countdownTimer.cancel();
        countTimeImage.setVisibility(View.INVISIBLE);
    }

    /**
     * The DownloadHandler is created here and bound to the calling thread's looper, so messages
     * sent to it from the fetch thread are handled back on that thread.
     */
    private void fetchClientConfig() {
        DownloadHandler handler = new DownloadHandler(this);
        new Thread(new ClientConfigFetchTask(this, handler)).start();
    }

    @Override
    public void onClick(View v) {
        if (!countdownStarted)
            return;

        // Any accepted click stops the countdown first, even when the checks below then reject it.
        cancelCountdown();

        // Both ids are checked before any button action, so a missing game id or channel id blocks
        // all three buttons.
        if (gameId == 0) {
            Logger.log("没有配置游戏GAME_ID");
            Toast.makeText(context, "没有配置GAME_ID", Toast.LENGTH_SHORT).show();
            return;
        }

        if (channelId == null) {
            Logger.log("没有配置渠道号");
            Toast.makeText(context, "没有配置渠道号", Toast.LENGTH_SHORT).show();
            return;
        }

        // v may also be the focused view passed from onKeyDown; a view matching none of the three
        // ids only cancels the countdown.
        if (v.getId() == enterButton.getId()) {
            Logger.log("进入游戏");
            if (TextUtils.isEmpty(launchActivity)) {
                Logger.log("没有配置游戏入口");
                Toast.makeText(context, "没有配置游戏入口", Toast.LENGTH_SHORT).show();
            } else {
                launchGame();
            }
        } else if (v.getId() == aboutButton.getId()) {
            Logger.log("关于我们");
            new AboutDialog(context).show();
            LaunchUtils.reportEvent(context, "g_launch_about", LaunchUtils.getDeviceInfo(context), "启动界面");
        } else if (v.getId() == moreButton.getId()) {
            Logger.log("更多游戏");

            // 通过启动互联网游戏中心客户端实现
            Logger.log("在客户端内，直接调用启动客户端");
            // 若任务栈中上一个任务为客户端，则直接关闭当前游戏，不再启动客户端
            try {
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                List<RunningTaskInfo> taskList = am.getRunningTasks(5);
                if (taskList != null) {
                    for (int i = 0; i < taskList.size(); i++) {
                        Logger.log(" Task.No" + i + " = " + taskList.get(i).topActivity.toString());
                    }
                    // Index 1 is the task just below the current one; with fewer than two tasks,
                    // or another package there, the client is started instead.
                    if ((taskList.size() >= 2)
                            && (taskList.get(1).topActivity.getPackageName().equals(CLIENT_PACKAGE_NAME))) {
                        Logger.log("堆栈内为客户端，直接关闭当前游戏");
                        ((Activity) context).finish();
                        return;
                    }
                }
            } catch (Exception e) {
                // Any failure while reading the task list falls through to launching the client.
                Logger.log("发生异常，直接启动客户端");
            }
            // The more button is hidden when the client version code is 0, so this path is reached
            // with the client package installed.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(CLIENT_PACKAGE_NAME);
            context.startActivity(intent);

            LaunchUtils.reportEvent(context, "g_launch_more", LaunchUtils.getDeviceInfo(context), "启动界面");

            ((Activity) context).finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context is this activity; the other classes reach it through this field, and onClick
        // casts it back to Activity.
        context = this;
        setContentView(ResourceUtil.getResourceId(context, "egame_sdk_tv_launch_layout", 2));
        // Missing keys give debug off, control type 2, game id 0 and a null launch activity; if
        // the lookup throws, the fields keep their initial values, e.g. control type 1.
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info != null && info.metaData != null) {
                Logger.debugEnabled = info.metaData.getBoolean("EGAME_SDK_DEBUG", false);
                controlType = info.metaData.getInt("EGAME_LAUNCH_CONTROL", 2);
                launchActivity = info.metaData.getString("EGAME_LAUNCH_ACTIVITY");
                gameId = info.metaData.getInt("EGAME_LAUNCH_GAMEID", 0);
                // Read as Object because the meta-data value may be a number or a string;
                // String.valueOf handles both, and cid_123 becomes 123.
                Object channel = info.metaData.get("egame_channel_id");
                channelId = channel == null ? null : String.valueOf(channel);
                // 去掉渠道号的 "cid_" 前缀
                if (channelId != null && channelId.startsWith("cid_")) {
                    Logger.log("replace");
                    channelId = channelId.replace("cid_", "");
                }
            }
        } catch (Exception e) {}

        // Event logging is set up only when both ids are present; commit writes synchronously, so
        // app_key (the game id as text), channel_id and from are stored before game_start is
        // reported.
        if (gameId == 0) {
            Logger.log("没有配置游戏GAME_ID");
            Toast.makeText(context, "没有配置GAME_ID", Toast.LENGTH_SHORT).show();
        } else if (channelId == null) {
            Logger.log("没有配置渠道号");
            Toast.makeText(context, "没有配置渠道号", Toast.LENGTH_SHORT).show();
        } else {
            SharedPreferences.Editor appKeyEditor = context.getSharedPreferences("cn_egame_sdk_log", Context.MODE_PRIVATE).edit();
            appKeyEditor.putString("app_key", "" + gameId);
            appKeyEditor.commit();
            SharedPreferences.Editor channelEditor = context.getSharedPreferences("cn_egame_sdk_log", Context.MODE_PRIVATE).edit();
            channelEditor.putString("channel_id", channelId);
            channelEditor.commit();
            SharedPreferences.Editor fromEditor = context.getSharedPreferences("cn_egame_sdk_log", Context.MODE_PRIVATE).edit();
            fromEditor.putString("from", "tv_game");
            fromEditor.commit();
            LaunchUtils.reportEvent(context, "game_start", LaunchUtils.getDeviceInfo(context), "启动界面");
        }

        enterButton = findViewById(ResourceUtil.getResourceId(this, "btn_enter", 0));
        moreButton = findViewById(ResourceUtil.getResourceId(this, "btn_more", 0));
        aboutButton = findViewById(ResourceUtil.getResourceId(this, "btn_about", 0));
        countTimeImage = findViewById(ResourceUtil.getResourceId(this, "count_time_img", 0));

        // Needs moreButton, so it must follow the findViewById calls.
        hideMoreButtonIfNoClient();

        enterButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        aboutButton.setOnClickListener(this);

        enterButton.requestFocus();

        // The logo background covers this image until the countdown starts and hides it.
        controlTypeImage = findViewById(ResourceUtil.getResourceId(this, "control_type", 0));
        controlTypeImage.setImageResource(ResourceUtil.getResourceId(this, "egame_tv_sdk_launch_logo_bg", 4));

        controlImage = findViewById(ResourceUtil.getResourceId(this, "imageView1", 0));
        controlImage.setImageResource(ResourceUtil.getResourceId(context, "control_"
                + controlType, 4));

        countdownStarted = false;
        // Posted to the main looper; after 2.5 s CountdownTask schedules the timer, so the first
        // tick arrives at about 3.5 s.
        new Handler().postDelayed(new CountdownTask(this), 2500L);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        Logger.log("监听key " + keyCode);
        // Until the countdown starts every key, back included, is consumed by returning true.
        if (!countdownStarted)
            return result;

        // cancelCountdown hides the count image, so only the first key after the countdown starts
        // cancels it; later keys skip this step.
        if (countTimeImage.getVisibility() == View.VISIBLE) {
            cancelCountdown(); // 只要按键就取消倒计时
        }
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {// 返回退出
            Logger.log("点击返回退出");
            finish();
        } else if (keyCode == KeyEvent.KEYCODE_BUTTON_A && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Button A acts as a click on whichever view has focus, which is one of the buttons
            // since enter takes focus at start.
            View currentFocusView = this.getWindow().getDecorView().findFocus();
            onClick(currentFocusView);
        } else if (keyCode == KeyEvent.KEYCODE_BUTTON_B && event.getAction() == KeyEvent.ACTION_DOWN) {// 返回退出
            Logger.log("点击B键返回退出");
            // Re-enters onKeyDown as KEYCODE_BACK with the same ACTION_DOWN event, so B ends in
            // finish() just like back.
            result = this.onKeyDown(KeyEvent.KEYCODE_BACK, event);
        } else {
            // Other keys, such as D-pad focus moves between the buttons, get the default handling.
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with EgameAgent.onResume below; the pause call also passes freshly built device
        // info.
        EgameAgent.onPause(context, LaunchUtils.getDeviceInfo(context));
    }

    @Override
    protected void onResume() {
        super.onResume();
        EgameAgent.onResume(context);
    }

}
