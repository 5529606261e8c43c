/*
 * One code/direction row of table stopcode, as MyDatabase.getStopCodeByStop fills it.
 */
package com.melrobex.busline;

public class StopCode {
	public String code;
	public String direction;
}
