/*
 * Settings screen for the app lock: one checkbox turns locking on or off, another chooses between
 * a picture and a digital password, and a third entry opens the matching password-change screen.
 * Values live in the Constant.APPLOCK preferences file, read through prefs and written through
 * editor. A FailureBean is loaded on resume and saved on pause. While its failure time is not
 * over, the change-password entry is disabled, and its invalidateView callback re-enables the
 * entry through the handler.
 */
package com.sollanix.AppliGuardMan;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

public class Setting extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener,
		FailureBean.InvalidateViewListener {

	private static final int ENABLE = 0x00;

	private SharedPreferences.Editor editor;

	private SharedPreferences prefs;

	private CheckBoxPreference changeLock;

	private CheckBoxPreference closeLock;

	private Preference changePwd;

	private FailureBean failureBean;

	/**
	 * Posting here puts the enable on the main thread, whichever thread calls invalidateView.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ENABLE:
				changePwd.setEnabled(true);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.setting);
		editor = getSharedPreferences(Constant.APPLOCK,
				MODE_PRIVATE).edit();
		prefs = getSharedPreferences(Constant.APPLOCK,
				MODE_PRIVATE);
		findViews();
		addListener();
		
		failureBean = new FailureBean(this);
		failureBean.setIvl(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		failureBean.saveData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		failureBean.initData();
		initView();
		changePwd.setEnabled(failureBean.isFailureTimeOver());
	}

	private void findViews() {
		closeLock = (CheckBoxPreference) findPreference(Constant.CLOSE_LOCK);
		changeLock = (CheckBoxPreference) findPreference(Constant.CHANGE_LOCK);
		changePwd = findPreference("changepwd");
	}

	private void addListener() {
		closeLock.setOnPreferenceChangeListener(this);
		changeLock.setOnPreferenceChangeListener(this);
		changePwd.setOnPreferenceClickListener(this);
	}

	private void initView() {
		// The stored CLOSE_LOCK flag is true when locking is off, so the checkbox shows its
		// inverse.
		closeLock.setChecked(!prefs.getBoolean(Constant.CLOSE_LOCK,
				Constant.CLOSE_LOCK_DEF));
		// While ISFIRSTPIC is stored as true, the checkbox shows the opposite of ISFIRSTPIC_DEF
		// instead of the stored CHANGE_LOCK.
		changeLock.setChecked(prefs.getBoolean(Constant.ISFIRSTPIC,
				Constant.ISFIRSTPIC_DEF) ? !Constant.ISFIRSTPIC_DEF
				: prefs.getBoolean(Constant.CHANGE_LOCK,
				Constant.CHANGE_LOCK_DEF));
		changePwd
				.setTitle(changeLock.isChecked() ? R.string.change_pic_pwd
						: R.string.change_digital_pwd);
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// The screen to open is chosen by the current title text, which initView and
		// onPreferenceChange keep in step with the password type.
		if (getResources().getString(R.string.change_digital_pwd).equals(
				changePwd.getTitle().toString())) {
			startActivity(new Intent(Setting.this, DigitalPwdActivity.class));
		} else if (getResources().getString(R.string.change_pic_pwd).equals(
				changePwd.getTitle().toString())) {
			startActivity(new Intent(Setting.this, PicPwdActivity.class));
		}
		return true;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		if (preference.getKey().equals(closeLock.getKey())) {
			// Turning locking off is not saved here; instead AppLockActivity is opened with this
			// class name as TYPE.
			if (!(Boolean) newValue) {
				Intent i = new Intent(Setting.this, AppLockActivity.class);
				Bundle b = new Bundle();
				b.putString(Constant.TYPE, this.getClass().getName());
				i.putExtras(b);
				startActivity(i);
			} else {
				closeLock.setChecked((Boolean) newValue);
				// Stored inverted: checking the box (locking on) writes CLOSE_LOCK as false, then
				// starts the lock service.
				editor.putBoolean(Constant.CLOSE_LOCK, !(Boolean) newValue);
				editor.commit();
				startService(new Intent(Setting.this, AppLockService.class));
			}
		} else if (preference.getKey().equals(changeLock.getKey())) {
			// Switching to picture while ISFIRSTPIC is set opens PicPwdActivity, and CHANGE_LOCK
			// is not written here.
			if ((Boolean) newValue
					&& prefs.getBoolean(Constant.ISFIRSTPIC,
							Constant.ISFIRSTPIC_DEF)) {
				startActivity(new Intent(Setting.this, PicPwdActivity.class));
			} else {
				changePwd
						.setTitle((Boolean) newValue ? R.string.change_pic_pwd
								: R.string.change_digital_pwd);
				changeCheckBoxPreference(changeLock, Constant.CHANGE_LOCK,
						newValue);
			}
		}
		return true;
	}

	private void changeCheckBoxPreference(CheckBoxPreference cbp, String key,
			Object newValue) {
		// commit writes synchronously, so the value is stored before this returns.
		cbp.setChecked((Boolean) newValue);
		editor.putBoolean(key, (Boolean) newValue);
		editor.commit();
	}

	@Override
	public void invalidateView() {
		handler.sendEmptyMessage(ENABLE);
	}

}
