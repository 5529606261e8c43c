/*
 * One favourite line/stop pair, as DBOpenHelper.getFavorList reads it back.
 */
package com.melrobex.busline;

public class Favor {
	public String favLine;
	public String favStop;
}
