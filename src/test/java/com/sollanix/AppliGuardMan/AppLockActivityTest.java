/*
 * Tests the launcher's lock screen in Robolectric by pressing digit buttons and by feeding
 * MotionEvents to PicPwdView, then checking which activity was started next. The static helpers
 * launch, type and draw are shared with the other test classes. Wrong digit entries and wrong
 * patterns count toward one lockout: the third failure disables input until LAST_FAILURE_TIME is
 * more than THREE_MIN old, which the lockout test forces by rewriting that preference.
 */
package com.sollanix.AppliGuardMan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Unlocking with the digit password and with the pattern. */
@RunWith(RobolectricTestRunner.class)
public class AppLockActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** Starts the launcher activity the way the launcher does. */
	static ActivityController<? extends Activity> launch(Context context) throws Exception {
		// Resolves the launcher activity from this package's MAIN/LAUNCHER entry, so the tests
		// never name the class; get(0) throws when no such activity is declared.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		ResolveInfo info = context.getPackageManager().queryIntentActivities(launch, 0).get(0);
		launch.setClassName(context, info.activityInfo.name);
		// setup() runs create, start and resume, so the returned activity is ready to take clicks.
		return Robolectric.buildActivity(Class.forName(info.activityInfo.name)
				.asSubclass(Activity.class), launch).setup();
	}

	/**
	 * Each character c is looked up as a view id named "btn_" + c, so only characters that have
	 * such a button can be typed.
	 */
	static void type(Activity activity, String digits) {
		for (char c : digits.toCharArray()) {
			activity.findViewById(activity.getResources().getIdentifier("btn_" + c, "id",
					activity.getPackageName())).performClick();
		}
	}

	/** Draws a pattern through the centres of the given cells (0-8, row by row). */
	static void draw(PicPwdView view, int... cells) {
		// Uses the bitmap width as the size of a cell in both directions, so cells are taken to be
		// square.
		int cell = BitmapFactory.decodeResource(view.getResources(), R.drawable.cnormal).getWidth();
		// Three cells and four equal gaps fill each axis, and >> 2 divides the free space by four;
		// with a width of 480 and a cell of 100, spaceX is (480 - 300) >> 2 = 45.
		int spaceX = (view.getWidth() - cell * 3) >> 2, spaceY = (view.getHeight() - cell * 3) >> 2;
		float x = 0, y = 0;
		for (int i = 0; i < cells.length; i++) {
			// The column is cells[i] % 3 and the row is cells[i] / 3; for cell 4 with the numbers
			// above, x = 45 * 2 + 100 + 50 = 240, the centre of the middle cell.
			x = spaceX * (cells[i] % 3 + 1) + cell * (cells[i] % 3) + cell / 2f;
			y = spaceY * (cells[i] / 3 + 1) + cell * (cells[i] / 3) + cell / 2f;
			// The first point is a DOWN and every later one a MOVE, all at event time 0.
			view.onTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? MotionEvent.ACTION_DOWN
					: MotionEvent.ACTION_MOVE, x, y, 0));
		}
		// Lifts at the last point drawn; with no cells given, the UP lands at (0, 0).
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	private String nextStarted() {
		// getNextStartedActivity removes the intent it returns, so each call sees the next start,
		// and null means nothing more was started.
		Intent intent = shadowOf(app).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	@Test
	public void digitPasswordOpensMainMenu() throws Exception {
		// "1111" unlocks when no password has been stored.
		type(launch(app).get(), "1111");
		assertEquals(MainMenuActivity.class.getName(), nextStarted());
	}

	@Test
	public void threeWrongDigitEntriesLockInputForThreeMinutes() throws Exception {
		ActivityController<? extends Activity> controller = launch(app);
		EditText pwd = (EditText) controller.get().findViewById(R.id.et_pwd);
		type(controller.get(), "1234");
		// A wrong four-digit entry empties the field and shows the failure toast.
		assertEquals("", pwd.getText().toString());
		assertEquals(app.getString(R.string.failure), ShadowToast.getTextOfLatestToast());
		// Two more wrong entries make three, which switches the toast to more_failure and disables
		// the field.
		type(controller.get(), "12341234");
		assertEquals(app.getString(R.string.more_failure), ShadowToast.getTextOfLatestToast());
		assertFalse(pwd.isEnabled());
		type(controller.get(), "1111");
		assertNull(nextStarted());
		controller.pause();

		// Still inside the three minutes: a new start keeps the input locked.
		controller = launch(app);
		assertFalse(controller.get().findViewById(R.id.et_pwd).isEnabled());
		type(controller.get(), "1111");
		assertNull(nextStarted());
		controller.pause();

		// Backdates the last failure one second past THREE_MIN, so the next launch treats the
		// lockout as over.
		app.getSharedPreferences(Constant.APPLOCK, Context.MODE_PRIVATE).edit()
				.putLong(Constant.LAST_FAILURE_TIME, System.currentTimeMillis() - Constant.THREE_MIN - 1000)
				.commit();
		controller = launch(app);
		assertTrue(controller.get().findViewById(R.id.et_pwd).isEnabled());
		type(controller.get(), "1111");
		assertEquals(MainMenuActivity.class.getName(), nextStarted());
	}

	@Test
	public void patternUnlocksWithFourCellsOrMore() throws Exception {
		// CHANGE_LOCK true puts the pattern on the lock screen; PIC_PWD holds the cell indices in
		// drawing order.
		app.getSharedPreferences(Constant.APPLOCK, Context.MODE_PRIVATE).edit()
				.putBoolean(Constant.CHANGE_LOCK, true).putString(Constant.PIC_PWD, "0125").commit();
		PicPwdView view = (PicPwdView) launch(app).get().findViewById(R.id.pic_view);
		// A three-cell pattern is too short and starts nothing.
		draw(view, 0, 1, 2);
		assertNull(nextStarted());
		// 0 to 2 passes over 1, which is taken into the pattern.
		draw(view, 0, 2, 5);
		assertEquals(MainMenuActivity.class.getName(), nextStarted());
	}

	@Test
	public void wrongPatternsCountTowardTheLockout() throws Exception {
		app.getSharedPreferences(Constant.APPLOCK, Context.MODE_PRIVATE).edit()
				.putBoolean(Constant.CHANGE_LOCK, true).putString(Constant.PIC_PWD, "0125").commit();
		PicPwdView view = (PicPwdView) launch(app).get().findViewById(R.id.pic_view);
		for (int i = 0; i < 3; i++) {
			// Three wrong four-cell patterns reach the same lockout as three wrong digit entries.
			draw(view, 3, 4, 5, 8);
		}
		assertEquals(app.getString(R.string.more_failure), ShadowToast.getTextOfLatestToast());
		// The right pattern is refused while the lockout lasts.
		draw(view, 0, 1, 2, 5);
		assertNull(nextStarted());
	}
}
