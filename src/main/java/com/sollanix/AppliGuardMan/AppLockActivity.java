/*
 * Shows the lock screen, which asks for either a four-digit PIN typed on an on-screen keypad or a
 * pattern drawn on a PicPwdView. The CHANGE_LOCK preference picks which one. Entries are checked
 * through FailureBean. FailureBean also tracks failures that disable input, and it calls
 * invalidateView to enable input again, which goes through the main-thread handler. What a correct
 * entry does depends on the launch extras: with CHECK_APP it broadcasts SUCCESS so the service
 * stops prompting, with a TYPE extra it sets CLOSE_LOCK and broadcasts STOP, and otherwise it
 * opens MainMenuActivity. The activity saves failure data and finishes itself whenever it is
 * paused.
 */
package com.sollanix.AppliGuardMan;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.menue.adlibs.openxad.OpenXad;

import java.util.ArrayList;

public class AppLockActivity extends Activity implements View.OnClickListener,
		FailureBean.InvalidateViewListener, TextWatcher, PicPwdView.PicPwdListener {
	private EditText pwd;
	private Button button0;
	private Button button1;
	private Button button2;
	private Button button3;
	private Button button4;
	private Button button5;
	private Button button6;
	private Button button7;
	private Button button8;
	private Button button9;
	private ImageView exit;
	private ImageView delete;
	private FailureBean failureBean;
	/**
	 * Set once a PIN or pattern matches; while it is false in check mode, exit and Back send the
	 * user to the home screen.
	 */
	private boolean isPwdCorrect = false;
	/**
	 * True when AppLockService started this screen to guard another app's launch, read from the
	 * CHECK_APP extra.
	 */
	private boolean checkApp = false;
	private OpenXad openXad;
	private SharedPreferences prefs;

	/**
	 * Message code posted by invalidateView so input is enabled again on the main thread.
	 */
	private static final int ENABLE = 0;

	/**
	 * Non-null only when launched with a TYPE extra, as the widget's lock intent is; a correct
	 * entry then switches the lock off instead of opening the menu.
	 */
	private String type = null;

	/**
	 * Set only in pattern mode, while pwd and the keypad fields are set only in PIN mode, so every
	 * use rereads CHANGE_LOCK before touching either.
	 */
	private PicPwdView view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		prefs = getSharedPreferences(Constant.APPLOCK, MODE_PRIVATE);
		// Unless the lock has been switched off, showing this screen makes sure the monitoring
		// service is running.
		if (!prefs.getBoolean(Constant.CLOSE_LOCK, Constant.CLOSE_LOCK_DEF)) {
			Intent serviceIntent = new Intent(this, AppLockService.class);
			startService(serviceIntent);
		}

		// Missing or unreadable extras leave type null and checkApp false, so a correct entry then
		// opens the main menu.
		try {
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				type = bundle.getString(Constant.TYPE);
				checkApp = bundle.getBoolean(Constant.CHECK_APP);
			}
		} catch (Exception e) {

		}
		if (prefs.getBoolean(Constant.CHANGE_LOCK, Constant.CHANGE_LOCK_DEF)) {
			setContentView(R.layout.applockpic);
			view = (PicPwdView) findViewById(R.id.pic_view);
			view.setPpl(this);
		} else {
			setContentView(R.layout.applock);
			findViews();
			addListeners();
		}
		// One failure tracker serves both modes; this activity is registered to be told when input
		// may be enabled again.
		failureBean = new FailureBean(this);
		failureBean.setIvl(this);
		// バナー広告ライブラリの開始処理
		openXad = new OpenXad(this);
		openXad.Start("com.sollanix.AppliGuardMan", this, 30);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Failure state is reloaded every time the screen returns, so a lockout still in effect
		// disables input at once.
		init();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The failure count and time are stored before finishing, so they outlive this instance.
		failureBean.saveData();
		// Finishing on pause means each new prompt starts a fresh instance that reads its extras
		// again in onCreate.
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// In check mode, backing out without the right code sends the user home instead of
			// into the guarded app.
			if (checkApp && !isPwdCorrect) {
				goHome();
			}
			finish();
		}
		// Returning true consumes every key, not only Back.
		return true;
	}

	/** {@link Activity}初始化 */
	private void init() {
		failureBean.initData();
		// While the failure timeout has not run out, input starts disabled until invalidateView
		// enables it.
		if (!failureBean.isFailureTimeOver()) {
			if (prefs.getBoolean(Constant.CHANGE_LOCK, Constant.CHANGE_LOCK_DEF)) {
				view.setCanTouch(false);
			} else {
				pwd.setEnabled(false);
				// lock
				lockUnlock(false);
			}
		}
	}

	/** ビューを取得する */
	private void findViews() {
		pwd = (EditText) findViewById(R.id.et_pwd);
		exit = (ImageView) findViewById(R.id.btn_exit);
		delete = (ImageView) findViewById(R.id.btn_delete);
		button1 = (Button) findViewById(R.id.btn_1);
		button2 = (Button) findViewById(R.id.btn_2);
		button3 = (Button) findViewById(R.id.btn_3);
		button4 = (Button) findViewById(R.id.btn_4);
		button5 = (Button) findViewById(R.id.btn_5);
		button6 = (Button) findViewById(R.id.btn_6);
		button7 = (Button) findViewById(R.id.btn_7);
		button8 = (Button) findViewById(R.id.btn_8);
		button9 = (Button) findViewById(R.id.btn_9);
		button0 = (Button) findViewById(R.id.btn_0);
	}

	private void addListeners() {
		pwd.addTextChangedListener(this);
		exit.setOnClickListener(this);
		delete.setOnClickListener(this);
		button1.setOnClickListener(this);
		button2.setOnClickListener(this);
		button3.setOnClickListener(this);
		button4.setOnClickListener(this);
		button5.setOnClickListener(this);
		button6.setOnClickListener(this);
		button7.setOnClickListener(this);
		button8.setOnClickListener(this);
		button9.setOnClickListener(this);
		button0.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (isNumber(v.getId())) {
			// A digit button appends its label; the fourth character fires onTextChanged, which
			// checks the entry.
			pwd.append(((Button) v).getText().toString());
		} else {
			switch (v.getId()) {
			case R.id.btn_exit:
				if (checkApp && !isPwdCorrect) {
					goHome();
				}
				finish();
				break;
			case R.id.btn_delete:
				// Clears the whole entry, not just the last digit.
				pwd.setText("");
				break;
			default:
				break;
			}
		}
	}

	/** ホーム画面に戻る */
	private void goHome() {
		Intent mHomeIntent = new Intent(Intent.ACTION_MAIN);
		mHomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mHomeIntent.addCategory(Intent.CATEGORY_HOME);
		startActivity(mHomeIntent);
	}

	/**
	 * 4桁入力後に数字パスワードを検証する。正しければ本Activityを終了し、誤りなら入力をクリアする
	 */
	private void doEnter() {
		// Reached only from onTextChanged, when the field holds exactly four characters.
		if (failureBean.isPwdCorrect(pwd.getText().toString())) {
			isPwdCorrect = true;
			if (checkApp) {
				// Tells AppLockService the current app passed, so it sets its checked flag and
				// stops prompting.
				Intent successIntent = new Intent(Constant.SUCCESS);
				sendBroadcast(successIntent);
				finish();
			} else {
				if (type != null) {
					SharedPreferences.Editor edit = prefs.edit();
					// CLOSE_LOCK stops this screen and the service from restarting monitoring;
					// STOP makes the running service stop prompting and show the widget as off.
					edit.putBoolean(Constant.CLOSE_LOCK, true);
					edit.commit();
					Intent stopIntent = new Intent(Constant.STOP);
					sendBroadcast(stopIntent);
					finish();
				} else {
					startActivity(new Intent(this, MainMenuActivity.class));
					finish();
				}
			}
		} else {
			// Clearing fires onTextChanged with length 0, which does not check again.
			pwd.setText("");
			// At the failure limit, both the field and its input filter are locked until
			// FailureBean calls invalidateView.
			if (failureBean.isMaxFailureCount()) {
				pwd.setEnabled(false);
				// lock
				lockUnlock(false);
			}
		}
	}

	private boolean isNumber(int id) {
		// Every clicked view other than delete and exit counts as a digit button, so any new
		// clickable view must be excluded here.
		return id != R.id.btn_delete && id != R.id.btn_exit;
	}

	/* (non-Javadoc)
	 * @see com.sollanix.AppliGuardMan.FailureBean.InvalidateViewListener#invalidateView()
	 */
	@Override
	public void invalidateView() {
		// Posting through the handler moves the view change onto the main thread, whatever thread
		// calls this.
		handler.sendEmptyMessage(ENABLE);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ENABLE:
				if (prefs
						.getBoolean(Constant.CHANGE_LOCK, Constant.CHANGE_LOCK_DEF)) {
					view.setCanTouch(true);
				} else {
					pwd.setEnabled(true);
					// unlock
					lockUnlock(true);
				}
				break;
			}
		}
	};

	/* (non-Javadoc)
	 * @see android.text.TextWatcher#afterTextChanged(android.text.Editable)
	 */
	@Override
	public void afterTextChanged(Editable s) {
	}

	/* (non-Javadoc)
	 * @see android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence, int, int, int)
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	/* (non-Javadoc)
	 * @see android.text.TextWatcher#onTextChanged(java.lang.CharSequence, int, int, int)
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Typing 1, 2, 3, 4 reaches length 4 on the fourth digit and checks the entry; clearing to
		// length 0 does nothing.
		if (s.length() == 4) {
			doEnter();
		}
	}

	/**
	 * 入力欄への入力をロック／解除する
	 * @param value
	 */
	private void lockUnlock(boolean value) {
		// The lock filter returns "" for any insertion and gives back the replaced text for a
		// deletion. For example, deleting "3" from "123" returns "3", so the field stays "123" and
		// neither typing nor deleting changes it.
		if (!value) {
			pwd.setFilters(new InputFilter[] { new InputFilter() {
				@Override
				public CharSequence filter(CharSequence source, int start,
						int end, Spanned dest, int dstart, int dend) {
					if (source.length() < 1)
						return dest.subSequence(dstart, dend);
					return "";
				}
			} });
		} else {
			// Returning null accepts every change as it is.
			pwd.setFilters(new InputFilter[] { new InputFilter() {
				@Override
				public CharSequence filter(CharSequence source, int start,
						int end, Spanned dest, int dstart, int dend) {
					return null;
				}
			} });
		}
	}

	/* (non-Javadoc)
	 * @see com.sollanix.AppliGuardMan.PicPwdView.PicPwdListener#checkPicPwd()
	 */
	@Override
	public void checkPicPwd() {
		// The pattern is compared as the PicPwdView indices joined with no separator, for example
		// dots 0, 4, 8 become "048".
		if (failureBean.isPicPwdCorrect(intToString())) {
			isPwdCorrect = true;
			if (checkApp) {
				Intent successIntent = new Intent(Constant.SUCCESS);
				sendBroadcast(successIntent);
				finish();
			} else {
				if (type != null) {
					SharedPreferences.Editor edit = prefs.edit();
					edit.putBoolean(Constant.CLOSE_LOCK, true);
					edit.commit();
					Intent stopIntent = new Intent(Constant.STOP);
					sendBroadcast(stopIntent);
					finish();
				} else {
					startActivity(new Intent(this, MainMenuActivity.class));
					finish();
				}
			}
		} else {
			// On failure the drawn pattern is reset and redrawn so the user can try again.
			view.initData();
			view.invalidate();
			if (failureBean.isMaxFailureCount()) {
				view.setCanTouch(false);
			}
		}
	}

	private String intToString() {
		StringBuilder sb = new StringBuilder();
		ArrayList<Integer> index = view.getIndex();
		for (int i = 0; i < index.size(); i++) {
			sb.append(index.get(i));
		}
		return sb.toString();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

}
