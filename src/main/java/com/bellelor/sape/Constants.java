/*
 * Holds two location interval values; the regular one is twice the fastest.
 */
package com.bellelor.sape;

public class Constants {
	public static final int LOCATION_INTERVAL = 1000 * 20;
	public static final int FASTEST_LOCATION_INTERVAL = 1000 * 10;


}
