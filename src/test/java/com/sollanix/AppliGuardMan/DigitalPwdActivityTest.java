/*
 * Tests changing the digit password: the old password goes in and btn_next checks it, then
 * btn_finish checks the new pair. A mismatched pair or one of the wrong length is refused with a
 * toast and nothing is stored; a valid pair is written under PWD, closes the screen and unlocks
 * the launcher. Three wrong old passwords close the screen and leave the lockout in the
 * preferences the lock screen reads.
 */
package com.sollanix.AppliGuardMan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Changing the digit password. */
@RunWith(RobolectricTestRunner.class)
public class DigitalPwdActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private final SharedPreferences prefs = app.getSharedPreferences(Constant.APPLOCK,
			Context.MODE_PRIVATE);

	/**
	 * Sets the text directly, with no key events.
	 */
	private void enter(DigitalPwdActivity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Fills both new-password fields, then presses btn_finish once.
	 */
	private void finish(DigitalPwdActivity activity, String pwd, String again) {
		enter(activity, R.id.et_new_pwd, pwd);
		enter(activity, R.id.et_new_pwd_again, again);
		activity.findViewById(R.id.btn_finish).performClick();
	}

	@Test
	public void newPasswordIsStoredAndUnlocks() throws Exception {
		DigitalPwdActivity activity = Robolectric.buildActivity(DigitalPwdActivity.class).setup().get();
		// "1111" passes as the old password when no PWD is stored.
		enter(activity, R.id.et_old_pwd, "1111");
		activity.findViewById(R.id.btn_next).performClick();

		finish(activity, "1234", "1243");
		assertEquals(app.getString(R.string.pwdnotequal), ShadowToast.getTextOfLatestToast());
		// A three-digit pair is refused with pwd_count_error while the four-digit "1234" pair is
		// accepted.
		finish(activity, "123", "123");
		assertEquals(app.getString(R.string.pwd_count_error), ShadowToast.getTextOfLatestToast());
		assertFalse(prefs.contains(Constant.PWD));

		finish(activity, "1234", "1234");
		assertEquals("1234", prefs.getString(Constant.PWD, null));
		assertTrue(activity.isFinishing());
		// The new password now opens the main menu from the launcher.
		AppLockActivityTest.type(AppLockActivityTest.launch(app).get(), "1234");
		assertEquals(MainMenuActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void threeWrongOldPasswordsCloseTheScreenAndStartTheLockout() {
		ActivityController<DigitalPwdActivity> controller = Robolectric
				.buildActivity(DigitalPwdActivity.class).setup();
		DigitalPwdActivity activity = controller.get();
		enter(activity, R.id.et_old_pwd, "2222");
		activity.findViewById(R.id.btn_next).performClick();
		assertEquals(app.getString(R.string.failure), ShadowToast.getTextOfLatestToast());
		// The field still holds "2222", so each press counts as another failure; the third one
		// closes the screen.
		activity.findViewById(R.id.btn_next).performClick();
		activity.findViewById(R.id.btn_next).performClick();
		assertEquals(app.getString(R.string.more_failure), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
		controller.pause();
		// After the pause the stored count equals MOST_FAILURE_COUNT and a failure time is set.
		assertEquals(Constant.MOST_FAILURE_COUNT, prefs.getInt(Constant.FAILURE_COUNT, 0));
		assertTrue(prefs.getLong(Constant.LAST_FAILURE_TIME, 0) > 0);
	}
}
