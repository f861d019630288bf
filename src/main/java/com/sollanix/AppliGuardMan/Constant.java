/*
 * Shared names and defaults: keys in the applock SharedPreferences file, intent extra names, and
 * broadcast actions passed between the lock screen and the service.
 */
package com.sollanix.AppliGuardMan;

public class Constant {
	public final static String CLOSE_LOCK = "closelock";
	public final static String PWD = "pwd";
	public final static String PIC_PWD = "picpwd";
	public final static String CHANGE_LOCK = "changelock";
	public final static String APPLOCK = "applock";
	public final static String STOP = "com.sollanix.AppliGuardMan.stop";
	public final static String CHECK_APP = "checkapp";
	public final static String DB_CHANGED = "com.sollanix.AppliGuardMan.dbchanged";
	public final static String MORE = "com.sollanix.AppliGuardMan.more";
	public final static String SUCCESS = "com.sollanix.AppliGuardMan.success";
	public final static String TYPE = "type";
	public final static String ISFIRSTPIC = "isfirstpic";
	/**
	 * Integer codes telling a PIN result from a pattern result.
	 */
	public final static int RESULT_DIGITAL = 0;
	public final static int RESULT_PIC = 1;


	public final static String ORI_PWD = "1111";
	public final static boolean CLOSE_LOCK_DEF = false;
	/**
	 * No pattern is stored by default.
	 */
	public final static String PIC_PWD_DEF = null;
	public final static boolean CHANGE_LOCK_DEF = false;
	public final static String FAILURE_COUNT = "failure_count";
	public final static int FAILURE_COUNT_DEF = 0;
	public final static String CORRECT_PWD = "cp";
	public final static String LAST_FAILURE_TIME = "lft";
	public final static long LAST_FAILURE_TIME_DEF = 0l;
	public final static int MOST_FAILURE_COUNT = 3;
	/**
	 * 1000 ms × 60 × 3 = 180000 ms, that is three minutes, typed as a long.
	 */
	public final static long THREE_MIN = 1000 * 60 * 3;
	/**
	 * Boxed Boolean that unboxes wherever a boolean default is needed.
	 */
	public final static Boolean ISFIRSTPIC_DEF = true;

}
