/*
 * Watches which app is in front and opens AppLockActivity in check mode when a package stored in
 * the lock database comes forward. LockThread reads ActivityManager start lines from logcat, and
 * GetAppThread polls the top task every 100 ms and parks while the screen is off. Both threads
 * share lastPackage and isChecked, which are guarded by the service monitor, and both call
 * startCheck against the list loaded through DBOperate. A permission-protected receiver changes
 * this state: SUCCESS marks the current app as checked, DB_CHANGED reloads the list, STOP pauses
 * checking and shows the widget as off, and screen events wake or park the poller.
 */
package com.sollanix.AppliGuardMan;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.RemoteViews;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class AppLockService extends Service {
	/**
	 * Cleared in onDestroy to end both thread loops.
	 */
	private volatile boolean flag = true;
	/**
	 * While false, logcat lines are still read but ignored; STOP clears it and onStart sets it
	 * again.
	 */
	private boolean startLog = true;
	/**
	 * GetAppThread waits on lock while this is false; setting it true together with notify wakes
	 * the thread.
	 */
	private boolean isScreenOn = true;
	private String myPackage;
	private Intent checkIntent;
	private Bundle extras = new Bundle();
	private SharedPreferences prefs;

	private LockThread lockThread;
	private GetAppThread getAppThread;
	/**
	 * Package most recently accepted as in front, starting as this app's own package; the poller
	 * never prompts for a package equal to it.
	 */
	private String lastPackage;
	/**
	 * Set by the SUCCESS broadcast and cleared by LockThread on each new start it acts on, so one
	 * correct code covers the app until its next launch.
	 */
	private boolean isChecked = false;
	private ArrayList<LockBean> list;
	private DBOperate dbOperate;
	/**
	 * Monitor used only for the screen-on wait and notify between the receiver, onStart and
	 * GetAppThread.
	 */
	private Object lock = new Object();

	/**
	 * Reloads the locked package list on a separate thread, so the receiver does no database work.
	 */
	private void update() {
		new Thread() {
			public void run() {
				synchronized (AppLockService.this) {
					list = dbOperate.query();
				}
			}
		}.start();
	}

	public String getLastPackage() {
		synchronized (this) {
			return lastPackage;
		}
	}

	public void setLastPackage(String lastPackage) {
		synchronized (this) {
			this.lastPackage = lastPackage;
		}
	}

	public boolean isChecked() {
		synchronized (this) {
			return isChecked;
		}
	}

	public void setChecked(boolean isChecked) {
		synchronized (this) {
			this.isChecked = isChecked;
		}
	}

	/** ロック対象のパッケージで、まだ認証されていなければロック画面を起動する */
	public synchronized void startCheck(String pkg) {
		// Prompts only for packages stored in the database, and only while no code has been
		// accepted; the same checkIntent is reused for every prompt.
		synchronized (list) {
			for (int i = 0; i < list.size(); i++) {
				if (pkg.equals(list.get(i).getName())) {
					if (isChecked()) {
						return;
					}
					startActivity(checkIntent);
					break;
				}
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		initReceiver();
		prefs = getSharedPreferences(Constant.APPLOCK, MODE_PRIVATE);
		// If the lock was left off, STOP is sent to this service's own receiver, registered just
		// above, so monitoring starts paused.
		if (prefs.getBoolean(Constant.CLOSE_LOCK, Constant.CLOSE_LOCK_DEF)) {
			Intent stopIntent = new Intent(Constant.STOP);
			sendBroadcast(stopIntent);
		}
		initParam();

		lockThread = new LockThread();
		lockThread.start();

		getAppThread = new GetAppThread();
		getAppThread.start();
	}

	private void initParam() {
		dbOperate = DBOperate.getInstance(this);
		list = dbOperate.query();
		myPackage = getPackageName();
		lastPackage = myPackage;
		checkIntent = new Intent(this, AppLockActivity.class);
		// CHECK_APP tells the activity it is guarding another app; NEW_TASK is required to start
		// an activity from a service.
		extras.putBoolean(Constant.CHECK_APP, true);
		checkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		checkIntent.putExtras(extras);
	}

	private void initReceiver() {
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction(Intent.ACTION_SCREEN_ON);
		iFilter.addAction(Intent.ACTION_SCREEN_OFF);
		iFilter.addAction(Constant.DB_CHANGED);
		iFilter.addAction(Constant.STOP);
		iFilter.addAction(Constant.MORE);
		iFilter.addAction(Constant.SUCCESS);
		// Only senders holding the named permission reach this receiver.
		registerReceiver(mBroadcast, iFilter,
				"com.sollanix.AppliGuardMan.permission.LOCK", null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcast);
		flag = false;
		// Destroying the logcat process ends LockThread's blocking readLine, so the thread gets
		// back to its flag check.
		Process logcat = lockThread.mLogcatProc;
		if (logcat != null) {
			logcat.destroy();
		}
	}

	private BroadcastReceiver mBroadcast = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if (action.equals(Intent.ACTION_SCREEN_OFF)) {
				isScreenOn = false;
			} else if (action.equals(Intent.ACTION_SCREEN_ON)) {
				// Set and notified under lock so a waiting GetAppThread wakes.
				synchronized (lock) {
					isScreenOn = true;
					lock.notify();
				}
			} else if (action.equals(Constant.DB_CHANGED)) {
				update();
			} else if (action.equals(Constant.STOP)) {
				// Both threads stay alive but idle, so onStart can resume them without starting
				// new ones.
				isScreenOn = false;
				startLog = false;
				updateWidget(true);
			} else if (action.equals(Constant.MORE)) {
				// Recording the store's package as last seen keeps the poller from prompting when
				// it opens.
				setLastPackage("com.android.vending");
				Uri uri = Uri.parse("http://more-apps.example/");
				Intent iLauncher = new Intent(Intent.ACTION_VIEW, uri);
				iLauncher.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(iLauncher);
			} else if (action.equals(Constant.SUCCESS)) {
				setChecked(true);
			}
		}

	};

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// Each start request resumes checking and marks the widget on, unless the lock is switched
		// off.
		if (!prefs.getBoolean(Constant.CLOSE_LOCK, Constant.CLOSE_LOCK_DEF)) {
			startLog = true;
			synchronized (lock) {
				isScreenOn = true;
				lock.notify();
			}
			updateWidget(false);
		}
	}


	/**
	 * When temp is true, the widget shows the off image and a tap opens StartUpActivity. When temp
	 * is false, it shows the on image and a tap opens AppLockActivity with a TYPE extra, so a
	 * correct code there switches the lock off. Nothing happens when no widget is placed.
	 */
	private void updateWidget(boolean temp) {

		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(AppLockService.this);
		int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(this,
				AppLockWidget.class));
		if (ids.length > 0) {
			RemoteViews views = new RemoteViews(getPackageName(),
					R.layout.widget);
			views.setImageViewResource(R.id.iv_widget,
					temp ? R.drawable.btn_widget_off : R.drawable.btn_widget_on);
			if (temp) {
				PendingIntent pendingIntent = PendingIntent.getActivity(this,
						0, new Intent(this, StartUpActivity.class),
						PendingIntent.FLAG_CANCEL_CURRENT);
				views.setOnClickPendingIntent(R.id.iv_widget, pendingIntent);
			} else {
				Intent lockIntent = new Intent(this, AppLockActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString(Constant.TYPE, this.getClass().getName());
				lockIntent.putExtras(bundle);
				PendingIntent pendingIntent = PendingIntent.getActivity(this,
						0, lockIntent, PendingIntent.FLAG_CANCEL_CURRENT);
				views.setOnClickPendingIntent(R.id.iv_widget, pendingIntent);
			}
			appWidgetManager.updateAppWidget(ids, views);
		}
	}

	private class GetAppThread extends Thread {
		@Override
		public void run() {
			/* 現在のActivityを取得するための変数 */
			ActivityManager mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			// Each pass waits if the screen is off, reads the top task's package, sleeps 100 ms,
			// then decides whether to record the package or prompt.
			while (flag) {
				synchronized (lock) {
					// Uses if rather than while, so one notify resumes polling.
					if (!isScreenOn) {
						try {
							lock.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}

				/* 最前面のアクティビティのパッケージ名を取得 */
				String temp = mActivityManager.getRunningTasks(1).get(0).topActivity
						.getPackageName();
				try {
					/* 100ミリ秒待機 */
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				/* 現在起動中のActivityが、自アプリ以外、かつ、チェック済みならば、 */
				if (!temp.equals(myPackage) && isChecked()) {
					/* 前面のアクティビティ名を保存 */
					setLastPackage(temp);
				}
				/* ホーム画面、または、すべてのアクティビティが終了したら */
				else if (temp.equals("com.android.launcher")
						|| temp.equals("com.android.launcher2")
						/* このアクティビティ数をあとで再度、調べて、アクティビティが全くなければ、 */
						|| mActivityManager.getRunningTasks(1).get(0).numRunning == 0) {
					/* そのアクティビティが保存されているアクティビティと一致しなければ、保存 */
					if (!getLastPackage().equals(temp))
						setLastPackage(temp);
				} else {
					// Prompts only when the top app is not this app, differs from lastPackage and
					// nothing is checked; startCheck then keeps only locked packages.
					if (temp.equals(myPackage)
							|| temp.equals(getLastPackage()) || isChecked()) {

					} else {
						startCheck(temp);
					}
				}
			}
		}
	}

	private class LockThread extends Thread {
		/**
		 * Logcat child process filtered to ActivityManager info lines; it is set back to null
		 * after each read loop so the next pass starts a new one.
		 */
		private Process mLogcatProc = null;

		public LockThread() {
			try {
				mLogcatProc = Runtime.getRuntime().exec(
						"logcat -s ActivityManager:I");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void run() {
			// The outer loop restarts logcat whenever its stream ends or fails, until flag is
			// cleared.
			while (flag) {
				BufferedReader reader = null;

				try {
					if (mLogcatProc == null) {
						mLogcatProc = Runtime.getRuntime().exec(
								"logcat -s ActivityManager:I");
					}
					reader = new BufferedReader(new InputStreamReader(
							mLogcatProc.getInputStream()), 1024);
					String line = null;

					while ((line = reader.readLine()) != null) {

						/* Logcat経由で、アクティビティの起動の履歴を取得 */
						if (startLog) {
							if (line.contains("Starting")) {
								String temp = "";
								try {
									// Takes the package between "cmp=" and the next slash, so
									// "cmp=com.example.app/.Main" gives com.example.app; lines
									// where this throws are skipped.
									temp = line.substring(
											line.indexOf("cmp=") + 4,
											line.indexOf("/", line.indexOf("cmp=")));
								} catch (Exception e) {
									continue;
								}

								System.out.println(temp);
								if (!temp.equals(myPackage)) {
									// A home-category start only records the launcher. Any other
									// start clears isChecked and prompts if it is a
									// launcher-category start, a package other than lastPackage,
									// or lastPackage while unchecked.
									if (line.contains("android.intent.category.HOME")) {
										setLastPackage(temp);
									} else if (line
											.contains("android.intent.category.LAUNCHER")
											|| !temp.equals(getLastPackage())
											|| (temp.equals(getLastPackage()) && !isChecked())) {
										setChecked(false);
										startCheck(temp);
									}
								}
							}
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (reader != null) {
						try {
							reader.close();
						} catch (IOException e) {
						}
					}
					if (mLogcatProc != null) {
						mLogcatProc.destroy();
						mLogcatProc = null;
					}
				}
			}
		}
	}
}
