/*
 * Sets or changes a pattern password drawn on a PicPwdView, where the sequence of touched point
 * indices becomes a digit string. On first use, the new pattern is drawn twice. Otherwise the
 * action button stays hidden until checkPicPwd verifies the stored pattern, and then the same
 * two-step entry follows. The current stage is carried in the button's text and visibility rather
 * than in a separate field. Failures share the stored count and time with the other lock screens,
 * and the activity finishes on any pause, so an interrupted change has to start over.
 */
package com.sollanix.AppliGuardMan;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class PicPwdActivity extends Activity implements View.OnClickListener,
		PicPwdView.PicPwdListener {

	private PicPwdView view;

	private Button button;

	private TextView title;

	/**
	 * Holds the first entry of the new pattern between the "next" and "finish" stages.
	 */
	private String pwd;

	private SharedPreferences pre;

	private int failureCount = 0;

	private long lastTime = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.picpwd);

		pre = getSharedPreferences(Constant.APPLOCK,
				MODE_PRIVATE);
		failureCount = pre.getInt(Constant.FAILURE_COUNT, Constant.FAILURE_COUNT_DEF);
		title = (TextView) this.findViewById(R.id.tv_pic);
		button = (Button) this.findViewById(R.id.btn_pic);
		button.setOnClickListener(this);
		view = (PicPwdView) this.findViewById(R.id.pic_view);
		view.setPpl(this);
		boolean isFirst = pre.getBoolean(Constant.ISFIRSTPIC,
				Constant.ISFIRSTPIC_DEF);
		if (isFirst) {
			title.setText(R.string.new_pwd);
			button.setText(R.string.next);
		} else {
			title.setText(R.string.old_pwd);
			button.setVisibility(View.GONE);
		}
	}

	public void onClick(View v) {
		if (v.getId() == R.id.btn_pic) {
			// A hidden button means the old pattern is still being checked, so clicks are ignored.
			if (v.getVisibility() != View.GONE) {
				if (((Button) v).getText().toString().equals(
						this.getResources().getString(R.string.next))) {
					// At least four points are needed; a shorter pattern keeps the screen in the
					// "next" stage.
					if (view.getIndex().size() > 3) {
						pwd = intToString();
						title.setText(R.string.new_pwd_again);
						button.setText(R.string.finish);
					} else {
						Toast
								.makeText(
										this,
										this
												.getResources()
												.getString(
														R.string.pic_count_error),
										Toast.LENGTH_SHORT).show();
					}
					// Clears the drawn pattern after each attempt so the next entry starts empty.
					view.initData();
					view.invalidate();
				} else if (((Button) v).getText().toString().equals(
						this.getResources().getString(R.string.finish))) {
					if (pwd.equals(intToString())) {
						SharedPreferences.Editor edit = pre.edit();
						edit.putString(Constant.PIC_PWD, pwd) ;
						edit.putBoolean(Constant.CHANGE_LOCK, true);// 更新所有锁数据状态
						boolean isFirst = pre.getBoolean(Constant.ISFIRSTPIC,
								Constant.ISFIRSTPIC_DEF);
						if (isFirst) {
							edit.putBoolean(Constant.ISFIRSTPIC, false); 
						}
						edit.commit();
						Toast.makeText(
								this,
								this.getResources().getString(
										R.string.successfully_modified),
								3000).show();
						this.finish();
					} else {
						Toast.makeText(this,
								this.getResources().getString(R.string.pwdnotequal),
								Toast.LENGTH_SHORT).show();
						
						// A mismatch with the first entry sends the user back to the "next" stage
						// to draw both entries again.
						title.setText(R.string.new_pwd);
						button.setText(R.string.next);
						view.initData();
						view.invalidate();
					}
				}
			}
		}
	}

	/**
	 * Concatenates the indices without separators; for example, [0, 4, 8, 5] gives "0485".
	 */
	private String intToString() {
		StringBuilder sb = new StringBuilder();
		ArrayList<Integer> list = view.getIndex();
		for (int i = 0; i < list.size(); i++) {
			sb.append(list.get(i));
		}
		return sb.toString();
	}

	protected void onPause() {
		super.onPause();
		SharedPreferences.Editor edit = pre.edit();
		// Persisting the count here keeps failures counted even though the activity ends on every
		// pause.
		edit.putInt(Constant.FAILURE_COUNT, failureCount);
		if (lastTime != -1) {
			edit.putLong(Constant.LAST_FAILURE_TIME, lastTime);
		}
		edit.commit();
		finish() ;
	}

	/**
	 * Acts only in the verification stage. A match clears the failure count and reveals the button
	 * for drawing the new pattern. A mismatch counts a failure, and at the limit it records the
	 * time for onPause to save and closes the screen.
	 */
	public void checkPicPwd() {
		if (button.getVisibility() == View.GONE) {
			String pwd = pre.getString(Constant.PIC_PWD, Constant.PIC_PWD_DEF);
			if (pwd.equals(intToString())) {
				failureCount = 0;
				title.setText(R.string.new_pwd);
				button.setVisibility(View.VISIBLE);
				button.setText(R.string.next);
			} else {
				failureCount++;
				if (failureCount >= Constant.MOST_FAILURE_COUNT) {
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
			}
			view.initData();
			view.invalidate();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
