/*
 * Tracks failed unlock attempts and the lockout that follows them for a lock screen. Wrong entries
 * are counted through isMaxFailureCount. Reaching the limit stamps and persists the time and
 * starts a FailureThread. When the waiting period has passed, that thread calls back threadIsOver,
 * which clears the count and asks the registered InvalidateViewListener to redraw. initData and
 * saveData load and store the count and the time in the shared preferences the password screens
 * use.
 */
package com.sollanix.AppliGuardMan;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

/**
 * 密码解锁失败实体类
 */
public class FailureBean implements FailureThread.FailureThreadListener{

	/**
	 * Capped at 3 by isMaxFailureCount. 3 or more means the lockout is active.
	 */
	private int failureCount = 0;

	private long lastTime;// 最后一次时间点

	private SharedPreferences pre;
	
	private FailureThread ft;
	
	private Context context;
	
	public FailureBean(Context context){
		this.context = context;
		pre = this.context.getSharedPreferences(Constant.APPLOCK, Context.MODE_PRIVATE);
	}
	
	/**
	 * 定义用调用ivl更新ui的接口
	 */
	public interface InvalidateViewListener{
		public void invalidateView();
	}
	
	private InvalidateViewListener ivl;
	
	public void setIvl(InvalidateViewListener ivl) {
		this.ivl = ivl;
	}
	
	/**
	 * 启动计时线程
	 */
	private void startFailureThread(){
		ft = new FailureThread(context);
		ft.setFlag(true);
		ft.setFtl(this);
		ft.start();
	}

	/**
	 * 判断是不是在一定时间内输出无效密码
	 */
	public boolean isFailureTimeOver() {
		if (failureCount >= Constant.MOST_FAILURE_COUNT) {
			if (System.currentTimeMillis() - lastTime < Constant.THREE_MIN) {
				startFailureThread();
				return false;
			} else {
				failureCount = 0;
				return true;
			}
		}
		return true;
	}

	/**
	 * 检测密码输入是否达到上限+++++++++++++++++++++++++++
	 * 
	 * @return 在上限内为false，达到上限为True
	 */
	public boolean isMaxFailureCount() {
		failureCount++;
		if (failureCount >= Constant.MOST_FAILURE_COUNT) {// 连续输入三次
			Toast.makeText(this.context,
					this.context.getResources().getString(R.string.more_failure),
					Toast.LENGTH_LONG).show();
			failureCount = Constant.MOST_FAILURE_COUNT;
			lastTime = System.currentTimeMillis();
			// The time is committed before the thread starts because FailureThread reads
			// LAST_FAILURE_TIME from preferences in its constructor.
			SharedPreferences.Editor edit = pre.edit();
			edit.putLong(Constant.LAST_FAILURE_TIME, lastTime);
			edit.commit();
			startFailureThread() ;
			return true;
		} else {
			Toast.makeText(this.context,
					this.context.getResources().getString(R.string.failure),
					Toast.LENGTH_SHORT).show();
			return false;
		}
	}

	public boolean isPwdCorrect(String input) {
		String pwd = pre.getString(Constant.PWD, Constant.ORI_PWD);

		if (pwd.equals(input)) {
			failureCount = 0;
			return true;
		}
		return false;
	}

	public boolean isPicPwdCorrect(String input) {
		String pwd = pre.getString(Constant.PIC_PWD, Constant.PIC_PWD_DEF);

		if (pwd.equals(input)) {
			failureCount = 0;
			return true;
		}
		return false;
	}

	public void initData() {
		lastTime = pre.getLong(Constant.LAST_FAILURE_TIME, Constant.LAST_FAILURE_TIME_DEF);
		failureCount = pre.getInt(Constant.FAILURE_COUNT, Constant.FAILURE_COUNT_DEF);
	}
	
	/**
	 * Tells any running timer thread to end its loop before the count and time are persisted.
	 */
	public void saveData(){
		if (ft!=null){
			ft.setFlag(false);
		}
		SharedPreferences.Editor edit = pre.edit();
		edit.putInt(Constant.FAILURE_COUNT, failureCount);
		edit.putLong(Constant.LAST_FAILURE_TIME, lastTime);
		edit.commit();
	}

	@Override
	public void threadIsOver() {
		failureCount = 0;
		ivl.invalidateView();
	}
}
