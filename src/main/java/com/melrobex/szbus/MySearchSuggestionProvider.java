/*
 * Registers a recent-search suggestion provider under the authority SearchSuggestionProvider that
 * records queries only (DATABASE_MODE_QUERIES).
 */
package com.melrobex.szbus;

import android.content.SearchRecentSuggestionsProvider;

public class MySearchSuggestionProvider  extends SearchRecentSuggestionsProvider{  
	final static String AUTHORITY = "SearchSuggestionProvider";  
	final static int MODE = DATABASE_MODE_QUERIES;  
	public MySearchSuggestionProvider() {  
		setupSuggestions(AUTHORITY, MODE);  
	}  
}
