/*
 * Full-screen dialog that shows the asset game_help.png over a transparent window. Back does not
 * dismiss it; it closes only on Enter or the D-pad center key.
 */
package com.game;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * 全屏帮助对话框，显示遥控器按键说明图片，按确认键关闭。
 *
 */
public class TvHelpDialog extends AlertDialog {

	/**
	 * Loads the image the same way StartActivity does, logging and returning null when the file
	 * cannot be opened.
	 */
	public Bitmap getGameHelpImage() {
		Bitmap bm = null;
		InputStream is = null;
		AssetManager am = getContext().getResources().getAssets();
		try {
			is = am.open("game_help.png");
			bm = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {			
			Log.e("tv_sdk", "assets目录下game_help.png图片不存在。");
		}
		return bm;
	}	
	public TvHelpDialog(Context context) {
		super(context);
	}	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
// 全屏
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);		
		// 显示帮助
		ImageView gameHelp = new ImageView(getContext());
		gameHelp.setBackgroundResource(android.R.color.transparent);
		gameHelp.setImageBitmap(getGameHelpImage());
		// Blocks Back and touches outside the dialog. The explicit cancel() calls in onKeyDown
		// still close it.
		setCancelable(false);
		setContentView(gameHelp, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_ENTER) {
	        // 关闭帮助
			cancel();
	        return true;
	    }

		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			// 关闭帮助
			cancel();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

}
