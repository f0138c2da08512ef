package itv.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the TV box's consume service (action "itv.service.consume"): its binder gives the user id
 * of the account signed in on the box, which a test sets in userId (null: nobody signed in).
 */
public class ConsumeService extends Service {
	public static String userId;

	@Override
	public IBinder onBind(Intent intent) {
		return new IConsumeService.Stub() {
			@Override
			public String getUserId() {
				return userId;
			}
		};
	}
}
