package com.fendalio;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
	/**
	 * Generated from the app manifest; the string must match the declared permission name.
	 */
	public static final class permission {
		public static final String MAPS_RECEIVE="com.fendalio.permission.MAPS_RECEIVE";
	}
}
