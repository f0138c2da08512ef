/*
 * Shows the asset image game_help.png full screen. When Enter or the D-pad center key is pressed,
 * it starts the activity held in gameActivity and finishes itself, so Back does not return here.
 */
package com.game;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorvivel.Pay;

import java.io.IOException;
import java.io.InputStream;

/**
 * 进入游戏前的欢迎界面，显示遥控器按键说明图片，按确认键进入游戏。
 *
 */
public class StartActivity extends Activity {

	/**
	 * Activity opened when the player confirms; here it is the Pay class.
	 */
	private Class<?> gameActivity =Pay.class;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 显示帮助
		ImageView gameHelp = new ImageView(this);
		// A null bitmap from a missing asset leaves the view empty instead of failing.
		gameHelp.setImageBitmap(getGameHelpImage());
		setContentView(gameHelp, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
	}	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
	    if (keyCode == KeyEvent.KEYCODE_ENTER) {
	        // 进入Activity
			Intent it = new Intent();
			it.setClass(this, gameActivity);
			startActivity(it);
			finish();
	        return true;
	    }

		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			// 进入Activity
			Intent it = new Intent();
			it.setClass(this, gameActivity);
			startActivity(it);
			finish();
			return true;
		}

		// Other keys, such as Back, get the default Activity handling.
		return super.onKeyDown(keyCode, event);
	}

	public Bitmap getGameHelpImage() {
		Bitmap bm = null;
		InputStream is = null;
		AssetManager am = getResources().getAssets();
		try {
			is = am.open("game_help.png");
			// decodeStream returns null when the data is not a decodable image. A missing file is
			// logged and also yields null.
			bm = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {			
			Log.e("tv_sdk", "assets目录下game_help.png图片不存在。");
		}
		return bm;
	}	
	
}
