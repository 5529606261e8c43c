/*
 * Plain holder pairing a case title with its list of CaseItem entries.
 */
package com.melrobex.busline;

import java.util.ArrayList;

public class BusCase {
	public String caseTitle;
	public ArrayList<CaseItem> caseList;
}
