/*
 * Shows no screen of its own. It sets CLOSE_LOCK to false so locking is on, starts AppLockService,
 * finishes itself, and then launches the home screen as a new task.
 */
package com.sollanix.AppliGuardMan;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

public class StartUpActivity extends Activity {

	private static final String HOME = Intent.ACTION_MAIN;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		SharedPreferences.Editor editor=getSharedPreferences(Constant.APPLOCK, MODE_PRIVATE).edit();
		editor.putBoolean(Constant.CLOSE_LOCK, false);
		editor.commit();
		
		startService(new Intent(StartUpActivity.this, AppLockService.class));
		finish();
		Intent home = new Intent(HOME);
		home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		home.addCategory(Intent.CATEGORY_HOME);
		startActivity(home);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
