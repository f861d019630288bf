/*
 * Mutable holder with no logic; id can be set but this class offers no way to read it back.
 */
package com.sollanix.AppliGuardMan;

/**
 * One row of the applock table: a locked app's package name.
 */
public class LockBean {

	private int id;

	private String name;

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
