/*
 * Builds a title-less privacy agreement dialog whose layout is set in the constructor, and which
 * the back key or an outside touch cannot dismiss.
 */
package com.lorvivel;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;

import com.renlazo.tp.R;

/**
 * 隐私协议对话框，布局在构造时设置，以便显示前查找其中的控件
 */
public class PrivacyDialog extends Dialog {

    public PrivacyDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_privacy);
        setCancelable(false);
    }
}
