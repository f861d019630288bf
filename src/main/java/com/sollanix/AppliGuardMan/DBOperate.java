/*
 * Stores the set of locked application names in the applock table of a SQLite database and reads
 * that set back. One shared instance serves all callers. Its helper is built from the context of
 * the first getInstance call, and contexts passed later are ignored. update and query hold the
 * same lock object, so within this process a rewrite of the table and a read never interleave.
 */
package com.sollanix.AppliGuardMan;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class DBOperate {

	private static DBOpenHelper helper;

	private Object lock = new Object();

	private static DBOperate instance = new DBOperate();

	/**
	 * Creates the helper lazily on the first call; the instance itself already exists once the
	 * class is loaded.
	 */
	public static DBOperate getInstance(Context context) {
		if (helper == null) {
			helper = new DBOpenHelper(context);
		}
		return instance;
	}

	/**
	 * 锁定应用++++++++++++++++++++++++++++++++++
	 * 
	 * @param list
	 * @param context
	 */
	public void update(ArrayList<LockBean> list, Context context) {
		synchronized (lock) {
			SQLiteDatabase db = helper.getWritableDatabase();
			// The delete and all the inserts share one transaction. If an SQLException occurs,
			// endTransaction runs without setTransactionSuccessful and rolls back, so the previous
			// rows stay intact.
			db.beginTransaction();
			try {
				db.execSQL("delete from applock");

				int size = list.size();
				for (int i = 0; i < size; i++) {
					LockBean lb = list.get(i);
					db.execSQL(
							"INSERT INTO applock(name) values(?)",
							new Object[] { lb.getName().trim() });
				}
				db.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
				db.close();
			}
			// 发送广播，表示数据库改变
			Intent dbIntent = new Intent(Constant.DB_CHANGED);
			context.sendBroadcast(dbIntent);
		}
	}

	/**
	 * 获取所有 +++++++++++++++++++++++++++++++++++
	 * 
	 * @return LockBeanList
	 */
	public ArrayList<LockBean> query() {
		synchronized (lock) {
			ArrayList<LockBean> lockList = new ArrayList<LockBean>();
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor cursor = null;
			try {
				// Column 0 is read as the id and column 1 as the name, so the table's columns must
				// stay in the order id, name.
				cursor = db.rawQuery("select * from applock", null);
				while (cursor.moveToNext()) {
					LockBean lb = new LockBean();
					lb.setId(cursor.getInt(0));
					lb.setName(cursor.getString(1));
					lockList.add(lb);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}
			return lockList;
		}
	}
}
