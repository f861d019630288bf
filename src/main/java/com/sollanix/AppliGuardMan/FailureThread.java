/*
 * A background timer that checks once a second whether THREE_MIN has passed since the last failure
 * time stored in preferences. When it has, the timer clears its flag and notifies its listener
 * once. setFtl and setFlag(true) must be called before start; otherwise run returns at once or the
 * callback throws.
 */
package com.sollanix.AppliGuardMan;

import android.content.Context;

public class FailureThread extends Thread{
	// 开启线程开关
	private volatile boolean flag = false;
	
	private long lastTime ;
	
	private FailureThreadListener ftl;
	
	public FailureThread(Context context) {
		// 最后一次密码错误的时间
		lastTime = context.getSharedPreferences(Constant.APPLOCK,
					Context.MODE_PRIVATE).getLong(Constant.LAST_FAILURE_TIME,
					Constant.LAST_FAILURE_TIME_DEF);
	}

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}
	
	public FailureThreadListener getFtl() {
		return ftl;
	}

	public void setFtl(FailureThreadListener ftl) {
		this.ftl = ftl;
	}

	@Override
	public void run() {
		while (flag) {
			if (System.currentTimeMillis() - lastTime > Constant.THREE_MIN) {
				flag = false;
				ftl.threadIsOver() ;
			}
			try {
				sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	public interface FailureThreadListener{
		public void threadIsOver() ;
	}
}
