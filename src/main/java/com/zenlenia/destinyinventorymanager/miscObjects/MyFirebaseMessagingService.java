/*
 * Listens for Firebase data messages. When one has a vaultkey1 key and any value equal to
 * forcelogout, it clears the stored access and refresh tokens and starts LoginActivity. That work
 * is posted to a Handler created in onCreate, which runs on the main thread, because
 * onMessageReceived is called on a background thread.
 */
package com.zenlenia.destinyinventorymanager.miscObjects;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.widget.Toast;

import com.zenlenia.destinyinventorymanager.activities.LoginActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
	Handler handler;

	@Override
	public void onCreate() {
		handler = new Handler();
		super.onCreate();
	}

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		if (remoteMessage.getData().size() > 0) {
			if (remoteMessage.getData().containsKey("vaultkey1")) {
				// containsValue checks every value in the data map, not only the vaultkey1 entry.
				if (remoteMessage.getData().containsValue("forcelogout")) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(MyFirebaseMessagingService.this, "Session expired. Please log in again.", Toast.LENGTH_LONG).show();
							SharedPreferences prefs = MyFirebaseMessagingService.this.getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = prefs.edit();
							editor.putString("access_token", "");
							editor.putString("refresh_token", "");
							// commit writes to storage right away, so the tokens are already empty
							// when LoginActivity is launched.
							editor.commit();
							Intent i = new Intent(getApplicationContext(), LoginActivity.class);
							// NEW_TASK is needed because the activity is started from a service
							// context, not from an activity.
							i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(i);
						}
					});
				}
			}
		}
	}

	private void runOnUiThread(Runnable runnable) {
		handler.post(runnable);
	}
}
