/*
 * Tests PicPwdActivity's two paths. With no pattern yet, a new pattern is drawn, confirmed with
 * btn_pic, drawn again and confirmed; a short pattern or a mismatch starts over at new_pwd. Once
 * ISFIRSTPIC is false, the old pattern is asked first with btn_pic hidden until it matches, and
 * three wrong old patterns end in the lockout. A stored pattern is the cell indices as a string,
 * saved along with CHANGE_LOCK true and ISFIRSTPIC false.
 */
package com.sollanix.AppliGuardMan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Setting and changing the pattern. */
@RunWith(RobolectricTestRunner.class)
public class PicPwdActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private final SharedPreferences prefs = app.getSharedPreferences(Constant.APPLOCK,
			Context.MODE_PRIVATE);

	private PicPwdActivity activity;

	private void draw(int... cells) {
		// Draws on this test's activity with the shared helper, so cell geometry matches the lock
		// screen tests.
		AppLockActivityTest.draw((PicPwdView) activity.findViewById(R.id.pic_view), cells);
	}

	private void button() {
		activity.findViewById(R.id.btn_pic).performClick();
	}

	private String title() {
		return ((TextView) activity.findViewById(R.id.tv_pic)).getText().toString();
	}

	@Test
	public void firstPatternIsDrawnTwiceAndStored() {
		activity = Robolectric.buildActivity(PicPwdActivity.class).setup().get();
		assertEquals(app.getString(R.string.new_pwd), title());
		// Three cells are refused with pic_count_error and the title stays on new_pwd.
		draw(0, 1, 2);
		button();
		assertEquals(app.getString(R.string.pic_count_error), ShadowToast.getTextOfLatestToast());
		assertEquals(app.getString(R.string.new_pwd), title());

		draw(0, 1, 2, 5);
		button();
		assertEquals(app.getString(R.string.new_pwd_again), title());
		// A second drawing that differs sends the flow back to new_pwd with nothing stored.
		draw(0, 1, 2, 4);
		button();
		assertEquals(app.getString(R.string.pwdnotequal), ShadowToast.getTextOfLatestToast());
		assertEquals(app.getString(R.string.new_pwd), title());
		assertFalse(prefs.contains(Constant.PIC_PWD));

		draw(0, 1, 2, 5);
		button();
		draw(0, 1, 2, 5);
		button();
		// Cells 0, 1, 2, 5 are stored as "0125".
		assertEquals("0125", prefs.getString(Constant.PIC_PWD, null));
		assertTrue(prefs.getBoolean(Constant.CHANGE_LOCK, false));
		assertFalse(prefs.getBoolean(Constant.ISFIRSTPIC, true));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void laterTheOldPatternComesFirst() {
		prefs.edit().putBoolean(Constant.ISFIRSTPIC, false).putString(Constant.PIC_PWD, "0125").commit();
		activity = Robolectric.buildActivity(PicPwdActivity.class).setup().get();
		assertEquals(app.getString(R.string.old_pwd), title());
		// btn_pic stays hidden while the old pattern is asked; the right drawing moves on to
		// new_pwd without a press.
		assertEquals(View.GONE, activity.findViewById(R.id.btn_pic).getVisibility());
		draw(0, 1, 2, 5);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_pic).getVisibility());
		assertEquals(app.getString(R.string.new_pwd), title());

		// A fresh activity, so this failure count is not mixed with the drawing above.
		activity = Robolectric.buildActivity(PicPwdActivity.class).setup().get();
		for (int i = 0; i < 3; i++) {
			draw(3, 4, 5, 8);
		}
		assertEquals(app.getString(R.string.more_failure), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}
}
