/*
 * Drives AppLockService in Robolectric by replacing the running task list through the
 * ActivityManager shadow and appending ActivityManager "Starting" lines to the file named by
 * LOGCAT_FILE, which the service reads as its log. The service watches on background threads, so
 * checks poll the main looper and the started-activity queue with real sleeps instead of asserting
 * at once. Each test begins with an empty log file and NOTES as the only locked app, and
 * tearDown's STOP ends this test's watching before the next test starts.
 */
package com.sollanix.AppliGuardMan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The lock service, its start at boot and the widget. */
@RunWith(RobolectricTestRunner.class)
public class AppLockServiceTest {

	/**
	 * The only package setUp locks.
	 */
	static final String NOTES = "com.example.notes";

	private final Application app = RuntimeEnvironment.getApplication();

	private ServiceController<AppLockService> service;

	/** Puts an app on top of the running tasks, as the system does. */
	static void top(Application app, String pkg) {
		// setTasks replaces the whole list, so the given package becomes the one running task, its
		// top activity pkg/pkg.Main.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(pkg, pkg + ".Main");
		task.numRunning = 1;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
	}

	/** Writes a line to the device log that the logcat stand-in follows. */
	private static void log(String line, boolean append) throws IOException {
		// With append false the file is truncated; fails when LOGCAT_FILE is unset.
		FileWriter writer = new FileWriter(System.getenv("LOGCAT_FILE"), append);
		writer.write(line);
		writer.close();
	}

	private static void starting(String category, String cmp) throws IOException {
		// The service decides from the cat and cmp fields: the tests show HOME lines and a cmp
		// without an activity part are ignored, while LAUNCHER or DEFAULT with a full component
		// lock the app.
		log("I/ActivityManager(   61): Starting: Intent { act=android.intent.action.MAIN cat=["
				+ category + "] flg=0x10200000 cmp=" + cmp + " }\n", true);
	}

	private void broadcast(String action) {
		app.sendBroadcast(new Intent(action));
		// Idling runs the receivers before returning, so callers see the broadcast's effect at
		// once.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the service to open the lock screen; null when it does not within the time. */
	private Intent lockScreen(long millis) throws InterruptedException {
		// Each round runs posted main-looper work and takes one started intent; intents for any
		// other activity are consumed and dropped.
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent = shadowOf(app).getNextStartedActivity();
			if (intent != null && AppLockActivity.class.getName()
					.equals(intent.getComponent().getClassName())) {
				return intent;
			}
			// The sleep gives the service's background threads time to act between polls.
			Thread.sleep(20);
		}
		return null;
	}

	/** Lets the watch threads settle, then forgets what they started. */
	private void settle() throws InterruptedException {
		// Clearing after the pause keeps lock screens started earlier from satisfying a later
		// lockScreen call.
		Thread.sleep(500);
		shadowOf(app).clearNextStartedActivities();
	}

	@Before
	public void setUp() throws IOException {
		// Truncating the log keeps lines from an earlier test from being read again.
		log("", false);
		SelectAppActivityTest.lock(app, NOTES);
	}

	@After
	public void tearDown() {
		if (service != null) {
			// STOP parks the watch threads of this test's service.
			broadcast(Constant.STOP);
		}
	}

	@Test
	public void locksTheAppUntilThePasswordAndAgainWhenItStarts() throws Exception {
		top(app, NOTES);
		// Flags 0 and start id 1; the service begins watching while NOTES is already on top.
		service = Robolectric.buildService(AppLockService.class).create().startCommand(0, 1);
		Intent lock = lockScreen(3000);
		// The lock screen the service opens carries CHECK_APP true.
		assertTrue(lock.getBooleanExtra(Constant.CHECK_APP, false));

		AppLockActivityTest.type(Robolectric.buildActivity(AppLockActivity.class, lock).setup().get(),
				"1111");
		// Runs the unlock's broadcast, after which NOTES on top is no longer locked.
		shadowOf(Looper.getMainLooper()).idle();
		settle();
		assertNull(lockScreen(500));

		// The lock screen's own Starting line leaves the unlocked app open.
		top(app, "com.example.mail");
		Thread.sleep(300);
		// Written while mail is on top, this line names the lock screen itself rather than a
		// locked app.
		starting("android.intent.category.DEFAULT", app.getPackageName() + "/.AppLockActivity");
		Thread.sleep(300);
		// Returning to NOTES after that line does not relock it.
		top(app, NOTES);
		assertNull(lockScreen(500));

		// A LAUNCHER Starting line for NOTES ends the unlock and locks it again.
		starting("android.intent.category.LAUNCHER", NOTES + "/.NotesActivity");
		assertNotNull(lockScreen(3000));
	}

	@Test
	public void onlyLockedAppsAndStartingLinesThatAreNotHome() throws Exception {
		// Mail is not locked, so having it on top opens nothing.
		top(app, "com.example.mail");
		service = Robolectric.buildService(AppLockService.class).create().startCommand(0, 1);
		assertNull(lockScreen(500));
		// Ignored because the category is HOME.
		starting("android.intent.category.HOME", NOTES + "/.NotesActivity");
		// Ignored because cmp has no activity part.
		starting("android.intent.category.DEFAULT", NOTES);
		assertNull(lockScreen(500));
		starting("android.intent.category.DEFAULT", NOTES + "/.NotesActivity");
		assertNotNull(lockScreen(3000));

		// When the log stream ends, a new logcat is started and its lines are still read.
		settle();
		ProcessHandle.current().children().forEach(ProcessHandle::destroy);
		// The pause gives the service time to open a new log stream before the next line is
		// written.
		Thread.sleep(300);
		starting("android.intent.category.DEFAULT", NOTES + "/.NotesActivity");
		assertNotNull(lockScreen(3000));
	}

	@Test
	public void screenOffStopDbChangedAndMore() throws Exception {
		top(app, NOTES);
		service = Robolectric.buildService(AppLockService.class).create().startCommand(0, 1);
		assertNotNull(lockScreen(3000));
		// Another app's SUCCESS and STOP do not reach the service.
		PackageInfo info = new PackageInfo();
		info.packageName = NOTES;
		// Installing the package lets createPackageContext succeed for NOTES instead of throwing.
		shadowOf(app.getPackageManager()).installPackage(info);
		Context notes = app.createPackageContext(NOTES, 0);
		notes.sendBroadcast(new Intent(Constant.SUCCESS));
		notes.sendBroadcast(new Intent(Constant.STOP));
		shadowOf(Looper.getMainLooper()).idle();
		settle();
		assertNotNull(lockScreen(3000));

		// With the screen off nothing is locked; turning it on locks NOTES again because it is
		// still on top.
		broadcast(Intent.ACTION_SCREEN_OFF);
		settle();
		assertNull(lockScreen(500));
		broadcast(Intent.ACTION_SCREEN_ON);
		assertNotNull(lockScreen(3000));

		// After STOP, even a LAUNCHER Starting line for NOTES opens nothing.
		broadcast(Constant.STOP);
		settle();
		starting("android.intent.category.LAUNCHER", NOTES + "/.NotesActivity");
		assertNull(lockScreen(500));

		// A new start command (start id 2) resumes watching.
		service.startCommand(0, 2);
		assertNotNull(lockScreen(3000));
		// Storing an empty locked set leaves nothing to lock once the main looper has run the
		// change.
		SelectAppActivityTest.lock(app);
		shadowOf(Looper.getMainLooper()).idle();
		settle();
		assertNull(lockScreen(500));

		broadcast(Constant.MORE);
		// While running, the service answers MORE by starting an ACTION_VIEW activity.
		assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
	}

	@Test
	public void bootStartsTheService() {
		broadcast(Intent.ACTION_BOOT_COMPLETED);
		assertEquals(AppLockService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	private int widgetImage(int id) {
		// Reads which drawable resource the widget's image view was last given.
		ImageView image = (ImageView) shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id)
				.findViewById(R.id.iv_widget);
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void widgetTurnsTheLockOffAndOn() {
		top(app, "com.example.mail");
		// Creating the widget runs AppLockWidget.onUpdate, whose service start is picked up below
		// with getNextStartedService.
		int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(AppLockWidget.class,
				R.layout.widget);
		service = Robolectric.buildService(AppLockService.class,
				shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		assertEquals(R.drawable.btn_widget_on, widgetImage(id));

		View image = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id)
				.findViewById(R.id.iv_widget);
		image.performClick();
		// Tapping the widget while the lock is on asks for the password, with a TYPE extra set on
		// the request.
		Intent ask = shadowOf(app).getNextStartedActivity();
		assertNotNull(ask.getStringExtra(Constant.TYPE));
		AppLockActivityTest.type(Robolectric.buildActivity(AppLockActivity.class, ask).setup().get(),
				"1111");
		// Once the password is accepted and the looper runs, the widget shows off.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.btn_widget_off, widgetImage(id));

		shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id).findViewById(R.id.iv_widget)
				.performClick();
		// Tapping while off asks for no password and starts StartUpActivity directly.
		Intent startUp = shadowOf(app).getNextStartedActivity();
		assertEquals(StartUpActivity.class.getName(), startUp.getComponent().getClassName());
		// Cleared so the next started service is the one StartUpActivity starts.
		shadowOf(app).clearStartedServices();
		Robolectric.buildActivity(StartUpActivity.class, startUp).setup();
		assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		// Delivering that start command to the service draws the widget on again.
		service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
		assertEquals(R.drawable.btn_widget_on, widgetImage(id));
	}
}
