/*
 * Tests the Setting screen by clicking list rows at each preference's order, then reading the
 * shared preferences and started intents. Turning the lock off first asks for the password through
 * AppLockActivity, with TYPE naming Setting; success sets CLOSE_LOCK and broadcasts STOP, while
 * turning it back on asks nothing and starts the service. Until a pattern exists the pattern row
 * opens PicPwdActivity without storing CHANGE_LOCK; afterwards it toggles CHANGE_LOCK and the
 * change-password row becomes the pattern editor.
 */
package com.sollanix.AppliGuardMan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private final SharedPreferences prefs = app.getSharedPreferences(Constant.APPLOCK,
			Context.MODE_PRIVATE);

	private Setting open() {
		Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
		// Runs work the activity posted while setting up, before rows are tapped.
		shadowOf(Looper.getMainLooper()).idle();
		return setting;
	}

	/** Taps a row of the settings list as the user does. */
	private void tap(Setting setting, String key) {
		Preference preference = setting.findPreference(key);
		// Uses the preference's order as its list position, so this holds only while rows sit in
		// order with nothing above them.
		setting.getListView().performItemClick(null, preference.getOrder(), 0);
	}

	private String nextStarted() {
		return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void lockOffAsksThePasswordAndOnStartsTheService() throws Exception {
		Setting setting = open();
		tap(setting, Constant.CLOSE_LOCK);
		Intent ask = shadowOf(app).getNextStartedActivity();
		// TYPE carries Setting's class name.
		assertEquals(Setting.class.getName(), ask.getStringExtra(Constant.TYPE));
		AppLockActivityTest.type(Robolectric.buildActivity(AppLockActivity.class, ask).setup().get(),
				"1111");
		assertTrue(prefs.getBoolean(Constant.CLOSE_LOCK, false));
		assertEquals(Constant.STOP, shadowOf(app).getBroadcastIntents()
				.get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());

		setting = open();
		// Cleared so the next started service comes from this tap.
		shadowOf(app).clearStartedServices();
		tap(setting, Constant.CLOSE_LOCK);
		assertFalse(prefs.getBoolean(Constant.CLOSE_LOCK, true));
		assertEquals(AppLockService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void patternChoiceAndChangePassword() throws Exception {
		Setting setting = open();
		tap(setting, Constant.CHANGE_LOCK);
		assertEquals(PicPwdActivity.class.getName(), nextStarted());
		// The first tap opens the pattern editor without storing CHANGE_LOCK.
		assertFalse(prefs.contains(Constant.CHANGE_LOCK));
		tap(setting, "changepwd");
		assertEquals(DigitalPwdActivity.class.getName(), nextStarted());

		// ISFIRSTPIC false stands for an existing pattern, so the next tap toggles CHANGE_LOCK
		// directly.
		prefs.edit().putBoolean(Constant.ISFIRSTPIC, false).commit();
		setting = open();
		tap(setting, Constant.CHANGE_LOCK);
		assertTrue(prefs.getBoolean(Constant.CHANGE_LOCK, false));
		assertEquals(app.getString(R.string.change_pic_pwd),
				setting.findPreference("changepwd").getTitle().toString());
		tap(setting, "changepwd");
		assertEquals(PicPwdActivity.class.getName(), nextStarted());
	}

	@Test
	public void changePasswordIsDisabledDuringALockout() {
		// Writes a lockout in progress: the failure count at its maximum and the last failure now.
		prefs.edit().putInt(Constant.FAILURE_COUNT, Constant.MOST_FAILURE_COUNT)
				.putLong(Constant.LAST_FAILURE_TIME, System.currentTimeMillis()).commit();
		ActivityController<Setting> controller = Robolectric.buildActivity(Setting.class).setup();
		assertFalse(controller.get().findPreference("changepwd").isEnabled());
		// Leaving the screen stops the lockout's timer thread.
		controller.pause();
	}
}
