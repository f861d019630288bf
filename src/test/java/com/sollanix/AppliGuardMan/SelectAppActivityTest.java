/*
 * Tests choosing which apps to lock: launcher entries are added through the PackageManager shadow
 * and the locked set is written through DBOperate, as SelectAppActivity does. The activity loads
 * packages off the main thread, so open() polls the looper until the grid has an adapter. Tapping
 * moves an app between the all-apps and locked grids, pausing stores the locked set and broadcasts
 * DB_CHANGED, and pausing before the load finishes keeps the stored set.
 */
package com.sollanix.AppliGuardMan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Choosing the apps to lock. */
@RunWith(RobolectricTestRunner.class)
public class SelectAppActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** Stores the locked set the way SelectAppActivity does. */
	static void lock(Application app, String... packages) {
		// Only names are set, so every id stays 0; with no packages the list is empty, which the
		// service test uses to clear the locked set.
		ArrayList<LockBean> list = new ArrayList<LockBean>();
		for (String name : packages) {
			LockBean lb = new LockBean();
			lb.setName(name);
			list.add(lb);
		}
		DBOperate.getInstance(app).update(list, app);
	}

	private void install(String pkg) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = pkg;
		info.activityInfo.name = pkg + ".Main";
		// The label is the package name, so the grids show package names.
		info.nonLocalizedLabel = pkg;
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
	}

	private String names(GridView grid) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Builds each cell view through the adapter and joins the labels with spaces; an empty
			// grid gives "".
			View item = grid.getAdapter().getView(i, null, grid);
			sb.append(((TextView) item.findViewById(R.id.tv_app_name)).getText()).append(' ');
		}
		return sb.toString().trim();
	}

	private ActivityController<SelectAppActivity> open() throws Exception {
		ActivityController<SelectAppActivity> controller = Robolectric
				.buildActivity(SelectAppActivity.class).setup();
		GridView all = (GridView) controller.get().findViewById(R.id.gv_all_app);
		// Waits up to 500 rounds of 10 ms and then returns even if nothing loaded, leaving the
		// assertions to fail.
		for (int i = 0; i < 500 && all.getAdapter() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return controller;
	}

	@Test
	public void tapMovesAppsAndLeavingStoresTheLockedSet() throws Exception {
		install("com.example.mail");
		install("com.example.notes");
		lock(app, "com.example.notes");
		ActivityController<SelectAppActivity> controller = open();
		GridView all = (GridView) controller.get().findViewById(R.id.gv_all_app);
		GridView locked = (GridView) controller.get().findViewById(R.id.gv_locked_app);
		assertEquals("com.example.mail", names(all));
		assertEquals("com.example.notes", names(locked));

		// Position 0 of all-apps moves mail to the end of the locked grid, so locked position 0 is
		// still notes and moves back.
		all.performItemClick(null, 0, 0);
		locked.performItemClick(null, 0, 0);
		assertEquals("com.example.notes", names(all));
		assertEquals("com.example.mail", names(locked));
		// Cleared so get(0) is the broadcast sent by the pause.
		shadowOf(app).clearBroadcastIntents();
		controller.pause();
		assertEquals(Constant.DB_CHANGED, shadowOf(app).getBroadcastIntents().get(0).getAction());

		// A new activity reads back the set stored on pause.
		locked = (GridView) open().get().findViewById(R.id.gv_locked_app);
		assertEquals("com.example.mail", names(locked));
	}

	@Test
	public void leavingBeforeTheAppsAreLoadedKeepsTheStoredSet() throws Exception {
		install("com.example.notes");
		lock(app, "com.example.notes");
		// Reads DBOperate's private field lock by reflection so the test can hold it.
		Field dbLock = DBOperate.class.getDeclaredField("lock");
		dbLock.setAccessible(true);
		// Holding the database lock keeps the package load from finishing.
		synchronized (dbLock.get(DBOperate.getInstance(app))) {
			Robolectric.buildActivity(SelectAppActivity.class).setup().pause();
		}
		// The one stored entry survives a pause that came before the load.
		assertEquals(1, DBOperate.getInstance(app).query().size());
	}
}
