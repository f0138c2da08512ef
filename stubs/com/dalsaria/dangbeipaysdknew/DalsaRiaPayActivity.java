package com.dalsaria.dangbeipaysdknew;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for the billing provider's pay screen. It shows the order it was started with
 * (extras PID, Pname, Pprice, Pdesc, Pchannel, order, extra, isContract) and stays open until it
 * is closed (Back, or DalsaRiaPayManager.closePayWindow()). Then it answers RESULT_CANCELED
 * (unpaid), unless a test's own call to {@link #payOpenScreen()} paid the open screen: then
 * RESULT_OK with int extra "back" (1) and String extra "Out_trade_no" (the order it got).
 */
public class DalsaRiaPayActivity extends Activity {

    private static DalsaRiaPayActivity instance;

    /** The open pay screen, or null when none is open (or it is closing). */
    public static DalsaRiaPayActivity getInstance() {
        return instance == null || instance.isFinishing() ? null : instance;
    }

    /** Test-only: the user pays the order of the open screen. Returns false when none is open. */
    public static boolean payOpenScreen() {
        DalsaRiaPayActivity screen = getInstance();
        if (screen == null) {
            return false;
        }
        Intent data = new Intent();
        data.putExtra("back", 1);
        data.putExtra("Out_trade_no", screen.getIntent().getStringExtra("order"));
        screen.setResult(RESULT_OK, data);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // unpaid until a test pays; the result is delivered when the screen is closed
        setResult(RESULT_CANCELED);
        Intent in = getIntent();
        TextView view = new TextView(this);
        view.setText(in.getStringExtra("Pname") + "  ¥" + in.getStringExtra("Pprice") + "\n"
                + in.getStringExtra("Pdesc") + "\n" + in.getStringExtra("PID") + " / " + in.getStringExtra("order"));
        setContentView(view);
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
