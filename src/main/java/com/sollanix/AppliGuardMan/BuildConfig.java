package com.sollanix.AppliGuardMan;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
