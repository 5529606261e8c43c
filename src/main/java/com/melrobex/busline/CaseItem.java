/*
 * Plain holder of three public fields: no, content and an integer count.
 */
package com.melrobex.busline;

public class CaseItem {
	public String no;
	public String content;
	public int count;
}
