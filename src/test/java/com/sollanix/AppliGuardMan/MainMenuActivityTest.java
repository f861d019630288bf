/*
 * Tests the main menu, reached through the real unlock: open() types the password in the launcher
 * and builds MainMenuActivity from the intent that starts. Options items are driven through a
 * RoboMenu filled by the activity's own onCreateOptionsMenu and picked by item id. Item 1 behaves
 * differently with the lock on or off, and leaving the menu takes two back presses.
 */
package com.sollanix.AppliGuardMan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The main menu. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private MainMenuActivity open() throws Exception {
		// Consumes the started intent that open() then builds the menu from.
		AppLockActivityTest.type(AppLockActivityTest.launch(app).get(), "1111");
		return Robolectric.buildActivity(MainMenuActivity.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
	}

	private void select(MainMenuActivity menu, int id) {
		// A fresh RoboMenu per call, filled by onCreateOptionsMenu, so item ids resolve exactly as
		// the activity defines them.
		RoboMenu options = new RoboMenu(menu);
		menu.onCreateOptionsMenu(options);
		menu.onOptionsItemSelected(options.findItem(id));
	}

	@Test
	public void buttonsMenuAndBack() throws Exception {
		MainMenuActivity menu = open();
		menu.findViewById(R.id.btn_selectapp).performClick();
		assertEquals(SelectAppActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		menu.findViewById(R.id.btn_setting).performClick();
		assertEquals(Setting.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// Item 2 shows a dialog; only its positive button sends the mailto SENDTO intent.
		select(menu, 2);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent mail = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		// The body joins Build.MODEL, SDK and RELEASE with underscores, then a newline and the
		// feedback_declaration text.
		assertEquals(Build.MODEL + "_" + Build.VERSION.SDK + "_" + Build.VERSION.RELEASE + "\n"
				+ app.getString(R.string.feedback_declaration), mail.getStringExtra("body"));

		// The first back press only shows the more_exit toast; the second finishes the activity.
		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(app.getString(R.string.more_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(menu.isFinishing());
		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(menu.isFinishing());
	}

	@Test
	public void moreBroadcastsWhileLockedAndOpensMarketWhenOff() throws Exception {
		MainMenuActivity menu = open();
		// Cleared so the null check below proves item 1 starts no activity while the lock is on.
		shadowOf(app).clearNextStartedActivities();
		select(menu, 1);
		// With the lock on, item 1 only broadcasts MORE.
		assertEquals(Constant.MORE, shadowOf(app).getBroadcastIntents()
				.get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());
		assertEquals(null, shadowOf(app).getNextStartedActivity());

		// With CLOSE_LOCK true, item 1 opens the market link itself.
		app.getSharedPreferences(Constant.APPLOCK, Context.MODE_PRIVATE).edit()
				.putBoolean(Constant.CLOSE_LOCK, true).commit();
		select(menu, 1);
		Intent market = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market", market.getData().getScheme());
	}
}
