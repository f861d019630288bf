/*
 * Home screen that opens either the app selection screen or the password settings screen. Its
 * options menu has a "more" entry and a feedback entry. The "more" entry opens a market search
 * when the CLOSE_LOCK preference is true and broadcasts Constant.MORE when it is false. Feedback
 * goes through a confirm dialog and then hands a prepared mail to whichever app handles the mailto
 * intent. The back key must be pressed twice to leave.
 */
package com.sollanix.AppliGuardMan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.menue.adlibs.openxad.OpenXAdView;

/**
 * 首页
 */
public class MainMenuActivity extends Activity implements View.OnClickListener {

	private Button selectApp;

	private Button setting;

	/**
	 * Counts back presses. It is only reset when it reaches 2, so within one instance any two
	 * presses close the screen, however far apart they are.
	 */
	private int count = 0;

	private static final String TAG = "MainMenuActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainmenu);

		initView();
		
		// 广告嵌入
        LinearLayout l1 = new LinearLayout(this);
        l1.addView(new OpenXAdView(this,null));
        
        ViewGroup vg = (ViewGroup)this.findViewById(R.id.openxad);
        vg.addView(l1);
	}

	private void initView() {
		selectApp = (Button) this.findViewById(R.id.btn_selectapp);
		setting = (Button) this.findViewById(R.id.btn_setting);
		selectApp.setOnClickListener(this);
		setting.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 1 and 2 are the values matched in onOptionsItemSelected.
		menu.add(0, 1, 0, getResources().getString(R.string.more)).setIcon(
				R.drawable.more);
		menu.add(0, 2, 0, getResources().getString(R.string.feedback))
				.setIcon(R.drawable.feedback);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			// more更多界面，如果锁已经关闭那么打开市场界面，否则发送广播
			SharedPreferences pre = getSharedPreferences(
					Constant.APPLOCK, MODE_PRIVATE);
			// When the preference is missing, the default from Constant decides the branch.
			boolean isCloseLock = pre.getBoolean(Constant.CLOSE_LOCK, Constant.CLOSE_LOCK_DEF);
			if (isCloseLock) {
				Uri uri = Uri.parse("market://search?q=pub:\"Sample Publisher\"");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			} else {
				sendBroadcast(new Intent(Constant.MORE));
			}
			break;
		case 2:
			feedback();// 发送反馈
			break;
		}
		return true;
	}

	private void feedback() {
		new AlertDialog.Builder(this)
				.setTitle(getText(R.string.feedback))
				.setMessage(getText(R.string.feedback_info))
				.setPositiveButton(getText(R.string.feedback_send),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								feedbackSend();
							}
						})
				.setNegativeButton(getText(R.string.feedback_close),
						new DialogInterface.OnClickListener() {
							// The close button does nothing beyond the dialog's own dismissal.
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).show();
	}

	private void feedbackSend() {
		Intent intent = new Intent(Intent.ACTION_SENDTO);
		Uri data = Uri.parse("mailto:support@feedback.example");
		intent.setData(data);
		intent.putExtra("subject", "AppliGuardMan feedback");
		StringBuffer sb = new StringBuffer();
		// The body starts with the device model, SDK level and release joined by underscores, as
		// in MODEL_SDK_RELEASE, followed by a newline and the declaration text.
		sb.append(Build.MODEL).append("_");
		sb.append(Build.VERSION.SDK).append("_");
		sb.append(Build.VERSION.RELEASE);
		sb.append("\n");
		sb.append(getText(R.string.feedback_declaration));
		intent.putExtra("body", sb.toString());
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (++count == 2) {
				count = 0;
				finish();
			} else {
				Toast.makeText(this,
						getResources().getString(R.string.more_exit),
						Toast.LENGTH_SHORT).show();
			}
		}
		// Returns false for every key without calling super.
		return false;
	}

	public void onClick(View v) {
		if (v.getId() == R.id.btn_selectapp) {
			startActivity(new Intent(this, SelectAppActivity.class));
		} else if (v.getId() == R.id.btn_setting) {
			// 密码设置界面
			startActivity(new Intent(this, Setting.class));
		}
	}

	protected void onPause() {
		super.onPause();
	}

	protected void onResume() {
		super.onResume();
	}

	protected void onDestroy() {
		super.onDestroy();
	}
}
