/*
 * Changes the four-digit numeric password in two steps within one activity. The first layout asks
 * for the current password, and only a match swaps in the second layout, where the new password is
 * typed twice and saved to shared preferences. Wrong entries raise a failure count that is loaded
 * from and written back to the same preferences the other lock screens use. Reaching the limit
 * records the time and closes the screen. onPause does the write-back, so the count survives
 * leaving the activity.
 */
package com.sollanix.AppliGuardMan;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.menue.adlibs.openxad.OpenXAdView;

/**
 * 数字密码
 * 
 */
public class DigitalPwdActivity extends Activity implements View.OnClickListener {

	private Button next;
	private Button finish;
	private EditText oldPwd;
	private EditText newPwd;
	private EditText newPwdAgain;
	private SharedPreferences pre;
	/**
	 * Starts from the persisted count in initView, so failures made on other screens carry over
	 * here.
	 */
	private int failureCount = 0;

	/**
	 * -1 means no lockout happened during this visit; onPause overwrites the stored time only when
	 * this has been set.
	 */
	private long lastTime = -1;

	private static final String TAG = "DigitalPwdActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.digitalpwd1);
		pre = getSharedPreferences(Constant.APPLOCK,
				MODE_PRIVATE);
		initView();
	}

	private void initView() {
		oldPwd = (EditText) this.findViewById(R.id.et_old_pwd);
		next = (Button) this.findViewById(R.id.btn_next);
		next.setOnClickListener(this);
		failureCount = pre.getInt(Constant.FAILURE_COUNT, Constant.FAILURE_COUNT_DEF);
		
		// 广告嵌入
        LinearLayout l1 = new LinearLayout(this);
        l1.addView(new OpenXAdView(this,null));
        
        ViewGroup vg = (ViewGroup)this.findViewById(R.id.openxad);
        vg.addView(l1);
	}

	private void initSecondView() {
		setContentView(R.layout.digitalpwd2);
		finish = (Button) this.findViewById(R.id.btn_finish);
		newPwd = (EditText) this.findViewById(R.id.et_new_pwd);
		newPwdAgain = (EditText) this.findViewById(R.id.et_new_pwd_again);
		finish.setOnClickListener(this);
	}

	public void onClick(View v) {
		if (v.getId() == R.id.btn_next) {// "下一步"按钮被点击
			// If no password has been saved yet, the input is compared with the default password
			// from Constant.
			String pwd = pre.getString(Constant.PWD, Constant.ORI_PWD);

			if (!pwd.equals(oldPwd.getText().toString())) {// 旧密码错误
				failureCount++;
				if (failureCount >= Constant.MOST_FAILURE_COUNT) {// 连续输入三次，密码设置界面关闭
					// Once onPause persists this time, other screens can use it to enforce the
					// waiting period.
					lastTime = System.currentTimeMillis();
					Toast.makeText(this,
							this.getResources().getString(R.string.more_failure),
							Toast.LENGTH_LONG).show();
					this.finish();
				} else {
					Toast.makeText(this,
							this.getResources().getString(R.string.failure),
							Toast.LENGTH_SHORT).show();
				}
			} else {// 旧密码输入正确，失败次数恢复原始记录
				failureCount = 0;
				// Replaces the layout, so oldPwd and next now belong to the detached view, and
				// from here on only btn_finish clicks arrive.
				initSecondView();
			}
		} else if (v.getId() == R.id.btn_finish) {// "完成"按钮被点击，设置并保存新密码
			String newString = newPwd.getText().toString();
			String newAgainString = newPwdAgain.getText().toString();
			if (newString != null && newAgainString != null
					&& newString.equals(newAgainString)) {
				// Only the length is checked here: "123" is rejected and "1234" is saved.
				if (newString.length() != 4) {
					Toast.makeText(
							this,
							this.getResources()
									.getString(R.string.pwd_count_error),
							Toast.LENGTH_SHORT).show();
				} else {
					SharedPreferences.Editor edit = pre.edit();
					edit.putString(Constant.PWD, newString);
					edit.commit();
					Toast
							.makeText(
									this,
									this.getResources()
											.getString(
													R.string.successfully_modified),
									Toast.LENGTH_LONG).show();
					this.finish();
				}
			} else {
				Toast.makeText(this,
						this.getResources().getString(R.string.pwdnotequal),
						Toast.LENGTH_SHORT).show();
			}

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		// Returns true for every key, so all key events are consumed; the back key simply closes
		// the screen.
		return true;
	}

	/**
	 * Activity将要处于不可见状态时被调用
	 */
	protected void onPause() {
		super.onPause();
		// Runs on every pause, including the one after finish(), so a reset count or a raised
		// count is always saved.
		SharedPreferences.Editor edit = pre.edit();
		edit.putInt(Constant.FAILURE_COUNT, failureCount);
		if (lastTime != -1) {
			edit.putLong(Constant.LAST_FAILURE_TIME, lastTime);
		}
		edit.commit();
	}

	protected void onResume() {
		super.onResume();
	}

	protected void onDestroy() {
		super.onDestroy();
	}
	
}
