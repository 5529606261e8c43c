/*
 * Plain holder of one stop; LineTest reads zhan as the stop's shown name.
 */
package com.melrobex.busline;

public class Stop {
	public String no;
	public String zhan;
	public String azhan;
}
