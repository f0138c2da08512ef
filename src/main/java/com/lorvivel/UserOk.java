/*
 * Gates the app on privacy consent. Three seconds after the start screen shows, it checks whether
 * consent was given for the current app version, then either opens Pay directly or asks first. The
 * choice and the version code it was given for are saved through SPUtil, so a new version code
 * makes the dialog appear again. Accepting starts Pay and finishes this activity; refusing saves
 * the refusal and finishes. showPrivacy is a second, custom-layout form of the same prompt with
 * highlighted clickable terms. The static instance, set in onCreate, is what the dialogs use to
 * start Pay.
 */
package com.lorvivel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.renlazo.tp.R;

public class UserOk extends Activity {
    public  static UserOk instance;
    /**
     * Preference keys: whether consent was given, and the app version code it was given for.
     */
    public static String SP_PRIVACY = "sp_privacy";
    public static String SP_VERSION_CODE = "sp_version_code";
    public static boolean isCheckPrivacy = false;
    public static long currentVersionCode;
    public static long versionCode;
    /**
     * Holds the delayed consent check so onDestroy can cancel it.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.firstlayout);
        instance = this;
        //3秒后检查隐私协议
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Passes the static instance, which is this activity because onCreate set it
                // before posting.
                startDialog(instance);
            }
        },3000);
    }

    /**
     * The dialog is not cancellable, so back or an outside tap cannot close it without a choice.
     * It is built on instance, while the answer is saved through the given activity.
     */
    public static void showConsentDialog(final Activity activity){
        AlertDialog.Builder builder = new AlertDialog.Builder(instance);
        builder.setTitle("个人隐私保护指引");//设置标题
        builder.setMessage("感谢您对本公司游戏的支持，我们非常重视您的个人信息和隐私保护。在体验我们的游戏前请仔细阅读完整版的《用户协议》和《隐私政策》中所有有的条款。");
        builder.setCancelable(false);//设置对话框是否可取消
        //同意
        builder.setPositiveButton("同意", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The version code is stored with the answer so startDialog skips the prompt only
                // while the app version stays the same.
                SPUtil.put(activity,SP_VERSION_CODE,currentVersionCode);
                SPUtil.put(activity,SP_PRIVACY,true);
                Intent intent = new Intent(instance, Pay.class);
                instance.startActivity(intent);
                instance.finish();
            }
        });
        //使用中立（Neutral）按钮表示对话框的提醒性动作，这样用户不想执行对话框的positive和negative动作，但想执行一个动作
        builder.setNeutralButton("隐私协议", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                openUrl(activity,"http://203.0.113.10:8086/privacy/user_agreement.html");
                // Any AlertDialog button closes the dialog, so it is rebuilt and shown again; this
                // keeps the user from getting past it after reading the agreement.
                showConsentDialog(activity);
            }
        });
        //退出
        builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // A refusal is stored as false, so the next start shows the dialog again.
                SPUtil.put(activity,SP_VERSION_CODE,currentVersionCode);
                SPUtil.put(activity,SP_PRIVACY,false);
                activity.finish();
            }
        }).show();
    }

    /**
     * 隐私政策
     */
    public static void startDialog(final Activity activity){
        currentVersionCode = AppUtil.getAppVersionCode(activity);
        // The defaults 0L and false cover a first start with nothing stored, and they match the
        // casts to long and boolean.
        versionCode = (long) SPUtil.get(activity, SP_VERSION_CODE, 0L);
        isCheckPrivacy = (boolean) SPUtil.get(activity, SP_PRIVACY, false);
        // Example: stored code 3, privacy true and current code 3 go straight to Pay. After an
        // update to code 4 the codes differ, so the dialog shows again.
        if (isCheckPrivacy && (versionCode==currentVersionCode)){
            Intent intent = new Intent(instance, Pay.class);
            instance.startActivity(intent);
            instance.finish();
        }else {
            showConsentDialog(activity);
        }

    }




    /**
     * Shows the consent prompt in a PrivacyDialog layout instead of an AlertDialog; its enter and
     * exit buttons save the same two preferences as showConsentDialog.
     */
    public static void showPrivacy(final Activity activity) {

        final PrivacyDialog dialog = new PrivacyDialog(activity);

        final TextView tv_privacy_tips = dialog.findViewById(R.id.tv_privacy_tips);
        TextView btn_exit = dialog.findViewById(R.id.btn_exit);
        TextView btn_enter = dialog.findViewById(R.id.btn_enter);
        dialog.show();
        String tips = activity.getResources().getString(R.string.privacy_tips);
        String key1 = activity.getResources().getString(R.string.privacy_tips_key1);
        String key2 = activity.getResources().getString(R.string.privacy_tips_key2);
        // Both keys must occur in the tips text; each colour, size and click span covers only
        // their first occurrence.
        int key1Index = tips.indexOf(key1);
        int key2Index = tips.indexOf(key2);
        SpannableString spanStr = new SpannableString(tips);
        ForegroundColorSpan span = new ForegroundColorSpan(activity.getResources().getColor(R.color.colorRed));
        spanStr.setSpan(span, key1Index, key1Index + key1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ForegroundColorSpan span2 = new ForegroundColorSpan(activity.getResources().getColor(R.color.colorBlue));
        spanStr.setSpan(span2, key2Index, key2Index + key2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // With dip set to true, 18 is read as density-independent pixels rather than raw pixels.
        AbsoluteSizeSpan span3 = new AbsoluteSizeSpan(18,true);
        spanStr.setSpan(span3, key1Index, key1Index + key1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        AbsoluteSizeSpan span4 = new AbsoluteSizeSpan(18,true);
        spanStr.setSpan(span4, key2Index, key2Index + key2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // Returning false lets every key still reach the dialog's normal handling; a right press
        // also turns the whole tips text red.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                Log.d("dog","keycode="+keyCode);
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
                    Log.d("dog","1111111");
                    tv_privacy_tips.setTextColor(activity.getResources().getColor(R.color.colorRed));
                }
                return false;
            }
        });

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openUrl(activity,"http://203.0.113.10:8086/privacy/user_agreement.html");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                //去除超链接的下划线
                ds.setUnderlineText(false);
            }
        };

        // Both clickable ranges open the same agreement page.
        spanStr.setSpan(clickableSpan,key1Index, key1Index + key1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openUrl(activity,"http://203.0.113.10:8086/privacy/user_agreement.html");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };

        spanStr.setSpan(clickableSpan2,key2Index, key2Index + key2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        //去掉点击效果
        tv_privacy_tips.setHighlightColor(Color.TRANSPARENT);
        // Without LinkMovementMethod the TextView would not pass clicks to the ClickableSpans.
        tv_privacy_tips.setMovementMethod(LinkMovementMethod.getInstance());
        tv_privacy_tips.setText(spanStr);
        //获取当前屏幕
        WindowManager m = activity.getWindowManager();
        Display d = m.getDefaultDisplay();
        //获取对话框当前的参数值
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        //宽度设置屏幕宽度的0.8
        p.width = (int) (d.getWidth() * 0.8);
        // Example: on a display 1920 pixels wide the dialog becomes 1536 pixels wide.
        dialog.getWindow()
                .setAttributes(p);
        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                SPUtil.put(activity,SP_VERSION_CODE,currentVersionCode);
                SPUtil.put(activity,SP_PRIVACY,false);
                activity.finish();
            }
        });

        btn_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                SPUtil.put(activity,SP_VERSION_CODE,currentVersionCode);
                SPUtil.put(activity,SP_PRIVACY,true);
                Intent intent = new Intent(instance, Pay.class);
                instance.startActivity(intent);
                instance.finish();
            }
        });
    }

    /**
     * Relies on an installed app handling ACTION_VIEW for the URL; startActivity throws
     * ActivityNotFoundException if none does.
     */
    public static void openUrl(Activity activity,String url){
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        activity.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Drops the pending consent check posted in onCreate, so startDialog never runs after this
        // activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("dog","keyCode=="+keyCode +"---event=="+event);
        return super.onKeyDown(keyCode, event);
    }
}
