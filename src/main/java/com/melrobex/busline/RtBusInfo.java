/*
 * Plain holder of realtime values for a line, each kept as a pair of fields 1 and 2.
 */
package com.melrobex.busline;

public class RtBusInfo {
	public String line;
	public String gjgs;
	public String code1;
	public String code2;
	public String direction1;
	public String direction2;
	public String result1;
	public String result2;
}
