/*
 * Turns a tool code into a product id, price and name, opens the pay activity with them, and
 * reports a successful result back to Unity. payIn fills the static fields and then calls pay,
 * which reads those fields to build the intent. onActivityResult later reads methodParam, so all
 * three steps share that static state. pay starts the activity through instance, which onCreate
 * sets, so it works only after this activity has been created.
 */
package com.lorvivel;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.dalsaria.dangbeipaysdknew.DalsaRiaPayActivity;
import com.unity3d.player.UnityPlayer;
import com.renlazo.snakertournamentpurchase.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 当贝支付
 */

public class Pay extends MainActivity {
    public static  String gameObject = "";
    public static  String pid = "";
    public static  String price = "1";
    public static String methodParam;

    public static Pay instance;
    @Override
    protected void onCreate(Bundle bundle){
        super.onCreate(bundle);
        instance = this;
    }

    public static void payIn(String message){
        // Kept so onActivityResult can hand the same code back to Unity once payment succeeds.
        methodParam = message;
        Log.d("dog","================================================被调用了！！！！！！！！！！！"+message);
        // A code other than TOOL1 to TOOL5 leaves pid, price and gameObject as the last call set
        // them (at first empty, "1" and empty), and pay still runs with those values.
        if ("TOOL1".equals(message)){
            pid = "1201494";
            price = "0.5";
            gameObject = "20金币";
        }
        if ("TOOL2".equals(message)){
            pid = "1201495";
            price = "1";
            gameObject = "150金币";
        }
        if ("TOOL3".equals(message)){
            pid = "1201497";
            price = "1.5";
            gameObject = "300金币";
        }
        if ("TOOL4".equals(message)){
            pid = "1201498";
            price = "2";
            gameObject = "500金币";
        }
        if ("TOOL5".equals(message)){
            pid = "1201499";
            price = "3";
            gameObject = "800金币";
        }

        pay();
    }
    //支付方法的调用
    public static  void pay(){
        Intent intent = new Intent();
        intent.setClass(instance,DalsaRiaPayActivity.class);
        intent.putExtra("PID",pid);
        intent.putExtra("Pname",gameObject);
        intent.putExtra("Pprice",price);
        intent.putExtra("Pdesc","获得"+gameObject);
        intent.putExtra("Pchannel","DB_znds_pay ");
        // The order number is local time as month, day, 12-hour hour, minute and second; for
        // example, 5 March at 14:07:09 gives 0305020709.
        intent.putExtra("order",new SimpleDateFormat("MMddhhmmss").format(new Date()));
        intent.putExtra("extra","xiangqianchong");
        intent.putExtra("isContract","0");
        // onActivityResult looks for request code 0 to tell this payment's result apart.
        instance.startActivityForResult(intent,0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d("start","resultCode"+"===="+resultCode);
        Log.d("start","requestCode"+"===="+requestCode);
        // Only request 0 returning RESULT_OK counts as paid; any other result, including a
        // cancelled activity, shows the failure toast and sends nothing to Unity.
        if(requestCode == 0 && resultCode == RESULT_OK){
            Bundle extras = data.getExtras();
            int back = extras.getInt("back");
            String Out_trade_no = extras.getString("Out_trade_no");
            // Unity receives the original tool code, not the product id.
            UnityPlayer.UnitySendMessage("AndroidSDKManager", "PaySuccess", methodParam);
            Toast.makeText(instance, "支付成功", Toast.LENGTH_SHORT).show();
            Log.d("start","PaySuccess"+"=="+back);
        }else{
            Toast.makeText(instance, "支付失败", Toast.LENGTH_SHORT).show();
        }

    }

}
