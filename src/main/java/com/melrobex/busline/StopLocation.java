/*
 * A stop's x and y from table stop, kept as strings, as getStopLocationByName returns them.
 */
package com.melrobex.busline;

public class StopLocation {
	public String x;
	public String y;
}
