/*
 * Unity host activity that sets up GameMatch on creation and passes Buy requests, by tool code, to
 * Pay.payIn; PayRunnable reads thisActivity.
 */
package com.renlazo.snakertournamentpurchase;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;
import cn.zendarel.gamehalltv.match.GameMatch;
import com.lorvivel.Pay;

public class MainActivity extends UnityPlayerActivity {
    Activity thisActivity;
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
	thisActivity = this;
	GameMatch.init(this);
    }

	 public void Buy(String str)
	{
		Pay.payIn(str);
	}

}
