/*
 * Plain row of table busline, as MyDatabase.queryLines fills it field by field.
 */
package com.melrobex.busline;

public class BusLine {
	public int _id;
	public String name;
	public String shijian;
	public String note;
	public String piao;
	public String gjgs;
}
