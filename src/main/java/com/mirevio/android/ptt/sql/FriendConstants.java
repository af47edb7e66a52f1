/*
 * Column names, WHERE fragments and database identifiers for the friend table. Every query
 * fragment matches with LIKE and a ? placeholder, so the caller supplies one argument per
 * placeholder.
 */
package com.mirevio.android.ptt.sql;

import android.provider.BaseColumns;

public final class FriendConstants implements BaseColumns {

	
	// ********** //
	////  COLUMN  ///
	// ********** //
	public static final String COLUMN_ID     = "id";
	public static final String COLUMN_NAME 	 = "name";
	public static final String COLUMN_LINK 	 = "link";
	public static final String COLUMN_APP 	 = "app";
	public static final String COLUMN_BLOCK  = "block";
	
	// ********** //
	////  QUERY   ///
	// ********** //
	public static final String QUERY_APP         = COLUMN_APP + " like ?";
	public static final String QUERY_LINK        = COLUMN_LINK + " like ?";
	public static final String QUERY_ID          = COLUMN_ID + " like ?";
	public static final String QUERY_APP_OR_LINK = QUERY_APP + " or " + QUERY_LINK;
	public static final String QUERY_APP_AND_LINK = QUERY_APP + " and " + QUERY_LINK;
	/**
	 * Two placeholders, bound in order: the id, then the name.
	 */
	public static final String QUERY_ID_OR_NAME   = QUERY_ID + " or " + COLUMN_NAME + " like ?";
	/**
	 * SQL evaluates AND before OR, so this reads as id LIKE ? OR (name LIKE ? AND link LIKE ?).
	 * The three arguments bind in the order id, name, link.
	 */
	public static final String QUERY_ID_OR_NAME_AND_LINK = QUERY_ID + " or " + COLUMN_NAME + " like ? and " + QUERY_LINK;
	
	public static final String DB_NAME       = "pt_friend.db";
	public static final String TABLE_NAME 	 = "ptfriend";
	public static final int    DB_VERSION    = 1;
	
}
