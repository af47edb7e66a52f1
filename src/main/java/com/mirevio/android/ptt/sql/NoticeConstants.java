/*
 * Column names and database identifiers for the notice table read and written by NoticeExecSql.
 */
package com.mirevio.android.ptt.sql;

import android.provider.BaseColumns;

public final class NoticeConstants implements BaseColumns {
	
	public static final String COLUMN_SEQ   = "seq";
	public static final String COLUMN_DATE 	= "date";
	public static final String COLUMN_TITLE	= "title";
	public static final String COLUMN_DESC 	= "desc";
	
	public static final String DB_NAME       = "pt_notice.db";
	public static final String TABLE_NAME 	 = "ptnotice";
	
	/**
	 * Schema version handed to the notice database helper.
	 */
	public static final int DB_VERSION = 1;

}
